/*
 * Interprets debug codes typed in the dialer and applies them as developer actions: creating SIP
 * or XMPP test accounts, toggling feature settings, deleting all accounts, or opening debug
 * dialogs and screens. react is the entry point; it gives crash-test codes first refusal. Then,
 * only in debug mode, it parses a code of the form number*type*subtype# into the nested Code class
 * and dispatches on the type. Each handler reads the subtype in its own numbering, pulls settings
 * and the accounts controller from BriaGraph, and records a readable result in the static
 * lastMessage. A true result tells the caller the code was handled.
 */
package com.lanvino.voip.ui.main.dialer;

import android.os.Build;

import androidx.core.util.Pair;

import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.debugging.FeatureSwitcherDialog;
import com.lanvino.common.debugging.NcgAccounts;
import com.lanvino.common.javashims.JavaConsumer;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.CrashTestUtils;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.PushServerSelectionDialog;
import com.lanvino.common.util.SsmDialog;
import com.lanvino.common.util.Utils;
import com.lanvino.voip.ui.main.misc.EMainScreenList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DevUtils {

    @Deprecated
    private DevUtils() {
        Log.d(TAG, "Do not use the private constructor.");
    }

    private static final String TAG = "DevUtils";

    /**
     * Result text of the last handled code. Each handler that succeeds or explains a refusal
     * overwrites it, but it is kept when react returns false early, so it can still describe an
     * earlier code.
     */
    public static String lastMessage = "";

    /**
     * Returns true when the code was handled. Crash-test codes are checked first and work outside
     * debug mode. Every other code needs a non-null activity, debug mode and trimmed text ending
     * in #. For example, 1001*1*2# parses to number 1001, type 1 and subtype 2 and goes to
     * addAccount. Any exception from parsing or a handler is reported through CrashInDebug, stored
     * in lastMessage and turned into false.
     */
    public static boolean react(String code, AbstractActivity activity, JavaConsumer<IScreenEnum> goToScreen) { // Handles debug codes typed in the dialer

        if (CrashTestUtils.onCall(code, activity)) {
            // A crash-test code clears any earlier message, since it produces none of its own.
            lastMessage = "";
            return true;
        }

        try {
            boolean debugMode = ClientConfig.get().isDebugMode();

            if (activity != null && code != null && debugMode && !code.trim().isEmpty() && code.trim().endsWith("#")) {
                Code useCode = new Code(code);
                // A code without exactly two asterisks, or with a non-numeric type, leaves type at
                // 0 and falls through to false.
                if (useCode.hasType()) {
                    switch (useCode.getType()) {
                        case TYPE_ACCOUNT:
                            return addAccount(useCode);
                        case TYPE_XMPPACC:
                            return addXmppAccount(useCode);
                        case TYPE_SETTING:
                            return switchSetting(useCode);
                        case TYPE_REMOVAL:
                            return remove(useCode);
                        case TYPE_DIALOGS:
                            return showDialog(useCode, activity, goToScreen);
                        case TYPE_IMGENER:
                            return generateIMHistory(useCode);
                        case TYPE_CHAT_ROOM_GENER:
                            return cratePublichatRoom();
                        default: {
                            return false;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            CrashInDebug.with(TAG, e);
            lastMessage = "Exception: " + e.getMessage();
            return false;
        }
    }

    /**
     * Flips the boolean setting picked by the subtype and ignores the number part; for example,
     * 0*3*7# reads FeaturePush and stores its negation. The provisioning overrides run before the
     * flag itself is written.
     */
    private static boolean switchSetting(Code code) {
        if (!code.hasSubtype()) {
            return false;
        }
        ISettings<ESetting> settings = BriaGraph.INSTANCE.getSettings();
        boolean previous = settings.getBool(code.getSetting());
        overrideProvisioningSettings(settings, code.getSetting(), !previous);
        settings.set(code.getSetting(), !previous);
        lastMessage = "Switched " + code.getSetting().name() + " to " + !previous;
        return true;
    }

    /**
     * Builds a SIP account from the generic SIP template, filling name, display name, username,
     * password and domain from the subtype, and on success makes it the primary account. A subtype
     * that isSipSubtype rejects returns true, so the code counts as handled with only an
     * explanation in lastMessage. A createAccount error returns false and leaves lastMessage
     * unchanged.
     */
    private static boolean addAccount(Code code) {
        if (!code.hasSubtype()) {
            return false;
        }

        if (!isSipSubtype(code.getSubtype())) {
            lastMessage = "You're trying to add a SIP account with an XMPP subtype. No puedo. Nothing has been applied.";
            return true;
        }

        Settings settings = BriaGraph.INSTANCE.getSettings();
        IAccounts accountsController = BriaGraph.INSTANCE.getAccounts();
        AccountTemplate template = new AccountTemplate(getGenericTemplate(settings, EAccountType.Sip).getId(), getGenericTemplate(settings, EAccountType.Sip));

        template.set(EAccountSetting.AccountName, code.getAccountName());
        template.set(EAccountSetting.DisplayName, code.getDisplayName());
        template.set(EAccountSetting.UserName, code.getUsername());

        // The password depends on the subtype. For the two FS subtypes, usernames 1021 to 1023 get
        // their own password, and NCG takes its password from NcgAccounts using the typed number.
        if (code.subtype == SUBTYPE_CPXZ) {
            template.set(EAccountSetting.Password, "<password-prefix>" + code.getUsername() + code.getUsername());
        } else if (code.subtype == SUBTYPE_FSMR || code.subtype == SUBTYPE_FSSS) {
            if ("1021".equals(code.getUsername()) || "1022".equals(code.getUsername()) || "1023".equals(code.getUsername())) {
                template.set(EAccountSetting.Password, "<special-password>");
            } else {
                template.set(EAccountSetting.Password, "<switch-password>");
            }
        } else if (code.subtype == SUBTYPE_NCG) {
            template.set(EAccountSetting.Password, NcgAccounts.getPassword(code.number));

        } else {
            template.set(EAccountSetting.Password, "<default-password>");
        }

        template.set(EAccountSetting.Domain, code.getDomain());

        // Both FS subtypes set VMNumber 4000; every other SIP subtype sets 101.
        if (code.subtype == SUBTYPE_FSMR || code.subtype == SUBTYPE_FSSS) {
            template.set(EAccountSetting.VMNumber, "4000");
        } else {
            template.set(EAccountSetting.VMNumber, "101");
        }

        // Every SIP test account gets IM presence and SMS turned on, whatever the subtype.
        template.set(EAccountSetting.IsIMPresence, true);
        template.set(EAccountSetting.IsSMS, true);

        IAccounts.CreateAccountResult result = accountsController.createAccount(template);

        if (result.error == null) {
            Account account = result.account;
            accountsController.setPrimaryAccount(account);
            lastMessage = "* " + account.getStr(EAccountSetting.AccountName) + " *";
            return true;
        }

        return false;
    }

    /**
     * Mirrors addAccount for XMPP. It refuses subtypes that isSipSubtype accepts and builds from
     * the generic XMPP template. The display name is empty because getDisplayName only serves type
     * 1. It turns off TLS certificate verification and enables the new account rather than making
     * it primary.
     */
    private static boolean addXmppAccount(Code code) {
        if (!code.hasSubtype()) {
            return false;
        }

        if (isSipSubtype(code.getSubtype())) {
            lastMessage = "You're trying to add an XMPP account with a SIP subtype. No puedo. Nothing has been applied.";
            return true;
        }

        Settings settings = BriaGraph.INSTANCE.getSettings();
        IAccounts accountsController = BriaGraph.INSTANCE.getAccounts();
        AccountTemplate template = new AccountTemplate(getGenericTemplate(settings, EAccountType.Xmpp).getId(), getGenericTemplate(settings, EAccountType.Xmpp));

        template.set(EAccountSetting.AccountName, code.getAccountName());
        template.set(EAccountSetting.DisplayName, code.getDisplayName());
        template.set(EAccountSetting.UserName, code.getUsername());

        if (code.subtype == SUBTYPE_SILV) {
            template.set(EAccountSetting.Password, code.getUsername());
        } else if (code.subtype == SUBTYPE_JABB) {
            template.set(EAccountSetting.Password, "<jabber-password>");
        } else if (code.subtype == SUBTYPE_CCSD) {
            template.set(EAccountSetting.Password, "<chat-password>");
        }

        template.set(EAccountSetting.Domain, code.getDomain());
        template.set(EAccountSetting.VerifyTlsCert, false);

        IAccounts.CreateAccountResult result = accountsController.createAccount(template);

        if (result.error == null) {
            Account account = result.account;
            accountsController.enableAccount(account);
            lastMessage = "* " + account.getStr(EAccountSetting.AccountName) + " *";
            return true;
        }

        return false;
    }

    /**
     * Only subtype 1 (all accounts) is handled; other subtypes return false without a message.
     * Deletion walks a copy of the account list, so deleteAccount changing the controller's list
     * cannot disturb the loop.
     */
    private static boolean remove(Code code) {
        if (!code.hasSubtype()) {
            return false;
        }

        IAccounts accounts = BriaGraph.INSTANCE.getAccounts();

        boolean applied = false;

        switch (code.getSubtype()) {
            case SUBTYPE_ACCS:
                for (Account a : new ArrayList<>(accounts.getAccounts())) {
                    accounts.deleteAccount(a);
                }
                applied = true;
                lastMessage = "Deleted all accounts";
                break;
            default:
                break;
        }
        return applied;
    }

    /**
     * Opens a debug dialog on the activity, or navigates through goToScreen, by subtype: 1 feature
     * switcher, 2 SSM dialog, 3 developer settings screen, 4 push server selection dialog, 5
     * settings viewer. Other subtypes set an error message and return false.
     */
    private static boolean showDialog(Code code, AbstractActivity activity, JavaConsumer<IScreenEnum> goToScreen) {
        if (!code.hasSubtype()) {
            return false;
        }

        switch (code.getSubtype()) {
            case SUBTYPE_FEAT:
                new FeatureSwitcherDialog(activity).show();
                lastMessage = "Showing feature switcher";
                return true;
            case SUBTYPE_SSMS:
                new SsmDialog(activity).show();
                lastMessage = "Showing SSM settings switcher";
                return true;
            case SUBTYPE_SETT:
                goToScreen.accept(EMainScreenList.DEVELOPER_SETTINGS);
                lastMessage = "Showing setting switcher";
                return true;
            case SUBTYPE_PPSS:
                new PushServerSelectionDialog(activity).show();
                lastMessage = "Showing public push server url settings switcher";
                return true;
            case SUBTYPE_SETV:
                goToScreen.accept(EMainScreenList.DEV_SETTINGS_VIEWER);
                lastMessage = "Showing settings viewer";
                return true;
            default:
                break;
        }
        lastMessage = "Invalid dialog code";
        return false;
    }

    /**
     * Reports the code as handled only for subtype 1.
     */
    private static boolean generateIMHistory(Code useCode) {
        if (!useCode.hasSubtype()) {
            return false;
        }

        if (useCode.getSubtype() == SUBTYPE_FEAT) {
            List<Pair<String, String>> tests = new ArrayList<>();
            Pair<String, String> senderAndReceiverInDebugMode = new Pair<>("tester3@203.0.113.116", "tester4@203.0.113.116");
            tests.add(senderAndReceiverInDebugMode);
            tests.add(new Pair<>("tester3@203.0.113.116", "tester5@203.0.113.116"));

            return true;
        }

        return false;
    }

    /**
     * Always reports the code as handled, for any subtype.
     */
    private static boolean cratePublichatRoom() {
        BriaGraph.INSTANCE.getAccounts();
        return true;
    }

    /**
     * Only toggling FeatureProvisioning has side effects. Auto login and ignoring TLS verification
     * follow the new value, and the auto-login, logout and skip GUI elements become Enabled or
     * Hidden. The visibility map is written back through settings.set, so settings receive the
     * change rather than only the map being mutated.
     */
    private static void overrideProvisioningSettings(ISettings<ESetting> settings, ESetting setting, boolean enabled) {
        if (setting == ESetting.FeatureProvisioning) {
            Map<EGuiElement, EGuiVisibility> visibilities = BriaGraph.INSTANCE.getGuiVisibilityStore().getGuiVisibilities();
            EGuiVisibility visibility = enabled ? EGuiVisibility.Enabled : EGuiVisibility.Hidden;
            settings.set(ESetting.ProvisioningAutoLogin, enabled);
            settings.set(ESetting.ProvisioningIgnoreTlsCertVerify, enabled);
            visibilities.put(EGuiElement.AutoLogin, visibility);
            visibilities.put(EGuiElement.ProvisionLogout, visibility);
            visibilities.put(EGuiElement.ProvSkipButton, visibility);
            settings.set(ESetting.GuiVisibilities, visibilities);
        }
    }

    private static AccountTemplate getGenericTemplate(Settings settings, EAccountType accountType) {
        return settings.getAccountTemplatesProvider().getGenericTemplate(accountType);
    }

    /**
     * Anything except the JABB and CCSD values (5 and 7) counts as SIP, including 0 and values no
     * account subtype uses.
     */
    private static boolean isSipSubtype(int subtype) {
        return subtype != SUBTYPE_JABB && subtype != SUBTYPE_CCSD;
    }

    /**
     * Type codes for the middle field of a code; 0 also doubles as the parse-failure value from
     * toInt.
     */
    private static final int TYPE_NOTHING = 0;
    private static final int TYPE_ACCOUNT = 1;
    private static final int TYPE_XMPPACC = 2;
    private static final int TYPE_SETTING = 3;
    private static final int TYPE_REMOVAL = 4;
    private static final int TYPE_DIALOGS = 5;
    private static final int TYPE_IMGENER = 6;
    private static final int TYPE_CHAT_ROOM_GENER = 7;

    /**
     * Subtype codes share numbers across types because each handler reads the subtype in its own
     * table. For example, 1 means all accounts for removal, the feature switcher for dialogs, AstX
     * for accounts and FeatureCollaboration for settings.
     */
    private static final int SUBTYPE_NONE = 0;
    private static final int SUBTYPE_ACCS = 1;
    private static final int SUBTYPE_VCCS = 1;
    private static final int SUBTYPE_ASTX = 1;
    private static final int SUBTYPE_FEAT = 1;
    private static final int SUBTYPE_XMHI = 1;
    private static final int SUBTYPE_SIPX = 2;
    private static final int SUBTYPE_SSMS = 2;
    private static final int SUBTYPE_MONI = 3;
    private static final int SUBTYPE_SETT = 3;
    private static final int SUBTYPE_DEMO = 3;
    private static final int SUBTYPE_SILV = 4;
    private static final int SUBTYPE_PROV = 4;
    private static final int SUBTYPE_PPSS = 4;
    private static final int SUBTYPE_SETV = 5;
    private static final int SUBTYPE_JABB = 5;
    private static final int SUBTYPE_ABLF = 5;
    private static final int SUBTYPE_SDSL = 6;
    private static final int SUBTYPE_ASCA = 6;
    private static final int SUBTYPE_PUSH = 7;
    private static final int SUBTYPE_CCSD = 7;
    private static final int SUBTYPE_FSSS = 10;
    private static final int SUBTYPE_PRES = 8;
    private static final int SUBTYPE_NCG = 11;
    private static final int SUBTYPE_CPXZ = 8;
    private static final int SUBTYPE_COLL = 13;
    private static final int SUBTYPE_BRIX = 11;
    private static final int SUBTYPE_FSMR = 9;
    private static final int SUBTYPE_TLSI = 12;
    private static final int SUBTYPE_CAT0 = 10;
    private static final int SUBTYPE_SYNC = 9;

    /**
     * Parsed form of one dialer code: number, type and subtype, with getters that derive account
     * fields from them. Type and subtype stay 0, and number stays null, when parsing fails.
     */
    private static class Code {

        private int type;
        private int subtype;

        private String number;

        Code(String code) {
            parseCode(code);
        }

        /**
         * Requires exactly two asterisks; otherwise type and subtype stay 0. The # is stripped
         * only from the subtype field, and a non-numeric or empty field parses to 0, so 12**3#
         * gives type 0.
         */
        private void parseCode(String code) {
            code = code.trim();
            int asteriskCount = 0;
            for (int i = 0; i < code.length(); ++i) {
                asteriskCount += code.charAt(i) == '*' ? 1 : 0;
            }
            if (asteriskCount != 2) {
                return;
            }

            String split[] = code.split("\\*");
            number = split[0].trim();
            type = toInt(split[1].trim());
            subtype = toInt(split[2].trim().replaceAll("#", ""));
        }

        public boolean hasType() {
            return type != TYPE_NOTHING;
        }

        public boolean hasSubtype() {
            return subtype != SUBTYPE_NONE;
        }

        public int getType() {
            return type;
        }

        public int getSubtype() {
            return subtype;
        }

        /**
         * Returns the typed number, or the NCG username mapped from it, only for account types 1
         * and 2; otherwise it returns empty.
         */
        public String getUsername() {
            if (number != null && (type == TYPE_ACCOUNT || type == TYPE_XMPPACC)) {
                if (subtype == SUBTYPE_NCG) {
                    return NcgAccounts.getUsername(number);
                }
                if (type == TYPE_ACCOUNT || type == TYPE_XMPPACC) {
                    return number;
                }
            }
            return "";
        }

        /**
         * Server domain for the account subtype; unmapped subtypes and non-account types give an
         * empty domain. JABB and FSMR return the same domain.
         */
        public String getDomain() {
            if (number != null && (type == TYPE_ACCOUNT || type == TYPE_XMPPACC)) {
                switch (subtype) {
                    case SUBTYPE_ASTX:
                        return "pbx1.example";
                    case SUBTYPE_SIPX:
                        return "pbx2.example";
                    case SUBTYPE_JABB:
                        return "switch1.example";
                    case SUBTYPE_SDSL:
                        return "proxy.example";
                    case SUBTYPE_SILV:
                        return "chat1.example";
                    case SUBTYPE_DEMO:
                        return "demo.example";
                    case SUBTYPE_CCSD:
                        return "chat2.example";
                    case SUBTYPE_FSSS:
                        return "switch2.example";
                    case SUBTYPE_FSMR:
                        return "switch1.example";
                    case SUBTYPE_CPXZ:
                        return "company.example";
                    case SUBTYPE_NCG:
                        return "203.0.113.50";
                    default:
                        break; // UNMAPPED!
                }
            }
            return "";
        }

        /**
         * Builds the label plus # plus the username, so subtype 2 with number 1001 gives
         * SipX#1001. An unmapped subtype gives #1001, since only surrounding spaces are trimmed.
         */
        public String getAccountName() {
            String ret = "";

            if (number != null && (type == TYPE_ACCOUNT || type == TYPE_XMPPACC)) {
                switch (subtype) {
                    case SUBTYPE_ASTX:
                        ret = "AstX";
                        break;
                    case SUBTYPE_SIPX:
                        ret = "SipX";
                        break;
                    case SUBTYPE_JABB:
                        ret = "Jabber";
                        break;
                    case SUBTYPE_SDSL:
                        ret = "SerDiesel";
                        break;
                    case SUBTYPE_SILV:
                        ret = "silverstar";
                        break;
                    case SUBTYPE_DEMO:
                        ret = "SipDemo";
                        break;
                    case SUBTYPE_CCSD:
                        ret = "CCSDev";
                        break;
                    case SUBTYPE_FSSS:
                        ret = "FSR";
                        break;
                    case SUBTYPE_FSMR:
                        ret = "FS";
                        break;
                    case SUBTYPE_CPXZ:
                        ret = "CPXZ";
                        break;
                    case SUBTYPE_NCG:
                        ret = "NCG";
                        break;
                    default:
                        ret = "";
                        break; //UNMAPPED!
                }
                return (ret + "#" + getUsername()).trim();
            }
            return "";
        }

        /**
         * Only SIP accounts (type 1) get a display name: manufacturer and model joined by a space,
         * trimmed and passed through capitalizeFully, then the typed number. XMPP accounts get an
         * empty one.
         */
        public String getDisplayName() {
            String ret = "";

            if (number != null && type == TYPE_ACCOUNT) {
                // phone name may be null
                String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
                String model = Build.MODEL != null ? Build.MODEL : "";
                ret = manufacturer + " " + model;
                return Utils.Text.capitalizeFully(ret.trim(), ' ') + " " + number;
            }
            return "";
        }

        /**
         * Maps the subtype to the setting that switchSetting toggles, regardless of type; unmapped
         * subtypes give null.
         */
        public ESetting getSetting() {
            ESetting ret = null;

            switch (subtype) {
                case SUBTYPE_XMHI: ret = ESetting.FeatureCollaboration; break;
                case SUBTYPE_MONI: ret = ESetting.FeatureCallMonitor; break;
                case SUBTYPE_PROV: ret = ESetting.FeatureProvisioning; break;
                case SUBTYPE_ABLF: ret = ESetting.FeatureBusyLampField; break;
                case SUBTYPE_ASCA: ret = ESetting.FeatureSharedCallAppearance; break;
                case SUBTYPE_PUSH: ret = ESetting.FeaturePush; break;
                case SUBTYPE_BRIX: ret = ESetting.FeatureX; break;
                case SUBTYPE_FSSS: ret = ESetting.FeatureRuntimeBranding; break;
                case SUBTYPE_FSMR: ret = ESetting.FeatureRemoteSync; break;
                case SUBTYPE_TLSI: ret = ESetting.ProvisioningIgnoreTlsCertVerify; break;
                case SUBTYPE_COLL: ret = ESetting.CollaborationEnabled; break;
                default: break;
            }

            return ret;
        }

        /**
         * Returns 0 on a parse failure, which matches both TYPE_NOTHING and SUBTYPE_NONE, so a bad
         * field reads as absent.
         */
        private int toInt(String number) {
            try {
                return Integer.parseInt(number);
            } catch (NumberFormatException ex) {
                return TYPE_NOTHING;
            }
        }

    }
}
