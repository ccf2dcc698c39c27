package com.lanvino.common.util.broadworks.xml;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.lanvino.common.util.broadworks.object.BroadWorksAnywhere;
import com.lanvino.common.util.broadworks.object.BroadWorksAnywhereLocation;
import com.lanvino.common.util.broadworks.object.CallForwardingAlways;
import com.lanvino.common.util.broadworks.object.CallForwardingBusy;
import com.lanvino.common.util.broadworks.object.CallForwardingNoAnswer;
import com.lanvino.common.util.broadworks.object.CallLogs;
import com.lanvino.common.util.broadworks.object.CallLogsEntry;
import com.lanvino.common.util.broadworks.object.CriteriaActivation;
import com.lanvino.common.util.broadworks.object.DirectoryDetails;
import com.lanvino.common.util.broadworks.object.DoNotDisturb;
import com.lanvino.common.util.broadworks.object.EnhancedCallLogs;
import com.lanvino.common.util.broadworks.object.EnhancedCallLogsEntry;
import com.lanvino.common.util.broadworks.object.Enterprise;
import com.lanvino.common.util.broadworks.object.EnterpriseDirectory;
import com.lanvino.common.util.broadworks.object.Entry;
import com.lanvino.common.util.broadworks.object.ErrorInfo;
import com.lanvino.common.util.broadworks.object.Location;
import com.lanvino.common.util.broadworks.object.Locations;
import com.lanvino.common.util.broadworks.object.Personal;
import com.lanvino.common.util.broadworks.object.RemoteOffice;
import com.lanvino.common.util.broadworks.object.Service;
import com.lanvino.common.util.broadworks.object.SimRingLocation;
import com.lanvino.common.util.broadworks.object.SimRingLocations;
import com.lanvino.common.util.broadworks.object.SimultaneousRingPersonal;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields. Each static method builds its own handler tree, so the methods need no setup and
 * can be called in any order.
 */
public class XsiParser 
{
	
	/**
	 * Gathers every service element of a Services document in document order. The list is empty
	 * when the root has no service children.
	 */
	public static List<Service> parseAvailableServices(String body) throws Exception
	{
		final List<Service> result = new ArrayList<Service>();
		
		// One template serves every service element in the body. The lambdas below capture it,
		// which is why it is final.
		final Service tempService = new Service();
		// RootElement checks the document root's name and namespace, so Xml.parse throws a SAX
		// exception when the body's root is anything other than Services in this namespace.
		final RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "Services");
		// Only service elements that are direct children of the root match. The android.sax
		// dispatch skips any other elements.
		Element service = root.getChild("http://schema.broadsoft.com/xsi", "service");
		// The end-text listener receives the element's whole text once its closing tag is read.
		service.getChild("http://schema.broadsoft.com/xsi", "name").setEndTextElementListener((value) -> {
			tempService.setName(value); 
		});
		service.getChild("http://schema.broadsoft.com/xsi", "uri").setEndTextElementListener((value) -> {
			tempService.setUri(value);
		});
		
		// Fires after every child of a service has ended, so the template already holds that
		// service's name and uri. The list gets the result of clone() rather than the template,
		// because the next service element writes into the same template. reset is then called
		// before that element starts.
		service.setEndElementListener(()-> {
			result.add(tempService.clone()); 
			tempService.reset();
		});
	 
