/*
 * Turns BroadWorks service and call-log objects into XSI XML strings by hand, with one public
 * serialize overload per object type. Each overload creates its own StringBuffer, opens a root
 * element that declares the XSI namespace, and appends child elements through the private
 * startTag, text and endTag helpers. The order of those calls is the element order of the output.
 * Repeated structures such as call-log sections are written by private helpers that append into
 * the caller's buffer. No state is kept between calls, and each overload returns the finished
 * string.
 */
package com.lanvino.common.util.broadworks.xml;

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
import com.lanvino.common.util.broadworks.object.Entry;
import com.lanvino.common.util.broadworks.object.Personal;
import com.lanvino.common.util.broadworks.object.RemoteOffice;
import com.lanvino.common.util.broadworks.object.SimRingLocation;
import com.lanvino.common.util.broadworks.object.SimultaneousRingPersonal;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every member is static and each public call builds a fresh buffer, so separate calls never write
 * into each other's output.
 */
public class XsiSerializer {
    /**
     * Shorthand for an element with no attributes. Passing null makes the attribute loop skip, so
     * this writes just <name>.
     */
    private static void startTag(StringBuffer sb, String name) {
        startTag(sb, name, null);
    }
    
    /**
     * Writes <name a="v" ...> with one space before each attribute. Attributes come out in the
     * map's insertion order because a LinkedHashMap keeps it; for example {xmlns=X} gives <Root
     * xmlns="X">. A null or empty map writes <name> alone. Names and values are appended as given.
     */
    private static void startTag(StringBuffer sb, String name, LinkedHashMap<String, String> attribs) {
        sb.append("<");
        sb.append(name);
        if (attribs != null && attribs.size() > 0) {
            for (String aName : attribs.keySet()) {
                sb.append(" ");
                sb.append(aName);
                sb.append("=\"");
                sb.append(attribs.get(aName));
                sb.append("\"");
            }
        }
        sb.append(">");
    }
    
    /**
     * Writes </name>. Callers must close elements in the reverse of the order they opened them, or
     * the elements will not nest.
     */
    private static void endTag(StringBuffer sb, String name) {
        sb.append("</");
        sb.append(name);
        sb.append(">");
    }
    
    /**
     * Escapes &, < and > so a value cannot add or close elements. & is replaced first so that the
     * entities added by the later replacements are not escaped again. For example, "a<b&c" becomes
     * "a&lt;b&amp;c". A null value writes nothing, so the surrounding tags become an empty
     * element. Quotes are not touched, so this is only for element text.
     */
    private static void text(StringBuffer sb, String text) {
        // escape markup characters so values cannot inject elements
        if (text != null) sb.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }
    
    /**
     * Writes one complete element <field>value</field>, with the value escaped by text. A null
     * value still produces both tags, for example <time></time>, so the field is never left out.
     */
    private static void setField(StringBuffer sb, String field, String value) {
        startTag(sb, field);
        text(sb, value);
        endTag(sb, field);
    }
    
    // ** individual objects as root element **
    
    /**
     * Builds a BroadWorksAnywhere XSI document.
     */
    public static String serialize(BroadWorksAnywhere bwa) {
        // A new buffer per call means nothing written by an earlier call can leak into this
        // document.
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        // The default namespace is declared only on the root; the unprefixed children below
        // inherit it under XML namespace rules.
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        startTag(sb, "BroadWorksAnywhere", attribs);
        
        startTag(sb, "alertAllLocationsForClickToDialCalls");
        // String.valueOf turns the flag into the literal text "true" or "false", which is what the
        // element carries.
        text(sb, String.valueOf(bwa.isAlertAllLocationsForClickToDialCalls()));
        endTag(sb, "alertAllLocationsForClickToDialCalls");

        endTag(sb, "BroadWorksAnywhere");
        return sb.toString();
    }
    
