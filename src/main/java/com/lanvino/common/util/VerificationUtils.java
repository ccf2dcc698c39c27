/*
 * Decides at startup whether a trial license has run out, whether a pending billing notice blocks
 * the flow, and which of the caller's screens to open. The billing path builds a non-cancelable
 * dialog from the pending notification and, through a registered observer, shows later
 * notifications on the main thread. The trial check reads the build date and trial-day setting,
 * and checkCrashes weighs licensing, provisioning, accounts and the crash handler's status in a
 * fixed order.
 */
package com.lanvino.common.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvino.common.R;
import com.lanvino.common.controller.billing.BillingNotification;
import com.lanvino.common.controller.billing.BillingObserverAdapter;
import com.lanvino.common.controller.billing.BillingUtils;
import com.lanvino.common.controller.license.EBaseLicenseType;
import com.lanvino.common.controller.license.LicenseUtil;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.ui.CreateDialogThreadCheck;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class VerificationUtils {
    private static final String TAG = "VerificationUtils";

    private static Dialog createBillingDialog(final Context ctx, final BillingNotification notif) {
        CreateDialogThreadCheck.check();

		final Dialog dlg = new Dialog(ctx);
		dlg.setContentView(R.layout.billing_notification_p);
		// Back press cannot dismiss it, so the close button below is the way out and the place
		// where suppression is applied.
		dlg.setCancelable(false);

		View close = dlg.findViewById(R.id.billing_notification_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox suppress = (CheckBox) dlg
						.findViewById(R.id.billing_notification_suppress_checkbox);

				// Ticking the checkbox suppresses further notifications of this notification's
				// type before the dialog closes.
				if (notif != null && suppress.isChecked())
					BriaGraph.INSTANCE.getBillingCtrl().suppressNotifications(notif.getNotificationType(), true);
				dlg.dismiss();
			}
		});

        return dlg;
    }

    /**
     * Returns true only when a pending notification exists and its dialog was shown; no pending
     * notification, or an exception from show, gives false.
     */
    private static boolean showBillingNotification(Context ctx) {
        BillingNotification notif = BriaGraph.INSTANCE.getBillingCtrl().getPendingNotification();

		if (notif != null) {
            Dialog dlg = createBillingDialog(ctx, notif);
			dlg.setTitle(getBillingDialogTitle(notif));

			TextView defaultMessage = (TextView) dlg
					.findViewById(R.id.billing_notification_default_message);
			String defMsg = getBillingDefaultMessage(ctx, notif);
			// Each message view is hidden when its text is empty, so the dialog can show the
			// default text, the custom text, both, or neither.
			if (TextUtils.isEmpty(defMsg))
				defaultMessage.setVisibility(View.GONE);
			else {
				defaultMessage.setVisibility(View.VISIBLE);
				defaultMessage.setText(defMsg);
			}

			TextView customMessage = (TextView) dlg
					.findViewById(R.id.billing_notification_custom_message);
			String custMsg = notif.getMessage();
			if (TextUtils.isEmpty(custMsg))
				customMessage.setVisibility(View.GONE);
			else {
				customMessage.setVisibility(View.VISIBLE);
				customMessage.setText(custMsg);
			}

            try {
                dlg.show();
                return true;
            } catch (Exception ignored) {
                Log.e(TAG, "What could possibly fail here?!", ignored);
            }
		}
        return false;
    }

    private static int getBillingDialogTitle(BillingNotification notif) {
        switch (notif.getNotificationType().getSeverity()) {
            case Info:
                return R.string.tBillingInfoTitle;
            case Warning:
                return R.string.tBillingWarningTitle;
            case Error:
                return R.string.tBillingErrorTitle;
        }
        // Reached for any severity other than the three cases above.
        return -1;
    }

    private static String getBillingDefaultMessage(Context ctx, BillingNotification notif) {
        switch (notif.getNotificationType()){
            case GoogleBillingNotSupported:
                return ctx.getString(R.string.tGoogleBillingNotificationBillingNotSupportedMessage);
            case GoogleCouldNotRestoreTransactions:
                return ctx.getString(R.string.tGoogleBillingNotificationCouldNotRestoreTransactionsMessage);
        }
        // Other notification types have no default text; the empty result hides the default
        // message view.
        return "";
    }

    public static boolean isLicenseExpired(Context appCtx) {
        boolean expired = false;
        // in some brands, we don't need to use this code since trial is timeless
        List<String> exceptBrands = Arrays.asList("USArmy", "Cricket");
        EBaseLicenseType baseLicenseType = LicenseUtil.getAppBaseLicenseType(appCtx);
        boolean isTrial = (baseLicenseType == EBaseLicenseType.eTrial);

        // Only trial licenses outside the listed brands are checked; every other case keeps
        // expired false.
        if (isTrial && !exceptBrands.contains(Utils.Build.getBrandName(appCtx))) {
            try {
                // Build date is expected as yyyy?MM?dd
                String sDate = Utils.Build.getBuildDate(appCtx);
                // Fields are read by fixed offsets, so any single separator character works. Too
                // short a string or a non-number throws, is reported, and leaves expired false.
                int year = Integer.parseInt(sDate.substring(0, 4));
                int month = Integer.parseInt(sDate.substring(5, 7));
                int day = Integer.parseInt(sDate.substring(8, 10));

                // Set up a base calendar to figure out the current time
                Calendar today = new GregorianCalendar();
                Date now = today.getTime();

                // Use another calendar to track any future date
                Calendar expirationDate = new GregorianCalendar();
                // Month is 0 based										zero out time
                expirationDate.set(year, month - 1, day, 0, 0, 0);
                // Advance by the configured number of trial days
                expirationDate.add(Calendar.DATE, Integer.parseInt(BriaGraph.INSTANCE.getSettings().getStr(ESetting.TrialDays)));

                // True if today is more than the date we set
                expired = now.after(expirationDate.getTime());
            } catch (Exception e) {
                CrashInDebug.with(TAG, e);
            }
        }

        Log.d(TAG, "checkLicense(): valid = " + !expired);
        return expired;
    }

    /**
     * Returns false when a pending billing notification was shown right now, telling the caller to
     * hold; otherwise true, including when billing is unavailable.
     */
    public static boolean checkBilling(final Context ctx) {
        if (BillingUtils.isBillingAvailable()) {
            BillingObserverAdapter obs = new BillingObserverAdapter() {
            	
            	
				@Override
				public void onBillingNotificationPending() {
					super.onBillingNotificationPending();
					// Later notifications arrive through this callback and are posted to the main
					// thread, where the dialog must be built.
					ThreadExecutors.scheduleForegroundWork(
							() -> showBillingNotification(ctx)
                    );
				}
            };
            
            BriaGraph.INSTANCE.getBillingCtrl().getObservable().attachWeakObserver(obs);

			// Shows any notification already pending at registration time, since the callback
			// covers only later ones.
			boolean b = showBillingNotification(ctx);
			if (b)
                return false;
		}
		return true;
    }

	/*
	 * Picks the screen to land on from the given screens, depending on licensing, provisioning,
	 * accounts and whether the app crashed previously.
	 */

    public static IScreenEnum checkCrashes(AppCompatActivity act, IScreenEnum[] screenEnums) {
        Log.d(TAG, "checkCrashes()");
        boolean isCrashHandled = false;
        boolean appCenterEnabled = Utils.Build.isAppCenterEnabled(act.getApplicationContext());
        if (appCenterEnabled) {
            Log.d(TAG, "hasCrashed: " + Crashes.hasCrashedInLastSession().get());
        }

        boolean subscriptionLicensingEnabled = BriaGraph.INSTANCE.getBillingCtrl().isSubscriptionLicensingEnabled();
        boolean featureProvisioning = BriaGraph.INSTANCE.getSettings().getBool(ESetting.FeatureProvisioning);

        // LICENSE
        if (subscriptionLicensingEnabled
                && !BriaGraph.INSTANCE.getLicenseController().isLicensed())
            return screenEnums[3];
        // The ternary binds looser than the &&, so this reads as featureProvisioning false ? not
        // licensed : (true && false). Screen 0 is returned here only when provisioning is off and
        // the app is unlicensed.
        if ((!featureProvisioning) ? !BriaGraph.INSTANCE.getLicenseController().isLicensed() : true
                && !featureProvisioning)
           return screenEnums[0];

        // With provisioning off and no accounts configured, screen 1 is chosen before any crash
        // check.
        if (!featureProvisioning && BriaGraph.INSTANCE.getAccounts().getAccounts().isEmpty())
           return screenEnums[1];


        // CRASH
        if (Utils.Build.isCpcCrashHandlerEnabled(act)) {
            isCrashHandled |= CpcExceptionHandler.checkIfCrashedAndResetStatus(act);
        }

        // A crash found by the in-app handler always triggers analytics; screen 2 is chosen only
        // when the other crash reporter is disabled, and otherwise control falls through to screen
        // 0.
        if (isCrashHandled) {
            BriaGraph.INSTANCE.getCpAnalytics().collectAnalyticsDataApplicationCrash();
            if (!appCenterEnabled) {
                return screenEnums[2];
            }
        }

        return screenEnums[0];
    }
}
