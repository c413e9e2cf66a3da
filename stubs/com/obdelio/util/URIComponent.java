// Stand-in for the maker's com.obdelio.util library, which cannot be had: only the members that
// this project calls.
package com.obdelio.util;

public final class URIComponent
{
private URIComponent()
{}

// The extension of the last segment of path, as written, or null when it has none.
public static String
getExtension(String path)
{
    String name = path.substring(path.lastIndexOf('/') + 1);
    int dot = name.lastIndexOf('.');
    return (dot < 0) ? null : name.substring(dot + 1);
}

}
