/*
 * Turns an incoming launch intent into the one that actually starts, sending the user to a splash,
 * wizard or login activity when the requested activity cannot be shown yet. convertIntent reads
 * the controller startup flags, the wizard manager's pending screens, the provisioning login state
 * and the live call count, then picks the target class. It wraps the caller's intent as an extra
 * so the target can recover the first request. On every redirect the action becomes
 * ACTION_PREVIOUS_NOT_READY.
 */
package com.lanvino.common.uiframework.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvino.common.ControllerAndSipStackInitializer;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.controller.provisioning.core.Provisioning;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.modules.ModuleClassFinder;
import com.lanvino.common.util.ControllersService;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.wizard.WizardManager;

import java.util.Objects;

public final class ActivityResolver {

	public static final String ID_ORIGINAL_INTENT = "ORIGINAL_INTENT";
	public static final String ID_AVOID_WIZARD = "AVOID_WIZARD";
	public static final String ID_ACTIVITY_NAME = "ACTIVITY_NAME";
	public static final String ACTION_PREVIOUS_NOT_READY = "ACTION_PREVIOUS_NOT_READY";
	public static final String ID_ORIGINAL_ACTION = "ORIGINAL_ACTION";
	private static final String TAG = "ActivityResolver";
	private final ISettingsReader<ESetting> mSettings;
	private final Provisioning mProvisioning;
	private final WizardManager mWizardManager;
	private final PhoneController mPhoneController;

	public ActivityResolver(ISettingsReader<ESetting> settings, Provisioning provisioning, WizardManager wizardManager, PhoneController phoneController) {
		mSettings = settings;
		mProvisioning = provisioning;
		mWizardManager = wizardManager;
		mPhoneController = phoneController;
	}


	/**
	 * Returns a new explicit intent. The order of checks is: splash while the controllers are not
	 * ready, then a pending wizard unless it is avoided, then login when provisioning is on and
	 * the user is not logged in. A call activity is exempt from the login redirect while a call
	 * exists. Note that the launcher category is removed from the incoming intent, not from the
	 * returned one.
	 */
	public Intent convertIntent(Intent intent, Bundle savedInstanceState, Context context) {
		Class<?> activityClazz;
		String action = intent.getAction();

		//logic for wizard
		boolean avoidWizard = intent.getBooleanExtra(ID_AVOID_WIZARD, false) || (savedInstanceState != null && savedInstanceState.getBoolean(ID_AVOID_WIZARD))
				|| Objects.equals(action, "com.lanvino.voip.action.ACTIVE_CALL");

		// Until the controller service and controllers exist, none of the wizard, settings,
		// provisioning or phone checks run, and only the splash class can be chosen.
		if (ControllersService.get() == null || !ControllerAndSipStackInitializer.controllersCreated) {
			activityClazz = ModuleClassFinder.instance.getSplashActivityClass();
			action = ACTION_PREVIOUS_NOT_READY;

		} else {
			//logic for wizard
			boolean showWizard = !mWizardManager.getScreens().isEmpty();

			// avoidWizard comes from the extra, the saved state or the active-call action. It
			// suppresses only the wizard; the login redirect below still applies.
			if (avoidWizard) {
				showWizard = false;
			}

			// Assumes the incoming intent names a component. A class that cannot be loaded falls
			// back to the main activity and is reported through CrashInDebug.
			String intentActivity = intent.getComponent().getClassName();
			try {
				activityClazz = Class.forName(intentActivity);
			} catch (ClassNotFoundException e) {
				activityClazz = ModuleClassFinder.instance.getMainActivityClass();
				CrashInDebug.with("ActivityResolver", "convertIntent: failed to resolve component class", e);
			}

			boolean provisioningEnabled = mSettings.getBool(ESetting.FeatureProvisioning);
			boolean isNotLoggedIn = mProvisioning.getLoginState() != EProvisioningState.LoggedIn;
			boolean hasCalls = mPhoneController.getCallCount() > 0;

			if (showWizard) {
				activityClazz = ModuleClassFinder.instance.getWizardActivityClass();
				action = ACTION_PREVIOUS_NOT_READY;
			} else if (provisioningEnabled && isNotLoggedIn) {
				// Classes are compared by simple name. A call activity survives only while calls
				// exist: with getCallCount() 1 it stays, with 0 it goes to login. Any other
				// activity always goes to login.
				if (!activityClazz.getSimpleName().equals(ModuleClassFinder.instance.getCallActivityClass().getSimpleName()) || !hasCalls) {
					activityClazz = ModuleClassFinder.instance.getLoginActivityClass();
					action = ACTION_PREVIOUS_NOT_READY;
				}
			}
		}

		Intent convertedIntent = new Intent(context, activityClazz);

		if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) intent.removeCategory(Intent.CATEGORY_LAUNCHER);

		convertedIntent.setAction(action);
		convertedIntent.putExtra(ID_AVOID_WIZARD, avoidWizard);
		convertedIntent.putExtra(ID_ACTIVITY_NAME, activityClazz.getSimpleName());
		// If the incoming intent already carries a wrapped original, a copy of that one is
		// forwarded instead. This keeps repeated conversions pointing at the first request rather
		// than nesting wrappers.
		Intent originalIntent = intent.getParcelableExtra(ID_ORIGINAL_INTENT);
		if (originalIntent != null) intent = new Intent(originalIntent);
		// Records the action of the forwarded intent, not the possibly rewritten action set on the
		// converted intent.
		convertedIntent.putExtra(ID_ORIGINAL_ACTION, intent.getAction());
		convertedIntent.putExtra(ID_ORIGINAL_INTENT, intent);

		return convertedIntent;
	}

}
