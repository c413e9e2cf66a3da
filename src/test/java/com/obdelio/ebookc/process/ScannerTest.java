/*
 * Runs the CSS Scanner over short inputs, compares token codes and lexemes, and then checks that
 * ScanUtil turns lexemes into values. The cases cover case folding, which keywords depend on case,
 * namespace selectors, the fallback to single-character tokens on malformed input, and line
 * counting with block skipping.
 */
package com.obdelio.ebookc.process;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScannerTest
{
// Token codes and lexemes, joined as "code:lexeme", up to EOF. Spaces are left out.
private static List<String>
scan(String css)
{
    Scanner scanner = new Scanner(css);
    List<String> tokens = new ArrayList<String>();
    int token;
    // Token codes are ints, and a single-character token uses the character itself as its code,
    // which is why '|' or '{' show up as their char values.
    while ((token = scanner.getNextToken()) != Scanner.EOF) {
        if (token != Scanner.S) {
            tokens.add(token + ":" + scanner.getLexeme());
        }
    }
    return tokens;
}

@Test
void
scansRuleAndTurnsLexemesIntoValues()
{
    Scanner scanner = new Scanner("P.note { margin: 1.5EM; color: #f80 }");
    int[] expected = {
        Scanner.IDENT, '.', Scanner.IDENT, Scanner.S, '{', Scanner.S, Scanner.IDENT, ':',
        Scanner.S, Scanner.EMS, ';', Scanner.S, Scanner.IDENT, ':', Scanner.S, Scanner.HASH,
        Scanner.S, '}', Scanner.EOF
    };
    List<String> lexemes = new ArrayList<String>();
    for (int token : expected) {
        assertEquals(Scanner.tokenName(token), Scanner.tokenName(scanner.getNextToken()));
        lexemes.add(scanner.getLexeme());
    }

    // The indexes follow expected: 0 is "P", 9 is "1.5EM" and 15 is "#f80"; identifiers and units
    // come back in lower case.
    assertEquals("p", ScanUtil.lexemeToIdent(lexemes.get(0)));
    assertEquals(1.5, ScanUtil.lexemeToNumber(lexemes.get(9)));
    assertEquals("em", ScanUtil.lexemeToUnit(lexemes.get(9)));
    // Each digit of the three-digit color is doubled: f gives 0xff, 8 gives 0x88 and 0 gives 0x00.
    assertArrayEquals(new int[] { 0xff, 0x88, 0x00 }, ScanUtil.lexemeToHexColor(lexemes.get(15)));
    assertEquals("identifier", Scanner.tokenName(Scanner.IDENT));
    assertEquals("'{'", Scanner.tokenName('{'));
}

@Test
void
scansFunctionsStringsAndUnits()
{
    // "not(" is a NOT token only in lower case, while "NOT(" is a plain function; @media and
    // !important are recognised in any case, and a string keeps its escapes in the lexeme.
    assertEquals(List.of(Scanner.URI + ":url( \"a b.png\" )", Scanner.FUNCTION + ":rgb(",
                         Scanner.NOT + ":not(", Scanner.FUNCTION + ":NOT(",
                         Scanner.STRING + ":'it\\'s'", Scanner.PERCENTAGE + ":50%",
                         Scanner.DIMEN + ":3fr", Scanner.TIME + ":2s",
                         Scanner.NUMBER + ":.5", Scanner.IMPORTANT_SYM + ":! Important",
                         Scanner.MEDIA_SYM + ":@MEDIA", Scanner.ATKEYWORD + ":@foo",
                         Scanner.UNICODERANGE + ":U+00??", Scanner.STRING + ":'a\\\\'"),
                 scan("url( \"a b.png\" ) rgb( not( NOT( 'it\\'s' 50% 3fr 2s .5 ! Important"
                      + " @MEDIA @foo U+00?? 'a\\\\'"));

    assertEquals("a b.png", ScanUtil.lexemeToURI("url( \"a b.png\" )"));
    assertEquals("it's", ScanUtil.lexemeToString("'it\\'s'"));
    assertEquals("rgb", ScanUtil.lexemeToFunction("RGB("));
    assertEquals(3.0, ScanUtil.lexemeToNumber("3fr"));
    // Each ? wildcard becomes 0 for the low end and f for the high end, giving 0x00 to 0xff; a
    // range whose start is above its end gives null, and so does a four-digit color.
    assertArrayEquals(new int[] { 0x00, 0xff }, ScanUtil.lexemeToUnicodeRange("U+00??"));
    assertArrayEquals(new int[] { 0x25, 0xff }, ScanUtil.lexemeToUnicodeRange("U+0025-00FF"));
    assertNull(ScanUtil.lexemeToUnicodeRange("U+FF-25"));
    assertNull(ScanUtil.lexemeToHexColor("#ff00"));
    // The hex escape 26 ends at the single space, which is consumed, so the result is "&B".
    assertEquals("&B", ScanUtil.unescape("\\26 B"));
}

@Test
void
scansSelectorsAndNamespaces()
{
    // A '|' that follows a name and is followed by a space is a lone character, not part of a
    // qualified name.
    assertEquals(List.of(Scanner.QNAME + ":svg|rect", Scanner.QNAME + ":*|*",
                         Scanner.QNAME + ":|p", Scanner.IDENT + ":a", (int) '|' + ":|",
                         Scanner.IDENT + ":b", Scanner.DASHMATCH + ":|=",
                         Scanner.STARTS_WITH + ":^=", Scanner.CONTAINS + ":*=",
                         Scanner.INCLUDES + ":~=", Scanner.IDENT + ":-x",
                         Scanner.CDO + ":<!--", Scanner.CDC + ":-->"),
                 scan("svg|rect *|* |p a| b |= ^= *= ~= -x <!-- -->"));

    assertArrayEquals(new String[] { "svg", "rect" }, ScanUtil.lexemeToQName("SVG|Rect"));
    assertArrayEquals(new String[] { "", "p" }, ScanUtil.lexemeToQName("|p"));
    // The case-sensitive form keeps case and gives null as the prefix when there is no '|', while
    // lexemeToQName lowers case and gives "" for an empty prefix.
    assertArrayEquals(new String[] { null, "p" }, ScanUtil.lexemeToCaseSensitiveQName("p"));
}

@Test
void
badInputFallsBackToCharacters()
{
    // Unterminated strings and comments, an unquoted url with a quote, and a '#' with no name.
    assertEquals(List.of((int) '"' + ":\"", Scanner.IDENT + ":abc"), scan("\"abc"));
    assertEquals(List.of((int) '/' + ":/", (int) '*' + ":*", Scanner.IDENT + ":x"), scan("/* x"));
    assertEquals(List.of(Scanner.FUNCTION + ":url(", Scanner.IDENT + ":a", (int) '\'' + ":'",
                         Scanner.IDENT + ":b", (int) ')' + ":)"), scan("url(a'b)"));
    assertEquals(List.of((int) '#' + ":#", (int) '{' + ":{"), scan("#{"));
    // A number lexeme with two dots yields NaN rather than throwing.
    assertTrue(Double.isNaN(ScanUtil.lexemeToNumber("1.2.3")));
}

@Test
void
skipsCommentsBlocksAndCountsLines()
{
    Scanner scanner = new Scanner("a /* c\n */ {\r\n x { y } }b");
    assertEquals(Scanner.IDENT, scanner.getNextToken());
    assertEquals(Scanner.S, scanner.getNextToken());
    assertEquals(Scanner.S, scanner.getNextToken());
    assertEquals('{', scanner.getNextToken());
    assertEquals(2, scanner.getLineNumber());
    assertEquals(6, scanner.getColumnNumber());

    assertTrue(scanner.skipBlock());
    // skipBlock consumes everything up to the matching '}', nested braces included, and leaves
    // that '}' as the next token; the lexeme holds the skipped text.
    assertEquals("\r\n x { y } ", scanner.getLexeme());
    assertEquals('}', scanner.getNextToken());
    // The \r\n pair counts as a single line break.
    assertEquals(3, scanner.getLineNumber());
    assertEquals(Scanner.IDENT, scanner.getNextToken());
    // With only the end of input after "b", skipBlock returns false.
    assertFalse(scanner.skipBlock());
}

}
