package com.obdelio.ebookc.load.markdown;

import com.obdelio.ebookc.process.PageLoader;
import com.obdelio.ebookc.process.PageLoaderFactory;

/**
 * Creates loaders for Markdown pages. Its options are passed as "load.markdown.*".
 */
public final class MarkdownLoaderFactory
    implements PageLoaderFactory
{
public
MarkdownLoaderFactory()
{}

public String
getName()
{
    return "Markdown";
}

public String[]
getExtensions()
{
    return new String[] { "md" };
}

/**
 * Takes the option "encoding" of the pages. Without it, the encoding is guessed. Other options
 * are ignored.
 */
public PageLoader
createLoader(String[] options)
{
    String encoding = null;

    if (options != null) {
        for (int i = 0; i < options.length; i += 2) {
            if ("encoding".equals(options[i])) {
                encoding = options[i + 1];
            }
        }
    }

    return new MarkdownLoader(encoding);
}

}
