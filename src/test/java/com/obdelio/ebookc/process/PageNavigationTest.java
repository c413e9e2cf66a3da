/*
 * Checks that PageNavigation.fromString maps the four exact lower-case names to their constants
 * and returns null for a capitalised name or for null.
 */
package com.obdelio.ebookc.process;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PageNavigationTest
{
@Test
void
fromStringTakesLowerCaseNamesOnly()
{
    assertEquals(PageNavigation.NONE, PageNavigation.fromString("none"));
    assertEquals(PageNavigation.HEADER, PageNavigation.fromString("header"));
    assertEquals(PageNavigation.FOOTER, PageNavigation.fromString("footer"));
    assertEquals(PageNavigation.BOTH, PageNavigation.fromString("both"));
    assertNull(PageNavigation.fromString("Both"));
    assertNull(PageNavigation.fromString(null));
}

}
