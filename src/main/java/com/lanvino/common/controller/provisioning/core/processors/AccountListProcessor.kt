/*
 * Reads the account lists from a provisioning response into AccountTemplate objects and merges
 * them into the fixed array of account slots kept in settings. process collects templates from
 * account_list, and from bria_x_account_list when FeatureX is on, by calling processAccount on
 * each account element. processAccount starts from the provisioned template for the account's
 * protocol. It then overlays data values, dial plan rules, DNS servers, certificate keys,
 * extension data and capabilities, and it writes SIP headers to global settings. updateAccounts
 * trims the templates to the per-protocol limits, updates or clears the existing slots, fills free
 * slots with what remains, and stores every slot back through the "Account0"… settings indexed up
 * to MaxAccounts.
 */
package com.lanvino.common.controller.provisioning.core.processors

import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.provisioning.core.maps.ProvisioningMaps
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.controller.settings.branding.AccountTemplate
import com.lanvino.common.controller.settings.branding.DialPlan
import com.lanvino.common.controller.settings.branding.EAccTemplateType
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.branding.ENatTravStrategy
import com.lanvino.common.controller.settings.branding.ESipHeaderElem
import com.lanvino.common.controller.settings.branding.Variant
import com.lanvino.common.util.Log
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NodeList
import java.util.EnumMap

class AccountListProcessor : IProvisioningXmlProcessor {

    /**
     * Both responseDoc and settings must be non-null, since the !! operators throw otherwise. Only
     * the first account_list element in the document is read.
     */
    public override fun process(request: ProvisioningRequest) {
        val doc: Document = request.responseDoc!!
        val accountListElem: Element? =
            doc.getElementsByTagName("account_list").item(0) as Element?
        // Whether existing accounts that were not provisioned get removed
        var autoDeleteNonProvisionedAccount = true
        if (accountListElem != null) {
            // If building or reading the Variant throws, the exception is swallowed and the
            // default of true stays in effect.
            try {
                val variant = Variant(
                    Variant.EVariantType.eBoolean, accountListElem.getAttribute("remove_non_provisioned")
                )
                autoDeleteNonProvisionedAccount = variant.getBoolean()
            } catch (e: Exception) {
            }
        } else {
            Log.w("AccountListProcessor", "process() - Account list data not found")
        }
        val content: MutableList<AccountTemplate> =
            ArrayList()
        if (accountListElem != null) {
            // getElementsByTagName matches descendants at any depth, so every account element
            // below account_list is processed, in document order.
            val accountsList: NodeList = accountListElem.getElementsByTagName("account")
            val accountsCount: Int = accountsList.length
            for (i in 0 until accountsCount) {
                val accountElem = accountsList.item(i) as Element
                content.add(processAccount(accountElem, request))
            }
        }
        val settings: ISettings<ESetting> = request.settings!!
        // FeatureX accounts are appended after the regular ones and flagged Hardwired. Because
        // updateAccounts applies the per-protocol limits in list order, regular accounts claim the
        // limited places first.
        if (settings.getBool(ESetting.FeatureX)) {
            val doc: Document = request.responseDoc!!
            val brialistElem: Element? =
                doc.getElementsByTagName("bria_x_account_list").item(0) as Element?
            if (brialistElem != null) {
                val accountsList: NodeList = brialistElem.getElementsByTagName("account")
                val accountsCount: Int = accountsList.length
                for (i in 0 until accountsCount) {
                    val accountElem = accountsList.item(i) as Element
                    val accTemplate = processAccount(accountElem, request)
                    accTemplate.set(EAccountSetting.Hardwired, true)
                    content.add(accTemplate)
                }
            } else {
                Log.w("AccountListProcessor", "process() - Bria X account list data not found")
            }
        }
        // The combined list is handed over, and updateAccounts may remove entries from it while
        // merging.
        updateAccounts(content, request, autoDeleteNonProvisionedAccount)
    }

