package com.obdelio.ebookc.process;

import com.obdelio.domutil.Resolver;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finds the library's own resources.
 */
final class ResourceUtil
{
private ResourceUtil()
{}

/**
 * Returns the URL of path inside the library's XSL resource folder, as resolver maps it, so that
 * a catalog can point it at a customized copy. Returns null when there is no such resource.
 */
public static URL
getXSLResource(String path, Resolver resolver)
{
    URL url = ResourceUtil.class.getResource("/com/obdelio/ebookc/xsl/" + path);
    if (url == null) {
        return null;
    }

    try {
        return new URL(resolver.resolveURI(url.toExternalForm()));
    } catch (MalformedURLException e) {
        return null;
    }
}

}
