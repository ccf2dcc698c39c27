package com.lanvino.common.util;

public class SimplifiedLogFilter {

    // To add more filter rules, check filterPasses(String entry)
    public static boolean filterPasses(String entry) {
        return entry != null
            && (isSIPMessage(entry)
            || isCallEndStats(entry));
    }

    /*
     Examples:
        15:17:15 Transmitting to udp:192.168.0.4:60993:
        15:17:15 incoming from: udp:10.36.134.243:39712
        15:17:15 Received message "INFO sip:user@192.168.0.4:60993 SIP/2.0" in dialog none
        15:17:15 Sending message "BYE sip:user@192.168.0.4:60993 SIP/2.0" in dialog none
     */
    private static boolean isSIPMessage(String s) {
        // Skips the leading timestamp up to the first space; a line without spaces is tested
        // whole.
        int codeStartIndex = s.indexOf(" ");
        String messageStart = codeStartIndex != -1 ? s.substring(codeStartIndex + 1) : s;
        return messageStart.startsWith("Transmitting to")
            || messageStart.startsWith("incoming from:")
            || messageStart.startsWith("Sending message ")
            || messageStart.startsWith("Received message ")
            || messageStart.startsWith("##Connection");
    }

    /*
     Examples:
        13:01:42   [DISCONNCTD]	sip:user@sip.example:5060	8.958s 		rx:0		RTT:0 Call time: 00:00:08 
     */
    private static boolean isCallEndStats(String s) {
        // Skips the leading timestamp up to the first space; the remainder starts with exactly two
        // spaces. A line whose time prefix is already gone is tested whole.
        int codeStartIndex = s.indexOf(" ");
        String messageStart = codeStartIndex != -1 ? s.substring(codeStartIndex + 1) : s;
        return (s.startsWith("  [DISCONNCTD]") || messageStart.startsWith("  [DISCONNCTD]"))
            && s.contains("Call time:");
    }
}