    /**
     * Builds one AccountTemplate from an account element. Its only side effect outside the
     * template is the SipCustomHeaders setting written near the end.
     */
    private fun processAccount(accountElem: Element, request: ProvisioningRequest): AccountTemplate {
        var type = EAccountType.Sip
        // Under DOM rules a missing attribute comes back as an empty string rather than null, so
        // the parse is always attempted. Any exception from it leaves the type as Sip.
        val accountTypeStr = accountElem.getAttribute("protocol")
        if (accountTypeStr != null) {
            try {
                type = EAccountType.valueOfIgnoreCase(accountTypeStr)
            } catch (e: Exception) {
                Log.w(
                    "AccountListProcessor",
                    "process() - Invalid account type \"$accountTypeStr\", defaulting to SIP"
                )
            }
        }
        val provisionedTemplate =
            request.accountTemplatesProvider!!.getProvisionedTemplate(type)
        // The new template gets its id from the protocol's provisioned template and is built from
        // it, so values not provisioned below come from that base.
        val accountTemplate = AccountTemplate(provisionedTemplate.id, provisionedTemplate)

        var dataElements = ProcessorUtils.getChildrenByTagName(accountElem, "data")
        var natt: ENatTravStrategy? = null
        for (dataElem in dataElements) {
            val settingStr = dataElem.getAttribute("name")
            val valueStr = dataElem.getAttribute("value")
            // Names that are missing from accountDataMap are logged and skipped, so an unknown
            // name never aborts the account.
            val setting = ProvisioningMaps.accountDataMap.get(settingStr)
            if (setting == null) {
                Log.w("AccountListProcessor", "processAccount() - Unknown data element: $settingStr")
                continue
            }
            // When parsing returns null, the setting is not touched, and the template's existing
            // value remains.
            val value = ProcessorUtils.parse(request, setting, valueStr)
            if (value != null) {
                accountTemplate.set(setting, value)
                if (EAccountSetting.NatTraversalStrategy == setting) {
                    // Several NatTraversalStrategy entries may appear, and the last one that
                    // converts to a non-null strategy wins.
                    val maybeNatt = value.convert(null, ENatTravStrategy::class.java) as ENatTravStrategy?
                    if (maybeNatt != null) {
                        natt = maybeNatt
                    }
                }

                // The provisioned value is the inverse of EAccountSetting.VerifyTlsCert
                if (EAccountSetting.VerifyTlsCert == setting) {
                    // The value is negated after the set above. For example, a provisioned value
                    // of true is stored and then flipped, ending as false.
                    accountTemplate.set(setting, !accountTemplate.getBool(EAccountSetting.VerifyTlsCert))
                }
            }
        }
        // The strategy is applied once, after every data element has been read. When no valid
        // strategy was provisioned, the template's current strategy is checked against settings
        // instead.
        if (natt != null) {
            accountTemplate.setNatTraversalStrategy(natt, request.settings)
        } else {
            accountTemplate.ensureNatTraversalStrategyIsConsistent(request.settings)
        }
        var ruleListElem = (accountElem.getElementsByTagName("rule_list").item(0) as Element?)
        if (ruleListElem != null) {
            var dialPlans: MutableList<DialPlan>? = null
            // Dial plans already in the template are kept, and the provisioned rules are appended
            // after them rather than replacing them.
            if (accountTemplate.containsSetting(EAccountSetting.DialPlans)) {
                dialPlans = accountTemplate.getList(EAccountSetting.DialPlans, DialPlan::class.java)
            }
            if (dialPlans == null) {
                dialPlans = ArrayList()
            }
            val ruleElements: NodeList = ruleListElem.getElementsByTagName("rule")
            val ruleCount = ruleElements.length
            for (i in 0 until ruleCount) {
                val ruleElem = ruleElements.item(i) as Element
                val dialPlan = DialPlan()
                dialPlan.name = ruleElem.getAttribute("name")
                dialPlan.match = ruleElem.getAttribute("match")
                // Rule attributes that are absent become empty strings, not null.
                dialPlan.remove = ruleElem.getAttribute("remove")
                dialPlan.add = ruleElem.getAttribute("add")
                dialPlans.add(dialPlan)
            }
            accountTemplate[EAccountSetting.DialPlans] = dialPlans
        }
        val dnsListElem = accountElem.getElementsByTagName("dns_list").item(0) as Element?
        if (dnsListElem != null) {
            val dnsNodes: NodeList = dnsListElem.getElementsByTagName("dns")
            // At most four DNS servers are taken. The element at index i maps to the key
            // "dnsServer" + (i + 1), so the third dns element sets dnsServer3. Elements past the
            // fourth are ignored.
            val dnsCount = Math.min(dnsNodes.length, 4)
            for (i in 0 until dnsCount) {
                val dnsElem: Element = dnsNodes.item(i) as Element
                val setting: EAccountSetting? =
                    (ProvisioningMaps.accountDataMap.get("dnsServer" + (i + 1))) as EAccountSetting?
                if (setting != null) {
                    val valueStr = dnsElem.getAttribute("value")
                    // Unlike data elements, the parse result is assigned even when it is null.
                    accountTemplate[setting] =
                        ProcessorUtils.parse(request, setting, valueStr)
                }
            }
        }

        val publicKeyListElem =
            accountElem.getElementsByTagName("cert_public_key_list").item(0) as Element?
        if (publicKeyListElem != null) {
            val keys = publicKeyListElem.getElementsByTagName("cert_public_key")
            // A type of "accepted", in any case, fills CertPublicKeysAccepted. Any other or
            // missing type fills CertPublicKeysRequired. In both cases empty values are skipped,
            // and the list is assigned even when empty.
            if (publicKeyListElem.getAttribute("type").equals("accepted", ignoreCase = true)) {
                val keys_array: kotlin.collections.MutableList<String?> =
                    ArrayList()
                for (i in 0 until keys.length) {
                    val keyElem = keys.item(i) as Element
                    val keyValue = keyElem.getAttribute("value")
                    if (!TextUtils.isEmpty(keyValue)) {
                        keys_array.add(keyValue)
                    }
                }
                accountTemplate[EAccountSetting.CertPublicKeysAccepted] = keys_array
            } else {
                // its a required list by default
                val keys_array: kotlin.collections.MutableList<String?> =
                    ArrayList()
                for (i in 0 until keys.length) {
                    val keyElem = keys.item(i) as Element
                    val keyValue = keyElem.getAttribute("value")
                    if (!TextUtils.isEmpty(keyValue)) {
                        keys_array.add(keyValue)
                    }
                }
                accountTemplate[EAccountSetting.CertPublicKeysRequired] = keys_array
            }
        }

        // Each extension's data names are looked up as ext name + "/" + data name, so ext "a" with
        // data "b" becomes "a/b". They follow the same skip and null rules as top-level data.
        val extList: Element? = accountElem.getElementsByTagName("ext_list").item(0) as Element?
        if (extList != null) {
            val extElements = extList.getElementsByTagName("ext")
            for (i in 0 until extElements.length) {
                val extElem = extElements.item(i) as Element
                val extName = extElem.getAttribute("name")
                val datas: NodeList = extElem.getElementsByTagName("data")
                var j = 0
                val jCount = datas.length
                while (j < jCount) {
                    val dataElem = datas.item(j) as Element
                    val prefixedName =
                        extName + "/" + dataElem.getAttribute("name")
                    val valueStr: String = dataElem.getAttribute("value")
                    val setting = ProvisioningMaps.accountDataMap.get(prefixedName)
                    if (setting == null) {
                        Log.w("AccountListProcessor", "processAccount() - Unknown data element: $prefixedName")
                        // The counter must advance before continue, or the while loop would
                        // revisit the same element forever.
                        j++
                        continue
                    }
                    val value = ProcessorUtils.parse(request, setting, valueStr)
                    if (value != null) {
                        accountTemplate.set(setting, value)
                    }
                    j++
                }
            }
        }
        val capabilityListElem =
            accountElem.getElementsByTagName("capability_list").item(0) as Element?
        if (capabilityListElem != null) {
            val capabilityList = capabilityListElem.getElementsByTagName("capability")
            val capabilityArray: kotlin.collections.MutableList<Array<String?>> =
                ArrayList()
            for (i in 0 until capabilityList.length) {
                val capElem = capabilityList.item(i) as Element
                val capability = arrayOfNulls<String>(2)
                capability[0] = capElem.getAttribute("name")
                capability[1] = capElem.getAttribute("value")
                // A capability pair is kept only when both its name and its value are non-empty.
                if (!(TextUtils.isEmpty(capability[0]) || TextUtils.isEmpty(capability[1]))) {
                    capabilityArray.add(capability)
                }
            }
            accountTemplate[EAccountSetting.CapabilityList] = capabilityArray
        }

        val sipHeaderListElem =
            accountElem.getElementsByTagName("sip_header_list").item(0) as Element?
        if (sipHeaderListElem != null) {
            // Headers go to the shared SipCustomHeaders setting rather than to the account
            // template. Every account that carries a sip_header_list therefore writes to the same
            // setting.
            val sipHeaderArray: kotlin.collections.MutableList<EnumMap<ESipHeaderElem, Variant>> =
                ArrayList()
            val sipHeaders = sipHeaderListElem.getElementsByTagName("sip_header")
            for (i in 0 until sipHeaders.length) {
                val headerElem = sipHeaders.item(i) as Element
                val headerData =
                    java.util.EnumMap<ESipHeaderElem, Variant>(
                        ESipHeaderElem::class.java
                    )
                // All five attributes are stored for every header, even when they are empty
                // strings.
                headerData.put(
                    ESipHeaderElem.Headers,
                    Variant(headerElem.getAttribute("headers"))
                )
                headerData.put(
                    ESipHeaderElem.Action,
                    Variant(headerElem.getAttribute("action"))
                )
                headerData.put(
                    ESipHeaderElem.Methods,
                    Variant(headerElem.getAttribute("methods"))
                )
                headerData.put(ESipHeaderElem.Name, Variant(headerElem.getAttribute("name")))
                headerData.put(ESipHeaderElem.Value, Variant(headerElem.getAttribute("value")))
                sipHeaderArray.add(headerData)
            }
            request.settings!!.set(ESetting.SipCustomHeaders, sipHeaderArray)
        }

        return accountTemplate
    }

