// Stand-in for the maker's com.obdelio.util library, which cannot be had: only the members that
// this project calls.
package com.obdelio.util;

public final class StringList
{
public static final String[] EMPTY_LIST = new String[0];

private StringList()
{}

public static boolean
containsIgnoreCase(String[] list, String string)
{
    for (String item : list) {
        if (item.equalsIgnoreCase(string)) {
            return true;
        }
    }
    return false;
}

}
