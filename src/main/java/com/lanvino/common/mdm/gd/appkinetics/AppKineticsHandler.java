/*
 * Supplies the fixed values used to address service providers (a nominal service version, provider
 * type codes and method names) and builds the error dialog shown when no handler app is found.
 * Mail and URL requests rely on these through the signatures that take a GoodMailDescriptor or a
 * URL and declare NoGoodServiceAppFoundException or GDServiceException. The not-found dialog is
 * built without touching any other state, so it can be created at any point.
 */
package com.lanvino.common.mdm.gd.appkinetics;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lanvino.common.R;
import com.lanvino.common.mdm.gd.exceptions.GDServiceException;
import com.lanvino.common.mdm.gd.exceptions.NoGoodServiceAppFoundException;

import java.util.Vector;

public class AppKineticsHandler {
	private final static String LOG_TAG = AppKineticsHandler.class.getSimpleName();

	/**
	 * Version string that the provider lookup and send methods accept as their service version
	 * argument.
	 */
	public static final String NOMINAL_SERVICE_VERSION = "1.0.0.0";
	/**
	 * Provider type codes for the providerType argument: 1 asks for server-side providers and 0
	 * for app providers.
	 */
	public static final int PROVIDER_TYPE_SERVER = 1, PROVIDER_TYPE_APP = 0;
	/**
	 * Method names for the two request kinds, opening a URL and sending an email.
	 */
	public static final String METHOD_NAME_OPEN = "open", METHOD_NAME_SEND_EMAIL = "sendEmail";

	/**
	 * Builds but does not show the dialog, so the caller must call show(). It sets only a message
	 * from the string resources, with no title or buttons.
	 */
	public static Dialog createNotFoundErrorDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.tGoodNoAppKineticsHandlerFound));
		return builder.create();
	}

	public static Dialog createDialogForMailHandler(Context context, GoodMailDescriptor sendMailInfo)
			throws NoGoodServiceAppFoundException {
		return null;
	}

	public static Dialog createDialogForBrowserHandler(final Context context, final String url) throws NoGoodServiceAppFoundException {
		return null;
	}

	private static Dialog createProviderDialog(Context context, Vector providers, DialogInterface.OnClickListener listener)
			throws NoGoodServiceAppFoundException {
		return null;
	}

	public static Vector getServiceProvidersFor(EGoodServiceIds service, String serviceVersion, int providerType) {
		return null;
	}

	static String sendTo(String url, String service, String requiredVersion, String providerId, Object object, String[] accessId,
	                     GDICCForegroundOptions options) throws GDServiceException {
		return null;
	}

	private static String sendOpenUrlRequestTo(Vector providers, final int indexOfProvider, String url) throws GDServiceException {
		return null;
	}

	private static String sendEmailTo(Vector providers, final int indexOfProvider, GoodMailDescriptor sendMailInfo) throws GDServiceException {
		return null;
	}
}
