/*
 * Holds the string keys used by the analytics code, in three static holder classes: parameter
 * keys, event names and user property names. There is no state and no behaviour here. Callers read
 * a constant by its qualified name, such as Constants.Events.APP_CLOSE. Each value is a
 * compile-time constant, so it is inlined wherever it is used, and the string, not the constant
 * name, is what ends up recorded.
 */
package com.lanvino.common.analytics;

/**
 * Final, so it cannot be subclassed; the nested classes are static, so reading a constant never
 * needs an instance of the outer class.
 */
public final class Constants {
    /**
     * Keys for values attached to an event; where a trailing comment is present it lists the
     * values expected under that key.
     */
    public static final class Params {
        public static final String ERROR = "error";

        /**
         * ACTION_OUTCOME is set apart from ERROR by a blank line and carries no note of its
         * expected values.
         */
        public static final String ACTION_OUTCOME = "action_outcome";
        public static final String DEVICE_TYPE = "device_type";                         // Phone/Tablet
        public static final String KIND = "kind";                                       // Audio/Video
        public static final String MODE = "mode";                                       // Outgoing/Incoming
        public static final String WIDGET_STATE = "widget_state";                       // On/Off
        public static final String STATE = "state";                                     // Start/Stop
        public static final String SCREEN_NAME = "screen_name";
        public static final String PRESENCE_STATUS = "presence_status";
        public static final String PRESENCE_NOTE = "presence_note";
        public static final String SUB_KIND = "sub_kind";                               // Attended/Blind
        public static final String DURATION = "duration";                               // Duration / In seconds
        public static final String IM_ACCOUNTS_HAS_XMPP = "im_accounts_has_xmpp";       // True/False
        public static final String IM_ACCOUNTS_HAS_SIP = "im_accounts_has_sip";         // True/False
        public static final String IM_ACCOUNTS_HAS_SMS_API = "im_accounts_has_sms_api"; // True/False
        public static final String IM_ACCOUNTS_XMPP = "im_accounts_xmpp";               // Number
        public static final String IM_ACCOUNTS_SIP = "im_accounts_sip";                 // Number
        public static final String IM_ACCOUNTS_SMS_API = "im_accounts_sms_api";         // Number
        /**
         * The stored key is current_page, not whats_new_page, so anything reading recorded data
         * has to match on the string value rather than the constant name.
         */
        public static final String WHATS_NEW_PAGE = "current_page";                     // Number
        public static final String DIALOG_NAME = "dialog_name";
        public static final String KEYCODE = "keycode";
        public static final String PERMISSION_NAME = "permission_name";
        /**
         * Background and foreground seconds use separate keys, so both counts can be recorded side
         * by side without one overwriting the other.
         */
        public static final String SECONDS_SPENT_IN_BACKGROUND = "seconds_spent_in_background";
        /**
         * Same lower snake case pattern as the other keys; only the value string matters to what
         * is recorded.
         */
        public static final String SECONDS_SPENT_IN_FOREGROUND= "seconds_spent_in_foreground";
    }

