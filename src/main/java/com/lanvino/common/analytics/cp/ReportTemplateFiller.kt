/*
 * Fills an XML report template with analytics values and returns it as indented XML text. The
 * template is parsed into a DOM, and repeated sections are expanded first: a template element is
 * removed and replaced by one filled deep clone per account, per account-stats row or per call.
 * Placeholders are attribute values of the form "type:metric". A resolver maps each one to a
 * value, and a null result leaves the attribute unchanged. After the repeated sections, one pass
 * over the whole root resolves the remaining device, setting and global placeholders; that pass
 * also visits the clones, which by then hold their replaced values. Comments are then removed and
 * text trimmed before serialization.
 */
package com.lanvino.common.analytics.cp

import com.lanvino.common.analytics.cp.db.AccountStats
import com.lanvino.common.analytics.cp.db.Call
import com.lanvino.common.analytics.cp.db.GlobalStats
import com.lanvino.common.analytics.cp.db.UserStats
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.util.Log
import com.lanvino.common.util.XmlUtils
import com.lanvino.common.xml.findElement
import java.io.InputStream
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.kotlin.asIterable
import com.lanvino.common.xml.asIterable
import com.lanvino.common.xml.attributes
import com.lanvino.common.xml.childElements
import com.lanvino.common.xml.findNode
import com.lanvino.common.xml.hasAttributeWithValue
import java.io.StringWriter
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Comment
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Holds the template input forms, the device snapshot and the top-level fill routine; the helper
 * functions are file-level functions below.
 */
object ReportTemplateFiller {
    private const val TAG = "ReportTemplateFiller"

    /**
     * A template comes either from a stream or from a string; both are parsed by
     * XmlUtils.createXmlDocument into the DOM that is filled in place.
     */
    sealed class ReportTemplate {
        class InputStreamReportTemplate(val inputStream: InputStream) : ReportTemplate()
        class StringReportTemplate(val s: String) : ReportTemplate()
    }

    /**
     * A missing settings_data, activity_data, account_list or call_list section is logged with
     * Log.w and skipped rather than failing the report.
     */
    fun populateReportTemplate(template: ReportTemplate,
                               getSettingValue: (String) -> String,
                               getAccountSettingValue: (Account?, String) -> String,
                               currentInfo: CurrentInfo,
                               globalStats: GlobalStats,
                               userStats: UserStats,
                               accounts: Collection<Account>,
                               accountStats: Collection<AccountStats>,
                               callStats: Collection<Call>): String {
        val document = when (template) {
            is ReportTemplate.InputStreamReportTemplate -> {
                XmlUtils.createXmlDocument(template.inputStream)
            }
            is ReportTemplate.StringReportTemplate -> {
                XmlUtils.createXmlDocument(template.s)
            }
        }
        val root = document.documentElement
        // also returns its non-null receiver, so the elvis warning runs only when findElement
        // found nothing, not because of what the lambda returns.
        root.findElement("settings_data")?.also {
            it.findElement("account_list")?.also {
                populateSettingsForAccounts(it, accounts, getAccountSettingValue)
            } ?: Log.w(TAG, "account_list element not found.")
        } ?: Log.w(TAG, "settings_data element not found.")
        root.findElement("activity_data")?.also {
            it.findElement("account_list")?.also {
                populateActivityForAccounts(it, accountStats)
            } ?: Log.w(TAG, "account_list element not found.")
            it.findElement("call_list")?.also {
                populateCalls(document, it, callStats)
            } ?: Log.w(TAG, "call_list element not found.")
        } ?: Log.w(TAG, "activity_data element not found.")
        // Runs after the repeated sections are expanded, so it walks the finished clones along
        // with the rest of the tree.
        populateDataInNonRepeatedElements(root, globalStats, userStats, getSettingValue, currentInfo)
        // Comments and surrounding text whitespace are stripped so the indenting transformer lays
        // out only the element structure and trimmed text.
        pruneComments(document)
        pruneWhitespace(document)
        return document.prettyPrint()
    }

