/*
 * Replaces text emoticons in a message with emoji strings. A static table maps each emoticon
 * spelling to its emoji, and the static initializer compiles every key into one alternation
 * pattern. injectEmoticons then scans the message with that pattern and substitutes only matches
 * that stand alone between whitespace or the ends of the string.
 */
package com.lanvino.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmoticonUtils {
    private static final String LOG_TAG = "EmoticonUtils";

    public static final String SMILING_FACE = "\ud83d\ude03";
    public static final String BIG_GRIN_FACE = "\ud83d\ude01";
    private static final String SAD_FACE = "\ud83d\ude1e";
    private static final String WINKY_FACE = "\ud83d\ude09";
    private static final String TONGUE_OUT_FACE = "\ud83d\ude1c";
    private static final String FROWNY_FACE = "\ud83d\ude15";

    private static Pattern mEmoticonPattern;
    /**
     * The key set drives both the regex and the replacement lookup, so a new emoticon needs only a
     * put before compileEmoticons runs.
     */
    private static Map<String, String> mEmoticonMap = new HashMap<String, String>();

    static {
        mEmoticonMap.put(":)", SMILING_FACE);
        mEmoticonMap.put(":-)", SMILING_FACE);
        mEmoticonMap.put("=)", SMILING_FACE);

        mEmoticonMap.put(":D", BIG_GRIN_FACE);
        mEmoticonMap.put(":-D", BIG_GRIN_FACE);
        mEmoticonMap.put("=D", BIG_GRIN_FACE);

        mEmoticonMap.put(":(", SAD_FACE);
        mEmoticonMap.put(":-(", SAD_FACE);
        mEmoticonMap.put("=(", SAD_FACE);

        mEmoticonMap.put(";)", WINKY_FACE);
        mEmoticonMap.put(";-)", WINKY_FACE);

        mEmoticonMap.put(":P", TONGUE_OUT_FACE);
        mEmoticonMap.put(":-P", TONGUE_OUT_FACE);
        mEmoticonMap.put("=P", TONGUE_OUT_FACE);

        mEmoticonMap.put(":/", FROWNY_FACE);
        mEmoticonMap.put(":-/", FROWNY_FACE);
        mEmoticonMap.put("=/", FROWNY_FACE);

        mEmoticonMap.put(":o", "\ud83d\ude2e");
        mEmoticonMap.put(":-o", "\ud83d\ude2e");
        mEmoticonMap.put(":O", "\ud83d\ude2e");
        mEmoticonMap.put(":-O", "\ud83d\ude2e");

        mEmoticonMap.put(":-@", "\ud83d\ude08");
        mEmoticonMap.put(":@", "\ud83d\ude08");

        mEmoticonMap.put("X-(", "\ud83d\ude20");
        mEmoticonMap.put("8-)", "\ud83d\ude0e");

        mEmoticonMap.put(":-S", "\ud83d\ude1f");
        mEmoticonMap.put(":S", "\ud83d\ude1f");

        mEmoticonMap.put(":))", "\ud83d\ude04");
        mEmoticonMap.put(":'(", "\ud83d\ude22");
        mEmoticonMap.put(";-(", "\ud83d\ude25");

        // Must run after all the puts, because the pattern is built once and entries added later
        // would never match.
        compileEmoticons();
    }

    private static void compileEmoticons() {
        StringBuilder emoticonRegExpBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : mEmoticonMap.entrySet()) {
            // Keys are quoted because they contain regex metacharacters such as "(" and ")".
            // Alternatives are tried in HashMap iteration order, so where one key is a prefix of
            // another, such as ":)" and ":))", that order decides which one matches.
            emoticonRegExpBuilder.append("|").append(Pattern.quote(entry.getKey()));
        }

        // Drops the "|" added before the first key. The map is filled above, so this character
        // always exists.
        emoticonRegExpBuilder.deleteCharAt(0);
        final String emoticonRegExp = emoticonRegExpBuilder.toString();
        mEmoticonPattern = Pattern.compile(emoticonRegExp);
    }

    private static boolean isBoundaryChar(char c) {
        return Character.isWhitespace(c);
    }

    /** replace text emoticons,(":)",":(", etc.) with unicode ones (smile - U+1F603, sad - U+1F61E, etc.)*/
    public static String injectEmoticons(final String message) {
        StringBuffer stringBuffer = new StringBuffer();

        Matcher m = mEmoticonPattern.matcher(message);

        while (m.find()) {
            int start = m.start();
            String match = m.group();
            boolean isStartOk = false;
            boolean isEndOk = false;

            if (start == 0 || isBoundaryChar(message.charAt(start - 1))) {
                isStartOk = true;
            }
            // The end-of-string test comes first, so charAt is never called past the last index.
            if (match.length() + start == message.length() || isBoundaryChar(message.charAt(start + match.length()))) {
                isEndOk = true;
            }

            // A rejected match stays as it is because appendReplacement is skipped, and the next
            // appendReplacement or appendTail copies it over unchanged. For example, "hi :)" gets
            // the emoji but "a:)b" is left alone.
            if (isStartOk && isEndOk) {
                m.appendReplacement(stringBuffer, mEmoticonMap.get(match));
            }
        }

        m.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    private EmoticonUtils() {
    }
}
