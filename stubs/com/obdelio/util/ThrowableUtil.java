// Stand-in for the maker's com.obdelio.util library, which cannot be had: only the members that
// this project calls.
package com.obdelio.util;

public final class ThrowableUtil
{
private ThrowableUtil()
{}

// The message of e, or the name of its class when it has none.
public static String
reason(Throwable e)
{
    String message = e.getMessage();
    return (message != null) ? message : e.getClass().getName();
}

}