    /**
     * Device and session snapshot read by the "#1" and "#6" placeholders; reportPeriodEnd fills
     * "endTime" and ldapConfiguration fills "directoryConfiguration".
     */
    class CurrentInfo(
            val deviceManufacturerAndModel: String,
            val hashedDeviceId: String,
            val serialNumber: String,
            val deviceLanguage: String,
            val apiLevel: String,
            val fullVersion: String,
            val clientPublicIpAddress: String,
            val timeZone: String,
            val reportPeriodEnd: Long,
            val ldapConfiguration: Boolean,
            val numberOfContacts: Int,
            val numberOfContactsWithPresence: Int) {
        companion object {
            /**
             * Every string blank, every number zero and the LDAP flag false.
             */
            val empty = CurrentInfo("", "", "", "", "", "", "", "", 0, false, 0, 0)
        }
    }
}

/**
 * The first "account" element is the template: it is removed, then one filled deep clone per stats
 * row is appended in collection order, so an empty collection leaves the list with no account
 * entries and a missing template only logs a warning.
 */
fun populateActivityForAccounts(accountListElement: Element, activityStats: Collection<AccountStats>) {
    accountListElement.findElement("account")?.let {
        accountListElement.removeChild(it)

        activityStats.forEach { accountActivityStats ->
            val cloned = it.cloneNode(true) as Element

            // Only the metric half of the placeholder matters here; the type half is ignored.
            fillAttributeValuesForElementAndDescendants(cloned) { _, requestedMetric ->
                resolveActivityStatMetric(requestedMetric, accountActivityStats)
            }

            accountListElement.appendChild(cloned)
        }
    }  ?: Log.w(TAG, "account element not present.")
}

/**
 * Returns null for unknown names so the attribute keeps its placeholder; for example
 * "x:incomingIms" with incomingIms 4 becomes "4".
 */
fun resolveActivityStatMetric(requestedMetric: String, accountActivityStats: AccountStats) = when (requestedMetric) {
    "failedRegistrations" -> accountActivityStats.failedRegistrations.toString()
    "incomingIms" -> accountActivityStats.incomingIms.toString()
    "outgoingIms" -> accountActivityStats.outgoingIms.toString()
    "AccountInfo_ActivityData" -> accountActivityStats.accountIdentifier
    else -> null
}

/**
 * Finds the SIP and XMPP templates among all descendant "account" elements by an id attribute
 * containing a marker substring, with no id treated as a blank string. A missing template skips
 * that account type without a warning, and accounts of any other type are not rendered.
 */
fun populateSettingsForAccounts(accountListElement: Element, accounts: Collection<Account>, getAccountSettingValue: (Account, String) -> String?) {
    val templateSip = accountListElement
            .getElementsByTagName("account")
            .asIterable()
            .firstOrNull { (it.attributes.getNamedItem("id")?.nodeValue ?: "").contains("SipAccountInfo_SettingsData") }

    val templateXmpp = accountListElement
            .getElementsByTagName("account")
            .asIterable()
            .firstOrNull { (it.attributes.getNamedItem("id")?.nodeValue ?: "").contains("XmppAccountInfo_SettingsData") }

    // Each template is removed before its clones are appended, so the list holds only filled
    // entries of that type.
    templateSip?.let {sipElement ->
        accountListElement.removeChild(sipElement)
        accounts.filter { it.type == EAccountType.Sip }
                .forEach { sipAccount ->
                    val cloned = sipElement.cloneNode(true) as Element

                    populateSettingsForOneAccount(cloned, sipAccount, getAccountSettingValue)

                    accountListElement.appendChild(cloned)
                }
    }

    templateXmpp?.let {xmppElement ->
        accountListElement.removeChild(xmppElement)
        accounts.filter { it.type == EAccountType.Xmpp }
                .forEach { sipAccount ->
                    val cloned = xmppElement.cloneNode(true) as Element

                    populateSettingsForOneAccount(cloned, sipAccount, getAccountSettingValue)

                    accountListElement.appendChild(cloned)
                }
    }
}

