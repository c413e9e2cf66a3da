/*
 * Checks that MIMETypes maps a path by the extension after its last dot, ignoring case and any
 * dots in directory names, and gives null for an unknown or absent extension.
 */
package com.obdelio.ebookc.process;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MIMETypesTest
{
@Test
void
mapsExtensionsOfEbookFiles()
{
    assertEquals("application/xhtml+xml", MIMETypes.get("OEBPS/chapter.1.xhtml"));
    assertEquals("text/css", MIMETypes.get("style.css"));
    assertEquals("image/jpeg", MIMETypes.get("images/Cover.JPG"));
    assertEquals("application/oebps-package+xml", MIMETypes.get("content.opf"));
    assertNull(MIMETypes.get("notes.unknown"));
    assertNull(MIMETypes.get("dir.d/README"));
}

}
