/*
 * Gathers, as public static final constants, the XML element names, service identifiers, service
 * display names and serialization settings for BroadWorks XSI documents; the class holds no state
 * or behaviour. Element names keep the exact spelling XML uses, because XML names are
 * case-sensitive, and several values repeat under different constant names. Most services appear
 * twice, once as a spaceless identifier and once as a spaced display name. XML_ENCODING picks
 * ISO-8859-1 through Android's Xml.Encoding, a single-byte charset that cannot hold characters
 * outside Latin-1.
 */
package com.lanvino.common.util.broadworks.xml;

import android.util.Xml;

//---------------------------------------------------------------------------------------
// XSI Elements Names
//---------------------------------------------------------------------------------------

public class XsiNames
{
	//---------------------------------------------------------------------------------------
	// General Elements Names
	//---------------------------------------------------------------------------------------

	public static final String ERROR_INFO = "ErrorInfo";
	/**
	 * ERROR_INFO above is capitalized while errorCode and its neighbours are camelCase; XML names
	 * are case-sensitive, so each value must keep its exact spelling.
	 */
	public static final String ERROR_CODE = "errorCode";
	public static final String USER_LIST = "userList";
	public static final String USER_DETAILS = "userDetails";
	public static final String NUMBER_OF_RECORDS = "numberOfRecords";
	public static final String TOTAL_AVAILABLE_RECORDS = "totalAvailableRecords";
	/**
	 * START_INDEX, NUMBER_OF_RECORDS and TOTAL_AVAILABLE_RECORDS are three separate element names,
	 * none built from another.
	 */
	public static final String START_INDEX = "startIndex";
	public static final String USER_ID = "userId";
	public static final String IMP_ID = "impId";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String EMAIL_ADDRESS = "emailAddress";	
	public static final String COUNTRY_CODE = "countryCode";	
	/**
	 * NUMBER is the bare element "number"; the other number constants such as MOBILE_NUMBER and
	 * CALLED_NUMBER carry their own full names.
	 */
	public static final String NUMBER = "number";
	public static final String EXTENSION = "extension";
	public static final String GROUP_ID = "groupId";
	public static final String DESCRIPTION = "description";
	public static final String MOBILE_NUMBER = "mobileNumber";
	
	public static final String ZIP = "zip";
	
	//---------------------------------------------------------------------------------------
	// Call Control
	//---------------------------------------------------------------------------------------
	
	public static final String CALLING_PRESENTATION_NUMBER = "callingPresentationNumber";
	public static final String OUTBOUND_ALTERNATE_NUMBER = "outboundAlternateNumber";
	
	public static final String CALLING_PRESENTATION_INDICATOR = "callingPresentationIndicator";
	public static final String ALERT_ALL_LOCATIONS_FOR_CLICK_TO_DIAL_CALLS = "alertAllLocationsForClickToDialCalls";
	  
	public static final String SUMMARY_ENGLISH = "summaryEnglish";
	  
	public static final String SUMMARY = "summary";
	
	public static final String USE_DIVERSION_INHIBITOR = "useDiversionInhibitor";
	/**
	 * Same text as the answerConfirmationRequired field of SimRingLocation and the label its
	 * toString prints.
	 */
	public static final String ANSWER_CONFIRMATION_REQUIRED = "answerConfirmationRequired";
	
	/**
	 * NAME has the same value as SERVICE_NAME below, so the two constants name one element and
	 * cannot be told apart by value.
	 */
	public static final String NAME = "name";
	public static final String TIME = "time";
	
	public static final String START_TIME = "startTime";
	public static final String BRIDGE_ID = "bridgeId";
	public static final String ROOM_ID = "roomId";
	public static final String ANSWER_TIME = "answerTime";
	public static final String DETACHED_TIME = "detachedTime";
	public static final String RELEASE_TIME = "releaseTime";
	
	public static final String BROADWORKS_CALL_CONTROL = "broadworksCallControl";
	public static final String CALL_LOG_ID = "callLogId";
	public static final String SERVICE = "service";
	public static final String CALL_CATEGORY = "callCategory";
	public static final String CALLED_NUMBER = "calledNumber";
	public static final String CALLED_GROUP_ID = "calledGroupId";
	public static final String DIALED_NUMBER = "dialedNumber";
	public static final String BASIC_CALL_TYPE = "basicCallType";
	public static final String CONNECTED_NUMBER = "connectedNumber";
	public static final String CONNECTED_NAME = "connectedName";
	public static final String CALL_ID = "callId";
	public static final String ENTRY = "entry";
	