/**
 * Any requested name containing "AccountInfo_SettingsData" becomes the account identifier; every
 * other name is passed to the settings lookup, and a null lookup result leaves the attribute as
 * written.
 */
private fun populateSettingsForOneAccount(element: Element, account: Account, getAccountSettingValue: (Account, String) -> String?) {
    fillAttributeValuesForElementAndDescendants(element) { _, requestedMetric ->
        if (requestedMetric.contains("AccountInfo_SettingsData")) {
            account.identifier
        } else {
            getAccountSettingValue(account, requestedMetric)
        }
    }
}

/**
 * Calls are written in ascending callStart order; sortedBy is stable, so calls with equal start
 * times keep their collection order.
 */
fun populateCalls(document: Document, callListElement: Element, calls: Collection<Call>) {
    callListElement.findElement("call")?.let { template ->
        callListElement.removeChild(template)

        calls.sortedBy(Call::callStart).forEach { call ->
            val cloned = template.cloneNode(true) as Element

            populateCall(document, cloned, call)

            callListElement.appendChild(cloned)
        }
    } ?: Log.w(TAG, "call template not found.")
}

/**
 * Fills every placeholder first, then drops optional parts whose source value is empty so the
 * report carries no blank codec, video, bluetooth or VQM sections.
 */
private fun populateCall(document: Document, callElement: Element, call: Call) {
    fillAttributeValuesForElementAndDescendants(callElement) { _, requestedMetric ->
        when (requestedMetric) {
            "CallInfo_ActivityData" -> call.accountIdentifier
            "callDuration" -> call.callDuration.toString()
            "callTransfer" -> call.callTransfer.toString()
            "incoming" -> call.isIncoming.toString()
            "callSuccessful" -> call.callSuccessful.toString()
            "numDigitsDialed" -> call.numberOfDigitsDialed.toString()
            "failedDialedCallReason" -> call.failedDialedCallReason?.toString() ?: ""
            "localConference" -> call.localConference.toString()
            "videoConference" -> call.videoConference.toString()
            "maxConferenceParticipants" -> call.maxConferenceParticipants.toString()
            "recordedCall" -> call.recordedCall.toString()
            "oneWayAudio" -> call.oneWayAudio.toString()
            "poorNetworkQualityIndicated" -> call.poorNetworkQualityIndicated.toString()
            "mediaEncryption" -> call.mediaEncryption
            "audioInCodec" -> call.audioInCodec
            "audioOutCodec" -> call.audioOutCodec
            "videoOutCodec" -> call.videoOutCodec
            "videoOutDevice" -> call.videoOutDevice
            "videoOutLayout" -> call.videoOutLayout
            "videoOutWidth" -> call.videoOutWidth.toString()
            "videoOutHeight" -> call.videoOutHeight.toString()
            "videoInCodec" -> call.videoInCodec
            "videoInLayout" -> call.videoInLayout
            "videoInWidth" -> call.videoInWidth.toString()
            "videoInHeight" -> call.videoInHeight.toString()
            "networkIpChange" -> call.networkIpChange.toString()
            "dataNetworkType" -> call.dataNetworkType
            "usbDevice" -> call.usbDevice
            "bluetoothDevice" -> call.bluetoothDevice
            "callStart" -> call.callStart.toString()
            else -> null
        }
    }

    // Only direct child "data" elements are checked, which keeps the removeChild on callElement
    // valid.
    if (call.audioInCodec.isEmpty()) {
        callElement.childElements().firstOrNull { it.isDataElementFor("audioInCodec") }?.let(callElement::removeChild) ?: Log.w(TAG, "audioInCodec not present.")
    }
    if (call.audioOutCodec.isEmpty()) {
        callElement.childElements().firstOrNull { it.isDataElementFor("audioOutCodec") }?.let(callElement::removeChild) ?: Log.w(TAG, "audioOutCodec not present.")
    }

    // The whole videoOut block goes when there is no outgoing video codec; videoIn below follows
    // the same rule for incoming video.
    callElement.findElement("videoOut")?.let {videoOut ->
        if (call.videoOutCodec.isEmpty()) {
            callElement.removeChild(videoOut)
        }
    } ?: Log.w(TAG, "videoOut not present.")

    callElement.findElement("videoIn")?.let {videoIn ->
        if (call.videoInCodec.isEmpty()) {
            callElement.removeChild(videoIn)
        }
    } ?: Log.w(TAG, "videoIn not present.")

    // The element is removed through its own parent, so it may sit at any depth below the call
    // element.
    callElement.findElementWithAttributeValue("bluetoothDevice")?.let { itElement ->
        if (call.bluetoothDevice.isEmpty()) {
            itElement.parentNode.removeChild(itElement)
        }
    }

    // A non-empty report replaces all existing children with one CDATA section holding the raw
    // report text.
    callElement.findElement("vqm_report")?.let {vqm ->
        if (call.vqmReport.isEmpty()) {
            callElement.removeChild(vqm)
        } else {
            // The live NodeList is copied to a list first, because removing children while
            // iterating it directly would skip nodes.
            vqm.childNodes
                    .asIterable()
                    .toList()
                    .forEach(vqm::removeChild)

            vqm.appendChild(document.createCDATASection(call.vqmReport))
        }
    } ?: Log.w(TAG, "vqm_report not present.")
}

