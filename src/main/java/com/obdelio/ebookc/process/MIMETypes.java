package com.obdelio.ebookc.process;

import com.obdelio.util.StringUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.URIComponent;
import com.obdelio.util.URLUtil;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps lower-case filename extensions to MIME types.
 */
final class MIMETypes
{
private static final HashMap<String, String> extToType =
    new HashMap<String, String>();

public static String
get(String path)
{
    String type = null;

    // The lock guards both the lazy one-time load and the lookups.
    synchronized(extToType) {
        if (extToType.size() == 0) {
            // Initialize extToType from file 'mime.types'.

            String error = null;

            URL url = MIMETypes.class.getResource("mime.types");
            if (url != null) {
                try {
                    loadFromFile(url, extToType);
                } catch (IOException e) {
                    error = "cannot load resource '" + url +
                        "': " + ThrowableUtil.reason(e);
                }
            } else {
                error = "did not find resource 'mime.types'";
            }

            // When loading fails, or the file has no entries, "png" is put in. The map is then
            // non-empty, so loading is never retried.
            if (extToType.size() == 0) {
                // Internal error. Provide a bare minimum extToType.

                if (error != null) {
                    System.err.println(
                        MIMETypes.class.getName() + ": ERROR: " + error);
                }

                extToType.put("png", "image/png");
            }
        }

        // Keys are stored in lower case, so the extension is looked up lower-cased.
        // Returns null for a missing extension or an unknown one.
        String ext = URIComponent.getExtension(path);
        if (ext != null) {
            type = extToType.get(ext.toLowerCase());
        }
    }

    return type;
}

// ----------------------------------------------------------------------

// Format for each line in mime.types:
//
// <content Type> <File Extension(s)>
// Example:
//
// text/html html
// image/jpeg jpeg jpg jpe

private static void
loadFromFile(URL url, Map<String, String> map)
    throws IOException
{
    // Trimming each line also drops a trailing '\r'. When an extension is listed twice, the later
    // line wins. A line with a type but no extension is ignored.
    String contents = URLUtil.loadString(url, "UTF-8");

    String[] lines = StringUtil.split(contents, '\n');
    int length = lines.length;

    for (int i = 0; i < length; ++i) {
        String line = lines[i].trim();

        if ((line.length() != 0) && (line.charAt(0) != '#')) {
            String[] words = StringUtil.split(line);
            int count = words.length;

            if (count >= 2) {
                String type = words[0].toLowerCase();

                for (int j = 1; j < count; ++j) {
                    map.put(words[j].toLowerCase(), type);
                }
            }
        }
    }
}

}
