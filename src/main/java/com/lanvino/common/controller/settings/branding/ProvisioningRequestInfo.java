/*
 * Records one provisioning request as public fields tagged with setting type ids, and renders them
 * as a readable report. The fields cover the request's type, time, state, per-state timestamps,
 * user, server, HTTP result, error details and raw request and response text. The short toString
 * overload turns on every section, while the long one lets the caller choose. Each section line
 * starts with the indentation string in square brackets.
 */
package com.lanvino.common.controller.settings.branding;

import android.text.TextUtils;

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest.ERequestState;
import com.lanvino.common.controller.provisioning.core.ProvisioningRequest.ERequestType;
import com.lanvino.common.controller.settings.core.types.SettingTypeId;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;

public class ProvisioningRequestInfo
{
    @SettingTypeId("ENUM<com.lanvino.common.controller.provisioning.core.ProvisioningRequest$ERequestType>")
    public ERequestType type;

    /**
     * Read as epoch milliseconds when DateFormatter formats it.
     */
    @SettingTypeId("LONG")
    public long time;

    @SettingTypeId("ENUM<com.lanvino.common.controller.provisioning.core.ProvisioningRequest$ERequestState>")
    public ERequestState state;

    /**
     * Keyed by state, with each value read as epoch milliseconds by TimeFormatter; only the
     * debug-info section uses it.
     */
    @SettingTypeId("EMAP<com.lanvino.common.controller.provisioning.core.ProvisioningRequest$ERequestState,LONG>")
    public AbstractMap<ERequestState, Long> stateTimestamps;

    @SettingTypeId("STR")
    public String username;

    @SettingTypeId("STR")
    public String serverUrl;

    @SettingTypeId("STR")
    public String error;

    @SettingTypeId("STR")
    public String errorMessage;

    @SettingTypeId("INT")
    public int httpResponseCode;

    @SettingTypeId("STR")
    public String requestData;

    @SettingTypeId("STR")
    public String responseData;

    /**
     * DateFormatter prints the full date and time to milliseconds for the request time;
     * TimeFormatter prints only the clock part for each state timestamp, both in the default time
     * zone.
     */
    private static final DateFormat DateFormatter = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss.SSS");
    private static final DateFormat TimeFormatter = new SimpleDateFormat("HH:mm:ss.SSS");

    public String toString(String message, String indentation)
    {
        // All eleven flags are true, so every section is requested, though the data-dependent ones
        // still drop out when their field is empty.
        return toString(message, indentation, true, true, true, true, true, true, true, true, true, true, true);
    }

    /**
     * Output order is fixed and differs from the parameter order: type, time, state, username,
     * server, HTTP code, error, error message and debug info, then the request and response bodies
     * last.
     */
    public String toString(
        String message,
        String indentation,
        boolean showType,
        boolean showTime,
        boolean showState,
        boolean showUsername,
        boolean showServer,
        boolean showRequestData,
        boolean showResponseData,
        boolean showHttpResponseCode,
        boolean showError,
        boolean showErrorMessage,
        boolean showDebugInfo
    )
    {
        StringBuilder text = new StringBuilder();

        // The message header ends in its own newline, so the type line can follow directly; a null
        // or empty message is skipped.
        if (!TextUtils.isEmpty(message)) {
            text.append("[").append(indentation).append("] ").append(message);

            text.append("\n");
        }

        // Flag-only sections print even for unset fields, so a null type shows as "null" and a
        // zero time shows as the epoch start.
        if (showType) {
            text .append("["        ).append(indentation).append("]")
                 .append(" Request type         : ").append(this.type)
            ;
        }

        if (showTime) {
            // A separator newline is added only when text already exists, so the report never
            // begins with a blank line whichever flags are off.
            if (text.length() > 0) {
                text.append("\n");
            }

            text .append("["        ).append(indentation).append("]")
                 .append(" Request time         : ").append(DateFormatter.format(this.time))
            ;
        }

        if (showState) {
            if (text.length() > 0) {
                text.append("\n");
            }

            text .append("["        ).append(indentation).append("]")
                 .append(" Request state        : ").append(this.state)
            ;
        }

        if (showUsername) {
            if (text.length() > 0) {
                text.append("\n");
            }

            text .append("["        ).append(indentation).append("]")
                 .append(" Username             : ").append(this.username)
            ;
        }

        if (showServer) {
            if (text.length() > 0) {
                text.append("\n");
            }

            text .append("["        ).append(indentation).append("]")
                 .append(" Server               : ").append(this.serverUrl)
            ;
        }

        if (showHttpResponseCode) {
            if (text.length() > 0) {
                text.append("\n");
            }

            text .append("["        ).append(indentation).append("]")
                 .append(" Http response code   : ").append(this.httpResponseCode)
            ;
        }

        // From here on, a section also needs non-empty data; a set flag with a null or empty field
        // adds nothing.
        if (showError && !TextUtils.isEmpty(this.error)) {
            if (text.length() > 0) {
                text.append("\n");
            }

            text .append("["        ).append(indentation).append("]")
                 .append(" Error                : ").append(this.error)
            ;
        }

        if (showErrorMessage && !TextUtils.isEmpty(this.errorMessage)) {
            if (text.length() > 0) {
                text.append("\n");
            }

            text .append("["        ).append(indentation).append("]")
                 .append(" Error message        : ").append(this.errorMessage)
            ;
        }

        if (showDebugInfo && this.stateTimestamps != null && !this.stateTimestamps.isEmpty()) {
            if (text.length() > 0) {
                text.append("\n");
            }

            text .append("["        ).append(indentation).append("]")
                 .append(" Debug info           : ")
            ;

            // States are listed in enum declaration order, not map order, and states without a
            // timestamp are skipped.
            for (ERequestState aState : ERequestState.values()) {
                Long stateTime = this.stateTimestamps.get(aState);
                if (stateTime != null) {
                    // Only Started is written without a leading arrow, so if Started has no
                    // timestamp the chain text begins with " -> ".
                    if (aState != ERequestState.Started) {
                        text.append(" -> ");
                    }

                    text.append(aState).append("(").append(TimeFormatter.format(stateTime)).append(")");
                }
            }
        }

        if (showRequestData && !TextUtils.isEmpty(this.requestData)) {
            if (text.length() > 0) {
                text.append("\n");
            }

            // The label ends with a newline so the possibly multi-line body starts on its own
            // line, without the bracketed prefix.
            text .append("["        ).append(indentation).append("]")
                 .append(" Request              :\n").append(this.requestData)
            ;
        }

        if (showResponseData && !TextUtils.isEmpty(this.responseData)) {
            if (text.length() > 0) {
                text.append("\n");
            }

            text .append("["        ).append(indentation).append("]")
                 .append(" Response             :\n").append(this.responseData)
            ;
        }

        return text.toString();
    }
}
