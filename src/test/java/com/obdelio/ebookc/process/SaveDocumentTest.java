/*
 * Builds and parses small DOM trees and checks the exact text SaveDocument writes. The checks
 * cover the DOCTYPE, entity escaping, empty elements, processing instructions, and the prefixes
 * and xmlns declarations chosen for each namespace. The last test saves a parsed page and parses
 * the file back, so the output must be well-formed namespaced XML.
 */
package com.obdelio.ebookc.process;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SaveDocumentTest
{
private static final String XHTML = NamespaceHelper.XHTML_NS_URI;

/**
 * Creates an XHTML element called name under parent, adds text only when it is non-null, and
 * returns the element so calls can nest.
 */
private static Element
append(Element parent, String name, String text)
{
    Element element = parent.getOwnerDocument().createElementNS(XHTML, name);
    if (text != null) {
        element.setTextContent(text);
    }
    parent.appendChild(element);
    return element;
}

@Test
void
savesXHTMLToFileAndString(@TempDir Path dir)
    throws Exception
{
    DOMImplementation dom =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
    // The public and system ids of the document type come back as the DOCTYPE line.
    Document doc = dom.createDocument(XHTML, "html", dom.createDocumentType(
        "html", "-//W3C//DTD XHTML 1.1//EN", "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd"));
    Element html = doc.getDocumentElement();
    append(append(html, "head", null), "title", "T\u00e9");
    Element body = append(html, "body", null);
    append(body, "p", "a < b & \"c\" >").setAttributeNS(null, "class", "x&y");
    // The br is given text that the saved output leaves out, as "<br />" shows.
    append(body, "br", "dropped");
    body.appendChild(doc.createProcessingInstruction("pi", "data"));
    append(body, "span", null).setAttributeNS(NamespaceHelper.OPS_NS_URI, "epub:type", "note");

    File file = dir.resolve("a.xhtml").toFile();
    SaveDocument.saveXHTML(doc, file);

    // Text escapes <, &, " and > as entities, and the attribute escapes &; the epub prefix is
    // declared on the span that uses it.
    String bodyXHTML = "<p class=\"x&amp;y\">a &lt; b &amp; &quot;c&quot; &gt;</p><br />"
        + "<span epub:type=\"note\" xmlns:epub=\"http://www.idpf.org/2007/ops\"></span>";
    // The file is read back as UTF-8, so the non-ASCII character in the title checks the saved
    // encoding; the DOCTYPE takes two lines before the root, which carries the default namespace.
    assertEquals("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\"\n"
                 + "\"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n"
                 + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>T\u00e9</title>"
                 + "</head><body>" + bodyXHTML + "</body></html>",
                 new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

    // Only the content of body is returned, without the body tag itself, and the processing
    // instruction is left out.
    assertEquals(bodyXHTML, SaveDocument.xhtmlToString(body));
    // With true as the second argument, the processing instruction is kept.
    assertTrue(SaveDocument.xhtmlToString(body, true).contains("<br /><?pi data?><span"));
}

@Test
void
namespacesGetPrefixes()
    throws Exception
{
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element div = doc.createElementNS(XHTML, "div");
    Element svg = doc.createElementNS(NamespaceHelper.SVG_NS_URI, "svg");
    Element use = doc.createElementNS(NamespaceHelper.SVG_NS_URI, "use");
    use.setAttributeNS(NamespaceHelper.XLINK_NS_URI, "xl:href", "#a");
    use.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", "en");
    svg.appendChild(use);
    div.appendChild(svg);
    Element other = doc.createElementNS("urn:x", "x:item");
    other.setAttributeNS("urn:y", "y:a", "1");
    div.appendChild(other);

    // The svg root takes the default namespace, xlink its usual prefix; other namespaces get
    // generated prefixes, declared on the element that first uses them.
    assertEquals("<div><svg xmlns=\"http://www.w3.org/2000/svg\">"
                 + "<use xlink:href=\"#a\" xml:lang=\"en\""
                 + " xmlns:xlink=\"http://www.w3.org/1999/xlink\"></use></svg>"
                 + "<ns:item ns2:a=\"1\" xmlns:ns=\"urn:x\" xmlns:ns2=\"urn:y\"></ns:item></div>",
                 SaveDocument.xhtmlToString(wrap(doc, div)));
}

@Test
void
parsedPageSavesToOutputThatParsesBack(@TempDir Path dir)
    throws Exception
{
    String page = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>T</title>"
        + "<script><![CDATA[if (a < b) x();]]></script></head>"
        + "<body><svg xmlns=\"http://www.w3.org/2000/svg\""
        + " xmlns:xlink=\"http://www.w3.org/1999/xlink\"><use xlink:href=\"#a\"/></svg>"
        + "</body></html>";
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().parse(
        new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8)));

    File file = dir.resolve("page.xhtml").toFile();
    SaveDocument.saveXHTML(doc, file);
    Document back = factory.newDocumentBuilder().parse(file);

    Element use = (Element) back.getElementsByTagNameNS(NamespaceHelper.SVG_NS_URI, "use").item(0);
    assertEquals("#a", use.getAttributeNS(NamespaceHelper.XLINK_NS_URI, "href"));
    assertEquals(XHTML, back.getDocumentElement().getNamespaceURI());
    // The script text that was a CDATA section reads back unchanged, with its '<' intact.
    assertEquals("if (a < b) x();", back.getElementsByTagName("script").item(0).getTextContent());
}

/**
 * Puts child under a new XHTML body, so the serialized content starts with child itself.
 */
private static Element
wrap(Document doc, Element child)
{
    Element parent = doc.createElementNS(XHTML, "body");
    parent.appendChild(child);
    return parent;
}

}