/**
 * Returns the node found by findNode only when it is an Element, otherwise null.
 */
private fun Element.findElementWithAttributeValue(attributeValue: String) = findNode { node ->
    node is Element && node.hasAttributeWithValue(attributeValue)
} as? Element

/**
 * Resolves placeholders across the whole tree from the snapshot, global stats, user stats and
 * settings lookup.
 */
fun populateDataInNonRepeatedElements(element: Element, globalStats: GlobalStats, userStats: UserStats, getSettingValue: (String) -> String?, currentInfo: ReportTemplateFiller.CurrentInfo) {
    fillAttributeValuesForElementAndDescendants(element) { metricType, requestedMetric ->
        resolveMetricInNonRepeatedElement(metricType, requestedMetric, globalStats, userStats, getSettingValue, currentInfo)
    }
}

/**
 * The type is matched by substring in the order "#1", "#2", "#4", "#6", and the first match wins.
 * Types matching none return null silently, while an unknown metric within a known type logs a
 * warning and returns null.
 */
private fun resolveMetricInNonRepeatedElement(metricType: String, requestedMetric: String, globalStats: GlobalStats, userStats: UserStats, getSettingValue: (String) -> String?, currentInfo: ReportTemplateFiller.CurrentInfo) = when {
    metricType.contains("#1") -> when (requestedMetric) {
        "getFullVersion" -> currentInfo.fullVersion
        "getApiLevel" -> currentInfo.apiLevel
        "getSerialNumber" -> currentInfo.serialNumber
        "getHashedDeviceId" -> currentInfo.hashedDeviceId
        "getDeviceManufacturerAndModel" -> currentInfo.deviceManufacturerAndModel
        else -> {
            Log.w(TAG, "Unknown metric: "+requestedMetric)
            null
        }
    }
    // Any metric under a "#2" type is resolved by the settings lookup.
    metricType.contains("#2") -> getSettingValue(requestedMetric)
    // Here metrics also match by substring, so any name containing "startTime" resolves to the
    // user's reportPeriodStart.
    metricType.contains("#4") -> when {
        requestedMetric.contains("startTime") -> userStats.reportPeriodStart.toString()
        requestedMetric.contains("installationDate") -> globalStats.installationDate.toString()
        requestedMetric.contains("clientLaunchTime") -> globalStats.clientLaunchTime.toString()
        requestedMetric.contains("successfulProvisionAttempts") -> globalStats.successfulProvisionAttempts.toString()
        requestedMetric.contains("failedProvisionAttempts") -> globalStats.failedProvisionAttempts.toString()
        requestedMetric.contains("numCrashes") -> userStats.numberOfCrashes.toString()
        else -> {
            Log.w(TAG, "Unknown metric: "+requestedMetric)
            null
        }
    }
    metricType.contains("#6") -> when (requestedMetric) {
        "numContacts" -> currentInfo.numberOfContacts.toString()
        "numContactsWithPresence" -> currentInfo.numberOfContactsWithPresence.toString()
        "directoryConfiguration" -> currentInfo.ldapConfiguration.toString()
        "endTime" -> currentInfo.reportPeriodEnd.toString()
        "deviceLanguage" -> currentInfo.deviceLanguage
        "clientPublicIpAddress" -> currentInfo.clientPublicIpAddress
        "timezone" -> currentInfo.timeZone
        else -> {
            Log.w(TAG, "Unknown metric: "+requestedMetric)
            null
        }
    }
    else -> null
}