    /**
     * Builds a BroadWorksAnywhereLocation XSI document; description, outbound
     * alternate number and criteria activation are written only when set.
     */
    public static String serialize(BroadWorksAnywhereLocation bwal) {
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        startTag(sb, "BroadWorksAnywhereLocation", attribs);
        
        startTag(sb, "phoneNumber");
        // Written unconditionally, so a null phone number gives an empty phoneNumber element
        // rather than omitting it.
        text(sb, bwal.getPhoneNumber());
        endTag(sb, "phoneNumber");
        
        // Both null and an empty string skip the element entirely, so no empty description element
        // is ever written.
        if (bwal.getDescription() != null && bwal.getDescription().equals("") == false) {
            startTag(sb, "description");
            text(sb, bwal.getDescription());
            endTag(sb, "description");
        }

        startTag(sb, "active");
        text(sb, String.valueOf(bwal.isActive()));
        endTag(sb, "active");

        // Uses the same null-or-empty test as description: the element appears only with a
        // non-empty number.
        if (bwal.getOutboundAlternateNumber() != null && bwal.getOutboundAlternateNumber().equals("") == false) {
            startTag(sb, "outboundAlternateNumber");
            text(sb, bwal.getOutboundAlternateNumber());
            endTag(sb, "outboundAlternateNumber");
        }

        startTag(sb, "broadworksCallControl");
        text(sb, String.valueOf(bwal.isBroadworksCallControl()));
        endTag(sb, "broadworksCallControl");

        startTag(sb, "useDiversionInhibitor");
        text(sb, String.valueOf(bwal.isUseDiversionInhibitor()));
        endTag(sb, "useDiversionInhibitor");

        startTag(sb, "answerConfirmationRequired");
        text(sb, String.valueOf(bwal.isAnswerConfirmationRequired()));
        endTag(sb, "answerConfirmationRequired");
        
        // The whole nested block is skipped when there is no criteria activation. When one is
        // present, all three children are written, even if criteriaName or uri is null.
        if (bwal.getCriteriaActivation() != null) {
            CriteriaActivation ca = bwal.getCriteriaActivation();
            startTag(sb, "criteriaActivation");

            startTag(sb, "criteriaName");
            text(sb, ca.getCriteriaName());
            endTag(sb, "criteriaName");

            // This active element is the criteria's own flag inside criteriaActivation, separate
            // from the location's active written above.
            startTag(sb, "active");
            text(sb, String.valueOf(ca.isActive()));
            endTag(sb, "active");

            startTag(sb, "uri");
            text(sb, ca.getUri());
            endTag(sb, "uri");

            endTag(sb, "criteriaActivation");
        }

        // Closing the root last keeps every optional block inside it, whichever of them were
        // skipped.
        endTag(sb, "BroadWorksAnywhereLocation");
        return sb.toString();
    }
    
    /**
     * Builds a CallForwardingAlways XSI document.
     */
    public static String serialize(CallForwardingAlways cfa) {
        // Every field here is unconditional: a null forward-to number becomes an empty element
        // instead of being left out, unlike the optional fields of the location document.
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        startTag(sb, "CallForwardingAlways", attribs);
        
        startTag(sb, "active");
        text(sb, String.valueOf(cfa.isActive()));
        endTag(sb, "active");

        startTag(sb, "forwardToPhoneNumber");
        text(sb, cfa.getForwardToPhoneNumber());
        endTag(sb, "forwardToPhoneNumber");

        // ringSplash follows forwardToPhoneNumber; the element order is fixed by the order of
        // these calls.
        startTag(sb, "ringSplash");
        text(sb, String.valueOf(cfa.isRingSplash()));
        endTag(sb, "ringSplash");
        
        endTag(sb, "CallForwardingAlways");
        return sb.toString();
    }
    
    /**
     * Builds a CallForwardingBusy XSI document.
     */
    public static String serialize(CallForwardingBusy cfb) { 
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        startTag(sb, "CallForwardingBusy", attribs);
        
        startTag(sb, "active");
        text(sb, String.valueOf(cfb.isActive()));
        endTag(sb, "active");

        // As in the other forwarding documents, a null number still yields an empty
        // forwardToPhoneNumber element.
        startTag(sb, "forwardToPhoneNumber");
        text(sb, cfb.getForwardToPhoneNumber());
        endTag(sb, "forwardToPhoneNumber");

        endTag(sb, "CallForwardingBusy");
        return sb.toString();
    }
    
