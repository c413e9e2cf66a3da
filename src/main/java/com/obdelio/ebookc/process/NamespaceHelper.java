/*
 * Tracks namespace prefix bindings while XHTML, SVG or MathML content is written as XML, in a
 * stack of contexts holding prefix and URI pairs. getQName turns a URI and local name into a
 * qualified name, reusing the innermost visible binding or adding one to the top context.
 * declarePrefixes writes only the top context's bindings, so an element's names must be resolved
 * before its prefixes are declared, between one pushContext and its popContext.
 */
package com.obdelio.ebookc.process;

import com.obdelio.util.StringList;

import java.io.IOException;
import java.io.Writer;
import java.util.Stack;

/**
 * To help while writing XHTML or SVG XML content.
 */
final class NamespaceHelper
{
public static final String XHTML_NS_URI = "http://www.w3.org/1999/xhtml";

public static final String SVG_NS_URI = "http://www.w3.org/2000/svg";

public static final String XLINK_NS_URI = "http://www.w3.org/1999/xlink";
public static final String XLINK_PREFIX = "xlink";

public static final String MATHML_NS_URI = "http://www.w3.org/1998/Math/MathML";

// OPS (Open Publication Structure)
public static final String OPS_NS_URI = "http://www.idpf.org/2007/ops";
public static final String OPS_PREFIX = "epub";

/**
 * popContext never resets this count, so generated prefixes "ns", "ns2", "ns3" never repeat.
 */
private int prefixCounter;
/**
 * Each entry alternates prefix and URI; an entry is replaced, never written into, when a binding
 * is added.
 */
private Stack<String[]> contextStack;

public
NamespaceHelper()
{
    prefixCounter = 0;
    contextStack = new Stack<String[]>();
    // The bottom context binds the empty prefix to XHTML, so XHTML elements get unprefixed names.
    contextStack.push(new String[] { "", XHTML_NS_URI });
}

public void
pushContext()
{
    // A new context starts as the shared empty list, which is why getQName copies the top array
    // before adding to it.
    contextStack.push(StringList.EMPTY_LIST);
}

public void
popContext()
{
    // Calls must balance pushContext, since peek on an empty stack throws.
    contextStack.pop();
}

public String
getQName(String uri, String localName, String prefix, boolean isAttribute)
{
    if (uri == null) { // No namespace.
        uri = "";
    }

    String qname = null;

    if ("".equals(uri) && isAttribute) {
        // Attributes in no namespace need no prefix.
        prefix = "";

        qname = localName;
    } else if ("http://www.w3.org/XML/1998/namespace".equals(uri)) {
        // Support standard prefix "xml" => no xmlns: declaration.

        prefix = "xml";

        qname = "xml:" + localName;
    }

    // ------------------------------------------------------------------

    if (qname == null) {
        loop :
        {
            // A URI bound in any open context keeps its prefix, and nothing new is declared.
            prefix = findPrefix(uri, isAttribute);
            if (prefix != null) {
                break loop;
            }

            boolean force = false;

            String preferredPrefix = null;

            if (OPS_NS_URI.equals(uri)) {
                preferredPrefix = OPS_PREFIX;
            } else if (isAttribute) {
                if (XLINK_NS_URI.equals(uri)) {
                    preferredPrefix = XLINK_PREFIX;
                }
            } else {
                // The root elements html, svg and math take the empty prefix; force skips the
                // conflict check below, so their context rebinds it even though XHTML holds it
                // further down.
                if (XHTML_NS_URI.equals(uri) && "html".equals(localName) ||
                    SVG_NS_URI.equals(uri) && "svg".equals(localName) ||
                    MATHML_NS_URI.equals(uri) && "math".equals(localName)) {
                    preferredPrefix = "";
                    force = true;
                }                
            }

            if (preferredPrefix == null) {
                // A caller's empty prefix on any other element is dropped, so only those roots
                // rebind the default namespace.
                if ("".equals(prefix) && !isAttribute) {
                    prefix = null;
                }

                preferredPrefix = prefix; // maybe null ...
            }

            // A preferred prefix already bound in an open context is given up rather than
            // shadowed; asking for "svg" while "svg" is taken yields a generated prefix.
            if (!force && (preferredPrefix != null) &&
                (findURI(preferredPrefix) != null)) {
                preferredPrefix = null;
            }

            if (preferredPrefix == null) {
                prefix = "ns";
                ++prefixCounter;
                if (prefixCounter >= 2) {
                    prefix += Integer.toString(prefixCounter);
                }
            } else {
                prefix = preferredPrefix;
            }

            String[] array = contextStack.peek();
            int length = array.length;
            String[] newArray = new String[length + 2];
            System.arraycopy(array, 0, newArray, 0, length);
            newArray[length + 0] = prefix;
            newArray[length + 1] = uri;

            contextStack.set(contextStack.size() - 1, newArray);
        }

        qname = (prefix.length() == 0) ? localName : (prefix + ":" + localName);
    }

    return qname;
}

private String
findPrefix(String uri, boolean isAttribute)
{
    // Searches innermost context first, so inner bindings hide outer ones; for attributes an
    // empty-prefix binding is skipped and the search continues.
    for (int i = contextStack.size() - 1; i >= 0; --i) {
        String[] array = contextStack.get(i);
        int length = array.length;

        for (int k = 0; k < length; k += 2) {
            if (array[k + 1].equals(uri)) {
                String prefix = array[k + 0];

                if (!isAttribute || (prefix.length() > 0)) {
                    // We need a non-empty prefix for XML attributes.
                    return prefix;
                }
            }
        }
    }

    return null;
}

private String
findURI(String prefix)
{
    // Gives the innermost binding of prefix, or null when none is open.
    for (int i = contextStack.size() - 1; i >= 0; --i) {
        String[] array = contextStack.get(i);
        int length = array.length;

        for (int k = 0; k < length; k += 2) {
            if (array[k + 0].equals(prefix)) {
                return array[k + 1];
            }
        }
    }

    return null;
}

public void
declarePrefixes(Writer out)
    throws IOException
{
    String[] array = contextStack.peek();
    int length = array.length;

    for (int i = 0; i < length; i += 2) {
        String prefix = array[i + 0];
        String uri = array[i + 1];

        out.write(" xmlns");

        if (prefix.length() > 0) {
            out.write(':');
            out.write(prefix);
        }

        out.write("=\"");
        saveText(uri, out);
        out.write('\"');
    }
}

public static void
saveText(String in, Writer out)
    throws IOException
{
    int len = in.length();

    // Escapes &, <, > and double quote; apostrophes and other characters pass through, which fits
    // values written inside double quotes.
    for (int i = 0; i < len; ++i) {
        char c = in.charAt(i);

        switch (c) {
        case '&' :
            out.write("&amp;");
            break;

        case '<' :
            out.write("&lt;");
            break;
            
        case '>' :
            out.write("&gt;");
            break;

        case '\"' :
            out.write("&quot;");
            break;
        
        default :
            out.write(c);
            break;
        }
    }
}

}