// Attribute values of the form "metricType:requestedMetric" are replaced with the resolved metric value.
private fun fillAttributeValuesForElementAndDescendants(element: Element, getMetricValue: (String, String) -> String?) {
    // Only the first two colon-separated parts are used: "#6:timezone" gives type "#6" and metric
    // "timezone", and in "a:b:c" the "c" is ignored. A value with an empty type or no metric is
    // left untouched.
    element.attributes.asIterable().forEach { attr ->
        val attributeValue = attr.nodeValue
        if (attributeValue.isNullOrEmpty()) {
            return@forEach
        }

        val parts = attributeValue.split(":")
        val metricType = parts.firstOrNull() ?: return@forEach
        if (metricType.isEmpty()) {
            return@forEach
        }

        val requestedMetric = parts.drop(1).firstOrNull() ?: return@forEach
        if (requestedMetric.isEmpty()) {
            return@forEach
        }

        val resolvedValue = getMetricValue(metricType, requestedMetric)
        if (resolvedValue != null) {
            attr.nodeValue = resolvedValue
        }
    }

    // Recurses depth-first into child elements only; text and comment nodes are never rewritten.
    element.childNodes
            .asIterable()
            .filterIsInstance<Element>()
            .forEach {
                fillAttributeValuesForElementAndDescendants(it, getMetricValue)
            }
}

/**
 * True only for a "data" element whose "name" attribute equals the metric exactly.
 */
private fun Element.isDataElementFor(metric: String) = tagName == "data" && attributes().any { it.name == "name" && it.value == metric }

/**
 * Removes every comment node anywhere below the given node.
 */
fun pruneComments(node: Node) {
    // Depth-first algorithm
    node.childNodes
            .asIterable()
            .toList()
            .forEach(::pruneComments)

    if (node is Comment) {
        node.parentNode.removeChild(node)
    }
}

/**
 * Trims leading and trailing characters at or below the space character from every text node at
 * every depth. Whitespace-only nodes become empty but stay in the tree, so the child count taken
 * up front stays valid.
 */
fun pruneWhitespace(node: Node) {
    val itemCount = node.childNodes.length

    // With no children the range 0..-1 is empty and the loop does not run.
    for(i in 0..(itemCount-1)) {
        val it = node.childNodes.item(i)

        if (it.nodeType == Node.TEXT_NODE) {
            it.textContent = it.textContent.trim { char -> char <= ' ' }
        }

        pruneWhitespace(it)
    }
}

/**
 * Serializes the document as UTF-8 XML with line breaks and two-space indentation; the XML
 * declaration is kept.
 */
fun Document.prettyPrint(): String {
    val transformerFactory = TransformerFactory.newInstance()
    val transformer = transformerFactory.newTransformer()
    transformer.setOutputProperty(OutputKeys.METHOD, "xml")
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8")
    transformer.setOutputProperty(OutputKeys.INDENT, "yes")
    // Indentation depth is set through the Apache XSLT extension property, because
    // OutputKeys.INDENT only switches indenting on.
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2")

    val writer = StringWriter()

    transformer.transform(DOMSource(this), StreamResult(writer))

    return writer.toString()
}

/**
 * File-level tag for the top-level helpers; the object keeps its own private copy.
 */
private const val TAG = "ReportTemplateFiller"
