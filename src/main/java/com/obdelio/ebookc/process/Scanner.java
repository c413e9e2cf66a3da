/*
 * Splits CSS text held in a char array range into tokens for a parser. Each getNextToken call
 * starts at pos, sets lexemePos to where the token begins, moves pos just past it, and returns
 * either one of the negative token codes below or the character itself for one-character tokens.
 * Callers read the matched text through getLexeme, getLexemeStart and getLexemeEnd before the next
 * call. Whitespace runs become one S token, and terminated comments are skipped without producing
 * a token. getLineNumber and getColumnNumber turn the current pos into a position on demand, and
 * skipBlock lets a parser jump over the body of a braced block just after reading '{'.
 */
package com.obdelio.ebookc.process;

public final class Scanner {
    /**
     * Every token code is negative, so it can never collide with a single-character token, which
     * getNextToken returns as the char's non-negative value.
     */
    public static final int EOF = -1;

    // S and Comments
    public static final int S = -2;
    public static final int CDO = -3;
    public static final int CDC = -4;

    public static final int INCLUDES = -5;  // "~="
    public static final int DASHMATCH = -6; // |=

    public static final int STRING = -7;
    public static final int IDENT = -8;
    public static final int HASH = -9;  // #Name

    // Keywords
    public static final int IMPORT_SYM = -10;     // @import
    public static final int PAGE_SYM = -11;       // @page
    public static final int MEDIA_SYM = -12;      // @media
    public static final int FONT_FACE_SYM = -13;  // @font-face
    public static final int CHARSET_SYM = -14;    // @charset
    public static final int ATKEYWORD = -15;      // @ident
    public static final int IMPORTANT_SYM = -16;  // !important

    public static final int EMS = -17;         // length unit
    public static final int EXS = -18;         // length unit
    public static final int LENGTH = -19;      // length unit
    public static final int ANGLE = -20;       // angle unit
    public static final int TIME = -21;        // time unit
    public static final int FREQ = -22;        // freq unit
    public static final int DIMEN = -23;       // dimension
    public static final int PERCENTAGE = -24;
    public static final int NUMBER = -25;

    public static final int URI = -26;
    public static final int NOT = -27; // "not("
    public static final int FUNCTION = -28;

    // CSS3
    public static final int UNICODERANGE = -29; // U+052F | U+ffd? | U+??
    public static final int NAMESPACE_SYM = -30; // @namespace
    public static final int SCRIPT_SYM = -31; // @script

    // CSS3 selectors
    public static final int QNAME = -32; // qualified name
    public static final int STARTS_WITH = -33; // ^= (attribute value starts with)
    public static final int ENDS_WITH = -34; // $= (attribute value ends with)
    public static final int CONTAINS = -35; // *= (attribute value contains)

    /**
     * Indexed by the negated token code, so the order must follow the constants: IDENT (-8) maps
     * to index 8, "identifier". Slot 0 is unused because no token code is 0.
     */
    private static final String[] tokenNames = {
        null,
        "end of data",
        "space",
        "'<!--'",
        "'-->'",
        "'~='",
        "'|='",
        "string",
        "identifier",
        "'#'identifier",
        "'@import'",
        "'@page'",
        "'@media'",
        "'@font-face'",
        "'@charset'",
        "'@'identifier",
        "'!important'",
        "em",
        "ex",
        "length",
        "angle",
        "time",
        "frequency",
        "dimension",
        "percentage",
        "number",
        "URL",
        "not",
        "function",
        "Unicode range",
        "'@namespace'",
        "'@script'",
        "qualified name",
        "^=",
        "$=",
        "*="
    };

    /**
     * The caller's array is stored by reference, not copied, and getSourceChars hands back that
     * same array.
     */
    private char[] source = null;

    /**
     * Scanning covers the half-open range [firstPos, endPos); no method reads source at or beyond
     * endPos except through an explicit bounds check.
     */
    private int firstPos;
    private int endPos;

    /**
     * pos is the next unread index; lexemePos marks where the last returned token began, so
     * [lexemePos, pos) is its text.
     */
    private int pos;
    private int lexemePos = -1;

    // Current position in source converted to a line number and a
    // column number.

    private int cachedPos;
    /**
     * Zero-based line and column computed by locate, valid only for the position stored in
     * cachedPos.
     */
    private int lineNum;
    private int charNum;