	public static final String CALLING_PRESENTATION_NAME = "callingPresentationName";
	public static final String CALLING_PRESENTATION_NUMBER_SOURCE = "callingPresentationNumberSource";
	public static final String CALL_AUTHORIZATION_CODE = "callAuthorizationCode";
	public static final String CALLING_ASSERTED_NUMBER = "callingAssertedNumber";
	
	public static final String CONNECTED_PRESENTATION_INDICATOR = "connectedPresentationIndicator";
	public static final String LOCATION_URI = "locationUri";
	public static final String TYPE_OF_NETWORK = "typeOfNetwork";
	public static final String SUBSCRIBER_TYPE = "subscriberType";
	public static final String RING_SPLASH = "ringSplash";
	
	/**
	 * The serviceInvocation constants repeat the plain call fields calledNumber, calledGroupId,
	 * basicCallType and dialedNumber with a prefix; each pair names two different elements.
	 */
	public static final String SERVICE_INVOCATION_DISPOSITION = "serviceInvocationDisposition";
	public static final String SERVICE_INVOCATION_CALLED_NUMBER = "serviceInvocationCalledNumber";
	public static final String SERVICE_INVOCATION_CALLED_GROUP_ID = "serviceInvocationCalledGroupId";
	public static final String SERVICE_INVOCATION_CALLED_DIRECTORY_NAME = "serviceInvocationCalledDirectoryName";
	public static final String SERVICE_INVOCATION_BASIC_CALL_TYPE = "serviceInvocationBasicCallType";
	public static final String SERVICE_INVOCATION_DIALED_NUMBER = "serviceInvocationDialedNumber";
	
	//---------------------------------------------------------------------------------------
	// Services
	//---------------------------------------------------------------------------------------
	
	public static final String SERVICES = "Services";
	public static final String NUMBER_OF_RINGS = "numberOfRings";	
	/**
	 * SERVICE_NAME and SERVICE_URI equal NAME and URI, so any check on these values matches both
	 * uses.
	 */
	public static final String SERVICE_NAME = "name";
	public static final String SERVICE_URI = "uri";
	
	/**
	 * Services come in pairs: a spaceless identifier such as BroadWorksAnywhere and a spaced
	 * display name such as BroadWorks Anywhere; the two are not interchangeable.
	 */
	public static final String BROADWORKS_ANYWHERE = "BroadWorksAnywhere";
	public static final String BROADWORKS_ANYWHERE_LOCATION = "BroadWorksAnywhereLocation";
	public static final String BROADWORKS_ANYWHERE_SERVICE_NAME = "BroadWorks Anywhere";
	/**
	 * BW_ANYWHERE_LOCATION is "Location" and LOCATION is "location"; with case-sensitive XML these
	 * are different names.
	 */
	public static final String BW_ANYWHERE_LOCATION = "Location";
	
	public static final String FORWARD_TO_PHONE_NUMBER = "forwardToPhoneNumber";
	
	public static final String CALL_FORWARDING_ALWAYS = "CallForwardingAlways";
	public static final String CALL_FORWARDING_ALWAYS_SERVICE_NAME = "Call Forwarding Always";
	
	public static final String CALL_FORWARDING_BUSY = "CallForwardingBusy";
	public static final String CALL_FORWARDING_BUSY_SERVICE_NAME = "Call Forwarding Busy";

	public static final String CALL_FORWARDING_NO_ANSWER = "CallForwardingNoAnswer";
	public static final String CALL_FORWARDING_NO_ANSWER_SERVICE_NAME = "Call Forwarding No Answer";
	
	/**
	 * Only display names here; the matching identifiers CallLogs and EnhancedCallLogs are listed
	 * further down.
	 */
	public static final String BASIC_CALL_LOGS_SERVICE_NAME = "Basic Call Logs";
	public static final String ENHANCED_CALL_LOGS_SERVICE_NAME = "Enhanced Call Logs";
	
