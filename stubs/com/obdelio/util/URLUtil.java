// Stand-in for the maker's com.obdelio.util library, which cannot be had: only the members that
// this project calls.
package com.obdelio.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

public final class URLUtil
{
private URLUtil()
{}

// Opens url bypassing caches, so that a jar: URL always reads the jar as it is now.
public static InputStream
openStreamNoCache(URL url)
    throws IOException
{
    URLConnection connection = url.openConnection();
    connection.setUseCaches(false);
    return connection.getInputStream();
}

public static String
loadString(URL url, String encoding)
    throws IOException
{
    try (InputStream in = openStreamNoCache(url)) {
        return new String(in.readAllBytes(), Charset.forName(encoding));
    }
}

// The extension of the last segment of the URL's path, or null when there is none.
public static String
getExtension(URL url)
{
    return URIComponent.getExtension(url.getPath());
}

public static boolean
exists(URL url)
{
    try {
        openStreamNoCache(url).close();
        return true;
    } catch (IOException e) {
        return false;
    }
}

}