    /**
     * Builds a CallForwardingNoAnswer XSI document.
     */
    public static String serialize(CallForwardingNoAnswer cfna) {
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        startTag(sb, "CallForwardingNoAnswer", attribs);
        
        startTag(sb, "active");
        text(sb, String.valueOf(cfna.isActive()));
        endTag(sb, "active");

        startTag(sb, "forwardToPhoneNumber");
        text(sb, cfna.getForwardToPhoneNumber());
        endTag(sb, "forwardToPhoneNumber");

        startTag(sb, "numberOfRings");
        // numberOfRings is passed as a string, so it is escaped and written as given, with no
        // number formatting or range check here.
        text(sb, cfna.getNumberOfRings());
        endTag(sb, "numberOfRings");
        
        endTag(sb, "CallForwardingNoAnswer");
        return sb.toString();
    }

    /**
     * Builds a DoNotDisturb XSI document.
     */
    public static String serialize(DoNotDisturb dnd) { 
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        startTag(sb, "DoNotDisturb", attribs);
        
        // Both children are written on every call, in the order active then ringSplash.
        startTag(sb, "active");
        text(sb, String.valueOf(dnd.isActive()));
        endTag(sb, "active");

        startTag(sb, "ringSplash");
        text(sb, String.valueOf(dnd.isRingSplash()));
        endTag(sb, "ringSplash");

        endTag(sb, "DoNotDisturb");
        return sb.toString();
    }
    
    /**
     * Builds a RemoteOffice XSI document.
     */
    public static String serialize(RemoteOffice ro) { 
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        startTag(sb, "RemoteOffice", attribs);
        
        startTag(sb, "active");
        text(sb, String.valueOf(ro.isActive()));
        endTag(sb, "active");

        startTag(sb, "remoteOfficeNumber");
        // A null remote office number still produces an empty remoteOfficeNumber element.
        text(sb, ro.getRemoteOfficeNumber());
        endTag(sb, "remoteOfficeNumber");

        endTag(sb, "RemoteOffice");
        return sb.toString();
    }
    
    /**
     * Builds a SimultaneousRingPersonal XSI document; the simRingLocations
     * element is written only when there is at least one location.
     */
    public static String serialize(SimultaneousRingPersonal srp) { 
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        startTag(sb, "SimultaneousRingPersonal", attribs);
        
        startTag(sb, "active");
        text(sb, String.valueOf(srp.isActive()));
        endTag(sb, "active");

        startTag(sb, "incomingCalls");
        // incomingCalls is string text written as given; a null value leaves the element empty.
        text(sb, srp.getIncomingCalls());
        endTag(sb, "incomingCalls");

        // The wrapper is omitted when the holder is null or its count is zero, so an empty
        // location set writes no empty simRingLocations element at all.
        if (srp.getSimRingLocations() != null && srp.getSimRingLocations().getSimRingLocationCount() > 0) {
            startTag(sb, "simRingLocations");
            // Locations are written in the order the iterator yields them, each as a
            // simRingLocation holding address and then answerConfirmationRequired.
            Iterator<SimRingLocation> itr = srp.getSimRingLocations().iterateSimRingLocation();
            while (itr.hasNext()) {
            	SimRingLocation srl = itr.next();
            	
            	startTag(sb, "simRingLocation");
            	
            	startTag(sb, "address");
            	text(sb, srl.getAddress());
            	endTag(sb, "address");
            	
            	startTag(sb, "answerConfirmationRequired");
            	text(sb, String.valueOf(srl.isAnswerConfirmationRequired()));
            	endTag(sb, "answerConfirmationRequired");
            	
            	endTag(sb, "simRingLocation");
            }
            endTag(sb, "simRingLocations");
        }
                
        endTag(sb, "SimultaneousRingPersonal");
        return sb.toString();
    }
    
    /**
     * Builds a CallLogs XSI document with placed, received and missed sections.
     */
    public static String serialize(CallLogs cl) { 
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        // The three sections follow the root in the fixed order placed, received, missed. Each
        // helper call appends into this same buffer, so the order of the calls below is the order
        // in the document.
        startTag(sb, "CallLogs", attribs);

        // placed
        serializeBasicCallLogsSection(sb, cl.getPlaced(), "placed");
        
        // received
        serializeBasicCallLogsSection(sb, cl.getReceived(), "received");
        
        // missed
        serializeBasicCallLogsSection(sb, cl.getMissed(), "missed");
        
        endTag(sb, "CallLogs");
        return sb.toString();
    }
    