    /**
     * Event names, all in lower snake case; renaming a constant changes nothing recorded, while
     * editing its string changes the name that is sent.
     */
    public static final class Events {
        public static final String BACK_PRESSED = "back_pressed";                       // Setting root dialog
        public static final String UP_PRESSED = "up_pressed";                           // Setting root dialog
        /**
         * Constant and value differ in word order (user_exit), as with APP_LOGOUT_USER
         * (user_logout), so search by value when tracing recorded data.
         */
        public static final String APP_EXIT_USER = "user_exit";                         // Kills app by file>exit
        public static final String APP_LOGOUT_USER = "user_logout";                     // Kills or restarts the app due to log out
        public static final String APP_INVALID_INSTALL = "app_invalid_install";         // App was exited due to app corruption
        public static final String ACCEPT_PUBLIC_PUSH_SERVICE = "accept_public_push_service"; // Choose to accept the public push service api key
        public static final String DECLINE_PUBLIC_PUSH_SERVICE = "decline_public_push_service"; // Choose to manually add api keys
        public static final String APP_CLOSE = "app_close";
        public static final String UI_INTERACTION = "ui_interaction";
        public static final String FILE_TRANSFER = "file_transfer";
        public static final String LOGOUT = "logout";
        public static final String IM_ACCOUNTS = "im_accounts";
        public static final String DIALER_CALL_ATTEMPT = "dialer_call_attempt";         // Should be logged on "Call" action originating from dialer
        public static final String DIALER_REDIAL = "dialer_redial";
        public static final String PREFERENCE_CHANGED = "preference_changed";
        public static final String PRESENCE_STATUS_CHANGED = "presence_status_changed";
        public static final String COLOR_THEME = "color_theme";
        /**
         * Recorded as connection_fail, and CONNECTION_OK on the next line as
         * connection_established; match on these strings, not on the constant names.
         */
        public static final String CONNECTION_LOST = "connection_fail";
        public static final String CONNECTION_OK= "connection_established";
        public static final String DIALOG_OPEN = "dialog_open";
        public static final String DIALOG_CLOSED = "dialog_closed";
        public static final String BACKGROUND_FOREGROUND_TRANSITION = "background_foreground_transition";
        public static final String CONNECTION_CHANGED = "connection_changed";
        public static final String SUBSCRIPTION_FLOW = "subscription_flow";
        public static final String SMART_DIAL_MATCH_CLICKED = "smart_dial_match_clicked";
        public static final String HARD_BUTTON = "hard_button";
        /**
         * The value has a _click suffix that the constant name lacks.
         */
        public static final String IM_UNREAD_NOTIFICATION = "im_unread_notification_click";
        public static final String KEY_PRESSED = "key_pressed";
        public static final String APPLICATION_ENTRY_POINT = "application_entry_point";
        public static final String MEMORY_LOW = "memory_low";
        /**
         * The value carries a user_ prefix where the constant says APP_; APP_PUSH_OK follows the
         * same pattern.
         */
        public static final String APP_PUSH_CANCEL = "user_push_cancel";
        public static final String APP_PUSH_OK = "user_push_ok";
        public static final String WHATS_NEW_SKIP_ALL = "whats_new_skip_all";
        public static final String WHATS_NEW_SKIP_ONE = "whats_new_skip_one";

        /**
         * A blank line starts a second group of event names, with no value notes on any entry.
         */
        public static final String SUBSCRIPTION_STARTED = "subscription_started";
        public static final String PROCESS_EXIT_REASON = "process_exit_reason";
        public static final String USES_TELECOM_FRAMEWORK = "uses_telecom_framework";
        public static final String FINGERPRINT_CAPABILITY = "fingerprint_capability";
        public static final String FINGERPRINT_AUTHENTICATION = "fingerprint_authentication";
        public static final String ACTIVITY_CREATED = "activity_created";
        public static final String LIFECYCLE_NORMAL_STOP = "lifecycle_normal_stop";
        public static final String LIFECYCLE_LATE_STOP = "lifecycle_late_stop";
        public static final String LIFECYCLE_NORMAL_DESTROY = "lifecycle_normal_destroy";
        public static final String LIFECYCLE_LATE_DESTROY = "lifecycle_late_destroy";
        /**
         * On and off are two distinct event names, so the direction is carried by the name itself
         * and needs no STATE parameter.
         */
        public static final String TOGGLE_USE_PUSH_NOTIFICATION_ON = "use_push_notification_on";
        public static final String TOGGLE_USE_PUSH_NOTIFICATION_OFF = "use_push_notification_off";
        public static final String PERMISSION_REQUEST = "permission_request";
        public static final String PERMISSION_RESULT = "permission_result";
        public static final String PERMISSION_EXPLANATION_OUTCOME = "permission_explanation_outcome";
        public static final String USES_TELECOM_NATIVE_DIALER = "uses_telecom_native_dialer";

    }

    /**
     * Property names rather than event names; only the first two values here contain spaces and
     * capital letters, so they must be copied exactly as written.
     */
    public static final class UserProperties {
        public static final String SUBSCRIPTION_STATUS_1 = "Subscription Status 1";
        public static final String SUBSCRIPTION_STATUS_2 = "Subscription Status 2";
        /**
         * The trailing comment lists the four values expected under this key.
         */
        public static final String TELECOM_INTEGRATION = "telecom_integration";                         // Dual/Telecom/External/Bria
        public static final String TELECOM_NATIVE_DIALER = "telecom_native_dialer";                     // True/False
        public static final String HAS_IM_ACCOUNT = "has_im_account";
    }

}
