/*
 * Parses a provisioning dial plan string once, in the constructor, into DialPattern objects. Each
 * holds a compiled regex, an optional replaceFirst template, and its strip, prefix, postfix and
 * replace settings. apply tests a number against every pattern and transforms it with the last one
 * that matches, returning the result with that pattern's timer flag and account index, or missing
 * when none match. convertStringRuleToRegex leaves its template in mLastSubstitution, which the
 * DialPattern constructor reads right after calling it, so those two steps must stay together.
 */
package com.lanvino.common.controller.accounts.helpers;

import com.lanvino.common.rx.Optional;
import com.lanvino.common.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Performs transformation of dial strings according to specified dial plan.
 * Dial plan consists of several sections delimited by ";".
 * <p/>
 * <ul>
 * <li>The first section is a list of patterns delimited by "|". A pattern may include:
 * <ul>
 * <li><code>0-9 * # +</code> - symbols to be matched as is</li>
 * <li><code>x</code> - match any of [0-9*#+]</li>
 * <li><code>\w, \a</code> - match a word character</li>
 * <li><code>.</code> - repeat the preceding element</li>
 * <li><code>[...]</code> - match one of the listed symbols</li>
 * <li><code>&lt;value:replacement&gt;</code> - replacement part of the rule</li>
 * </ul>
 * <li>Optional "#&lt;accIndex&gt;" is prefixed to the pattern; it selects the account to use for the call;</li>
 * <li>Optional "T" (timer) is postfixed to the pattern;</li>
 * <li>The following sections are transformations in the form "name=value".</li>
 * </ul>
 */
public class ProvisioningDialPlan {

    private static final String TAG = "ProvisioningDialPlan";
    private static final String TRANS_MATCH = "match"; // #X X-th pattern is used
    private static final String TRANS_PRESTRIP = "prestrip"; // N Strip first N symbols
    private static final String TRANS_POSTSTRIP = "poststrip"; // N Strip last N symbols
    private static final String TRANS_PREFIX = "pre"; // S Prefix with S
    private static final String TRANS_POSTFIX = "post"; // S Postfix with S
    private static final String TRANS_REPLACE = "replace"; // S If rule is matched replace dial string with S, and do nothing with other transformations
    private List<DialPattern> mDialPatterns = new ArrayList<>();
    /**
     * Template from the latest rule conversion: $1 plus each replacement followed by the next
     * group reference, or null when the rule had no complete <value:replacement> group.
     */
    private String mLastSubstitution = null;

    public ProvisioningDialPlan(String dialPlan) {
        initialize(dialPlan);
    }

    /**
     * Every pattern is tested and a later match overrides an earlier one, so with "x.|1x" the
     * number "12" is handled by "1x".
     */
    public Optional<AppliedPlan> apply(String number) {
        DialPattern goodRegex = null;
        for (DialPattern pattern : mDialPatterns) {
            if (pattern.matches(number)) {
                goodRegex = pattern;
            }
        }

        if (goodRegex != null) {
            return Optional.strict(new AppliedPlan(goodRegex.applyTransformations(number), goodRegex.getUseTimer(), goodRegex.accToUseForCall));
        } else {
            return Optional.missing();
        }
    }

    private void initialize(String dialPlanStr) {
        // An empty plan leaves the pattern list empty, so apply always returns missing.
        if (dialPlanStr.isEmpty()) {
            return;
        }
        String[] sections = dialPlanStr.split(";");
        String patternsStr = sections[0];
        String[] patterns = patternsStr.split("\\|");
        for (String regex : patterns) {
            DialPattern pattern = new DialPattern(regex);
            mDialPatterns.add(pattern);
        }

        if (sections.length < 2) {
            return;
        }

        DialPattern currentPattern = null;

        // Transformations before any match=N apply to the first pattern, since index starts at 0.
        // For "1x.|9x.;match=2;prestrip=1;pre=0" the second pattern gets prestrip 1 and prefix
        // "0", and apply turns "95551" into "05551".
        int index = 0;
        for (int i = 1; i < sections.length; ++i) {
            // Sections without "=" are skipped, including those with an empty argument such as
            // "pre=". Only the text between the first and second "=" is used as the argument.
            String[] trans = sections[i].split("=");
            if (trans.length < 2) {
                continue;
            }

            String op = trans[0];
            String opArg = trans[1];

            if (op.equals(TRANS_MATCH)) {
                // match is 1-based. A number past the last pattern falls back to the first, and
                // zero, negative or non-numeric values leave the current target unchanged.
                int match = parseInt(opArg, 0);
                if (match > 0) {
                    --match;
                    index = match < mDialPatterns.size() ? match : 0;
                    currentPattern = null;
                }
            } else if (index >= 0) {
                currentPattern = mDialPatterns.get(index);
                // Unknown names fall through the switch and are ignored; a repeated name
                // overwrites the earlier setting.
                switch (op) {
                    case TRANS_PRESTRIP:
                        currentPattern.setPrestrip(parseInt(opArg, 0));
                        break;
                    case TRANS_POSTSTRIP:
                        currentPattern.setPoststrip(parseInt(opArg, 0));
                        break;
                    case TRANS_PREFIX:
                        currentPattern.setPrefix(opArg);
                        break;
                    case TRANS_POSTFIX:
                        currentPattern.setPostfix(opArg);
                        break;
                    case TRANS_REPLACE:
                        currentPattern.setReplace(opArg);
                        break;
                }
            }
        }
    }

    /**
     * Returns defValue instead of throwing when str is not a decimal int.
     */
    private int parseInt(String str, int defValue) {

        try {
            int tmp = Integer.parseInt(str);
            return tmp;

        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Converts one pattern into an anchored regex ^(...)\z, returning "" for an empty rule and
     * null for a malformed one, and stores the matching replaceFirst template in
     * mLastSubstitution. For "<00:+>xxx" the regex is ^()00(three dialable classes)\z and the
     * template is $1\+$2. So "00123" becomes "" + "+" + "123" = "+123", and the "00" matched
     * outside both groups is dropped.
     */
    private String convertStringRuleToRegex(String rule) {
        String regExStr = "";
        StringBuilder regExSb = new StringBuilder();

        boolean valid = true;
        boolean isLastSymbolMark = false;
        String value;
        String nextSymbol;
        String currentSymbol;
        StringBuilder substitutionSb = new StringBuilder("$1");
        int groupCount = 1;

        int i = 0;

        // Cleared first so that an empty rule never inherits the template of the previous
        // conversion.
        mLastSubstitution = null;
        if (rule == null || rule.isEmpty()) {
            return regExStr;
        }

        regExSb.append("^(");

        for (; i < rule.length(); i++) {
            currentSymbol = rule.charAt(i) + "";

            if (rule.charAt(i) == '[') {
                // digits options can be set like [123,*,7]
                boolean inBrackets = true;
                do {
                    if (i >= rule.length()) {
                        valid = false;
                        break;
                    }
                    currentSymbol = Character.toString(rule.charAt(i));

                    if ("*#+".contains(currentSymbol)) {
                        regExSb.append("\\").append(currentSymbol);
                    } else {
                        regExSb.append(currentSymbol);
                    }

                    if (currentSymbol.equals("]")) {
                        inBrackets = false;
                    } else {
                        i++;
                    }

                } while (inBrackets);
                if (!valid) {
                    break;
                }
            } else if ("0123456789".contains(currentSymbol)) {
                regExSb.append(currentSymbol);
            } else if ("*#+".contains(currentSymbol)) {
                regExSb.append("\\").append(currentSymbol);
            } else if (currentSymbol.equals("\\")) {
                // Only the backslash's own pass adds \w; the w or a after it is an unrecognised
                // character on the next pass and adds nothing.
                if (Character.toString(rule.charAt(i + 1)).equals("w")) { //word
                    regExSb.append("\\w");
                }
                if (Character.toString(rule.charAt(i + 1)).equals("a")) { //alphabet letters
                    regExSb.append("\\w");
                }
            } else if (currentSymbol.equals("x")) { //0-9 or hash or asterisk or plus
                regExSb.append("[0-9\\#\\*\\+]");
            } else if (currentSymbol.equals(".")) { //any symbols
                regExSb.append("*");
            } else if (currentSymbol.equals("<")) { //replace substring
                if (isLastSymbolMark) {
                    valid = false;
                    break;
                } else {
                    regExSb.append(")");
                    isLastSymbolMark = true;
                }
            } else if (currentSymbol.equals(":")) {
                if (!isLastSymbolMark) {
                    valid = false;
                    break;
                } else {
                    i++;
                    value = "";
                    boolean isReplaceNumEnded = false;
                    while (i < rule.length()) {
                        nextSymbol = Character.toString(rule.charAt(i));

                        if (nextSymbol.equals(">")) {
                            isReplaceNumEnded = true;
                            break;
                        } else {
                            if ("0123456789".contains(nextSymbol)) {
                                value += nextSymbol;
                            } else if ("*#+".contains(nextSymbol)) {
                                // The backslash keeps * # + literal when replaceFirst uses the
                                // template.
                                value += "\\" + nextSymbol;
                            } else {
                                break;
                            }
                        }

                        i++;
                    }//check forward

                    if (!isReplaceNumEnded) {
                        valid = false;
                        break;
                    }
                    regExSb.append("(");
                    // The reference names the group opened just above, so the first group gives $2
                    // and the second $3.
                    substitutionSb.append(value).append("$").append(++groupCount);
                    isLastSymbolMark = false;
                }
            }

        }//main cycle

        regExSb.append(")\\z");
        regExStr = regExSb.toString();
        // groupCount stays 1 when no group completed, leaving the template null. It is stored even
        // for a malformed rule, whose null regex means no pattern gets compiled.
        mLastSubstitution = groupCount > 1 ? substitutionSb.toString() : null;

        if (!valid) {
            Log.e(TAG, "Provisioning dial plan is not valid!");
            return null;
        }

        return regExStr;
    }

    /**
     * One alternative of the plan with its settings. As an inner class it calls the outer
     * convertStringRuleToRegex and reads mLastSubstitution.
     */
    class DialPattern {
        String mRegExPatternStr;
        Pattern mRegExPatten;

        private Boolean mUseTimer = false;
        /**
         * Index from a "#digit" prefix, or -1 when the pattern names no account.
         */
        private int accToUseForCall = -1;

        private int mPrestrip = 0;

        private int mPoststrip = 0;

        private String mPrefix = "";

        private String mPostfix = "";

        private String mReplace = "";

        /**
         * replaceFirst template copied from the outer converter; null when the rule has no
         * replacement group.
         */
        private String mSubstitution = null;

        DialPattern(String regex) {
            // Only the single character after "#" is read as the account index, so "#12..."
            // selects account 1; a non-digit gives -1. A "#" and index digit are removed before the
            // regex conversion, so the pattern matches the number without them.
            if (regex.startsWith("#")) {
                if (regex.length() > 1) {
                    char accIdxStr = regex.charAt(1);
                    accToUseForCall = parseInt(String.valueOf(accIdxStr), -1);
                    if (accToUseForCall >= 0) {
                        regex = regex.substring(2);
                    }
                } else {
                    Log.e(TAG, "DialPattern: pattern is invalid: " + regex);
                }
            }
            // A trailing T sets the timer and is removed before conversion; a T anywhere else is
            // just skipped by the converter.
            if (regex.endsWith("T")) {
                mUseTimer = true;
                regex = regex.substring(0, regex.length() - 1);
            }

            mRegExPatternStr = convertStringRuleToRegex(regex);
            mSubstitution = mLastSubstitution;
            // A null regex leaves mRegExPatten null. An empty rule compiles to a pattern that only
            // fits an empty string, which matches() never accepts.
            if (mRegExPatternStr != null) {
                try {
                    mRegExPatten = Pattern.compile(mRegExPatternStr);
                } catch (PatternSyntaxException e) {
                    Log.e(TAG, "PatternSyntaxException : ", e);
                }
            }
        }

        private Boolean matches(String targetString) {

            if (targetString.isEmpty()) {
                return Boolean.valueOf(false);
            }

            Boolean matchFound = false;
            try {
                Matcher m = mRegExPatten.matcher(targetString);
                matchFound = m.matches();

            } catch (Throwable t) {
                // no usable pattern was compiled; treat as not matching
            }
            return matchFound;
        }

        /**
         * Steps run in a fixed order: substitution on the original input, then prestrip,
         * poststrip, prefix and postfix, and replace last, which discards all earlier results.
         * Because the regex spans the whole input, replaceFirst rewrites all of it.
         */
        String applyTransformations(String in) {
            String tmp = in;

            if (mSubstitution != null) {
                tmp = mRegExPatten.matcher(in).replaceFirst(mSubstitution);
            }

            // A strip longer than the current text is skipped rather than emptying it, so
            // poststrip 3 on "12" leaves "12".
            if (mPrestrip > 0 && tmp.length() >= mPrestrip) {
                tmp = tmp.substring(mPrestrip);
            }

            if (mPoststrip > 0 && tmp.length() >= mPoststrip) {
                tmp = tmp.substring(0, tmp.length() - mPoststrip);
            }

            if (!mPrefix.isEmpty()) {
                tmp = mPrefix + tmp;
            }

            if (!mPostfix.isEmpty()) {
                tmp = tmp + mPostfix;
            }

            if (!mReplace.isEmpty()) {
                tmp = mReplace;
            }

            return tmp;
        }


        private void setPrestrip(int prestrip) {
            this.mPrestrip = prestrip;
        }

        private void setPoststrip(int poststrip) {
            this.mPoststrip = poststrip;
        }

        public void setPrefix(String prefix) {
            this.mPrefix = prefix;
        }

        private void setPostfix(String postfix) {
            this.mPostfix = postfix;
        }

        public void setReplace(String replace) {
            this.mReplace = replace;
        }

        private Boolean getUseTimer() {
            return mUseTimer;
        }
    }

    /**
     * Result of apply. indexOfAccForCall is -1 unless the matching pattern began with "#digit",
     * and the private constructor means only code in ProvisioningDialPlan builds it.
     */
    public static class AppliedPlan {
        public String number;
        public boolean useTimer;
        public int indexOfAccForCall;

        private AppliedPlan(String number, boolean useTimer, int indexOfAccForCall) {
            this.number = number;
            this.useTimer = useTimer;
            this.indexOfAccForCall = indexOfAccForCall;
        }
    }
}