    /**
     * Merges the provisioned templates into the stored slots in three ordered passes: trim to the
     * limits, reconcile existing slots, then fill free slots. Trimming comes first so that the
     * later passes only see templates that are allowed.
     */
    private fun updateAccounts(
        provAccounts: MutableList<AccountTemplate>,
        request: ProvisioningRequest,
        autoDeleteNonProvisionedAccount: Boolean
    ) {
        // The array has MaxAccounts entries, and null marks an empty slot.
        val accounts = readAccounts(request.settings!!)
        val settings: ISettings<ESetting> = request.settings!!
        val maxAccounts = settings.getInt(ESetting.MaxAccounts)
        val maxSipAccounts = settings.getInt(ESetting.MaxSipAccounts)
        val maxXmppAccounts = settings.getInt(ESetting.MaxXmppAccounts)
        val fSMSApi = settings.getBool(ESetting.FeatureSMSApi)

        // first delete everything we do not need (to be sure e.g. max sip not exceeded)
        val pit = provAccounts.iterator()
        var sipUsed = 0
        var xmppUsed = 0
        // Limits are counted in list order. With MaxSipAccounts at 2 and three SIP templates, the
        // third is removed. SmsApi templates are removed only when FeatureSMSApi is off and are
        // not counted. Other types, and a null type, stay in the list with a warning.
        while (pit.hasNext()) {
            val remoteProv = pit.next()
            val protocolType = remoteProv.accountType

            if (protocolType != null) {
                when (protocolType) {
                    EAccountType.Sip -> if (sipUsed < maxSipAccounts) {
                        sipUsed++
                    } else {
                        Log.w(
                            "AccountListProcessor",
                            "updateAccounts - MaxSipAccounts reached, unable to provision account: "
                                    + remoteProv.getStr(EAccountSetting.AccountName)
                        )
                        pit.remove()
                    }
                    EAccountType.Xmpp -> if (xmppUsed < maxXmppAccounts) {
                        xmppUsed++
                    } else {
                        Log.w(
                            "AccountListProcessor",
                            "updateAccounts - MaxXmppAccounts reached, unable to provision account: "
                                    + remoteProv.getStr(EAccountSetting.AccountName)
                        )
                        pit.remove()
                    }
                    EAccountType.SmsApi -> if (!fSMSApi) {
                        Log.w(
                            "AccountListProcessor",
                            "updateAccounts - FeatureSMSApi is disabled, unable to provision account: "
                                    + remoteProv.getStr(EAccountSetting.AccountName)
                        )
                        pit.remove()
                    }
                    else -> Log.w(
                        "AccountListProcessor",
                        "Unknown account type " + remoteProv.accountType
                    )
                }
            } else {
                Log.w(
                    "AccountListProcessor",
                    "Unknown account type " + remoteProv.accountType
                )
            }
        }

        //First handle existing provisioned accounts.
        for (i in 0 until maxAccounts) {
            if (accounts[i] == null) {
                continue
            }
            // A provisioned slot that matches a template takes that template's settings, and the
            // template leaves the list so it is not added again. Only the first match is used. A
            // provisioned slot with no match is cleared.
            if (accounts[i]?.getEnum(EAccountSetting.TemplateType, EAccTemplateType::class.java) == EAccTemplateType.Provisioned) {
                var found: AccountTemplate? = null
                for (it in provAccounts) {
                    if (!accounts[i]!!.isMatching(it)) {
                        continue
                    }
                    found = it
                    break
                }
                if (found != null) {
                    provAccounts.remove(found)
                    // Only the settings present in the template are copied, so other values
                    // already in the existing AccountData remain.
                    for (setting in found.getAccSettings()) {
                        accounts[i]!![setting] = found.getSettingValue(setting)
                    }
                } else {
                    accounts[i] = null
                }
            } else if (autoDeleteNonProvisionedAccount) {
                //This is not provisioned account and automatically remove other non provisioned account is true.
                accounts[i] = null
            }
        }
        //Then handle newly provisioned accounts
        var freeSlotIndex = 0
        // Remaining templates go into the lowest empty slots. freeSlotIndex never resets, because
        // the slots below it are already filled.
        for (toProv in provAccounts) {
            // A template whose AccountName is empty never gets a slot and does not consume one.
            if (TextUtils.isEmpty(toProv.getStr(EAccountSetting.AccountName))) {
                Log.d(
                    "AccountListProcessor",
                    "updateAccounts - skipping account with empty name"
                )
                continue
            }
            // For example, with slots 0 and 2 occupied, the first template lands in slot 1, and
            // the next search starts at 1 and stops at 3.
            while (freeSlotIndex < maxAccounts && accounts[freeSlotIndex] != null) {
                ++freeSlotIndex
            }
            if (freeSlotIndex < maxAccounts) {
                accounts[freeSlotIndex] = AccountData(toProv)
            } else {
                Log.e("AccountListProcessor", "updateAccounts - max accounts reached")
                // Once no slot is free, the loop stops, and every remaining template is dropped
                // with this single error.
                break
            }
        }
        // Every slot is written back, so slots cleared above are also removed from settings.
        writeAccounts(accounts, request.settings!!)
    }

