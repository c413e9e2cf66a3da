/*
 * Checks that Msg formats a keyed message with its argument shown in quotes.
 */
package com.obdelio.ebookc.process;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MsgTest
{
@Test
void
messageHoldsItsArgument()
{
    assertTrue(Msg.msg("unknownHighlighter", "cobol").contains("\"cobol\""));
}

}
