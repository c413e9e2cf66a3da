/*
 * Writes a DOM document as XHTML text, either to a file in a chosen charset or to a string, by
 * walking the tree recursively. The file path opens an encoded writer, writes the DOCTYPE if there
 * is one, then writes a root html element bound to the XHTML namespace with the document element's
 * attributes and children. saveContents hands each child element to saveElement, which calls
 * saveContents again for that element's own children. One NamespaceHelper is passed through the
 * whole walk: every element is wrapped in a pushContext and popContext pair, and saveAttributes
 * calls declarePrefixes after the attributes and before the start tag is closed. Elements listed
 * in emptyTags are written as self-closing tags.
 */
package com.obdelio.ebookc.process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashSet;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public final class SaveDocument
{
    private SaveDocument()
    {}

    /**
     * Uses UTF-8 and leaves processing instructions out.
     */
    public static void saveXHTML(Document doc, File file)
 	throws IOException
    {
        saveXHTML(doc, file, "UTF-8", false);
    }

    public static void saveXHTML(Document doc, File file, String charset)
 	throws IOException
    {
        saveXHTML(doc, file, charset, false);
    }

     public static void saveXHTML(Document doc, File file, String charset,
        boolean isIncludeProcessingInstructions)
 	throws IOException
    {
        // If building the writer fails (an unsupported charset name makes OutputStreamWriter throw
        // UnsupportedEncodingException, which is an IOException), the raw stream is closed here
        // because out does not exist yet.
        FileOutputStream stream = new FileOutputStream(file);
        Writer out;
        try {
            out = new BufferedWriter(new OutputStreamWriter(stream, charset));
        } catch (IOException e) {
            stream.close();
            throw e;
        }
        // Closing the buffered writer in finally also closes the file stream, even when
        // serialization throws.
        try {
            saveXHTML(doc, isIncludeProcessingInstructions, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * The root tag is always written as html with the XHTML default namespace, whatever the
     * document element is named. Only the document element's attributes and children are taken
     * from the DOM, inside an outer namespace context of their own.
     */
    private static void saveXHTML(Document doc,
        boolean isIncludeProcessingInstructions, Writer out)
        throws IOException
    {
        DocumentType dt = doc.getDoctype();
        if (dt != null)
            saveDocType(dt, out);

        NamespaceHelper nsHelper = new NamespaceHelper();

        nsHelper.pushContext();

        out.write('<'); out.write("html");
        out.write(" xmlns=\""); out.write(NamespaceHelper.XHTML_NS_URI);
        out.write('"');

        final Element docElem = doc.getDocumentElement();
        saveAttributes(docElem, nsHelper, out);
        out.write('>');
        saveContents(docElem, isIncludeProcessingInstructions, nsHelper, out);
        out.write("</html>");

        nsHelper.popContext();
    }

    /**
     * Writes "<!DOCTYPE name", then an external id only when a system id exists: PUBLIC with the
     * public id, a newline and the system id, or SYSTEM and the system id. A public id without a
     * system id is not written.
     */
    private static void saveDocType(DocumentType dt, Writer out)
        throws IOException
    {
        out.write("<!DOCTYPE ");
        out.write(dt.getName());

        final String systemId = dt.getSystemId();
        if (systemId != null) {
            final String publicId = dt.getPublicId();

            if (publicId == null)
                out.write(" SYSTEM ");
            else {
                out.write(" PUBLIC \""); out.write(publicId); out.write("\"\n");
            }

            // The system id goes in double quotes unless it contains one, in which case single
            // quotes are used, so a"b is written as 'a"b'.
            int c = systemId.indexOf('"') < 0 ? '"' : '\'';
            out.write(c); out.write(systemId); out.write(c);            
        }

        // A whitespace-only internal subset counts as absent, so no empty brackets are written.
        String internalSubset = dt.getInternalSubset();
        if (internalSubset != null) {
            internalSubset = internalSubset.trim();
            if (internalSubset.length() == 0)
                internalSubset = null;
        }

        if (internalSubset != null)
            out.write(" [\n" + internalSubset + "\n]");
        out.write(">\n");
    }

    /**
     * Visits parent's direct children in document order. Text and CDATA are both written as
     * escaped text through saveText, so CDATA sections are not kept as such. Comments and any
     * other node types are dropped.
     */
    private static void saveContents(Node parent,
        boolean isIncludeProcessingInstructions,
        NamespaceHelper nsHelper, Writer out)
        throws IOException
    {
        for (Node node = parent.getFirstChild(); node != null;
             node = node.getNextSibling()) {
            
            switch (node.getNodeType()) {

            case Node.ELEMENT_NODE:
                saveElement((Element) node, isIncludeProcessingInstructions,
                            nsHelper, out);
                break;

            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE: {
                String s = ((Text) node).getData();
                NamespaceHelper.saveText(s, out);
                break;
            }

            case Node.PROCESSING_INSTRUCTION_NODE:
                if (isIncludeProcessingInstructions) {
                    final ProcessingInstruction pi = 
                        (ProcessingInstruction) node;
                    final String data = pi.getData();

                    out.write("<?");
                    out.write(pi.getTarget());
                    // Empty data gives <?target?> with no trailing space.
                    if (data.length() > 0) {
                        out.write(' ');
                        out.write(data);
                    }
                    out.write("?>");
                }
                break;
            }
        }
    }

    private static final String[] emptyTagArray = new String[] {
        "area", "base", "basefont", "br", "col", "embed", "frame", "hr", 
        "img", "input", "isindex", "keygen", "link", "meta", "param", 
        "source",
        "track",
        "wbr"
    };
    private static final HashSet<String> emptyTags = new HashSet<String>();
    static {
        for (String s : emptyTagArray)
            emptyTags.add(s);
    }

    private static void saveElement(Element elem, 
        boolean isIncludeProcessingInstructions, NamespaceHelper nsHelper,
        Writer out)
        throws IOException
    {
        // Each element gets its own namespace context, popped after its end tag, so prefixes
        // declared for it stay scoped to its subtree.
        nsHelper.pushContext();

        out.write('<');
        String qName = nsHelper.getQName(
            elem.getNamespaceURI(), elem.getLocalName(), elem.getPrefix(),
            false);
        out.write(qName);
        saveAttributes(elem, nsHelper, out);

        // The lookup uses the full qualified name as written, so a prefixed name such as x:br is
        // not in the set and gets separate start and end tags.
        if (emptyTags.contains(qName))
            out.write(" />");
        else {
            out.write('>');
            saveContents(elem, isIncludeProcessingInstructions, nsHelper, out);
            out.write("</"); out.write(qName); out.write('>');
        }
        
        nsHelper.popContext();
    }

    private static void saveAttributes(Element elem, NamespaceHelper nsHelper,
        Writer out)
        throws IOException
    {
        NamedNodeMap attrs = elem.getAttributes();
        for (int i = 0, n = attrs.getLength(); i < n; ++i) { 
            Attr attr = (Attr) attrs.item(i);

            // Namespace declarations are left to nsHelper, which declares what is used.
            if ("http://www.w3.org/2000/xmlns/".equals(attr.getNamespaceURI()))
                continue;

            out.write(' ');
            
            String qName = nsHelper.getQName(
                attr.getNamespaceURI(), attr.getLocalName(), attr.getPrefix(),
                true);
            out.write(qName);
            out.write("=\"");

            String s = attr.getValue();
            NamespaceHelper.saveText(s, out);

            out.write('"');
        }

        // Runs after every attribute name has been resolved, so the declarations land inside the
        // start tag that is still open, before the caller writes '>'.
        nsHelper.declarePrefixes(out);
    }

    public static String xhtmlToString(Node parent)
    {
        return xhtmlToString(parent, false);    
    }

    // Serializes the children of parent (not parent itself).
    public static String xhtmlToString(Node parent,
        boolean isIncludeProcessingInstructions)
    {
        // A fresh helper with one pushed context gives the children a top-level namespace scope of
        // their own, separate from any file save.
        NamespaceHelper nsHelper = new NamespaceHelper();

        nsHelper.pushContext();
        StringWriter out = new StringWriter();
        // StringWriter's writes do not throw IOException, so the catch only satisfies the checked
        // signature. If one were thrown, the text written so far would be returned.
        try {
            saveContents(parent, isIncludeProcessingInstructions, nsHelper,
                         out);
        } catch (IOException ignored) {}
        nsHelper.popContext();

        return out.toString();
    }
}
