package com.obdelio.ebookc.process;

/**
 * Where page navigation is generated.
 */
public enum PageNavigation
{
/**
 * No navigation.
 */
NONE,

/**
 * Navigation in the header.
 */
HEADER,

/**
 * Navigation in the footer.
 */
FOOTER,

/**
 * Navigation in both the header and the footer.
 */
BOTH;

/**
 * Only lower-case names are accepted. Null or any other value returns null.
 */
public static PageNavigation
fromString(String navigation)
{
    if ("both".equals(navigation)) {
        return BOTH;
    } else if ("header".equals(navigation)) {
        return HEADER;
    } else if ("footer".equals(navigation)) {
        return FOOTER;
    } else if ("none".equals(navigation)) {
        return NONE;
    } else {
        return null;
    }
}

}
