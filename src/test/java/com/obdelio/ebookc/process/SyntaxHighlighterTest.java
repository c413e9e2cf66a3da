/*
 * Runs SyntaxHighlighter on a code element and compares the serialized content. Built-in Java and
 * XML highlighting wraps tokens in spans with hl- classes, and an unknown language leaves the text
 * alone and warns. A catalog given to the Resolver can point the built-in highlighter
 * configuration at other files.
 */
package com.obdelio.ebookc.process;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.domutil.ConsoleHelper;
import com.obdelio.domutil.Resolver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class SyntaxHighlighterTest
{
// Keeps the warnings instead of printing them.
private static final class Warnings
    extends ConsoleHelper
{
final List<String> messages = new ArrayList<String>();

public void
warning(Node node, String message)
{
    messages.add(message);
}

}

/**
 * JUnit creates a new test instance for each method, so each test starts with no warnings.
 */
private final Warnings warnings = new Warnings();

/**
 * Wraps code in an XHTML code element, highlights it in place and returns only the element's
 * content as XHTML.
 */
private String
highlight(Resolver resolver, String name, String code)
    throws Exception
{
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element element = doc.createElementNS(NamespaceHelper.XHTML_NS_URI, "code");
    element.setTextContent(code);
    new SyntaxHighlighter(resolver, warnings).highlight(element, name, doc);
    return SaveDocument.xhtmlToString(element);
}

@Test
void
highlightsJavaAndXML()
    throws Exception
{
    assertEquals("<span class=\"hl-keyword\">public</span> <span class=\"hl-keyword\">int</span>"
                 + " x = <span class=\"hl-number\">42</span>;"
                 + " <span class=\"hl-comment\">// hi</span>",
                 highlight(new Resolver(), "java", "public int x = 42; // hi"));
    assertEquals("<span class=\"hl-tag\">&lt;a</span> <span class=\"hl-attribute\">href</span>="
                 + "<span class=\"hl-value\">&quot;x&quot;</span>"
                 + "<span class=\"hl-tag\">/&gt;</span>",
                 highlight(new Resolver(), "xml", "<a href=\"x\"/>"));
    // Both languages are known, so no warning was recorded.
    assertTrue(warnings.messages.isEmpty());
}

@Test
void
unknownNameWarnsAndLeavesCode()
    throws Exception
{
    assertEquals("int x;", highlight(new Resolver(), "no-such-language", "int x;"));
    // Exactly one warning is recorded, built from the same message key with the unknown name.
    assertEquals(List.of(Msg.msg("unknownHighlighter", "no-such-language")), warnings.messages);
}

@Test
void
catalogPointsAtOtherConfiguration(@TempDir Path dir)
    throws Exception
{
    // The catalog entry is keyed by the external form of the built-in configuration's URL, so
    // resolving that URL gives the temporary config.xml, with words.xml beside it.
    String config = ResourceUtil.class.getResource(
        "/com/obdelio/ebookc/xsl/highlighters/xslthl-config.xml").toExternalForm();
    Files.writeString(dir.resolve("config.xml"),
        "<xslthl-config><highlighter id='java' file='words.xml'/></xslthl-config>");
    Files.writeString(dir.resolve("words.xml"), "<highlighters><highlighter type='keywords'>"
        + "<keyword>x</keyword></highlighter></highlighters>");
    Files.writeString(dir.resolve("catalog.xml"),
        "<catalog xmlns='urn:oasis:names:tc:entity:xmlns:xml:catalog'><uri name='" + config
        + "' uri='" + dir.resolve("config.xml").toUri() + "'/></catalog>");

    // The replacement configuration lists only x as a Java keyword, so int is no longer wrapped.
    assertEquals("int <span class=\"hl-keyword\">x</span>;",
                 highlight(new Resolver(dir.resolve("catalog.xml").toUri()), "java", "int x;"));
}

}
