/*
 * Regex replacement with a literal value.
 */
package com.veltatra.client.ads.internals.utils;

import java.util.regex.Matcher;

public class StringReplacer {

    /** Replaces every match of regex with value taken literally; a null input stays null. */
    public static String replace(String input, String regex, String value) {
        if (input == null) return null;
        // quoteReplacement keeps dollar signs and backslashes literal, so the value "$1" inserts
        // "$1" instead of group 1.
        return input.replaceAll(regex, Matcher.quoteReplacement(value));
    }
}
