// Stand-in for the maker's com.obdelio.util library, which cannot be had: only the members that
// this project calls. Passes the calls to java.util.logging.
package com.obdelio.util;

import java.util.logging.Logger;

public final class Log
{
private final Logger logger;

private Log(Logger logger)
{
    this.logger = logger;
}

public static Log
getLog(String name)
{
    return new Log(Logger.getLogger(name));
}

public void
error(String message)
{
    logger.severe(message);
}

}
