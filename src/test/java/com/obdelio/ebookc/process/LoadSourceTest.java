/*
 * Exercises how LoadSource turns bytes into text: an encoding given by the caller wins, otherwise
 * a byte order mark or a leading @charset rule decides, and the system default is the fallback.
 * The overloads that take a String[] holder write the encoding they settled on into its first
 * slot, which the tests read back.
 */
package com.obdelio.ebookc.process;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadSourceTest
{
/**
 * Narrows each int to a byte, so values above 0x7F such as 0xEF can be written as in a byte dump.
 */
private static byte[]
bytes(int... values)
{
    byte[] bytes = new byte[values.length];
    for (int i = 0; i < values.length; ++i) {
        bytes[i] = (byte) values[i];
    }
    return bytes;
}

/**
 * Returns first followed by rest encoded in charset, which puts a byte order mark in front of
 * encoded text.
 */
private static byte[]
concat(byte[] first, String rest, String charset)
    throws Exception
{
    byte[] second = rest.getBytes(charset);
    byte[] all = new byte[first.length + second.length];
    System.arraycopy(first, 0, all, 0, first.length);
    System.arraycopy(second, 0, all, first.length, second.length);
    return all;
}

@Test
void
guessesEncodingFromCharsetAndBom(@TempDir Path dir)
    throws Exception
{
    String css = "@charset \"ISO-8859-1\"; p:before { content: \"\u00e9\" }";
    Path file = dir.resolve("a.css");
    Files.write(file, css.getBytes(StandardCharsets.ISO_8859_1));
    // The @charset rule stays in the returned text, and the non-ASCII character decodes under the
    // encoding that the rule declares.
    assertEquals(css, LoadSource.loadSource(file.toUri().toURL()));

    byte[] bom = concat(bytes(0xEF, 0xBB, 0xBF), "p { content: \"\u00e9\" }", "UTF-8");
    // The UTF-8 byte order mark is dropped from the result.
    assertEquals("p { content: \"\u00e9\" }",
                 LoadSource.loadSource(new ByteArrayInputStream(bom), null));
}

@Test
void
utf16WithBomLoadsAsText()
    throws Exception
{
    String css = "@charset \"UTF-16\"; b { }";
    byte[] be = concat(bytes(0xFE, 0xFF), css, "UTF-16BE");
    // The mark selects UTF-16BE and is removed, and the text after it decodes as written.
    assertEquals(css, LoadSource.loadSource(be, 0, be.length, (String) null));
    byte[] le = concat(bytes(0xFF, 0xFE), "b { }", "UTF-16LE");
    assertEquals("b { }", LoadSource.loadSource(le, 0, le.length, (String) null));
}

@Test
void
givenEncodingIsUsed()
    throws Exception
{
    byte[] bytes = "@charset \"UTF-8\"; \u00e9".getBytes(StandardCharsets.ISO_8859_1);
    // ISO-8859-1 is used even though the content declares UTF-8.
    assertEquals("@charset \"UTF-8\"; \u00e9",
                 LoadSource.loadSource(bytes, 0, bytes.length, "ISO-8859-1"));

    // An empty encoding is not guessed: the default encoding is used, and handed back.
    String[] holder = { "" };
    LoadSource.loadSource(bytes, 0, 8, holder, "@charset");
    assertEquals(com.obdelio.util.SystemUtil.defaultEncoding(), holder[0]);
}

@Test
void
charsetRules()
    throws Exception
{
    // BOM-less UTF-16 is inferred from how the leading '@' is encoded.
    byte[] utf16 = "@charset \"UTF-16BE\"; x".getBytes("UTF-16BE");
    assertEquals("@charset \"UTF-16BE\"; x",
                 LoadSource.loadSource(utf16, 0, utf16.length, (String) null));

    // An upper-case keyword and a value with no closing quote are not taken.
    String[] holder = { null };
    byte[] upper = "@CHARSET \"ISO-8859-1\";".getBytes(StandardCharsets.US_ASCII);
    // Each case starts with a null holder, so getting the default encoding back shows that the
    // rule was ignored.
    LoadSource.loadSource(upper, 0, upper.length, holder, "@charset");
    assertEquals(com.obdelio.util.SystemUtil.defaultEncoding(), holder[0]);

    holder[0] = null;
    byte[] open = "@charset \"ISO-8859-1;".getBytes(StandardCharsets.US_ASCII);
    LoadSource.loadSource(open, 0, open.length, holder, "@charset");
    assertEquals(com.obdelio.util.SystemUtil.defaultEncoding(), holder[0]);

    holder[0] = null;
    byte[] single = "@charset 'ISO-8859-1';".getBytes(StandardCharsets.US_ASCII);
    LoadSource.loadSource(single, 0, single.length, holder, "@charset");
    // Single quotes are accepted, and the declared name is handed back unchanged.
    assertEquals("ISO-8859-1", holder[0]);
}

@Test
void
undecodableEncodingsThrow()
{
    byte[] unknown = "@charset \"no-such-charset\";".getBytes(StandardCharsets.US_ASCII);
    // A @charset naming a charset the runtime does not know throws instead of falling back to the
    // default.
    assertThrows(UnsupportedEncodingException.class,
                 () -> LoadSource.loadSource(unknown, 0, unknown.length, (String) null));

    byte[] ucs4 = bytes(0x00, 0x00, 0xFE, 0xFF, 0x00, 0x00, 0x00, 0x40);
    // The ucs4 bytes are rejected with the same exception.
    assertThrows(UnsupportedEncodingException.class,
                 () -> LoadSource.loadSource(ucs4, 0, ucs4.length, (String) null));
}

}
