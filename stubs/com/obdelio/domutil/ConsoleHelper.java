// Stand-in for the maker's com.obdelio.domutil library, which cannot be had: only the members
// that this project calls.
package com.obdelio.domutil;

import org.w3c.dom.Node;

public class ConsoleHelper
{
public
ConsoleHelper()
{}

// Prints message as a warning about node on System.err.
public void
warning(Node node, String message)
{
    System.err.println("WARNING: <" + node.getNodeName() + ">: " + message);
}

}
