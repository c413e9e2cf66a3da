// Stand-in for the maker's com.obdelio.util library, which cannot be had: only the members that
// this project calls.
package com.obdelio.util;

import java.util.regex.Pattern;

public final class StringUtil
{
private StringUtil()
{}

// Splits at each separator; empty fields are kept.
public static String[]
split(String string, char separator)
{
    return string.split(Pattern.quote(String.valueOf(separator)), -1);
}

// Splits into the words between white space.
public static String[]
split(String string)
{
    string = string.trim();
    return (string.length() == 0) ? new String[0] : string.split("\\s+");
}

}
