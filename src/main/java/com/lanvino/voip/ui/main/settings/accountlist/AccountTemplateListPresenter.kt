/*
 * Builds the sectioned list of account templates offered when adding an account, and checks
 * whether a chosen template may be added. onCreate registers an observer with the settings'
 * template provider. Subscribing, filterBy and template-list changes all call reloadItems, which
 * clears and refills items and then fires LIST_RELOADED. Templates first pass a feature-flag
 * filter by account type; the search string narrows only the Itsp section. A failed Itsp load
 * schedules delayed reloads until mRetryCount reaches MAX_RETRY_COUNT, and resetRetryCount
 * restores that budget.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.billing.BillingCtrl
import com.lanvino.common.controller.billing.EBillingItem
import com.lanvino.common.controller.license.EBaseLicenseType
import com.lanvino.common.controller.license.LicenseUtil
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.acctemplates.EItspParserResult
import com.lanvino.common.controller.settings.acctemplates.IAccountTemplatesObserver
import com.lanvino.common.controller.settings.branding.AccountTemplate
import com.lanvino.common.controller.settings.branding.EAccTemplateType
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log
import com.lanvino.common.util.kotlin.ListUtils
import com.lanvino.voip.R
import java.util.Locale

class AccountTemplateListPresenter : AbstractPresenter() {

	sealed class Events : IPresenterEventTypeEnum {
		/** Data reloaded */
		object LIST_RELOADED : Events()
		/** Providers loading failed */
		object ITSP_LOADING_FAILED : Events()
	}

	sealed class VerifySelectionResult {
		class Verified(val template: AccountTemplate) : VerifySelectionResult()
		class Error(val text: String) : VerifySelectionResult()
	}

	private inner class AccountTemplatesObserver : IAccountTemplatesObserver {
		override fun onAccTemplatesListChanged() {
			reloadItems()
		}

		override fun onItspResult(result: EItspParserResult) {
			Log.i(TAG, "ITSP Result is " + result.name.toUpperCase(Locale.getDefault()))

			when (result) {
				// A successful result queues the reload through post instead of rebuilding inline.
				EItspParserResult.Success -> post { reloadItems() }
				EItspParserResult.Failure -> {
					firePresenterEvent(Events.ITSP_LOADING_FAILED)
					// ITSP_LOADING_FAILED fires on every failure, but a retry is scheduled only
					// while retries remain. With a limit of 5, the delays grow 500, 1000, … 2500
					// ms, and after that failures only fire the event.
					if (mRetryCount < MAX_RETRY_COUNT) {
						mRetryCount++
						reLoadAfterDelay(mRetryCount)
					}
				}
			}
		}

	}

	/**
	 * These getters read BriaGraph on every access, so each reload sees the current graph objects.
	 */
	private val settings: Settings
		get() = BriaGraph.settings

	private val accounts: IAccounts
		get() = BriaGraph.accounts

	private val billingCtrl: BillingCtrl
		get() = BriaGraph.billingCtrl

	/**
	 * The same list instance is cleared and refilled on each reload, so holders of this reference
	 * see the new contents after LIST_RELOADED.
	 */
	val items = mutableListOf<AccountTemplateListItemData>()

	/**
	 * Search string when account template is filtered via search
	 * If null - no search string appied
	 */
	internal var mSearchString: String? = null

	/**
	 * Besides limiting retries, this decides whether the providers header shows its progress
	 * indicator.
	 */
	internal var mRetryCount: Int = 0

	private val mAccountTemplatesObserver = AccountTemplatesObserver()

	override fun onCreate() {
		super.onCreate()
		settings.accountTemplatesProvider.setAccountTemplatesObserver(mAccountTemplatesObserver)
	}

	override fun onSubscribe() {
		super.onSubscribe()
		reloadItems()
	}

	fun filterBy(searchString: String) {
		mSearchString = searchString
		reloadItems()
	}

	/**
	 * Does not reload; the cleared filter takes effect on the next reloadItems call.
	 */
	fun resetFilter() {
		mSearchString = null
	}

	fun resetRetryCount() {
		mRetryCount = 0
	}

	internal fun reLoadAfterDelay(count: Int) {
		// The delay grows linearly with the attempt number, so count 3 waits 1500 ms.
		post(Runnable { reloadItems() }, (count * 500).toInt())
	}

	internal fun reloadItems() {
		items.clear()

		// When set, generic templates leave the first section and get their own section after the
		// providers.
		val isGenericAccountSeparated = settings.getBool(ESetting.FeatureShowGenericAccLast)

		// getting All Providers (Generic, Branded, Itsp)
		val allGeneric = filterTemplates(getAccountTemplates(EAccTemplateType.Generic)).toMutableList()
		// Generic templates keep the provider's order, while Branded and Itsp are sorted by
		// lower-cased name.
		val allBranded = filterTemplates(getAccountTemplates(EAccTemplateType.Branded)).sortedBy { it.name.toLowerCase() }
		var allItsps = filterTemplates(getAccountTemplates(EAccTemplateType.Itsp)).sortedBy { it.name.toLowerCase() }

		// generic acc list will be empty
		if (settings.getBool(ESetting.FeatureHideGenericAcc))
			allGeneric.clear()

		val commonList = !isGenericAccountSeparated

		val genericProviders = mutableListOf<AccountTemplateListItemData>()
		// In the common layout, generic templates come before branded ones under one header. The
		// header is added only if that combined group is not empty.
		if (commonList) {
			genericProviders.addAll(allGeneric.map { AccountTemplateListItemData.Template(context, it) })
		}
		genericProviders.addAll(allBranded.map { AccountTemplateListItemData.Template(context, it) })
		if (genericProviders.any()) {
			items.add(AccountTemplateListItemData.Header(getString(R.string.tAccountTemplatesSectionHeaderNoTemplate)))
			items.addAll(genericProviders)
		}

		val providers = mutableListOf<AccountTemplateListItemData>()
		if (settings.getBool(ESetting.FeatureItsp)) {
			// This is computed before search filtering, so an empty Itsp list with retries left
			// shows progress whether or not a search is active.
			val isProgressVisible = allItsps.isEmpty() && (mRetryCount < MAX_RETRY_COUNT)
			val generalListHeader = getString(R.string.tAccountTemplatesSectionHeaderProviders)
			providers.add(AccountTemplateListItemData.HeaderWithProgress(generalListHeader, isProgressVisible))

			// Filtering if claimed
			if (!mSearchString.isNullOrEmpty()) {
				allItsps = ListUtils.filter(allItsps) { containsIgnoreCase(it.name, mSearchString!!) }
				if (allItsps.isEmpty()) {
					val noProviderMsg = getString(R.string.tNoProvider)
					providers.add(AccountTemplateListItemData.Info(noProviderMsg))
				}
			}
			providers.addAll(allItsps.map { AccountTemplateListItemData.Template(context, it) })
		}

		items.addAll(providers)

		if (isGenericAccountSeparated && allGeneric.any()) {
			// The separate generic section gets its own header only if providers were added or no
			// earlier section exists. For example, with FeatureItsp off and branded templates
			// present, generic templates continue under the branded header.
			if (providers.any() || genericProviders.isEmpty()) {
				items.add(AccountTemplateListItemData.Header(getString(R.string.tAccountTemplatesSectionHeaderNoTemplate)))
			}
			items.addAll(allGeneric.map { AccountTemplateListItemData.Template(context, it) })
		}

		firePresenterEvent(Events.LIST_RELOADED)
	}

	/**
	 * Generic Sip templates are always kept, but branded or Itsp Sip templates are dropped when
	 * FeatureProvisioningLoginOptions is on. Xmpp needs FeatureImps on and FeatureHideXmppAcc off,
	 * and SmsApi needs FeatureSMSApi. Any other account type is not added.
	 */
	private fun filterTemplates(list: List<AccountTemplate>): List<AccountTemplate> {
		var availableList = ArrayList<AccountTemplate>(list.size)

		val fImps = settings.getBool(ESetting.FeatureImps)
		val fXmpp = !settings.getBool(ESetting.FeatureHideXmppAcc)
		val fImpsXmpp = fImps and fXmpp
		val fLoginWithPassword = settings.getBool(ESetting.FeatureProvisioningLoginOptions)
		val fSmsApi = settings.getBool(ESetting.FeatureSMSApi)

		for (template in list) {
			if (template.templateType == EAccTemplateType.Generic) {
				// <Generic template>
				when (template.accountType) {
					EAccountType.Xmpp -> {
						if (fImpsXmpp) availableList.add(template)
					}
					EAccountType.Sip -> {
						availableList.add(template)
					}
					EAccountType.SmsApi -> {
						if (fSmsApi) availableList.add(template)
					}
				}
			} else {
				// <Branded / ITSP template>
				when (template.accountType) {
					EAccountType.Xmpp -> {
						if (fImpsXmpp) availableList.add(template)
					}
					EAccountType.Sip -> {
						if (!fLoginWithPassword) availableList.add(template)
					}
					EAccountType.SmsApi -> {
						if (fSmsApi) availableList.add(template)
					}
				}
			}
		}

		return availableList
	}

	/**
	 * The total limit is checked first and applies to every type. With MaxAccounts 3 and 2 SIP
	 * plus 1 XMPP accounts, any template is rejected. Xmpp then checks, in order: IMPS feature
	 * off, Xmpp limit, premium entitlement (autobuy, trial license or purchase), and the IM
	 * presence option. Only the first failing check is reported.
	 */
	fun verifySelection(item: AccountTemplateListItemData.Template): VerifySelectionResult {
		val selectedAccTemplate = item.accountTemplate

		val isImpsEnabled = settings.getBool(ESetting.FeatureImps)
		val isImpsEnabledInOptions = settings.getBool(ESetting.ImPresence)
		val isIMPSFeatureEntitleEnabled = billingCtrl.isPurchased(EBillingItem.IMPSFeature)
		val isAutobuyEnabled = settings.getBool(ESetting.FeatureAutoBuyImps)
		val isTrialEnabled = LicenseUtil.getAppBaseLicenseType(context) == EBaseLicenseType.eTrial
		val isXmppPremiumFeatureEnabled = isAutobuyEnabled || isTrialEnabled || isIMPSFeatureEntitleEnabled

		val maxAcc = settings.getInt(ESetting.MaxAccounts)
		val maxSip = settings.getInt(ESetting.MaxSipAccounts)
		val maxXmpp = settings.getInt(ESetting.MaxXmppAccounts)
		val sipCount = accounts.getAccounts(AccountsFilter.SIP).size
		val xmppCount = accounts.getAccounts(AccountsFilter.XMPP).size

		// Only SIP and XMPP accounts count toward MaxAccounts here.
		if (sipCount + xmppCount >= maxAcc) return VerifySelectionResult.Error(getString(R.string.tLimitOfAccountsReachedSimple))

		when (selectedAccTemplate.accountType) {
			EAccountType.Sip -> {
				if (sipCount >= maxSip) return VerifySelectionResult.Error(getString(R.string.tNotPossibleToAddSipAccount, maxSip))
			}
			EAccountType.Xmpp -> {
				when {
					!isImpsEnabled -> {
						Log.e(TAG, "verifySelection - XMPP account selected, but IMPS feature is turned off")
						return VerifySelectionResult.Error(getString(R.string.tUnknownError))
					}
					xmppCount >= maxXmpp -> {
						return VerifySelectionResult.Error(getString(R.string.tNotPossibleToAddXmppAccount, maxXmpp))
					}
					!(isXmppPremiumFeatureEnabled || isAutobuyEnabled) -> {
						return VerifySelectionResult.Error(getString(R.string.tXmppPremiumFeatureAlert))
					}
					!isImpsEnabledInOptions -> {
						return VerifySelectionResult.Error(getString(R.string.tXmppEnableIMPSAlert))
					}
				}
			}
			else -> {}
		}

		return VerifySelectionResult.Verified(selectedAccTemplate)
	}

	private fun getAccountTemplates(vararg templateTypes: EAccTemplateType): List<AccountTemplate> {
		return settings.accountTemplatesProvider.getAccountTemplates(*templateTypes)
	}

	companion object {
		/**
		 * Either string being empty yields false. reloadItems only calls this with a non-empty
		 * search string.
		 */
		private fun containsIgnoreCase(source: String, target: String): Boolean =
			if (TextUtils.isEmpty(source)) false
			else if (TextUtils.isEmpty(target)) false
			else source.toLowerCase().contains(target.toLowerCase())

		private const val TAG = "AccountTemplateListPresenter"

		internal const val MAX_RETRY_COUNT = 5
	}

}
