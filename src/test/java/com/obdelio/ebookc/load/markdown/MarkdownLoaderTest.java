/*
 * Checks the Markdown path end to end: a temporary .md file goes to the loader registry, which
 * picks the Markdown factory by the file's extension and passes on its prefixed options, and the
 * XHTML Document that comes back is checked element by element. The second test shows which option
 * keys reach the loader.
 */
package com.obdelio.ebookc.load.markdown;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.ebookc.process.PageLoader;
import com.obdelio.ebookc.process.PageLoaderFactories;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class MarkdownLoaderTest
{
private static final String XHTML = "http://www.w3.org/1999/xhtml";

private static Document
load(Path file, String... options)
    throws Exception
{
    PageLoader loader = PageLoaderFactories.createLoader(file.toUri().toURL(), options);
    return loader.load(file.toUri().toURL());
}

private static String
text(Document doc, String name)
{
    return doc.getElementsByTagNameNS(XHTML, name).item(0).getTextContent();
}

@Test
void
loadsPageAsXHTML(@TempDir Path dir)
    throws Exception
{
    // The upper-case extension still selects the factory registered for "md".
    Path file = dir.resolve("page.MD");
    Files.write(file, ("Intro & <b>more</b>.\n\n# The *Title*\n\nSome text.\n\n## Part\n\n"
                       + "```java\nint x = 1 < 2;\n```\n").getBytes(StandardCharsets.UTF_8));
    Document doc = load(file);

    Element html = doc.getDocumentElement();
    assertEquals(XHTML, html.getNamespaceURI());
    assertEquals("html", html.getLocalName());
    // The title is taken from the first h1 to h6 in document order, so the paragraph before it is
    // skipped, and getTextContent drops the emphasis markup.
    assertEquals("The Title", text(doc, "title"));
    assertEquals("The Title", text(doc, "h1"));
    assertEquals("Part", text(doc, "h2"));
    assertEquals("Intro & more.", text(doc, "p"));
    assertEquals("int x = 1 < 2;\n", text(doc, "code"));
    assertEquals("language-java",
                 ((Element) doc.getElementsByTagNameNS(XHTML, "code").item(0))
                 .getAttribute("class"));
}

@Test
void
encodingOptionOrGuess(@TempDir Path dir)
    throws Exception
{
    Path latin1 = dir.resolve("latin1.md");
    Files.write(latin1, "# Caf\u00e9\n".getBytes(StandardCharsets.ISO_8859_1));
    assertEquals("Caf\u00e9", text(load(latin1, "load.markdown.encoding", "ISO-8859-1"), "title"));

    Path utf16 = dir.resolve("utf16.md");
    Files.write(utf16, "\ufeff# Caf\u00e9\n".getBytes(StandardCharsets.UTF_16LE));
    // The bare key "encoding" lacks the "load.markdown." prefix, so it never reaches the loader;
    // the encoding is then guessed from the UTF-16LE byte order mark, and decoding these bytes as
    // ISO-8859-1 would not give this title.
    assertEquals("Caf\u00e9", text(load(utf16, "encoding", "ISO-8859-1"), "title"));
}

}
