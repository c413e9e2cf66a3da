/*
 * Static helpers that turn raw CSS-style lexemes into values: qualified names split at '|',
 * identifiers, quoted strings, url() contents, numbers with units, unicode ranges, hex colors and
 * function names. Most of them pass text through unescape, which resolves backslash escapes, and
 * the case-insensitive variants lower-case the result afterwards. trim, isSpace and isHexDigit are
 * the shared character rules. Bad colors, ranges and numbers come back as null or NaN. Fixed
 * prefixes and suffixes are cut off by position, so each lexeme must already have the expected
 * shape.
 */
package com.obdelio.ebookc.process;

public class ScanUtil
{
    // Tools for transforming lexemes into qnames, identifiers, strings,
    // numbers with units, colors, functions and URIs.

    protected ScanUtil()
    {}

    public static String[] lexemeToCaseSensitiveQName(String lexeme)
    {
        String[] result = new String[2];
        lexemeToCaseSensitiveQName(lexeme, result);
        return result;
    }

    /**
     * Splits at the first '|' in the raw lexeme. "svg|rect" gives {"svg","rect"}, "|rect" gives
     * {"","rect"}, "svg|" gives {"svg",""}, and a lexeme with no '|' gives {null, name}. A null
     * prefix means there is no namespace part, while "" means an explicitly empty one. result must
     * have at least two slots.
     */
    public static void lexemeToCaseSensitiveQName(String lexeme, 
        String[] result)
    {
        int n = lexeme.indexOf('|');

        if (n < 0) {
            result[0] = null;
            result[1] = unescape(lexeme);

        } else {

            if (n == 0)
                result[0] = "";
            else
                result[0] = unescape(lexeme.substring(0, n));

            if (n+1 == lexeme.length())
                result[1] = "";
            else
                result[1] = unescape(lexeme.substring(n+1));
        }
    }

    public static String[] lexemeToQName(String lexeme)
    {
        String[] result = new String[2];
        lexemeToQName(lexeme, result);
        return result;
    }

    /**
     * Lower-cases both parts and keeps a null prefix null, so "SVG|Rect" gives {"svg","rect"}.
     */
    public static void lexemeToQName(String lexeme, String[] result)
    {
        lexemeToCaseSensitiveQName(lexeme, result);

        if (result[0] != null)
            result[0] = result[0].toLowerCase();

        result[1] = result[1].toLowerCase();
    }

    public static String lexemeToCaseSensitiveIdent(String lexeme)
    {
        return unescape(lexeme);
    }

    public static String lexemeToIdent(String lexeme)
    {
        return unescape(lexeme).toLowerCase();
    }

    /**
     * The lexeme must still carry its quotes, because the first and last characters are removed
     * unchecked.
     */
    public static String lexemeToString(String lexeme)
    {
        // Remove the leading and trailing " or '.
        String s = unescape(lexeme.substring(1, lexeme.length()-1));
        // After unescape, a backslash survives only before a character unescape leaves alone, such
        // as a line break. The loop below removes backslash-newline pairs as line continuations.
        if (s.indexOf('\\') < 0)
            return s;

        StringBuilder out = new StringBuilder();
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);

            // A backslash before \n or \f skips two characters, and one before \r\n skips three;
            // any other backslash is copied. So a, backslash, CR, LF, b yields "ab".
            if (c == '\\' && i+1 < n) {
                switch (s.charAt(i+1)) {
                case '\n':
                case '\f':
                    ++i;
                    break;
                case '\r':
                    if (i+2 < n && s.charAt(i+2) == '\n')
                        i += 2;
                    else
                        ++i;
                    break;
                default:
                    out.append(c);
                    break;
                }
            } else
                out.append(c);

