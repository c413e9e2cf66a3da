package com.obdelio.ebookc.process;

import com.obdelio.domutil.Loader;

/**
 * A loader for pages written in a markup format other than XHTML
 * (e.g., Markdown).
 *
 * @see Loader
 */
public interface PageLoader extends Loader
{
}
