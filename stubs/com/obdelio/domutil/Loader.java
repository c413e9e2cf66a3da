// Stand-in for the maker's com.obdelio.domutil library, which cannot be had: only the members
// that this project calls.
package com.obdelio.domutil;

import java.net.URL;

import org.w3c.dom.Document;

public interface Loader
{
// Loads the page at url as a DOM Document.
Document load(URL url)
    throws Exception;

}
