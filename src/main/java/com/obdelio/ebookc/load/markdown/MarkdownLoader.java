package com.obdelio.ebookc.load.markdown;

import com.obdelio.ebookc.process.LoadSource;
import com.obdelio.ebookc.process.PageLoader;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Loads a Markdown page as an XHTML Document.
 */
public final class MarkdownLoader
    implements PageLoader
{
private static final String XHTML_NS_URI = "http://www.w3.org/1999/xhtml";

// Null to guess the encoding.
private final String encoding;

public
MarkdownLoader(String encoding)
{
    this.encoding = encoding;
}

/**
 * The converted Markdown becomes the body, and the text of its first heading the title. HTML
 * written in the page must be well-formed XML.
 */
public Document
load(URL url)
    throws Exception
{
    String markdown = LoadSource.loadSource(url, encoding);
    String body = HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdown));

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
        "<html xmlns=\"" + XHTML_NS_URI + "\"><head><title></title></head><body>" + body +
        "</body></html>")));

    NodeList elements = doc.getElementsByTagNameNS(XHTML_NS_URI, "*");
    for (int i = 0; i < elements.getLength(); ++i) {
        Node element = elements.item(i);

        if (element.getLocalName().matches("h[1-6]")) {
            doc.getElementsByTagNameNS(XHTML_NS_URI, "title").item(0)
                .setTextContent(element.getTextContent());
            break;
        }
    }

    return doc;
}

}
