/*
 * Keeps a process-wide list of PageLoaderFactory instances, guarded by one lock, and picks one by
 * a URL's filename extension. The static block instantiates built-in factories by class name, so a
 * missing one only logs an error. register replaces a same-named factory and appends the new one;
 * lookups run from the end, so the latest registration wins. createLoader passes the factory only
 * the options addressed to it.
 */
package com.obdelio.ebookc.process;

import com.obdelio.util.ArrayUtil;
import com.obdelio.util.Log;
import com.obdelio.util.StringList;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.URLUtil;

import java.net.URL;

/**
 * Registry of PageLoaderFactories, looked up by filename extension.
 */
public final class PageLoaderFactories
{
private static final Object LOCK = new Object();

private static PageLoaderFactory[] factories;

static {
    // Must exist before register runs below.
    factories = new PageLoaderFactory[0];

    String[] classNames = new String[] {
        "com.obdelio.ebookc.load.markdown.MarkdownLoaderFactory"
    };

    for (String className : classNames) {
        try {
            PageLoaderFactory factory =
                (PageLoaderFactory)
                Class.forName(className)
                .getDeclaredConstructor().newInstance();

            register(factory);
        } catch (Throwable e) {
            String errorMesg =
                "cannot load PageLoaderFactory '" + className +
                "': " + ThrowableUtil.reason(e);

            System.err.println("ebookc: ERROR: " + errorMesg);
            Log.getLog("ebookc").error(errorMesg);
        }
    }
}

public static void
register(PageLoaderFactory factory)
{
    synchronized (LOCK) {
        int index = -1;
        String name = factory.getName();

        // Names compare case-sensitively; at most one match exists, since each register removes an
        // earlier duplicate.
        for (int i = factories.length - 1; i >= 0; --i) {
            if (factories[i].getName().equals(name)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            factories = ArrayUtil.removeAt(factories, index);
        }

        factories = ArrayUtil.append(factories, factory);
    }
}

public static PageLoaderFactory
get(String extension)
{
    synchronized (LOCK) {
        // Most recently registered factories are tried first.
        for (int i = factories.length - 1; i >= 0; --i) {
            PageLoaderFactory factory = factories[i];

            if (StringList.containsIgnoreCase(factory.getExtensions(), extension)) {
                return factory;
            }
        }
    }

    // Null when no factory claims the extension.
    return null;
}

/**
 * options[] contains pairs of option name and value. Only the options
 * whose name starts with "load.<i>factory name</i>." are passed,
 * without this prefix, to the factory.
 */
public static PageLoader
createLoader(URL url, String[] options)
    throws Exception
{
    String ext = URLUtil.getExtension(url);

    // A URL without an extension gets no loader.
    if (ext != null && ext.length() > 0) {
        PageLoaderFactory factory = get(ext);

        if (factory != null) {
            // Prefix and keys are both lower-cased, so "load.Markdown.x" and "load.markdown.x"
            // both reach a factory named "Markdown" as "x".
            String prefix = "load." + factory.getName().toLowerCase() + ".";
            int plen = prefix.length();

            int length;

            if ((options != null) && ((length = options.length) > 0)) {
                // Strip prefix such as "load.markdown.".
                String[] newArray = new String[length];

                int j = 0;
                // Assumes an even-length array, since the value at i + 1 is read for each key.
                for (int i = 0; i < length; i += 2) {
                    String key = options[i];

                    if (key.toLowerCase().startsWith(prefix)) {
                        newArray[j++] = key.substring(plen);
                        newArray[j++] = options[i + 1];
                    }
                }

                if (j != length) {
                    if (j == 0) {
                        // No option is addressed to this factory, so it gets the shared empty
                        // list.
                        options = StringList.EMPTY_LIST;
                    } else {
                        options = ArrayUtil.trimToSize(newArray, j);
                    }
                } else {
                    // All options start with the prefix.
                    options = newArray;
                }
            }

            return factory.createLoader(options);
        }
    }

    return null;
}

}