		// Every listener must be registered before this call, because the content handler looks
		// them up while the parse runs. The body is turned into bytes with the platform default
		// charset and decoded as XsiNames.XML_ENCODING. Any parser or listener exception leaves
		// the method, and no list is returned.
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return result;
	}
	
	/**
	 * Reads the click-to-dial alert flag and the list of locations from a BroadWorksAnywhere
	 * document into one response object.
	 */
	public static BroadWorksAnywhere parseBroadWorksAnywhere(String body) throws Exception
	{
		BroadWorksAnywhere response = new BroadWorksAnywhere();
		
		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "BroadWorksAnywhere");
		// Boolean.valueOf yields true only for the text "true", in any letter case. Any other
		// text, including an empty element, gives false.
		root.getChild("http://schema.broadsoft.com/xsi", "alertAllLocationsForClickToDialCalls")
				.setEndTextElementListener(	(value) -> {	response.setAlertAllLocationsForClickToDialCalls(Boolean.valueOf(value)); });
		
		// This Locations object is attached to the response before parsing. A document with no
		// location elements therefore still returns this object, and the response is never left
		// without one.
		final Locations tempLocations = new Locations();
		response.setLocations(tempLocations);
		// The location listeners hang off the path locations/location, so a location element
		// outside a locations wrapper is not matched.
		Element locations = root.getChild("http://schema.broadsoft.com/xsi", "locations");
		
		// One template serves every location. Its field listeners follow, and its end listener
		// below turns it into list items.
		final Location tempLocation = new Location();
		Element location = locations.getChild("http://schema.broadsoft.com/xsi", "location");
		location.getChild("http://schema.broadsoft.com/xsi", "locationUri").setEndTextElementListener(
				(value) -> { tempLocation.setLocationUri(value); });
		
		location.getChild("http://schema.broadsoft.com/xsi", "phoneNumber").setEndTextElementListener(
				(value) -> { tempLocation.setPhoneNumber(value); });
		
		// This active sits under location, a different path from anything at the root, so it only
		// ever sets the template.
		location.getChild("http://schema.broadsoft.com/xsi", "active")
			.setEndTextElementListener((value) -> { tempLocation.setActive(Boolean.valueOf(value)); });
		
		location.getChild("http://schema.broadsoft.com/xsi", "description")
			.setEndTextElementListener((value) -> { tempLocation.setDescription(value); });
		
		// Runs once per location, after all of that location's children. The clone goes into
		// tempLocations. Afterwards only the description is set back to null, while locationUri,
		// phoneNumber and active keep their values until a later location sets them again.
		location.setEndElementListener(() -> {
			tempLocations.addLocation(tempLocation.clone());
			tempLocation.setDescription(null);
		});
		
		
		// The listeners above run only inside this call. The response is complete once it returns.
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}
	

	/**
	 * Maps a single BroadWorksAnywhereLocation document. Each scalar child of the root goes
	 * straight onto the response, and the boolean children are read with Boolean.valueOf.
	 */
	public static BroadWorksAnywhereLocation parseBroadWorksAnywhereLocation(String body) throws Exception
	{
		BroadWorksAnywhereLocation response = new BroadWorksAnywhereLocation();
		
		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "BroadWorksAnywhereLocation");
		root.getChild("http://schema.broadsoft.com/xsi", "phoneNumber")
			.setEndTextElementListener((value) -> {	response.setPhoneNumber(value); });

		root.getChild("http://schema.broadsoft.com/xsi", "description")
			.setEndTextElementListener((value) -> {	response.setDescription(value); });

		// This is the root-level active. criteriaActivation/active below is a separate path, so
		// the two flags never overwrite each other.
		root.getChild("http://schema.broadsoft.com/xsi", "active")
			.setEndTextElementListener((value) -> {	response.setActive(Boolean.valueOf(value)); });

		root.getChild("http://schema.broadsoft.com/xsi", "outboundAlternateNumber")
			.setEndTextElementListener((value) -> {	response.setOutboundAlternateNumber(value); });
	
		root.getChild("http://schema.broadsoft.com/xsi", "broadworksCallControl")
			.setEndTextElementListener((value) -> {	response.setBroadworksCallControl(Boolean.valueOf(value)); });
	
		root.getChild("http://schema.broadsoft.com/xsi", "useDiversionInhibitor")
			.setEndTextElementListener((value) -> {	response.setUseDiversionInhibitor(Boolean.valueOf(value)); });

		root.getChild("http://schema.broadsoft.com/xsi", "answerConfirmationRequired")
			.setEndTextElementListener((value) -> {	response.setAnswerConfirmationRequired(Boolean.valueOf(value)); });
	
		// A single criteria object, captured by the listeners below. Unlike the list parsers, it
		// is never cloned.
		final CriteriaActivation tempCriteria = new CriteriaActivation();
		Element criteria = root.getChild("http://schema.broadsoft.com/xsi", "criteriaActivation");
		criteria.getChild("http://schema.broadsoft.com/xsi", "criteriaName")
			.setEndTextElementListener((value) -> {	tempCriteria.setCriteriaName(value); });
		// This matches only active inside criteriaActivation, so it sets tempCriteria and leaves
		// the response's own active alone.
		criteria.getChild("http://schema.broadsoft.com/xsi", "active")
			.setEndTextElementListener((value) -> {	tempCriteria.setActive(Boolean.valueOf(value)); });
		criteria.getChild("http://schema.broadsoft.com/xsi", "uri")
			.setEndTextElementListener((value) -> {	tempCriteria.setUri(value); });
		// Stores the shared object itself. With several criteriaActivation elements, all of them
		// write into it and the response ends up with the last value seen for each field. If none
		// appears, setCriteriaActivation is never called here.
		criteria.setEndElementListener(() -> {
			response.setCriteriaActivation(tempCriteria); 
		});
		
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}
	
	/**
	 * Only direct children of the root are read. When an element is absent, its setter is not
	 * called, so that field keeps whatever new CallForwardingAlways() set.
	 */
	public static CallForwardingAlways parseCallForwardingAlways(String body) throws Exception
	{
		CallForwardingAlways response = new CallForwardingAlways();
		
		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "CallForwardingAlways");
		root.getChild("http://schema.broadsoft.com/xsi", "active")
			.setEndTextElementListener((value) -> {	response.setActive(Boolean.valueOf(value)); });
		// The forward-to number is stored as raw text, with no format check.
		root.getChild("http://schema.broadsoft.com/xsi", "forwardToPhoneNumber")
			.setEndTextElementListener((value) -> {	response.setForwardToPhoneNumber(value); });
		root.getChild("http://schema.broadsoft.com/xsi", "ringSplash")
			.setEndTextElementListener((value) -> {	response.setRingSplash(Boolean.valueOf(value)); });
		
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}
	
	/**
	 * Same single-pass scheme as the always variant, with two fields: active and the forward-to
	 * number.
	 */
	public static CallForwardingBusy parseCallForwardingBusy(String body) throws Exception
	{
		CallForwardingBusy response = new CallForwardingBusy();
		
		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "CallForwardingBusy");
		root.getChild("http://schema.broadsoft.com/xsi", "active")
			.setEndTextElementListener((value) -> {	response.setActive(Boolean.valueOf(value)); });
		root.getChild("http://schema.broadsoft.com/xsi", "forwardToPhoneNumber")
			.setEndTextElementListener((value) -> {	response.setForwardToPhoneNumber(value); });
		
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}

	/**
	 * Reads the no-answer forwarding settings. numberOfRings stays as raw text, so a non-numeric
	 * value causes no error here.
	 */
	public static CallForwardingNoAnswer parseCallForwardingNoAnswer(String body) throws Exception
	{
		CallForwardingNoAnswer response = new CallForwardingNoAnswer();
		
		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "CallForwardingNoAnswer");
		root.getChild("http://schema.broadsoft.com/xsi", "active")
			.setEndTextElementListener((value) -> {	response.setActive(Boolean.valueOf(value)); });
		root.getChild("http://schema.broadsoft.com/xsi", "forwardToPhoneNumber")
			.setEndTextElementListener((value) -> {	response.setForwardToPhoneNumber(value); });
		// Passed on as a string, unlike the Integer.valueOf fields in the directory parsers.
		root.getChild("http://schema.broadsoft.com/xsi", "numberOfRings")
			.setEndTextElementListener((value) -> {	response.setNumberOfRings(value); });
		
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}
	
	/**
	 * Reads the two do-not-disturb flags. Each flag becomes true only for the text "true",
	 * ignoring case.
	 */
	public static DoNotDisturb parseDoNotDisturb(String body) throws Exception
	{
		DoNotDisturb response = new DoNotDisturb();
		
		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "DoNotDisturb");
		root.getChild("http://schema.broadsoft.com/xsi", "active")
			.setEndTextElementListener((value) -> {	response.setActive(Boolean.valueOf(value)); });
		root.getChild("http://schema.broadsoft.com/xsi", "ringSplash")
			.setEndTextElementListener((value) -> {	response.setRingSplash(Boolean.valueOf(value)); });
	
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}
	
	/**
	 * Reads the remote-office flag and number. The number is kept as text.
	 */
	public static RemoteOffice parseRemoteOffice(String body) throws Exception
	{
		RemoteOffice response = new RemoteOffice();
		
		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "RemoteOffice");
		root.getChild("http://schema.broadsoft.com/xsi", "active")
			.setEndTextElementListener((value) -> {	response.setActive(Boolean.valueOf(value)); });
		root.getChild("http://schema.broadsoft.com/xsi", "remoteOfficeNumber")
			.setEndTextElementListener((value) -> {	response.setRemoteOfficeNumber(value); });
	
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}
	
	
	/**
	 * Reads the simultaneous-ring flag, the incomingCalls text and the list of ring locations.
	 */
	public static SimultaneousRingPersonal parseSimultaneousRingPersonal(String body) throws Exception
	{
		SimultaneousRingPersonal response = new SimultaneousRingPersonal();
		
		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "SimultaneousRingPersonal");
		root.getChild("http://schema.broadsoft.com/xsi", "active")
			.setEndTextElementListener((value) -> {	response.setActive(Boolean.valueOf(value)); });
		root.getChild("http://schema.broadsoft.com/xsi", "incomingCalls")
			.setEndTextElementListener((value) -> {	response.setIncomingCalls(value); });
		
		// Attached before parsing, so the response holds this object even when the body has no
		// simRingLocation elements.
		final SimRingLocations tempSimRingLocations = new SimRingLocations();
		response.setSimRingLocations(tempSimRingLocations);
		Element simRingLocations = root.getChild("http://schema.broadsoft.com/xsi", "simRingLocations");
		
		final SimRingLocation tempSimRingLocation = new SimRingLocation();
		// Locations match only at simRingLocations/simRingLocation beneath the root.
		Element simRingLocation = simRingLocations.getChild("http://schema.broadsoft.com/xsi", "simRingLocation");
		
		simRingLocation.getChild("http://schema.broadsoft.com/xsi", "address")
				.setEndTextElementListener((value) -> { tempSimRingLocation.setAddress(value); });
		simRingLocation.getChild("http://schema.broadsoft.com/xsi", "answerConfirmationRequired")
				.setEndTextElementListener((value) -> { tempSimRingLocation.setAnswerConfirmationRequired(Boolean.valueOf(value)); });
		
		// Adds a clone of the template once each simRingLocation ends. No reset follows, so each
		// field keeps its previous value until a later simRingLocation sets it.
		simRingLocation.setEndElementListener(() -> {
			tempSimRingLocations.addSimRingLocation(tempSimRingLocation.clone());
		});
		
		
		
		// The location list fills only during this parse, through the listener above.
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}

	
	/**
	 * Splits a CallLogs document into three lists, one each for the placed, received and missed
	 * sections, all filled in a single parse.
	 */
	public static CallLogs parseBasicCallLogs(String body) throws Exception
	{
		CallLogs response = new CallLogs();
		
		// Reused for all three sections. Each block creates a new list before handing it to both
		// the setter and the helper, so each section gets its own list.
		ArrayList<CallLogsEntry> arrayList;
		
		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "CallLogs");
		
		arrayList = new ArrayList<CallLogsEntry>();
		// The response receives the list before any entry exists. The helper's listeners add to
		// this same list later, during the parse.
		response.setPlaced(arrayList);
		// Only registers listeners under placed. The helper's lambdas capture the list passed
		// here, so reassigning arrayList afterwards does not redirect them.
		parseBasicCallLogSection(arrayList, root.getChild("http://schema.broadsoft.com/xsi", "placed"));
		
		arrayList = new ArrayList<CallLogsEntry>();
		response.setReceived(arrayList);
		parseBasicCallLogSection(arrayList, root.getChild("http://schema.broadsoft.com/xsi", "received"));

		arrayList = new ArrayList<CallLogsEntry>();
		response.setMissed(arrayList);
		parseBasicCallLogSection(arrayList, root.getChild("http://schema.broadsoft.com/xsi", "missed"));
		
		// One pass over the body fills all three lists through the listeners the helper
		// registered.
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}
	


	/**
	 * For one section element, registers the listeners that turn each callLogsEntry into an item
	 * in arrayList. The parameter named placed is whichever section the caller passes. Each call
	 * makes its own template, so the sections never share entry state. Nothing is read here: the
	 * list fills only during the caller's Xml.parse.
	 */
	private static void parseBasicCallLogSection(final ArrayList<CallLogsEntry> arrayList, 
												 final Element placed) throws Exception 
	{
		final CallLogsEntry tempCallLogsEntry = new CallLogsEntry();
		
		// Entries match only as direct children of the section element that is passed in.
		Element callLogsEntry = placed.getChild("http://schema.broadsoft.com/xsi", "callLogsEntry");
		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "countryCode").setEndTextElementListener((value) -> {
			tempCallLogsEntry.setCountryCode(value);
		});
		
		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "phoneNumber").setEndTextElementListener((value) -> {
			tempCallLogsEntry.setPhoneNumber(value);
		});
		
		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "name").setEndTextElementListener((value) -> {
			tempCallLogsEntry.setName(value);
		});
		
		// The time is kept as the raw element text, with no date parsing.
		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "time").setEndTextElementListener((value) -> {
			tempCallLogsEntry.setTime(value);
		});
		
		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "callLogId").setEndTextElementListener((value) -> {
			tempCallLogsEntry.setCallLogId(value);
		});

		// Runs after all of an entry's children, so the clone holds the complete entry. reset is
		// then called before the next callLogsEntry in the same section.
		callLogsEntry.setEndElementListener(() -> {
			arrayList.add(tempCallLogsEntry.clone()); 
			tempCallLogsEntry.reset();
		});

	}
	
	

	/**
	 * Reads the paging counts of an EnhancedCallLogs document and fills separate placed, received
	 * and missed lists in one parse.
	 */
	public static EnhancedCallLogs parseEnhancedCallLogs(String body) throws Exception
	{
		EnhancedCallLogs response = new EnhancedCallLogs();
		
		ArrayList<EnhancedCallLogsEntry> arrayList;
		
		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "EnhancedCallLogs");
		
		// Integer.valueOf throws NumberFormatException on empty, padded or non-numeric text. The
		// exception ends the parse and leaves the method.
		root.getChild("http://schema.broadsoft.com/xsi", "startIndex")
				.setEndTextElementListener((value) -> {	response.setStartIndex(Integer.valueOf(value)); });
		root.getChild("http://schema.broadsoft.com/xsi", "numberOfRecords")
				.setEndTextElementListener((value) -> {	response.setNumberOfRecords(Integer.valueOf(value)); });
			
		// Same wiring as the basic parser: a new list goes to both the setter and the helper for
		// each section.
		arrayList = new ArrayList<EnhancedCallLogsEntry>();
		response.setPlaced(arrayList);
		parseEnhancedCallLogSection(arrayList, root.getChild("http://schema.broadsoft.com/xsi", "placed"));
		
		arrayList = new ArrayList<EnhancedCallLogsEntry>();
		response.setReceived(arrayList);
		parseEnhancedCallLogSection(arrayList, root.getChild("http://schema.broadsoft.com/xsi", "received"));

		arrayList = new ArrayList<EnhancedCallLogsEntry>();
		response.setMissed(arrayList);
		parseEnhancedCallLogSection(arrayList, root.getChild("http://schema.broadsoft.com/xsi", "missed"));
		
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}

	/**
	 * Like the basic section helper, but it matches enhancedCallLogsExtendedEntry elements and
	 * reads many more child fields. Every field is stored as raw text.
	 */
	private static void parseEnhancedCallLogSection(final ArrayList<EnhancedCallLogsEntry> arrayList, 
			 final Element section) throws Exception 
	{
		final EnhancedCallLogsEntry tempEnhancedCallLogsEntry = new EnhancedCallLogsEntry();
	
		// Only enhancedCallLogsExtendedEntry children of the section match. A plain callLogsEntry
		// is ignored in this format.
		Element callLogsEntry = section.getChild("http://schema.broadsoft.com/xsi", "enhancedCallLogsExtendedEntry");

		
		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "countryCode").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCountryCode(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "callLogId").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCallLogId(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "callId").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCallId(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "subscriberType").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setSubscriberType(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "dialedNumber").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setDialedNumber(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "calledNumber").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCalledNumber(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "callingAssertedNumber").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCallingAssertedNumber(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "callingPresentationNumber").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCallingPresentationNumber(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "callingPresentationNumberSource").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCallingPresentationNumberSource(value);
		});
		
		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "callingPresentationName").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCallingPresentationName(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "callingPresentationIndicator").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCallingPresentationIndicator(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "calledGroupId").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCalledGroupId(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "connectedNumber").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setConnectedNumber(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "connectedName").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setConnectedName(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "connectedPresentationIndicator").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setConnectedPresentationIndicator(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "typeOfNetwork").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setTypeOfNetwork(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "callCategory").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCallCategory(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "basicCallType").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setBasicCallType(value);
		});

		// The time, startTime, answerTime, releaseTime and detachedTime values are all stored as
		// unparsed text.
		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "time").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setTime(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "startTime").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setStartTime(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "answerTime").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setAnswerTime(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "releaseTime").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setReleaseTime(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "detachedTime").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setDetachedTime(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "serviceInvocationDisposition").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setServiceInvocationDisposition(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "serviceInvocationDialedNumber").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setServiceInvocationDialedNumber(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "serviceInvocationCalledNumber").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setServiceInvocationCalledNumber(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "serviceInvocationBasicCallType").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setServiceInvocationBasicCallType(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "serviceInvocationCalledDirectoryName").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setServiceInvocationCalledDirectoryName(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "serviceInvocationCalledGroupId").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setServiceInvocationCalledGroupId(value);
		});

		callLogsEntry.getChild("http://schema.broadsoft.com/xsi", "callAuthorizationCode").setEndTextElementListener((value) -> {
			tempEnhancedCallLogsEntry.setCallAuthorizationCode(value);
		});
		
		// Stores a clone once each entry ends, then resets the template so the next entry in this
		// section starts from it again.
		callLogsEntry.setEndElementListener(() -> {
			arrayList.add(tempEnhancedCallLogsEntry.clone()); 
			tempEnhancedCallLogsEntry.reset();
		});


	}


	/**
	 * Reads a Personal document's three paging counts and its entries. Each count goes through
	 * Integer.valueOf and fails on non-numeric text.
	 */
	public static Personal parsePersonal(String body) throws Exception
	{
		Personal response = new Personal();

		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "Personal");
		
		root.getChild("http://schema.broadsoft.com/xsi", "startIndex")
				.setEndTextElementListener((value) -> {	response.setStartIndex(Integer.valueOf(value)); });
		root.getChild("http://schema.broadsoft.com/xsi", "numberOfRecords")
				.setEndTextElementListener((value) -> {	response.setNumberOfRecords(Integer.valueOf(value)); });
		root.getChild("http://schema.broadsoft.com/xsi", "totalAvailableRecords")
				.setEndTextElementListener((value) -> {	response.setTotalAvailableRecords(Integer.valueOf(value)); });

		// A single template for every entry element.
		final Entry tempEntry = new Entry();
		
		Element entryElement = root.getChild("http://schema.broadsoft.com/xsi", "entry");
		
		entryElement.getChild("http://schema.broadsoft.com/xsi", "name").setEndTextElementListener((value) -> {
			tempEntry.setName(value);
		});
		
		entryElement.getChild("http://schema.broadsoft.com/xsi", "number").setEndTextElementListener((value) -> {
			tempEntry.setNumber(value);
		});
		
		// Adds a clone per entry through addEntry. There is no reset, so a later entry without
		// name or number keeps the previous entry's value.
		entryElement.setEndElementListener(() -> {
			response.addEntry(tempEntry.clone());
		});

		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}
	

	/**
	 * Reads an Enterprise document's paging counts and its directory listing, with each user's
	 * details flattened into one DirectoryDetails per directoryDetails element.
	 */
	public static Enterprise parseEnterprise(String body) throws Exception
	{
		Enterprise response = new Enterprise();

		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "Enterprise");
		
		root.getChild("http://schema.broadsoft.com/xsi", "startIndex")
				.setEndTextElementListener((value) -> {	response.setStartIndex(Integer.valueOf(value)); });
		root.getChild("http://schema.broadsoft.com/xsi", "numberOfRecords")
				.setEndTextElementListener((value) -> {	response.setNumberOfRecords(Integer.valueOf(value)); });
		root.getChild("http://schema.broadsoft.com/xsi", "totalAvailableRecords")
				.setEndTextElementListener((value) -> {	response.setTotalAvailableRecords(Integer.valueOf(value)); });
			
		
		// Not declared final, but the end listener below captures it, so it must stay effectively
		// final.
		EnterpriseDirectory enterpriseDirectory = new EnterpriseDirectory();
		response.setEnterpriseDirectory(enterpriseDirectory);
		// Attached to the response before parsing, so the response holds this directory even when
		// no details are present.
		Element enterpriseDirectoryElement = root.getChild("http://schema.broadsoft.com/xsi", "enterpriseDirectory");
		
		final DirectoryDetails tempDirectoryDetails = new DirectoryDetails();
		Element directoryDetailsElement = enterpriseDirectoryElement.getChild("http://schema.broadsoft.com/xsi", "directoryDetails");
				
		directoryDetailsElement.getChild("http://schema.broadsoft.com/xsi", "userId")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setUserId(value); });
		directoryDetailsElement.getChild("http://schema.broadsoft.com/xsi", "firstName")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setFirstName(value); });
		directoryDetailsElement.getChild("http://schema.broadsoft.com/xsi", "lastName")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setLastName(value); });
		directoryDetailsElement.getChild("http://schema.broadsoft.com/xsi", "groupId")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setGroupId(value); });
		directoryDetailsElement.getChild("http://schema.broadsoft.com/xsi", "number")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setNumber(value); });
		directoryDetailsElement.getChild("http://schema.broadsoft.com/xsi", "extension")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setExtension(value); });
		
		// additionalDetails is nested in directoryDetails. Its listeners write into the same
		// template, so one DirectoryDetails carries the values from both levels.
		Element additionalDetailsElement = directoryDetailsElement.getChild("http://schema.broadsoft.com/xsi", "additionalDetails");
		
		additionalDetailsElement.getChild("http://schema.broadsoft.com/xsi", "impId")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setImpId(value); });
		
		additionalDetailsElement.getChild("http://schema.broadsoft.com/xsi", "bridgeId")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setBridgeId(value); });
		
		additionalDetailsElement.getChild("http://schema.broadsoft.com/xsi", "roomId")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setRoomId(value); });
	
		// The element is emailAddress, but the value goes to setEmail.
		additionalDetailsElement.getChild("http://schema.broadsoft.com/xsi", "emailAddress")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setEmail(value); });
		
		additionalDetailsElement.getChild("http://schema.broadsoft.com/xsi", "zip")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setZip(value); });
		
		additionalDetailsElement.getChild("http://schema.broadsoft.com/xsi", "location")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setLocation(value); });
		
		additionalDetailsElement.getChild("http://schema.broadsoft.com/xsi", "mobileNumber")
				.setEndTextElementListener((value) -> {	tempDirectoryDetails.setMobileNumber(value); });
		
		// After the clone is stored, every field that a listener above sets is nulled one at a
		// time. A new field listener needs a matching null line here, or its value would carry
		// into the next directoryDetails element.
		directoryDetailsElement.setEndElementListener(() -> {
			enterpriseDirectory.addDirectoryDetails(tempDirectoryDetails.clone());
			tempDirectoryDetails.setUserId(null);
			tempDirectoryDetails.setFirstName(null);
			tempDirectoryDetails.setLastName(null);
			tempDirectoryDetails.setGroupId(null);
			tempDirectoryDetails.setNumber(null);
			tempDirectoryDetails.setExtension(null);
			tempDirectoryDetails.setImpId(null);
			tempDirectoryDetails.setBridgeId(null);
			tempDirectoryDetails.setRoomId(null);
			tempDirectoryDetails.setEmail(null);
			tempDirectoryDetails.setZip(null);
			tempDirectoryDetails.setLocation(null);
			tempDirectoryDetails.setMobileNumber(null);
		});
		
	
		
		// The directory fills only during this parse, one item per directoryDetails element, in
		// document order.
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}

	/**
	 * Reads the summary, English summary and error code from an ErrorInfo document, all as text. A
	 * body with any other root makes Xml.parse throw instead.
	 */
	public static ErrorInfo parseErrorInfo(String body) throws Exception
    {
		ErrorInfo response = new ErrorInfo();
		RootElement root = new RootElement("http://schema.broadsoft.com/xsi", "ErrorInfo");
		root.getChild("http://schema.broadsoft.com/xsi", "summary")
			.setEndTextElementListener((value) -> {	response.setSummary(value); });
		root.getChild("http://schema.broadsoft.com/xsi", "summaryEnglish")
			.setEndTextElementListener((value) -> {	response.setSummaryEnglish(value); });
		root.getChild("http://schema.broadsoft.com/xsi", "errorCode")
			.setEndTextElementListener((value) -> {	response.setErrorCode(value); });
		
		Xml.parse(new ByteArrayInputStream(body.getBytes()), XsiNames.XML_ENCODING, root.getContentHandler());
		return response;
	}	

}
