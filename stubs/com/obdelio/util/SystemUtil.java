// Stand-in for the maker's com.obdelio.util library, which cannot be had: only the members that
// this project calls.
package com.obdelio.util;

import java.nio.charset.Charset;

public final class SystemUtil
{
private SystemUtil()
{}

// The name of the platform's default charset.
public static String
defaultEncoding()
{
    return Charset.defaultCharset().name();
}

}
