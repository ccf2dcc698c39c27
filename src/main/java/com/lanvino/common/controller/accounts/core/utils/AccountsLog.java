/*
 * Static logging helpers for the accounts module. Each method prefixes the tag with "AccountsLog:"
 * and appends the caller stack string from Log.getCallerStackStr(0), then prints at the matching
 * Android priority. The dv variants print only when DEBUG_LOG_LEVEL is at least verbose, as it is
 * set here. The Throwable overloads also print the stack trace. getAccountInfo builds a multi-line
 * dump of an account: its name, id, identifier, overall state, each channel with its state and
 * error, and every setting with string values masked; logAccountInfo prints that dump at INFO.
 */
package com.lanvino.common.controller.accounts.core.utils;

import android.content.Context;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccountError;
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.types.SettingEncryptedString;
import com.lanvino.common.controller.settings.core.types.SettingType;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.LogUtils;

import java.util.Map;

public class AccountsLog {
    private static final String TAG = "AccountsLog";

    /**
     * Ordered levels: dv checks DEBUG_LOG_LEVEL against VERBOSE with >=.
     */
    public static final int
            DEBUG_LOG_LEVEL_NONE = 0
            , DEBUG_LOG_LEVEL_BASIC = 1
            , DEBUG_LOG_LEVEL_VERBOSE = 2;

    /**
     * A compile-time constant. At VERBOSE (2) the dv checks always pass and dv behaves like d;
     * setting it to BASIC or NONE would silence only dv.
     */
    public static final int
            DEBUG_LOG_LEVEL = DEBUG_LOG_LEVEL_VERBOSE;


    public static void d(String tag, String msg) {
        // For example, tag "MwiHandler" is printed as "AccountsLog:MwiHandler".
        Log.println(android.util.Log.DEBUG, TAG + ":" + tag, msg + Log.getCallerStackStr(0));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.println(android.util.Log.DEBUG, TAG + ":" + tag, msg + Log.getCallerStackStr(0));
        // printStackTrace writes to standard error rather than through Log.println, so the trace
        // is not tagged like the message line.
        tr.printStackTrace();
    }

    public static void dv(String tag, String msg) { //verbose
        if(DEBUG_LOG_LEVEL >= DEBUG_LOG_LEVEL_VERBOSE){
            Log.println(android.util.Log.DEBUG, TAG + ":" + tag, msg + Log.getCallerStackStr(0));
        }
    }

    public static void dv(String tag, String msg, Throwable tr) { //verbose
        if(DEBUG_LOG_LEVEL >= DEBUG_LOG_LEVEL_VERBOSE) {
            Log.println(android.util.Log.DEBUG, TAG + ":" + tag, msg + Log.getCallerStackStr(0));
            tr.printStackTrace();
        }
    }

    public static void i(String tag, String msg) {
        Log.println(android.util.Log.INFO, TAG + ":" + tag, msg + Log.getCallerStackStr(0));
    }

    public static void w(String tag, String msg) {
        Log.println(android.util.Log.WARN, TAG + ":" + tag, msg + Log.getCallerStackStr(0));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.println(android.util.Log.WARN, TAG + ":" + tag, msg + Log.getCallerStackStr(0));
        tr.printStackTrace();
    }

    public static void e(String tag, String msg) {
        Log.println(android.util.Log.ERROR, TAG + ":" + tag, msg + Log.getCallerStackStr(0));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.println(android.util.Log.ERROR, TAG + ":" + tag, msg + Log.getCallerStackStr(0));
        tr.printStackTrace();
    }

    public static void logAccountInfo(String tag, Account accountToLog, Context ctx) {
        Log.println(android.util.Log.INFO, TAG + ":" + tag, getAccountInfo(accountToLog, ctx) + Log.getCallerStackStr(0));
    }

    public static String getAccountInfo(Account accountToLog, Context ctx) {
        StringBuilder sb = new StringBuilder();
        // Every line of the dump starts with this prefix. For example, id 3 gives "\n[Account3] ",
        // which lets interleaved output be grouped by account.
        StringBuilder accountPrefix = new StringBuilder().append("\n[Account").append(accountToLog.getId()).append("] ");
        sb.append(accountPrefix.toString()).append(accountToLog.getStr(EAccountSetting.AccountName))
                .append(" ( id: ").append(accountToLog.getId())
                .append(", identifier: ").append(accountToLog.getIdentifier())
                .append(" )")
                .append(accountPrefix.toString()).append("Registration state: ").append(accountToLog.getState().name());
        for (AbstractRegistrationManager.RegistrationChannelId channelId : accountToLog.getChannels()) {
            // State and error are both looked up by the channel type and id pair.
            sb.append(accountPrefix.toString()).append("    ").append(channelId.toString()).append(": ").append(accountToLog.getChannelState(channelId.getChannel(), channelId.getId()).getName());
            IAccountError accountError = accountToLog.getError(channelId.getChannel(), channelId.getId());
            if (accountError != null) {
                // The error text is built from ctx and the account data, so ctx must be a usable
                // Context whenever a channel has an error.
                sb.append(" error: ").append(accountError.getMessage(ctx, accountToLog.getData()));
            }
        }
        sb.append(accountPrefix.toString()).append("Account settings:");
        Map<EAccountSetting, AbstractSettingValue> settings = accountToLog.getData().getAccountSettings();
        for (Map.Entry<EAccountSetting, AbstractSettingValue> entry : settings.entrySet()) {
            sb.append(accountPrefix.toString()).append("    ").append(entry.getKey().getName()).append(": ");
            // Every string-based setting is cast to SettingEncryptedString, so each ESTR value
            // must be of that type or the cast throws ClassCastException.
            if (entry.getKey().getType().getBaseType() == SettingType.EBaseType.ESTR) {
                String value = ((SettingEncryptedString) entry.getValue()).getValue();
                // Only presence is shown: null gives "null", empty gives "\"\"", and any other
                // value gives "*****".
                if (value == null) {
                    sb.append("null");
                } else if ("".equals(value)) {
                    sb.append("\"\"");
                } else {
                    sb.append("*****");
                }
            } else {
                // Settings that are not strings are serialized and passed through
                // prettifyJsonValue.
                sb.append(LogUtils.prettifyJsonValue(entry.getValue().serialize()));
            }
        }

        return sb.toString();
    }
}