            ++i;
        }

        return out.toString();
    }

    public static String lexemeToURI(String lexeme)
    {
        // Drops the first four characters and the closing parenthesis, trims CSS whitespace, then
        // strips a quote pair when the first character is a quote. For example, url( 'a.png' )
        // becomes 'a.png' and then a.png.
        String uri = trim(lexeme.substring(4, lexeme.length()-1));
        if (uri.length() > 0) {
            switch (uri.charAt(0)) {
            case '"':
            case '\'':
                uri = uri.substring(1, uri.length()-1);
            }
        }
        return unescape(uri);
    }

    /**
     * Skips leading digits and dots and returns the rest lower-cased, or null when nothing
     * follows. "12.5PX" gives "px", "50%" gives "%", and "42" gives null.
     */
    public static String lexemeToUnit(String lexeme)
    {
        int i = 0;
        int n = lexeme.length();
        while (i < n) {
            switch (lexeme.charAt(i)) {
            case '.':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                ++i;
                continue;
            default:
                break;
            }

            break;
        }

        if (i >= n)
            return null;

        return lexeme.substring(i).toLowerCase();
    }

    public static double lexemeToNumber(String lexeme)
    {
        // The unit's length is cut from the end, leaving the numeric part for Double.valueOf.
        // "12.5px" gives 12.5, and text that does not parse yields NaN.
        String unit = lexemeToUnit(lexeme);
        if (unit != null)
            lexeme = lexeme.substring(0, lexeme.length() - unit.length());
        
        double number;
        try {
            number = Double.valueOf(lexeme);
        } catch (NumberFormatException e) {
            number = Double.NaN;
        }
        return number;
    }

    public static int[] lexemeToUnicodeRange(String lexeme)
    {
        // Drops the first two characters. Without '-', '?' wildcards widen into a range, so
        // "U+4??" gives 0x400 to 0x4FF. With '-', both ends are parsed as given, so "U+25-FF"
        // gives 0x25 to 0xFF. The result is null if either end is not hex or the start exceeds the
        // end.
        String s = lexeme.substring(2);
        String rs, re;
        int n = s.indexOf('-');
        if (n < 0) {
            rs = s.replace('?', '0');
            re = s.replace('?', 'F');
        } else {
            rs = s.substring(0, n);
            re = s.substring(n+1);
        }
            
        int[] result = new int[2];
        try {
            result[0] = Integer.parseInt(rs, 16);
            result[1] = Integer.parseInt(re, 16);
        } catch (NumberFormatException e) {
            return null;
        }
        if (result[0] > result[1])
            return null;
        return result;
    }

    public static int[] lexemeToHexColor(String lexeme)
    {
        // Drops the leading '#'. With three digits each one is doubled, so "#f0a" gives 255, 0,
        // 170. Six digits are read in pairs. Any other length, or non-hex text, gives null.
        String hexNumber = unescape(lexeme.substring(1));
        int[] result = new int[3];
        switch (hexNumber.length()) {
        case 3:
            try {
                String s = hexNumber.substring(0, 1); 
                result[0] = Integer.parseInt(s+s, 16);
                s = hexNumber.substring(1, 2);
                result[1] = Integer.parseInt(s+s, 16);
                s = hexNumber.substring(2, 3);
                result[2] = Integer.parseInt(s+s, 16);
            } catch (NumberFormatException e) {
                return null;
            }
            break;
        case 6:
            try {
                result[0] = Integer.parseInt(hexNumber.substring(0, 2), 16);
                result[1] = Integer.parseInt(hexNumber.substring(2, 4), 16);
                result[2] = Integer.parseInt(hexNumber.substring(4, 6), 16);
            } catch (NumberFormatException e) {
                return null;
            }
            break;
        default:
            return null;
        }
        return result;
    }

    public static String lexemeToFunction(String lexeme)
    {
        // Drops the trailing '(' and lower-cases the name, so "RGB(" gives "rgb".
        return unescape(lexeme.substring(0, lexeme.length()-1)).toLowerCase();
    }

    /**
     * Strips only isSpace characters from both ends. An all-space string gives "" because last
     * ends below first: for "  ", first is 2 and last ends at 0.
     */
    public static String trim(String s)
    {
        int first = 0;
        int last = s.length();
        while (first < last && isSpace(s.charAt(first)))
            ++first;
        --last;
        while (last >= 0 && isSpace(s.charAt(last)))
            --last;
        ++last;

        return (last >= first) ? s.substring(first, last) : "";
    }

    /**
     * Resolves CSS backslash escapes. For example, "\41 b" gives "Ab": the digits 4 and 1 make
     * 0x41, and the space ends the escape and is consumed.
     */
    public static String unescape(String s)
    {
        StringBuilder out = new StringBuilder();

        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);

            if (c == '\\' && i+1 < n) {
                char c1 = s.charAt(i+1);

                // Up to six hex digits form one code point, and a single whitespace character
                // after them is consumed as the terminator. Values above 0xFFFF do not fit in one
                // char and become '?'.
                if (isHexDigit(c1)) {
                    ++i;

                    int first = i;
                    while (i < n && isHexDigit(s.charAt(i))) {
                        ++i;
                        if (i-first == 6)
                            break;
                    }

                    try {
                        int ch = Integer.parseInt(s.substring(first, i), 16);
                        if (ch > 0xffff) // UTF-16 
                            c = '?';
                        else
                            c = (char) ch;
                    } catch (NumberFormatException ignored) {
                        c = '?';
                    }

                    if (i < n && isSpace(s.charAt(i)))
                        ++i;
                    // Steps back one position because the shared ++i at the bottom of the loop
                    // moves past the last consumed character.
                    --i;

                } else if ((c1 >= ' ' && c1 <= '~') || c1 >= 0x80) {

                    // A printable ASCII or non-ASCII character after a backslash stands for
                    // itself, so "\." gives ".". A backslash at the end of the string, or before a
                    // control character, is kept as is.
                    ++i;
                    c = c1;
                }
            }

            out.append(c);
            ++i;
        }

        return out.toString();
    }

    public static boolean isHexDigit(char c)
    {
        boolean result = false;

        switch (c) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
            result = true;
            break;
        }

        return result;
    }

    /**
     * Treats only space, tab, CR, LF and form feed as whitespace. These are the characters trim
     * strips and that can end a hex escape.
     */
    public static boolean isSpace(char c)
    {
        boolean result = false;

        switch (c) {
        case ' ':
        case '\t':
        case '\r':
        case '\n':
        case '\f':
            result = true;
            break;
        }

        return result;
    }
}
