/*
 * Splits the raw payment result string into key-value parts and keeps the three known values, each
 * empty unless found.
 */
package com.ixvenor.order;

/**
 * 支付宝支付结果, parsed from the string the Alipay SDK returns:
 * "resultStatus={9000};memo={...};result={...}". A value may itself hold braces and ";".
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(String rawResult) {
        if (rawResult == null) return;
        // Split on ";" outside braces, then take each "key={value}".
        int depth = 0;
        int start = 0;
        // Runs one step past the end with a virtual ';', so the last part is handled like the
        // others.
        for (int i = 0; i <= rawResult.length(); i++) {
            char c = i < rawResult.length() ? rawResult.charAt(i) : ';';
            if (c == '{') depth++;
            else if (c == '}') depth--;
            else if (c == ';' && depth <= 0) {
                setValue(rawResult.substring(start, i));
                start = i + 1;
                // Depth restarts at each split, so one part's braces do not carry into the next.
                depth = 0;
            }
        }
    }

    private void setValue(String part) {
        // The value runs from after the first '={' to the last '}', so inner braces stay in it:
        // "memo={a{b}}" yields "a{b}".
        int eq = part.indexOf("={");
        int end = part.lastIndexOf('}');
        // Parts with no '={', or with no closing brace after it, are skipped.
        if (eq < 0 || end < eq) return;
        String key = part.substring(0, eq).trim();
        String value = part.substring(eq + 2, end);
        if (key.equals("resultStatus")) resultStatus = value;
        else if (key.equals("result")) result = value;
        else if (key.equals("memo")) memo = value;
    }

    /**
     * "9000" paid, "8000" being processed, "6001" cancelled, anything else failed.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