    /**
     * Loads each "Account<i>" setting, for i from 0 to MaxAccounts minus 1, as AccountData. A slot
     * whose value converts to null stays null.
     */
    private fun readAccounts(settings: ISettings<ESetting>): Array<AccountData?> {
        val accountsCount = settings.getInt(ESetting.MaxAccounts)
        val result =
            arrayOfNulls<AccountData>(accountsCount)
        for (i in 0 until accountsCount) {
            val setting = ESetting.valueOf("Account$i")
            val accountData = settings.getSettingValue(setting)
                .convert(
                    null,
                    AccountData::class.java
                ) as AccountData?
            result[i] = accountData
        }
        return result
    }

    /**
     * Writes slot i to "Account<i>" for each index below MaxAccounts. The array must hold at least
     * that many entries.
     */
    private fun writeAccounts(
        accounts: Array<AccountData?>,
        settings: ISettings<ESetting>
    ) {
        val accountsCount = settings.getInt(ESetting.MaxAccounts)
        for (i in 0 until accountsCount) {
            val setting = ESetting.valueOf("Account$i")
            if (accounts[i] != null) {
                settings.set(setting, accounts[i]!!.accountSettings)
            } else {
                // An empty slot is stored as a null map, which clears whatever account was saved
                // there.
                settings.set(setting, null as Map<EAccountSetting, Any>?)
            }
        }
    }
}
