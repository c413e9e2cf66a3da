import com.obdelio.ebookc.process.PageLoader;
import com.obdelio.ebookc.process.PageLoaderFactories;
import com.obdelio.ebookc.process.SaveDocument;

import java.io.File;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * Example: turns a UTF-8 Markdown page into an XHTML file.
 * Usage: MarkdownToXHTML in.md out.xhtml
 */
public class MarkdownToXHTML
{
public static void
main(String[] args)
    throws Exception
{
    URL url = new File(args[0]).toURI().toURL();

    // The loader is found by the extension of the URL; "load.markdown.*" options go to it.
    PageLoader loader =
        PageLoaderFactories.createLoader(url, new String[] { "load.markdown.encoding", "UTF-8" });
    Document page = loader.load(url);

    SaveDocument.saveXHTML(page, new File(args[1]));
}

}
