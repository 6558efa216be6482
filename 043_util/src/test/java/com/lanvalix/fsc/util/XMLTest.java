package com.lanvalix.fsc.util;

import junit.framework.TestCase;

/**
 * Elements of one name nested in each other pair with their own closing tags.
 */
public class XMLTest extends TestCase
{
    public void testThreeLevelsOfOneName()
    {
        StringBuffer sb = new StringBuffer();
        assertTrue(XML.getElement("<x><a><a><a>1</a></a></a></x>", "a", sb));
        assertEquals("<a><a><a>1</a></a></a>", sb.toString());
    }
}