    /**
     * Writes one section element named by section, with one callLogsEntry per list item in list
     * order. An empty list still writes the section, for example <missed></missed>. The list must
     * be non-null, since the loop iterates it directly. Each entry gets countryCode, phoneNumber,
     * name and time, and a null value becomes an empty element.
     */
    private static void serializeBasicCallLogsSection(StringBuffer sb, List<CallLogsEntry> le, String section) {
        startTag(sb, section);

        for (CallLogsEntry entry : le) {
            startTag(sb, "callLogsEntry");

            setField(sb, "countryCode", entry.getCountryCode());
            setField(sb, "phoneNumber", entry.getPhoneNumber());
            setField(sb, "name", entry.getName());
            setField(sb, "time", entry.getTime());
            
            endTag(sb, "callLogsEntry");
        }
        
        endTag(sb, section);
    }
    
    /**
     * Builds an EnhancedCallLogs XSI document with paging fields and placed,
     * received and missed sections.
     */
    public static String serialize(EnhancedCallLogs ecl) { 
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        startTag(sb, "EnhancedCallLogs", attribs);

        // startIndex
        setField(sb, "startIndex", String.valueOf(ecl.getStartIndex()));
        // The paging fields come before the sections. Unlike the Personal and Enterprise
        // documents, no totalAvailableRecords element is written here.
        setField(sb, "numberOfRecords", String.valueOf(ecl.getNumberOfRecords()));

        // placed
        serializeEnhancedCallLogsSection(sb, ecl.getPlaced(), "placed");
        
        // received
        serializeEnhancedCallLogsSection(sb, ecl.getReceived(), "received");
        
        // missed
        serializeEnhancedCallLogsSection(sb, ecl.getMissed(), "missed");
        
        endTag(sb, "EnhancedCallLogs");
        return sb.toString();
    }

    /**
     * Same shape as the basic section writer, but each callLogsEntry carries the full enhanced
     * field set. Every field goes through setField, so each one is present in the output even when
     * null, and the element order is exactly the order of the calls below.
     */
    private static void serializeEnhancedCallLogsSection(StringBuffer sb, List<EnhancedCallLogsEntry> ee, String section) {
        startTag(sb, section);

        // An empty list writes only the section's opening and closing tags. A non-empty list
        // writes one callLogsEntry per item, in list order.
        for (EnhancedCallLogsEntry entry : ee) {
            startTag(sb, "callLogsEntry");

            setField(sb, "countryCode", entry.getCountryCode());
            setField(sb, "callLogId", entry.getCallLogId());
            setField(sb, "callId", entry.getCallId());
            setField(sb, "subscriberType", entry.getSubscriberType());
            setField(sb, "dialedNumber", entry.getDialedNumber());
            setField(sb, "calledNumber", entry.getCalledNumber());
            setField(sb, "callingAssertedNumber", entry.getCallingAssertedNumber());
            setField(sb, "callingPresentationNumber", entry.getCallingPresentationNumber());
            setField(sb, "callingPresentationNumberSource", entry.getCallingPresentationNumberSource());
            setField(sb, "callingPresentationName", entry.getCallingPresentationName());
            setField(sb, "callingPresentationIndicator", entry.getCallingPresentationIndicator());
            setField(sb, "calledGroupId", entry.getCalledGroupId());
            setField(sb, "connectedNumber", entry.getConnectedNumber());
            setField(sb, "connectedPresentationIndicator", entry.getConnectedPresentationIndicator());
            setField(sb, "typeOfNetwork", entry.getTypeOfNetwork());
            setField(sb, "callCategory", entry.getCallCategory());
            setField(sb, "basicCallType", entry.getBasicCallType());
            setField(sb, "startTime", entry.getStartTime());
            setField(sb, "answerTime", entry.getAnswerTime());
            setField(sb, "releaseTime", entry.getReleaseTime());
            setField(sb, "detachedTime", entry.getDetachedTime());
            setField(sb, "serviceInvocationDisposition", entry.getServiceInvocationDisposition());
            setField(sb, "serviceInvocationDialedNumber", entry.getServiceInvocationDialedNumber());
            setField(sb, "serviceInvocationCalledNumber", entry.getServiceInvocationCalledNumber());
            setField(sb, "serviceInvocationBasicCallType", entry.getServiceInvocationBasicCallType());
            setField(sb, "serviceInvocationCalledDirectoryName", entry.getServiceInvocationCalledDirectoryName());
            setField(sb, "serviceInvocationCalledGroupId", entry.getServiceInvocationCalledGroupId());
            // The last field written before the entry closes; a new field placed after this line
            // would appear after callAuthorizationCode in the output.
            setField(sb, "callAuthorizationCode", entry.getCallAuthorizationCode());

            endTag(sb, "callLogsEntry");
        }
        
        endTag(sb, section);
    }
    