	public static final String DO_NOT_DISTURB = "DoNotDisturb";
	public static final String DO_NOT_DISTURB_SERVICE_NAME = "Do Not Disturb";
	/**
	 * Same text as the active field of SimultaneousRingPersonal.
	 */
	public static final String ACTIVE = "active";

	public static final String REMOTE_OFFICE = "RemoteOffice";
	public static final String REMOTE_OFFICE_SERVICE_NAME = "Remote Office";
	public static final String REMOTE_OFFICE_NUMBER = "remoteOfficeNumber";
	
	/**
	 * The value matches the SimultaneousRingPersonal class name, and the constants that follow
	 * match its incomingCalls and simRingLocations fields and the address field of
	 * SimRingLocation.
	 */
	public static final String SIMULTANEOUS_RING = "SimultaneousRingPersonal";
	public static final String INCOMING_CALLS = "incomingCalls";
	public static final String SIMULTANEOUS_RING_PERSONAL_SERVICE_NAME = "Simultaneous Ring Personal";
	public static final String SIM_RING_LOCATIONS = "simRingLocations";
	/**
	 * Singular and plural differ by one letter, so swapping SIM_RING_LOCATION and
	 * SIM_RING_LOCATIONS compiles but names another element.
	 */
	public static final String SIM_RING_LOCATION = "simRingLocation";
	public static final String ADDRESS = "address";
	
	public static final String CALL_LOGS = "CallLogs";
	public static final String CALL_LOGS_ENTRY = "callLogsEntry";
	
	public static final String ENHANCED_CALL_LOGS = "EnhancedCallLogs";
	public static final String ENHANCED_CALL_LOGS_EXTENDED_ENTRY = "enhancedCallLogsExtendedEntry";
	
	public static final String CRITERIA_ACTIVATION = "criteriaActivation";
	public static final String CRITERIA_NAME = "criteriaName";
	
	//---------------------------------------------------------------------------------------
	// Directory
	//---------------------------------------------------------------------------------------
	
	public static final String PERSONAL = "Personal";
	/**
	 * ENTERPRISE and PERSONAL start with capitals, unlike the camelCase value of
	 * ENTERPRISE_DIRECTORY.
	 */
	public static final String ENTERPRISE = "Enterprise";

	public static final String ENTERPRISE_DIRECTORY = "enterpriseDirectory";
	
	public static final String DIRECTORY_DETAILS = "directoryDetails";
	/**
	 * The value is additionalDetails, without the directory prefix that the constant name carries.
	 */
	public static final String DIRECTORY_ADDITIONAL_DETAILS = "additionalDetails";
	
	//---------------------------------------------------------------------------------------
	// Call Logs
	//---------------------------------------------------------------------------------------
	
	public static final String RECEIVED = "received";
	/**
	 * The three call log kinds are lowercase, unlike the capitalized service identifiers.
	 */
	public static final String PLACED = "placed";
	public static final String MISSED = "missed";
	
	//---------------------------------------------------------------------------------------
	// Locations
	//---------------------------------------------------------------------------------------
	
	public static final String LOCATIONS = "locations";
	public static final String LOCATION = "location";
	/**
	 * LOCATIONS and LOCATION differ only by the plural s; phoneNumber is a separate element.
	 */
	public static final String PHONE_NUMBER = "phoneNumber";
	
	//---------------------------------------------------------------------------------------
	// Configuration
	//---------------------------------------------------------------------------------------

	public static final Xml.Encoding XML_ENCODING = Xml.Encoding.ISO_8859_1;
	
	/**
	 * XML_NAMESPACE_NAME is the attribute name and XML_NAMESPACE_VALUE the namespace URI given to
	 * it; namespaces match only character for character, so the value must not be reformatted.
	 */
	public static final String XML_NAMESPACE_NAME = "xmlns";
	public static final String XML_NAMESPACE_VALUE = "http://schema.broadsoft.com/xsi";
	
	/**
	 * Every String constant here is a compile-time constant that Java inlines into the classes
	 * using it, so changing BS_HOST or any other value needs those classes recompiled as well.
	 */
	public static final String BS_HOST = "xsp1.xdp.broadsoft.com";
	
	//---------------------------------------------------------------------------------------
	// URI
	//---------------------------------------------------------------------------------------
	
	public static final String URI = "uri";
}