    /**
     * toCharArray makes a fresh array, so later changes to this scanner's source cannot affect the
     * String.
     */
    public Scanner(String source) {
        this();
        setSourceChars(source.toCharArray(), 0, source.length());
    }

    public Scanner(char[] source, int firstPos, int count) {
        this();
        setSourceChars(source, firstPos, count);
    }

    /**
     * With pos and endPos both -1, getNextToken returns EOF at once until setSourceChars supplies
     * text.
     */
    public Scanner() {
        cachedPos = lineNum = charNum = pos = endPos = firstPos = -1;
    }

    /**
     * Rewinds scanning to the start of the new range; count is a length, so endPos is exclusive,
     * e.g. firstPos 10 and count 5 give endPos 15.
     */
    public void setSourceChars(char[] source, int firstPos, int count) {
        this.source = source;

        this.firstPos = firstPos;
        this.endPos = this.firstPos + count;
        this.pos = this.firstPos;

        // Setting lexemePos to pos makes getLexeme an empty string before the first token, and
        // clearing cachedPos forces locate to recount for the new text.
        lexemePos = pos;
        cachedPos = lineNum = charNum = -1;
    }

    public char[] getSourceChars() {
        return this.source;
    }

    public int getSourceCharOffset() {
        return this.firstPos;
    }

    public int getSourceCharCount() {
        return endPos - firstPos;
    }

