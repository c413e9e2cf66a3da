package com.obdelio.ebookc.process;

import com.obdelio.util.SystemUtil;
import com.obdelio.util.URLUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

// Loads text into a String, guessing its encoding from a BOM or from
// a keyword such as "@charset" when no encoding is specified.

public final class LoadSource
{
private LoadSource()
{}

/**
 * Convenience method. Encoding is guessed.
 */
public static String
loadSource(URL url)
    throws IOException
{
    return loadSource(url, null);
}

/**
 * Loads the contents of specified URL.
 * 
 * @param encoding Optional encoding, e.g., "UTF-8".
 * Specify null to guess the encoding.
 */
public static String
loadSource(URL url, String encoding)
    throws IOException
{
    String text;

    // The stream is closed in the finally block even when decoding throws.
    InputStream stream = URLUtil.openStreamNoCache(url);

    try {
        text = loadSource(stream, encoding);
    }
    finally {
        stream.close();
    }

    return text;
}

/**
 * Loads the contents of specified stream. The stream is not closed.
 * 
 * @param encoding Optional encoding, e.g., "UTF-8".
 * Specify null to guess the encoding.
 */
public static String
loadSource(InputStream stream, String encoding)
    throws IOException
{
    BufferedInputStream in =
        new BufferedInputStream(stream);

    ByteArrayOutputStream out =
        new ByteArrayOutputStream();

    // Reads everything into memory. The 65535-byte buffer only sets the chunk size, not a limit on
    // the total size.
    byte[] buf = new byte[65535];

    int nbytes;

    while ((nbytes = in.read(buf)) >= 0) {
        out.write(buf, 0, nbytes);
    }

    buf = out.toByteArray();

    // The encoding can be guessed only after the whole content is available as bytes.
    return loadSource(buf, 0, buf.length, encoding);
}

/**
 * Load a String from an array bytes[] consisting of bytes read from an
 * input stream. When no encoding is specified, this method scans the
 * beginning of the array for keyword "@charset", and returns a String
 * corresponding to the content of the array.
 * 
 * @param bytes An array of bytes read from an input stream.
 * @param offset Offset where the bytes to be loaded start in bytes[].
 * @param count Number of bytes to be loaded from bytes[].
 * @param encoding Optional encoding. Specify null to guess the encoding.
 */
public static String
loadSource(byte[] bytes, int offset, int count, String encoding)
    throws UnsupportedEncodingException
{
    return loadSource(bytes, offset, count, encoding, "@charset");
}

/**
 * Load a String from an array bytes[] consisting of bytes read from an
 * input stream. When no encoding is specified, this method scans the
 * beginning of the array for a keyword, e.g., "@charset", and returns
 * a String corresponding to the content of the array.
 * 
 * @param bytes An array of bytes read from an input stream.
 * @param offset Offset where the bytes to be loaded start in bytes[].
 * @param count Number of bytes to be loaded from bytes[].
 * @param encoding Optional encoding. Specify null to guess the encoding.
 * @param keyword Keyword like @charset followed by a string
 * enclosed in quotes. Example: "@charset".
 * <br>This method assumes that the keyword is located in bytes[] before
 * a string encoded in ASCII enclosed in quotes, e.g., &quot;UTF-8&quot;.
 */
public static String
loadSource(byte[] bytes, int offset, int count,
           String encoding, String keyword)
    throws UnsupportedEncodingException
{
    return loadSource (
        bytes, offset, count, new String[] { encoding }, keyword);
}

/**
 * Load a String from an array bytes[] consisting of bytes read from an
 * input stream. When no encoding is specified, this method scans the
 * beginning of the array for a keyword, e.g., "@charset", and returns
 * a String corresponding to the content of the array.
 *
 * @param bytes An array of bytes read from an input stream.
 * @param offset Offset where the bytes to be loaded start in bytes[].
 * @param count Number of bytes to be loaded from bytes[].
 * @param encodingHolder In: Encoding to use (e.g., UTF-8). If null,
 * this method decides which encoding to use based on the
 * beginning bytes of bytes[] and/or the content of keyword's value.
 * If empty or still undetermined, the default encoding is used.
 * Out: Encoding really used.
 * @param keyword Keyword like @charset followed by a string
 * enclosed in quotes. Example: "@charset".
 * <br>This method assumes that the keyword is located in bytes[] before
 * a string encoded in ASCII enclosed in quotes, e.g., &quot;UTF-8&quot;.
 */
public static String
loadSource(byte[] bytes, int offset, int count,
           String[] encodingHolder, String keyword)
    throws UnsupportedEncodingException
{
    // Guessing happens only for null. An empty string skips the guess and falls through to the
    // default encoding below.
    if (encodingHolder[0] == null) {
        Encoding encoding =
            guessEncoding(bytes, offset, count);

        switch (encoding) {
        // The UTF-8 BOM is 3 bytes. Skipping it keeps a leading U+FEFF out of the returned text.
        case UTF8_BOM :
            // Skip the BOM.
            offset += 3;
            count -= 3;

            encodingHolder[0] = "UTF8";
            break;

        // Falls through on purpose. The BOM variant drops its 2 BOM bytes and then shares the
        // unmarked decoder with the BOM-less variant.
        case UTF16_BE_BOM :
            offset += 2;
            count -= 2;
        case UTF16_BE :
            encodingHolder[0] = "UnicodeBigUnmarked";
            break;

        case UTF16_LE_BOM :
            offset += 2;
            count -= 2;
        case UTF16_LE :
            encodingHolder[0] = "UnicodeLittleUnmarked";
            break;

        // UCS-4 and EBCDIC cannot be decoded here, so this throws an exception with no message.
        case UCS4_BE_BOM :
        case UCS4_BE :
        case UCS4_LE_BOM :
        case UCS4_LE :
        case UCS4_2143_BOM :
        case UCS4_2143 :
        case UCS4_3412_BOM :
        case UCS4_3412 :
        case EBCDIC :
            throw new UnsupportedEncodingException();
        }

        // The keyword is looked for only when no BOM or UTF-16 pattern chose an encoding. It must
        // start at the very first byte.
        if ((encodingHolder[0] == null) &&
            matchKeyword(bytes, offset, count, keyword)) {
            // pos is relative to offset. Example: for @charset "UTF-8"; the keyword takes 8 bytes
            // and the opening quote is at 9, so pos becomes 10.
            int pos = keyword.length();

            // Skip everything up to the opening quote.
            byte quote = 0;

            // Skips every byte up to the first ' or ". If there is none, quote stays 0 and pos
            // reaches count.
            loop :
            while (pos < count) {
                switch (bytes[offset + pos]) {
                case '"' :
                case '\'' :
                    quote = bytes[offset + pos];
                    ++pos;
                    break loop;

                default :
                    ++pos;
                    break;
                }
            }

            int end = pos;

            // With no opening quote, this just runs end up to count, so no encoding is taken.
            while (end < count) {
                if ((quote != 0) && (bytes[offset + end] == quote)) {
                    break;
                } else {
                    ++end;
                }
            }

            // Requires a non-empty value and a closing quote of the same kind. In the example, end
            // is 15, giving "UTF-8". A value of only spaces trims to "", which then gets the
            // default encoding.
            if ((end > pos) && (end < count)) {
                // Found the closing quote.
                encodingHolder[0] =
                    new String(bytes, offset + pos, end - pos, "ASCII").trim();
            }
        }
    }

    // encodingHolder[0] always holds the encoding actually used when this method returns.
    if ((encodingHolder[0] == null) ||
        (encodingHolder[0].length() == 0)) {
        // Use default encoding.
        encodingHolder[0] = SystemUtil.defaultEncoding();
    }

    // An unknown encoding name from the keyword makes this throw UnsupportedEncodingException.
    return new String(bytes, offset, count, encodingHolder[0]);
}

/**
 * Bytes are compared to the lower-cased keyword as they are, so only a lower-case keyword in the
 * source matches. The content must be longer than the keyword.
 */
private final static boolean
matchKeyword(byte[] bytes, int offset, int count, String keyword)
{
    char[] chars = keyword.toLowerCase().toCharArray();
    int len = chars.length;

    if (count <= len) {
        return false;
    }

    for (int i = 0; i < len; ++i) {
        if (bytes[offset + i] != chars[i]) {
            return false;
        }
    }

    return true;
}

/**
 * *_BOM values mean a byte order mark was seen. The others were inferred from how a leading '@' is
 * encoded.
 */
public enum Encoding {
    UCS4_BE_BOM,
    UCS4_LE_BOM,
    UCS4_2143_BOM,
    UCS4_3412_BOM,
    UTF16_BE_BOM,
    UTF16_LE_BOM,
    UTF8_BOM,
    UCS4_BE,
    UCS4_LE,
    UCS4_2143,
    UCS4_3412,
    UTF16_BE,
    UTF16_LE,
    ASCII_COMPATIBLE,
    EBCDIC,
    UNKNOWN
}

/**
 * Inspects only the first 4 bytes. Shorter input is UNKNOWN, even a 3-byte UTF-8 BOM.
 */
public static Encoding
guessEncoding(byte[] bytes, int offset, int count)
{
    if (count < 4) {
        return Encoding.UNKNOWN;
    }

    int b0 = bytes[offset] & 0xFF;
    int b1 = bytes[offset + 1] & 0xFF;
    int b2 = bytes[offset + 2] & 0xFF;
    int b3 = bytes[offset + 3] & 0xFF;

    if ((b0 == 0x00) && (b1 == 0x00) && (b2 == 0xFE) && (b3 == 0xFF)) {
        return Encoding.UCS4_BE_BOM;
    } else if ((b0 == 0xFF) && (b1 == 0xFE) && (b2 == 0x00) && (b3 == 0x00)) {
        return Encoding.UCS4_LE_BOM;
    } else if ((b0 == 0x00) && (b1 == 0x00) && (b2 == 0xFF) && (b3 == 0xFE)) {
        return Encoding.UCS4_2143_BOM;
    } else if ((b0 == 0xFE) && (b1 == 0xFF) && (b2 == 0x00) && (b3 == 0x00)) {
        return Encoding.UCS4_3412_BOM;
    } 
    // A UTF-16 BOM followed by 00 00 is taken as a UCS-4 BOM above.
    else if ((b0 == 0xFE) && (b1 == 0xFF)) {
        return Encoding.UTF16_BE_BOM;
    } else if ((b0 == 0xFF) && (b1 == 0xFE)) {
        return Encoding.UTF16_LE_BOM;
    } else if ((b0 == 0xEF) && (b1 == 0xBB) && (b2 == 0xBF)) {
        return Encoding.UTF8_BOM;
    } 
    // The following tests look for a leading '@' (0x40).
    else if ((b0 == 0x00) && (b1 == 0x00) && (b2 == 0x00) && (b3 == 0x40)) {
        return Encoding.UCS4_BE;
    } else if ((b0 == 0x40) && (b1 == 0x00) && (b2 == 0x00) && (b3 == 0x00)) {
        return Encoding.UCS4_LE;
    } else if ((b0 == 0x00) && (b1 == 0x00) && (b2 == 0x40) && (b3 == 0x00)) {
        return Encoding.UCS4_2143;
    } else if ((b0 == 0x00) && (b1 == 0x40) && (b2 == 0x00) && (b3 == 0x00)) {
        return Encoding.UCS4_3412;
    } 
    // The following tests may give some false positives.
    else if ((b0 == 0x00) && (b1 == 0x40) && (b2 == 0x00) && ((b3 == 0x63) || 
                                                            (b3 == 0x43))) {
        return Encoding.UTF16_BE;
    } else if ((b0 == 0x40) && (b1 == 0x00) && ((b2 == 0x63) || (b2 == 0x43)) && (b3 == 0x00)) {
        return Encoding.UTF16_LE;
    } 
    // The following tests may give some false positives.
    else if ((b0 == 0x40) && ((b1 == 0x63) || (b1 == 0x43)) && (
                                                            (b2 == 0x68) || (b2 == 0x48)) && (
                                                            (b3 == 0x61) || (b3 == 0x41))) {
        return Encoding.ASCII_COMPATIBLE;
    } else {
        return Encoding.UNKNOWN;
    }
}

}
