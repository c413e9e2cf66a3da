/*
 * Turns the direct text children of a code element into syntax-highlighted markup with the xslthl
 * library. The constructor finds the xslthl configuration through ResourceUtil and the resolver.
 * highlight then looks up the named highlighter, splits each direct text child into blocks, and
 * puts the resulting nodes in place of that child. Styled blocks become XHTML span elements whose
 * class is "hl-" plus the style, and plain blocks stay text. Child elements are left as they are.
 */
package com.obdelio.ebookc.process;

import com.obdelio.domutil.ConsoleHelper;
import com.obdelio.domutil.Resolver;
import com.obdelio.util.URLUtil;

import java.net.URL;
import java.util.List;

import net.sf.xslthl.Block;
import net.sf.xslthl.Config;
import net.sf.xslthl.MainHighlighter;
import net.sf.xslthl.StyledBlock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class SyntaxHighlighter {
    public final ConsoleHelper console;

    /**
     * Stays null when the resource is not found or does not exist, and is passed to
     * Config.getInstance either way.
     */
    private String configLocation;

    public SyntaxHighlighter(Resolver resolver, ConsoleHelper console) {
        this.console = console;

        URL configUrl = ResourceUtil.getXSLResource("highlighters/xslthl-config.xml", resolver);
        if (configUrl != null && URLUtil.exists(configUrl)) {
            configLocation = configUrl.toExternalForm();
        }
    }

    public void highlight(Element code, String highlighterName, Document document) {
        MainHighlighter mainHighlighter =
            Config.getInstance(configLocation).getMainHighlighter(highlighterName);

        // An unknown highlighter name only logs a warning against the element and leaves its
        // content unchanged.
        if (mainHighlighter == null) {
            console.warning(code,
                Msg.msg("unknownHighlighter", highlighterName));
            return;
        }

        Node child = code.getFirstChild();

        while (child != null) {
            // The next sibling is saved first because the current text node is removed below,
            // after which it no longer leads to the rest of the children.
            Node nextChild = child.getNextSibling();

            if (child.getNodeType() == Node.TEXT_NODE) {
                List<Block> blocks =
                    mainHighlighter.highlight(child.getTextContent());

                for (Block block : blocks) {
                    // Inserting each block before the original text keeps the blocks in order; the
                    // original node is removed only after all of them are in place.
                    code.insertBefore(blockToNode(block, document), child);
                }

                code.removeChild(child);
            }

            child = nextChild;
        }
    }

    private static Node blockToNode(Block block, Document document) {
        // A styled block becomes a span with class "hl-" plus its style, e.g. style "keyword"
        // gives class "hl-keyword"; an unstyled block becomes a bare text node.
        if (block.isStyled()) {
            Element span = document.createElementNS(NamespaceHelper.XHTML_NS_URI, "span");
            span.setAttributeNS(null, "class",
                "hl-" + ((StyledBlock) block).getStyle());

            span.appendChild(document.createTextNode(block.getText()));

            return span;
        } else {
            return document.createTextNode(block.getText());
        }
    }
}