    /**
     * Chooses a scanner by the first character; cases that cannot complete either return that
     * character alone or break out to the identifier scan at the end.
     */
    public int getNextToken() {
        if (pos >= endPos) {
            return EOF;
        }

        final char c = source[pos];

        switch (c) {
        case ' ':
        case '\t':
        case '\r':
        case '\n':
        case '\f':
            // The whole run of whitespace becomes a single S token, so the parser never sees two S
            // tokens in a row.
            lexemePos = pos;
            skipSpace();
            return S;

        case '"':
        case '\'':
            lexemePos = pos;
            // On an unterminated string skipString restores pos to the quote, so only the quote is
            // returned as a character token and scanning resumes inside the text.
            if (skipString(c)) {
                return STRING;
            } else {
                ++pos;
                return c;
            }

        case '#':
            // "#"{name}
            lexemePos = pos;
            // Unlike an identifier, a hash name may start with a digit or '-', so "#1a" becomes
            // one HASH token; a lone '#' is returned with pos already past it.
            ++pos;
            if (matchNameChar()) {
                skipName();
                return HASH;
            } else {
                return c;
            }

        case '@': {
            // Check for @-keywords
            if (match("@import")) {
                lexemePos = pos;
                pos += 7;
                return IMPORT_SYM;
            } else if (match("@page")) {
                lexemePos = pos;
                pos += 5;
                return PAGE_SYM;
            } else if (match("@media")) {
                lexemePos = pos;
                pos += 6;
                return MEDIA_SYM;
            } else if (match("@font-face")) {
                lexemePos = pos;
                pos += 10;
                return FONT_FACE_SYM;
            } else if (match("@charset")) {
                lexemePos = pos;
                pos += 8;
                return CHARSET_SYM;
            } else if (match("@namespace")) {
                lexemePos = pos;
                pos += 10;
                return NAMESPACE_SYM;
            } else if (match("@script")) {
                lexemePos = pos;
                pos += 7;
                return SCRIPT_SYM;
            } else {
                // Any other '@' followed by an identifier start becomes ATKEYWORD covering the
                // name, e.g. "@keyframes"; a bare '@' is returned as itself.
                lexemePos = pos;
                ++pos;
                if (matchIdentStart()) {
                    // "@"{identifier}
                    skipName();
                    return ATKEYWORD;
                } else {
                    return c;
                }
            }
        }
        case '!': {
            // skipImportant accepts whitespace between '!' and the word, so "! important" is a
            // single IMPORTANT_SYM token.
            lexemePos = pos;
            // Check for !important
            if (skipImportant()) {
                return IMPORTANT_SYM;
            } else {
                ++pos;
                return c;
            }
        }
        case '.':
        case '0': case '1': case '2': case '3': case '4':
        case '5': case '6': case '7': case '8': case '9':
            // {num}{em}
            // {num}{ex}
            // {num}{length}
            // {num}{angle}
            // {num}{time}
            // {num}{freq}
            // {num}{dimen}
            // {num}{percentage}
            // {num}

            lexemePos = pos;

            // A '.' not followed by a digit is returned by itself, as in the class selector ".x";
            // ".5" instead goes on as a number.
            if (c == '.' && (pos+1 >= endPos || !Character.isDigit(source[pos+1]))) {
                ++pos;
                return c;
            }
            // After the digits, the unit is matched case-insensitively right at pos; e.g. "12.5%"
            // consumes "12.5", then "%" gives PERCENTAGE with lexeme "12.5%".
            skipNumber();

            if (match("em")) {
                pos += 2;
                return EMS;
            } else if (match("ex")) {
                pos += 2;
                return EXS;
            } else if (match("cm") || match("mm") || match("in") ||
                       match("pt") || match("pc") || match("px")) {
                // Other length units
                pos += 2;
                return LENGTH;
            } else if (match("deg") || match("rad")) {
                // Angle units
                pos += 3;
                return ANGLE;
            } else if (match("grad")) {
                pos += 4;
                return ANGLE;
            } else if (match("ms")) {
                pos += 2;
                return TIME;
            } else if (match("s")) {
                ++pos;
                return TIME;
            } else if (match("hz")) {
                pos += 2;
                return FREQ;
            } else if (match("khz")) {
                pos += 3;
                return FREQ;
            } else if (match("%")) {
                ++pos;
                return PERCENTAGE;
            } else {
                if (matchIdentStart()) {
                    skipName();
                    return DIMEN;
                } else {
                    // A number followed by an identifier start falls into DIMEN above, e.g.
                    // "3foo"; only a number with no unit or name after it, like "42", ends here.
                    return NUMBER;
                }
            }
        // Both url( and u+ checks are case-insensitive; if neither completes, pos is back at the
        // 'u' and the break hands the character to the identifier scan below.
        case 'U':
        case 'u':
            lexemePos = pos;
            // Check for url(...) quantity
            if (match("url(")) {
                if (skipURI()) {
                    return URI;
                }
            } else if (match("u+") && skipUnicodeRange()) {
                return UNICODERANGE;
            }
            break;

        case '-':
            // "-"{id}
            // "-->"
            lexemePos = pos;

            // "-->" is checked before the identifier case, since matchIdentStart would reject it
            // anyway but CDC must take all three characters; "-foo" becomes IDENT, while "-5"
            // returns '-' and the digits follow as a separate token.
            if (match("-->")) {
                pos += 3;
                return CDC;
            } else if (matchIdentStart()) {
                skipName();
                return IDENT;
            } else {
                ++pos;
                return c;
            }
        case '^': // Begins with operator:  ^=
            lexemePos = pos;
            if (match("^=")) {
                pos += 2;
                return STARTS_WITH;
            } else {
                ++pos;
                return c;
            }
        case '$': // Ends with operator: $=
            lexemePos = pos;
            if (match("$=")) {
                pos += 2;
                return ENDS_WITH;
            } else {
                ++pos;
                return c;
            }
        case '*': // Contains operator: *=
            lexemePos = pos;
            if (match("*=")) {
                pos += 2;
                return CONTAINS;
            } else {
                // CSS3 selectors: universal element or type element
                ++pos;
                if (pos < endPos && source[pos] == '|') {
                    ++pos;
                    if (pos < endPos && source[pos] == '*') {
                        // *|*
                        ++pos;
                        return QNAME;
                    } else if (matchIdentStart()) {
                        // *|{name}
                        skipName();
                        return QNAME;
                    } else {
                        // Stepping back over '|' leaves it for the next call, so "*|" followed by
                        // something else yields '*' now and '|' next.
                        --pos;
                        return c;
                    }
                } else {
                    return c;
                }
            }
        case '|':
            // Here '|' begins the token, so "|=" is DASHMATCH, while "|*" and "|name" are QNAME
            // with an empty namespace prefix.
            lexemePos = pos;
            // "|="
            ++pos;
            if (pos < endPos) {
                if (source[pos] == '=') {
                    ++pos;
                    return DASHMATCH;
                } else if (source[pos] == '*') {
                    // |*
                    ++pos;
                    return QNAME;
                } else if (matchIdentStart()) {
                    // |{name}
                    skipName();
                    return QNAME;
                } else {
                    return c;
                }
            } else {
                return c;
            }
        case '~':
            // "~="
            lexemePos = pos;
            if (match("~=")) {
                pos += 2;
                return INCLUDES;
            } else {
                ++pos;
                return c;
            }
        case '/':
            // A terminated comment is skipped and scanning restarts after it by recursion, once
            // per consecutive comment; an unterminated one leaves pos at '/', which is then
            // returned as a character.
            if (match("/*") && skipComment()) {
                return getNextToken(); // Recurse
            }
            lexemePos = pos;
            ++pos;
            return c;

        case '<':
            lexemePos = pos;
            // "<!--"
            if (match("<!--")) {
                pos += 4;
                return CDO;
            } else {
                ++pos;
                return c;
            }
        }

        // Reached by every character without its own case, and by 'u' or 'U' that did not start a
        // URI or Unicode range.
        lexemePos = pos;

        if (matchIdentStart()) {
            // {ident}
            // {name}
            // {acss}
            skipName();

            if (pos < endPos) {
                if (source[pos] == '(') {
                    // {ident}( | {name}( | {acss}(
                    ++pos;
                    // The lexeme includes the '(' and the comparison is case-sensitive, so "not("
                    // gives NOT but "NOT(" gives FUNCTION.
                    return lexemeEquals("not(") ? NOT : FUNCTION;
                } else if (source[pos] == '|') {
                    // After "ns|", a '*' or identifier makes the whole "ns|name" a QNAME;
                    // otherwise pos steps back so '|' is rescanned alone, e.g. "a|=b" gives IDENT
                    // "a" and then DASHMATCH.
                    ++pos;
                    if (pos < endPos) {
                        if (source[pos] == '*') {
                            // {ident}|* | {name}|* | {acss}|*
                            ++pos;
                            return QNAME;
                        } else if (matchIdentStart()) {
                            // {ident}|{name} | {name}|{name} | {acss}|{name}
                            skipName();
                            return QNAME;
                        } else {
                            // Just {ident} in: p | q
                            // {ident}| | {name}| | {acss}|
                            --pos;
                            return IDENT;
                        }
                    } else {
                        // {ident}| | {name}| | {acss}| at end-of-data.
                        --pos;
                        return IDENT;
                    }
                } else {
                    // {ident} | {name} | {acss}
                    return IDENT;
                }
            } else {
                // {ident} | {name} | {acss} at end-of-data.
                return IDENT;
            }
        } else {
            // {w}
            ++pos;
            // Any other character, such as '{' or ':', is returned as its own code with pos one
            // past it.
            return c;
        }
    }

