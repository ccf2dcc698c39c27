/*
 * Rewrites a dialed number using the mobile dial plans stored on an account.
 * convertStringRuleToRegex turns each plan's match rule into an anchored regex. When the whole
 * number fits, the number is transformed: the remove prefix is stripped, add is prepended, and the
 * matched value is swapped for the replacement that replaceString extracts. The account-level
 * applyDialPlan runs the plans in list order, feeding each output into the next, and skips all of
 * them when the account carries a provisioning dial plan.
 */
package com.lanvino.common.controller.accounts.helpers;

import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialPlanHelper {
    /**
     * One mobile dial plan rule. A new instance starts with empty strings, and equals compares
     * match, remove and add ignoring case, leaving numberToTest out.
     */
    public static class DialPlan {
        public String match;
        public String remove;
        public String add;
        public String numberToTest;

        public DialPlan() {
            correctNulls();
        }

        /**
         * A null field makes the plan empty even if the other two hold text; otherwise all three
         * must be blank after trimming.
         */
        public boolean isEmpty() {
            if (match == null || remove == null || add == null)
                return true;

            return match.trim().isEmpty() && remove.trim().isEmpty() && add.trim().isEmpty();
        }

        private void correctNulls() {
            if (match == null)
                match = "";
            if (remove == null)
                remove = "";
            if (add == null)
                add = "";
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DialPlan) {
                DialPlan other = ((DialPlan) o);
                // Nulls on both sides become empty strings first, which also changes the other
                // object, so the equalsIgnoreCase calls below cannot hit a null.
                other.correctNulls();
                correctNulls();

                return other.match.equalsIgnoreCase(match) &&
                        other.remove.equalsIgnoreCase(remove) &&
                        other.add.equalsIgnoreCase(add);

            }
            return false;
        }

        @Override
        public int hashCode() {
            return match.hashCode() - remove.hashCode() + add.hashCode();
        }
    }

    private static final String TAG = "DialPlanHelper";

    private DialPlanHelper() {}

    /**
     * Copies the account's DialPlans setting into helper objects, keeping its order. A null
     * account or a missing list gives an empty list, never null.
     */
    public static List<DialPlan> getAllDialPlans(Account acc) {
        if (acc == null) {
            return new ArrayList<>();
        }

        final List<DialPlan> dialPlans = new ArrayList<>();
        final List<com.lanvino.common.controller.settings.branding.DialPlan> list =
                acc.getList(EAccountSetting.DialPlans, com.lanvino.common.controller.settings.branding.DialPlan.class);

        if (list != null) {
            for (com.lanvino.common.controller.settings.branding.DialPlan plan : list) {
                // The assignments below replace the empty strings the constructor set, so these
                // fields carry whatever the setting held.
                final DialPlan dp = new DialPlan();
                dp.add = plan.add;
                dp.match = plan.match;
                dp.remove = plan.remove;
                dp.numberToTest = plan.test;

                dialPlans.add(dp);
            }
        }
        return dialPlans;
    }

    public static String applyDialPlan(String number, Account acc) {
        String tmpNumber = number;

        // A non-empty provisioning dial plan takes precedence: the number is returned untouched
        // (null becomes "") and the mobile plans are not applied.
        if (acc != null && !acc.getStr(EAccountSetting.ProvisioningDialPlan).isEmpty()) {
            Log.d(TAG, "provisioning(desktop) dial plans are set, don't use mobile dial plan");
            tmpNumber = tmpNumber == null ? "" : tmpNumber;
            Log.d(TAG, "Number to dial: " + tmpNumber + " with acc: " + acc);
        } else if (tmpNumber != null && !tmpNumber.trim().isEmpty() && acc != null) {
            // Plans run in list order and each receives the previous plan's output, so an earlier
            // plan's add can decide whether a later match rule fits.
            List<DialPlan> plans = getAllDialPlans(acc);
            for (DialPlan dp : plans) {
                //apply all possible dial plans to this number
                tmpNumber = applyDialPlan(tmpNumber, dp);
            }
        } else {
            // A blank number or a null account yields an empty string rather than null.
            tmpNumber = "";
        }

        return tmpNumber;
    }

    /**
     * Returns the number unchanged when the match rule is empty, malformed or does not cover the
     * whole number. Example: match "<00:+>xxx" with empty remove and add turns "00123" into
     * "+123": the regex matches, replaceString gives "+", the two characters of "00" are cut, and
     * "+" is prepended.
     */
    public static String applyDialPlan(String number, DialPlan dp) {
        Log.d(TAG, "applyDialPlan: Input:  '" + number +"'");

        if (TextUtils.isEmpty(number))
            return "";

        String tmpNumber = number;
        boolean match = false;
        final String valueToReplace;
        final String rule;
        rule = dp.match;

        // An empty or null rule gives "" and a malformed one gives null; both count as no match
        // below, as does a regex that throws when compiled.
        final String regEx = convertStringRuleToRegex(rule, "");

        if (regEx == null || regEx.isEmpty() ) {
            match = false;
        }else{
            try{
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(number);
                match = matcher.matches();
            }catch (Throwable throwable){
                Log.e(TAG, "applyDialPlan: ",throwable );
                match = false;
            }
        }
        // Only the last "<value:replacement>" group's replacement is kept, with *, # and + left
        // as they are.
        final String replacedValue = match ? replaceString(rule) : "";

        if (match){
            Log.d(TAG, "applyDialPlan: Rule:   '" + rule +"'" );

            String remove = dp.remove;
            if (remove != null && !remove.isEmpty()){
                // A remove containing x is a pattern: the number's first remove.length()
                // characters are tested against it, so "9x" strips "95" from "95551234". Without
                // x, remove is a literal prefix that is cut only when present.
                if (remove.contains("x")){
                    if (tmpNumber.length() >= remove.length()){
                        String tmp = tmpNumber.substring(0, remove.length());
                        Pattern pattern = Pattern.compile(convertStringRuleToRegex(remove, ""));
                        Matcher matcher = pattern.matcher(tmp);

                        if (matcher.matches()){
                            tmpNumber = tmpNumber.substring(remove.length());
                        }
                    }
                }else{
                    if (tmpNumber.startsWith(remove))
                        tmpNumber = tmpNumber.substring(remove.length());
                }
            }

            String add = dp.add;
            if (!TextUtils.isEmpty(add)){
                tmpNumber = add + tmpNumber;
            }

            // The cut length is the text between "<" and ":", counted on the number after remove
            // and add were applied; the whole step is skipped when the number is shorter. A rule
            // not starting with "<" cuts nothing and only prepends.
            if (!TextUtils.isEmpty(replacedValue)){
                if (rule.startsWith("<")){
                    valueToReplace = rule.substring(1, rule.indexOf(":"));
                    Log.d(TAG, "applyDialPlan: value to replace: '" + valueToReplace +"'" );
                }else{
                    valueToReplace = "";
                }
                if (tmpNumber.length() >= valueToReplace.length()){
                    tmpNumber = tmpNumber.substring(valueToReplace.length());
                    Log.d(TAG, "applyDialPlan: replaced value: '" + replacedValue + "'" );
                    tmpNumber = replacedValue + tmpNumber;
                }
            }
        }
        Log.d(TAG, "applyDialPlan: Output: '" + tmpNumber +"'");

        return tmpNumber;
    }

    /**
     * Returns the text between ":" and ">" of a <value:replacement> group, or "" when no group is
     * completed. The scan ends at a ":" seen before any "<", at a replacement character other than
     * digits or * # +, or when ">" is missing. For "<00:+>xxx" the result is "+".
     */
    public static String replaceString(String rule){
        String result = "";
        boolean isLastSymbolMark = false;
        StringBuilder regExSb = new StringBuilder();
        for (int i = 0; i < rule.length(); i++){
            final String currentSymbol = Character.toString(rule.charAt(i));
            if (currentSymbol.equals("<")){
                if (isLastSymbolMark){
                    break;
                }else{
                    regExSb.append(")");
                    isLastSymbolMark = true;
                }
            }else if (currentSymbol.equals(":")){
                if (!isLastSymbolMark){
                    break;
                }else{
                    i++;
                    String value = "";
                    boolean isReplaceNumEnded = false;

                    while (i < rule.length()){
                        final String nextSymbol = Character.toString(rule.charAt(i));

                        if (nextSymbol.equals(">")){
                            isReplaceNumEnded = true;
                            break;
                        }else{
                            if ("0123456789".contains(nextSymbol)) {
                                value += nextSymbol;
                            }else if ("*#+".contains(nextSymbol)) {
                                value += nextSymbol;
                            } else {
                                break;
                            }
                        }

                        i++;
                    }//check forward

                    if (!isReplaceNumEnded){
                        break;
                    }
                    result = value;
                }
            }
        }//main cycle

        return result;
    }

    /**
     * Builds an anchored regex ^(...)\z from a match or remove rule, returning "" for a null or
     * empty rule and null for a malformed one. A "<" closes the opening group and ":value>"
     * reopens one, so "<00:+>xxx" becomes ^()00(three dialable classes)\z; the value digits stay
     * as literals and the replacement adds nothing to the regex. Letters other than x and other
     * unknown characters are skipped.
     */
    public static String convertStringRuleToRegex(String rule, String phoneNumber){
        String regExStr = "";
        StringBuilder regExSb = new StringBuilder();

        boolean valid = true;
        boolean isLastSymbolMark = false;
        String value;
        String nextSymbol;
        String currentSymbol;

        int i = 0;

        if (rule == null || rule.isEmpty()){
            return regExStr;
        }

        regExSb.append("^(");

        for (; i < rule.length(); i++){
            currentSymbol = rule.charAt(i) + "";

            // Copies a bracket class through its closing "]", escaping * # +. Other characters,
            // commas included, go in as written, so [1,2] also accepts a comma. A missing "]"
            // makes the rule invalid.
            if (rule.charAt(i) == '['){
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
                        // The index stops on "]" so that the for loop's own increment steps past
                        // it.
                        i++;
                    }

                } while (inBrackets);
                if (!valid) {
                    break;
                }
            }
            else if ("0123456789".contains(currentSymbol)){
                regExSb.append(currentSymbol);
            }else if ("*#+".contains(currentSymbol)){
                regExSb.append("\\").append(currentSymbol);
            }else if (currentSymbol.equals("x")){ //0-9 or hash or asterisk or plus
                regExSb.append("[0-9\\#\\*\\+]");
            }else if (currentSymbol.equals(".")){ //any symbols
                // "." becomes the * quantifier, repeating the preceding element zero or more
                // times, so "9x." matches a 9 followed by any count of dialable characters.
                regExSb.append("*");
            }else if (currentSymbol.equals("<")){ //replace substring
                if (isLastSymbolMark){
                    valid = false;
                    break;
                }else{
                    regExSb.append(")");
                    isLastSymbolMark = true;
                }
            }else if (currentSymbol.equals(":")){
                if (!isLastSymbolMark){
                    valid = false;
                    break;
                }else{
                    // Consumes the replacement up to ">", and the for loop's increment then skips
                    // the ">" itself. A missing ">" or a character other than digits and * # +
                    // makes the rule invalid.
                    i++;
                    value = "";
                    boolean isReplaceNumEnded = false;
                    while (i < rule.length()){
                        nextSymbol = Character.toString(rule.charAt(i));

                        if (nextSymbol.equals(">")){
                            isReplaceNumEnded = true;
                            break;
                        }else{
                            if ("0123456789".contains(nextSymbol)) {
                                value += nextSymbol;
                            }else if ("*#+".contains(nextSymbol)) {
                                value += "\\" + nextSymbol;
                            } else {
                                break;
                            }
                        }

                        i++;
                    }//check forward

                    if (!isReplaceNumEnded){
                        valid = false;
                        break;
                    }
                    regExSb.append("(");
                    isLastSymbolMark = false;
                }
            }

        }//main cycle

        regExSb.append(")\\z");
        regExStr = regExSb.toString();

        // valid is checked only after the string is built, so a malformed rule still returns null.
        if (!valid){
            return null;
        }

        return regExStr;
   }
}