    /**
     * Builds a Personal directory XSI document with paging fields and one
     * entry element per name/number pair.
     */
    public static String serialize(Personal personal) {
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        startTag(sb, "Personal", attribs);
        
        startTag(sb, "startIndex");
        // Paging values are written in their String.valueOf form, so a start index of 1 gives
        // <startIndex>1</startIndex>.
        text(sb, String.valueOf(personal.getStartIndex()));
        endTag(sb, "startIndex");
        
        startTag(sb, "numberOfRecords");
        text(sb, String.valueOf(personal.getNumberOfRecords()));
        endTag(sb, "numberOfRecords");

        startTag(sb, "totalAvailableRecords");
        text(sb, String.valueOf(personal.getTotalAvailableRecords()));
        endTag(sb, "totalAvailableRecords");
        
        // Entries sit directly under the root after the paging fields, with no wrapper element. An
        // iterator with no items leaves only the three paging fields.
        Iterator<Entry> itr = personal.iterateEntry();
        while (itr.hasNext()) {
            Entry entry = itr.next();
            
            // Name and number are always both written; a missing one becomes an empty element.
            startTag(sb, "entry");

            startTag(sb, "name");
            text(sb, entry.getName());
            endTag(sb, "name");

            startTag(sb, "number");
            text(sb, entry.getNumber());
            endTag(sb, "number");
            
            endTag(sb, "entry");
        }
        
        endTag(sb, "Personal");
        return sb.toString();
    }
    
    /**
     * Builds an Enterprise directory XSI document with paging fields and the
     * enterprise directory details.
     */
    public static String serialize(Enterprise enterprise) {
        StringBuffer sb = new StringBuffer();
        LinkedHashMap<String, String> attribs = new LinkedHashMap<String, String>();
        attribs.put("xmlns", "http://schema.broadsoft.com/xsi");
        startTag(sb, "Enterprise", attribs);
        
        startTag(sb, "startIndex");
        text(sb, String.valueOf(enterprise.getStartIndex()));
        endTag(sb, "startIndex");
        
        startTag(sb, "numberOfRecords");
        text(sb, String.valueOf(enterprise.getNumberOfRecords()));
        endTag(sb, "numberOfRecords");
        
        startTag(sb, "totalAvailableRecords");
        text(sb, String.valueOf(enterprise.getTotalAvailableRecords()));
        endTag(sb, "totalAvailableRecords");

        // Unlike Personal, the details are wrapped in an enterpriseDirectory element. It is
        // written even when the iterator yields nothing, giving
        // <enterpriseDirectory></enterpriseDirectory>.
        startTag(sb, "enterpriseDirectory");
        // getEnterpriseDirectory must return an object, because its iterator is taken without a
        // null check.
        Iterator<DirectoryDetails> itr = enterprise.getEnterpriseDirectory().iterateDirectoryDetails();
        while (itr.hasNext()) {
            DirectoryDetails dd = itr.next();
            
            // Each directoryDetails holds six fields in the fixed order userId, firstName,
            // lastName, groupId, number, extension, and null values become empty elements.
            startTag(sb, "directoryDetails");
            
            startTag(sb, "userId");
            text(sb, dd.getUserId());
            endTag(sb, "userId");
            
            startTag(sb, "firstName");
            text(sb, dd.getFirstName());
            endTag(sb, "firstName");

            startTag(sb, "lastName");
            text(sb, dd.getLastName());
            endTag(sb, "lastName");

            startTag(sb, "groupId");
            text(sb, dd.getGroupId());
            endTag(sb, "groupId");

            startTag(sb, "number");
            text(sb, dd.getNumber());
            endTag(sb, "number");
            
            startTag(sb, "extension");
            text(sb, dd.getExtension());
            endTag(sb, "extension");
            
            endTag(sb, "directoryDetails");
        }
        
        endTag(sb, "enterpriseDirectory");

        // The root closes after the directory wrapper, which makes the paging fields and the
        // directory siblings under Enterprise.
        endTag(sb, "Enterprise");
        return sb.toString();
    }
}