    /**
     * Does the source start with a String term
     */
    private boolean match(String prefix) {
        // Peeks without moving pos; only source characters are lowercased, so prefixes passed in
        // must be lowercase, and running past endPos counts as a mismatch.
        int length = prefix.length();
        int i = pos;

        for (int k = 0; k < length; ++k) {
            if (i >= endPos || Character.toLowerCase(source[i++]) != prefix.charAt(k)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares the exact, case-sensitive text in [lexemePos, pos), so a length mismatch fails
     * before any character is checked.
     */
    private boolean lexemeEquals(String string) {
        int length = string.length();
        if (length != pos - lexemePos) {
            return false;
        }

        for (int k = 0; k < length; ++k) {
            if (string.charAt(k) != source[lexemePos+k]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tests without consuming whether pos starts a name character: an ASCII letter, digit, '-',
     * '_', any char at 0x80 or above, or a backslash followed by a hex digit, printable ASCII or
     * non-ASCII.
     */
    private boolean matchNameChar() {
        if (pos >= endPos) {
            return false;
        }

        final char c = source[pos];

        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
            (c >= '0' && c <= '9') || (c == '-') || (c == '_') ||
            (c >= 0x80)) {
            return true;
        } else if (c == '\\' && pos+1 < endPos) {
            final char c1 = source[pos+1];

            return ScanUtil.isHexDigit(c1) ||
                   (c1 >= 0x20 && c1 <= 0x7e) ||
                   (c1 >= 0x80);
        } else {
            return false;
        }
    }

    /**
     * An identifier may begin with a single '-' only when a name-start character follows; digits
     * can never begin one.
     */
    private boolean matchIdentStart() {
        if (pos >= endPos) {
            return false;
        }
        if (source[pos] == '-' && pos+1 < endPos && isNameStart(source, pos+1, endPos)) {
            return true;
        }
        return isNameStart(source, pos, endPos);
    }

    /**
     * Reads content[i] without checking bounds, so callers must ensure i < end; digits and '-' are
     * excluded, unlike matchNameChar.
     */
    private static boolean isNameStart(char[] content, int i, int end) {
        char c = content[i];

        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
            (c == '_') || (c >= 0x80)) {
            return true;
        } else if (c == '\\' && i+1 < end) {
            final char c1 = content[i+1];
            return ScanUtil.isHexDigit(c1) ||
                   (c1 >= 0x20 && c1 <= 0x7e) ||
                   (c1 >= 0x80);
        } else {
            return false;
        }
    }

    /**
     * Uses the same five whitespace characters as the S case in getNextToken, stopping at the
     * first other character or endPos.
     */
    private void skipSpace() {
        for (;;) {
            if (pos >= endPos) {
                break;
            }

            switch (source[pos]) {
            case ' ':
            case '\t':
            case '\r':
            case '\n':
            case '\f':
                ++pos;
                break;
            default:
                return;
            }
        }
    }

    private boolean skipComment() {
        int start = pos;
        pos += 2; // skip "/*"

        for (;;) {
            if (pos >= endPos) {
                // unterminated comment so reset
                break;
            }

            final char c = source[pos];
            switch (c) {
            case '*':
                // '*/' end of Comment
                if (pos+1 < endPos && source[pos+1] == '/') {
                    pos += 2;
                    return true;
                }
                ++pos;
                break;
            default:
                ++pos;
                break;
            }
        }

        pos = start; // Error, could not read comment
        return false;
    }

    private boolean skipString(char delim) {
        int pos0 = pos;
        char other;
        ++pos; // opening delimiter

        if (delim == '"') {
            other = '\'';
        } else {
            other = '"';
        }

        // Beyond escapes, only printable ASCII, tab and non-ASCII characters may appear; a raw
        // line break or other control character ends the loop, so the string fails.
        while (pos < endPos) {
            final char c1 = source[pos];
            if (c1 == delim) {
                ++pos; // closing delimiter
                return true;
            }
            // A backslash before a quote, a backslash or a line break consumes both, and "\r\n"
            // after a backslash counts as one line break. A backslash as last character ends the
            // loop with failure.
            if (c1 == '\\') {
                ++pos;
                if (pos < endPos) {
                    final char c2 = source[pos];
                    if (c2 == delim || c2 == other || c2 == '\\' ||
                        c2 == '\n' || c2 == '\r' || c2 == '\f') {
                        // An escaped quote, backslash or newline is
                        // skipped here; any other escaped character is
                        // scanned as an ordinary character.

                        ++pos;
                        if (c2 == '\r' && pos < endPos && source[pos] == '\n') {
                            ++pos;
                        }
                    }
                }
            } else if (c1 == other || (c1 >= 0x28 && c1 <= 0x7e) ||
                       c1 == 0x20 || c1 == 0x09 || c1 == 0x21 ||
                       c1 == 0x23 || c1 == 0x24 || c1 == 0x25 ||
                       c1 == 0x26 || c1 >= 0x80) {
                ++pos;
            } else {
                break;
            }
        }

        // Reached when endPos comes before the closing quote or a disallowed character stops the
        // scan; pos goes back to the opening quote.
        pos = pos0; // Error, could not read string
        return false;
    }

    /**
     * Consumes name characters and escapes until the first other character; a backslash that
     * skipEscape rejects stays unconsumed.
     */
    private void skipName() {
        for (;;) {
            if (pos >= endPos) {
                break;
            }

            final char c = source[pos];

            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
                (c >= '0' && c <= '9') || (c == '-') || (c == '_') ||
                (c >= 0x80)) {
                ++pos;
            } else if (c == '\\') {
                if (!skipEscape()) {
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Expects pos on a backslash. A hex escape takes up to six hex digits plus one following
     * character for which ScanUtil.isSpace holds, e.g. "\41 x" consumes "\41 ". Other printable or
     * non-ASCII characters take two positions. A backslash at the end or before a control
     * character returns false with pos unchanged.
     */
    private boolean skipEscape() {
        if (pos+1 < endPos) {
            final char c1 = source[pos+1];

            if (ScanUtil.isHexDigit(c1)) {
                pos += 1; // skip '\'
                final int hexStart = pos;
                for (;;) {
                    if (pos >= endPos || !ScanUtil.isHexDigit(source[pos])) {
                        break;
                    }

                    ++pos;
                    // The count stops at six digits, so "\1234567" takes "\123456" and leaves the
                    // '7' as an ordinary name character.
                    if (pos-hexStart == 6) {
                        break;
                    }
                }

                if (pos < endPos) {
                    final char c2 = source[pos];
                    if (ScanUtil.isSpace(c2)) {
                        ++pos;
                    }
                }

                return true;
            } else if (!ScanUtil.isHexDigit(c1) &&
                       ((c1 >= 0x20 && c1 <= 0x7e) ||
                        (c1 >= 0x80))) {
                pos += 2; // skip '\' plus escaped character
                return true;
            }
        }

        return false;
    }

    /**
     * Consumes digits with at most one '.', so "1.2.3" takes "1.2" and "5." is consumed whole; the
     * caller has already ensured the first character is a digit or a '.' followed by a digit.
     */
    private void skipNumber() {
        // {w}|[0-9]*"."[0-9]+

        boolean dot = false;
        for (;;) {
            if (pos >= endPos) {
                return;
            }

            final char c = source[pos];

            if (c >= '0' && c <= '9') {
                ++pos;
            } else if (c == '.') {
                // Stopping at the second '.' leaves it for the next getNextToken call.
                if (dot) {
                    // A second '.' ends the number.
                    return;
                }
                dot = true;
                ++pos;
            } else {
                return;
            }
        }
    }

    /**
     * Expects pos on the 'u' of "url(". Success requires the contents, optional whitespace and a
     * closing ')', and leaves pos after ')'. Any failure restores pos to the 'u', so the caller
     * falls back to the identifier scan, which then returns "url(" as FUNCTION.
     */
    private boolean skipURI() {
        int pos0 = pos;

        pos += 4; // skip "url("
        skipSpace();

        if (pos < endPos) {
            final char c = source[pos];

            if (c == '"' || c == '\'') {
                // The result is ignored because a failed string leaves pos on the quote, so the
                // ')' check below fails and the URI is rejected.
                skipString(c);
            } else {
                // Unquoted contents allow printable ASCII from '*' up, '!', '#', '$', '%', '&',
                // non-ASCII characters, whitespace and escapes; quotes, '(' and control characters
                // reject the URI, e.g. "url( a.png )" succeeds and "url(a(b)" does not.
                boolean error = false;

                for (;;) {
                    if (pos >= endPos) {
                        break;
                    }

                    final char c1 = source[pos];

                    if (c1 == ')') {
                        break;
                    }

                    if (c1 == '\\') {
                        if (!skipEscape()) {
                            error = true;
                            break;
                        }
                    } else if ((c1 >= 0x2a && c1 <= 0x7e) ||
                               c1 == 0x21 || c1 == 0x23 ||
                               c1 == 0x24 || c1 == 0x25 ||
                               c1 == 0x26 || c1 >= 0x80 ||
                               ScanUtil.isSpace(c1)) {
                        ++pos;
                    } else {
                        error = true;
                        break;
                    }
                }

                if (error) {
                    pos = pos0;
                    return false;
                }
            }
        }

        skipSpace();

        if (!(pos < endPos && source[pos] == ')')) {
            pos = pos0;
            return false;
        }

        ++pos; // skip ')'

        return true;
    }

    /**
     * Expects pos on the 'u' of "u+". A first part containing any '?' is accepted at once. A
     * purely hex first part may be followed by '-' and 1 to 6 hex digits, e.g. "U+0-7F". "U+"
     * alone or "U+12-" restores pos and returns false.
     */
    private boolean skipUnicodeRange() {
        int pos0 = pos;

        pos += 2; // skip "u+"

        // (\?{1,6}|[0-9a-f]([0-9a-f]|\?){0,5})
        int n = skipHexDigits(true);

        // A negative count means a '?' was seen, as in "U+4??" (n = -3), and wildcard ranges take
        // no upper bound.
        if (n < 0) {
            return true;
        }

        if (n > 0) {
            if (pos < endPos && source[pos] == '-') {
                ++pos;
                // [0-9a-f]{1,6}
                n = skipHexDigits(false);
                if (n > 0) {
                    return true;
                }
            } else {
                return true;
            }
        }

        // Reached when no digit follows "u+" or when a '-' has no hex digits after it.
        pos = pos0;
        return false;
    }

    /*
     * Returns:
     * <0 -- if a '?' was encountered; -n characters scanned.
     * 0  -- if nothing was scanned.
     * >0 -- if no '?' was encountered; +n hexa digits scanned.
     */
    private int skipHexDigits(boolean anyDigit) {
        // ([0-9a-f]|\?){1,6}
        boolean anyHexa = false;
        // Hex digits and, when anyDigit is set, '?' may appear in any order, up to six characters
        // in all.
        int n = 0;
        while (pos < endPos) {
            final char c = source[pos];

            if (ScanUtil.isHexDigit(c) || (anyDigit && c == '?')) {
                if (c == '?') {
                    anyHexa = true;
                }
                ++pos;
                ++n;
                if (n == 6) {
                    break;
                }
            } else {
                break;
            }
        }

        return anyHexa ? -n : n;
    }

    private boolean skipImportant() {
        // "!"{w}*"important"

        int pos0 = pos;

        // Called only when source[pos] is '!', so this guard is not reached from getNextToken.
        if (source[pos] != '!') {
            return false;
        }
        ++pos;

        while (pos < endPos && ScanUtil.isSpace(source[pos])) {
            ++pos;
        }

        // Case-insensitive through match, so "!IMPORTANT" is accepted; on failure pos returns to
        // '!' and getNextToken returns '!' by itself.
        if (!match("important")) {
            pos = pos0;
            return false;
        }

        pos += 9; // skip "important"
        return true;
    }

    /**
     * Must be called right after '{' was consumed. Every '{' and '}' up to endPos is counted,
     * including any inside strings or comments. Returns false with nothing changed if no matching
     * '}' exists.
     */
    public boolean skipBlock() {
        if (!(pos > 0 && source[pos-1] == '{')) {
            return false;
        }

        int depth = 1;

        for (int i=pos; i<endPos; ++i) {
            switch (source[i]) {
            case '{':
                ++depth;
                break;
            case '}':
                --depth;

                if (depth == 0) {
                    // The block body becomes the lexeme, and pos stops on the closing '}' so the
                    // next getNextToken returns it; e.g. after '{' in "{a{b}c}" the depth goes 1,
                    // 2, 1, 0 and the lexeme is "a{b}c".
                    lexemePos = pos;
                    pos = i;
                    return true;
                }
                break;
            }
        }

        return false;
    }

    //----------------------------------------------------------------------

    public String getLexeme() {
        // Builds a new String each call from [lexemePos, pos), the text of the last token or of
        // the body skipped by skipBlock.
        return new String(source, lexemePos, pos-lexemePos);
    }

    public int getLexemeStart() {
        return lexemePos;
    }

    public int getLexemeEnd() {
        return pos;
    }

    //----------------------------------------------------------------------

    public int getLineNumber() {
        // Both position getters are one-based and recount from firstPos whenever pos has moved, so
        // each such call costs time linear in the text scanned so far.
        if (cachedPos != pos) {
            locate(pos);
        }

        return lineNum + 1;
    }

    public int getColumnNumber() {
        if (cachedPos != pos) {
            locate(pos);
        }

        return charNum + 1;
    }

    private void locate(int pos) {
        if (pos > endPos) {
            pos = endPos;
        }

        lineNum = charNum = 0;

        for (int i = firstPos; i < pos; ++i) {
            final char c = source[i];
            switch (c) {
            case '\n':
            case '\f':
                ++lineNum;
                charNum = 0;
                break;
            case '\r':
                ++lineNum;
                charNum = 0;
                if (i+1 < endPos && source[i+1] == '\n') {
                    ++i;
                }
                break;
            default:
                ++charNum;
                break;
            }
        }

        cachedPos = pos;
    }

    //----------------------------------------------------------------------

    // Human readable token names

    public static String tokenName(int token) {
        // Non-negative codes are single characters, e.g. 123 gives "'{'"; negative codes index
        // tokenNames, so EOF (-1) gives "end of data", and anything outside the table, including
        // 0xffff, gives "(unknown n)".
        if (token >= 0 && token < 0xffff) {
            // Unicode code point
            return "'" + (char) token + "'";
        }

        final int index = -token;

        if (index >= 1 && index < tokenNames.length) {
            return tokenNames[index];
        } else {
            return "(unknown " + token + ')';
        }
    }
}
