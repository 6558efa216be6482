/*
 * Finds elements and attributes in XML text by scanning with indexOf rather than parsing, and
 * escapes text for writing XML. An Offset carries the scan position. getElement reads from
 * o.offset, returns a whole element from its start tag through its end tag, and moves o.offset
 * past it, so repeated calls with one Offset step through successive elements of a tag.
 * getAttribute and getElementBody trim what getElement returns and so advance the Offset the same
 * way, while getElementName reads at the Offset without moving it. atStart decides whether a
 * "<tag" match is the full name and whether the element closes itself.
 */
package com.lanvalix.fsc.commons.util;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.util.StringTokenizer;

/**
 * Helper class for dealing with XML.
 *
 */
public class XML
{
    /**
     * Protected, so the class is not created directly but can still be subclassed; every other
     * member is static.
     */
    protected XML()
    {
    }

    /**
     * Given start at the '<' of a "<strTag" match, returns true when the name there is the whole
     * tag name and not a prefix of a longer one, and sets end.offset just past "/>" for a
     * self-closing element, else to 0.
     */
    public static final boolean atStart(final String strTag,
                                        final String strXML, final int start,
                                        final Offset end)
    {
        // The character after '<' and the name: for "<item id=" and tag "item" it is the space at
        // index 5, while "<items>" gives 's' and fails the return test.
        char c = strXML.charAt(start + strTag.length() + 1);
        int i = strXML.indexOf("/>", start);
        int j;

        if (i == -1)
        {
            j = 0;
        }
        else
        {
            String str = strXML.substring(start + 1, i);

            // "/>" ends this element only if no other '<' lies before it; for "<a><b/>" the text
            // between is "a><b", which holds a '<', so <a> is not self-closing.
            j = str.indexOf('<');
        }

        if ((i != -1) && (strXML.charAt(i + 1) == '>') && (j == -1))
        {
            // For "<a/>" at 0, "/>" is at 2 and end.offset becomes 4, the element's length.
            end.offset = i + 2;
        }
        else
        {
            // 0 tells getElement the element is not self-closing, so it looks for end tags
            // instead.
            end.offset = 0;
        }

        return ((c == ' ') || (c == '/') || (c == '>'));
    }

    /**
     * The five-argument form with a fresh Offset, so the caller gets no position back.
     */
    public static final boolean getAttribute(final String strXML,
                                             final String strTag,
                                             final String strAttr,
                                             final StringBuffer strValue)
    {
        Offset o = new Offset();

        return getAttribute(strXML,  strTag,  strAttr,strValue, o);
    }

    /**
     * Empties strValue, finds the next strTag element from offset.offset and advances offset past
     * it, then reads strAttr from that element's start tag; returns false when there is no element
     * or no such attribute.
     */
    public static final boolean getAttribute(final String strXML,
                                             final String strTag,
                                             final String strAttr,
                                             final StringBuffer strValue, final Offset offset)
    {
        StringBuffer sb = new StringBuffer();
        int b, e, i, j;
        boolean found;

        strValue.setLength(0);
        found = getElement(strXML, strTag, sb, offset);

        if (found)
        {
            String str = sb.toString();

            j = str.indexOf('>');

            // Only the start tag, up to the first '>', is searched, so attributes of nested
            // elements and body text never match.
            String start = str.substring(0, j);

            i = start.indexOf(strAttr);

            // Skips hits inside longer names or values: in `<a xid="1" id="2"` the "id" at 4
            // follows 'x' and is skipped, and the one at 11 is taken.
            while ((i != -1) && !isAttrName(start, i, strAttr.length()))
            {
                i = start.indexOf(strAttr, i + 1);
            }

            found = (i != -1);

            if (found)
            {
            	// The value is the text between the next two double quotes, so id="7" gives 7; a
            	// single-quoted value is not read, and with no quote pair true is still returned
            	// with strValue empty.
            	b = str.indexOf("\"", i);
            	e = str.indexOf("\"", b + 1);
            	
            	if ((b != -1) && (e != -1))
            	{
            		strValue.append(str.substring(b + 1, e));
            	}
            }
        }

        return found;
    }

    /**
     * Tests whether the text at i in the start tag is a whole attribute name, preceded by
     * whitespace and followed by whitespace, '=', '/' or the end of the start tag.
     */
    private static boolean isAttrName(final String start, final int i, final int len)
    {
        int k = i + len;
        // The end of the start tag counts as whitespace, so in "<a disabled" the name "disabled"
        // still matches.
        char c = (k < start.length()) ? start.charAt(k) : ' ';

        return (i > 0) && Character.isWhitespace(start.charAt(i - 1))
            && (Character.isWhitespace(c) || (c == '=') || (c == '/'));
    }

    public static final boolean getElement(final String strXML,
                                           final String strTag,
                                           final StringBuffer strValue)
    {
        Offset o = new Offset();
        
        return getElement(strXML, strTag, strValue, o);
    }

    /**
     * Empties strValue, copies the next strTag element at or after o.offset, from its '<' through
     * "/>" or its matching end tag, and adds the element's end to o.offset; when none is found o
     * is unchanged and false is returned.
     */
    public static final boolean getElement(final String strXML,
    		final String strTag,
    		final StringBuffer strValue, final Offset o)
    {
        boolean found = false;
        Offset o1 = new Offset();

        strValue.setLength(0);

        // Indexes below are relative to str, which starts at o.offset; adding end to o.offset
        // turns the element's end back into an absolute position.
        String str = strXML.substring(o.offset);
        int l = strTag.length() + 1;
        int i = str.indexOf("<" + strTag);

        if (i != -1)
        {
            int begin, j, end;

            begin = end = i;

            // Tries each "<strTag" occurrence until one passes atStart; when none does, the search
            // gives -1 and begin and end both become -1.
            for (int ii = i; ii != -1;)
            {
                if (atStart(strTag, str, i, o1))
                {
                    if (o1.offset > 0)
                    {
                        end = o1.offset;
                    }
                    else
                    {
                        // Counts start tags against end tags so a nested element of the same name
                        // does not end the outer one: for "<a><a></a></a>" (l = 2) the inner start
                        // at 3 comes before the end tag at 6, so count goes 1, 0, 1, and the end
                        // tag at 10 brings it to 0.
                        int count = 1;

                        j = i + l;
                        end = i;

                        while (count > 0)
                        {
                            i = str.indexOf("<" + strTag, i + 1);
                            j = str.indexOf("</" + strTag, j);

                            if (j != -1)
                            {
                                end = j;
                            }

                            // When no end tag exists at all, end stays at begin and nothing is
                            // returned.
                            if ((j != -1) || (i == -1))
                            {
                                count--;
                                j += l;
                            }

                            if ((i != -1) && (i < j))
                            {
                                count++;
                                i += l;
                            }
                        }

                        if (end != begin)
                        {
                            // Moves end from the '<' of the last end tag to just past it;
                            // "</"+strTag+">" has length l + 2.
                            end += l + 2;
                        }
                    }

                    ii = -1;
                }
                else
                {
                    // The match was part of a longer name, such as "<items" for "item"; try the
                    // next one.
                    i = ii = str.indexOf("<" + strTag, ii + 1);
                    begin = i;
                    end = i;
                }
            }

            if (begin != end)
            {
                found = true;
                strValue.append(str.substring(begin, end));
                o.offset += end;
            }
        }

        return found;
    }

    public static final boolean getElementBody(final String strXML,
                                               final String strTag,
                                               final StringBuffer strValue)
    {
        Offset o = new Offset();
        
         return getElementBody(strXML,strTag, strValue, o);
    }
    
    /**
     * Advances o as getElement does, but keeps only the text between the end of the start tag and
     * the last '<'; "<a x=\"1\">hi</a>" gives "hi", and a self-closing element gives true with
     * strValue empty.
     */
    public static final boolean getElementBody(final String strXML,
            final String strTag,
            final StringBuffer strValue, final Offset o)
    {
        boolean found = false;

        if (getElement(strXML, strTag, strValue, o))
        {
            found = true;

            String str = strValue.toString();

            strValue.setLength(0);

            if (!str.endsWith("/>"))
            {
                int i = str.indexOf('>');
                int j = str.lastIndexOf('<');

                if ((i != -1) && (j != -1))
                {
                    strValue.append(str.substring(i + 1, j));
                }
            }
        }
        else
        {
            strValue.setLength(0);
        }

        return found;
    }

    public static final boolean getElementName(final String strXML,
                                               final StringBuffer strName)
    {
        Offset o = new Offset();
         
        return getElementName(strXML, strName, o);
    }

    /**
     * Reads the first tag name at or after o.offset; '/' is a delimiter, so "</a>" also gives "a".
     * o is not advanced, and strName changes only when a name is found.
     */
    public static final boolean getElementName(final String strXML,
            final StringBuffer strName, Offset o)
    {
        boolean found = false;
        String str = strXML.substring(o.offset);
        int i = str.indexOf('<');

        if (i != -1)
        {
            StringTokenizer st = new StringTokenizer(str.substring(i + 1), " />");

            if (st.hasMoreTokens())
            {
                found = true;
                strName.setLength(0);
                strName.append(st.nextToken());
            }
        }

        return found;
    }
    
    /**
	 * Convenience method for filtering data that will be inserted into XML
	 */
	public static String filterXMLData(char data) {
		return filterXMLData(String.valueOf(data));
	}
	
	/**
	 * Changes ampersands, double quotes, less than, greater than, and apostrophes to their appropriate xml entities.
	 * @return a filtered copy of the original input string
	 */
	public static String filterXMLData(String data) {
		// '&' is escaped first, because escaping it later would turn the '&' of the entities added
		// below into "&amp;".
		data = StringHelper.replaceAll(data, "&", "&amp;");
		data = StringHelper.replaceAll(data, "\"", "&quot;");
		data = StringHelper.replaceAll(data, "<", "&lt;");
		data = StringHelper.replaceAll(data, ">", "&gt;");
		data = StringHelper.replaceAll(data, "'", "&apos;");
		return data;
	}
	
	/**
	 * Changes ampersands, double quotes, less than, greater than, and apostrophes xml entities
	 * back to their non-filtered versions
	 * @return an unfiltered copy of the original input string
	 */
	public static String unfilterXMLData(String data) {
		data = StringHelper.replaceAll(data, "&amp;", "&");
		data = StringHelper.replaceAll(data, "&quot;", "\"");
		data = StringHelper.replaceAll(data, "&lt;", "<");
		data = StringHelper.replaceAll(data, "&gt;", ">");
		data = StringHelper.replaceAll(data, "&apos;", "'");
		return data;
	}
	
	/**
	 * Creates an xml tag using the given tagName as the name and tagValue as the value
	 */
	public static String createXmlTag(String tagName, String tagValue)
	{
	    return createXmlTag(tagName, tagValue, null, null);
	}
	
	/**
	 * Builds "<tagName attributeName=\"value\">value</tagName>", escaping the values but not the
	 * names: ("a", "x<y", "k", "1") gives "<a k=\"1\">x&lt;y</a>". An empty tagValue still yields
	 * an end tag rather than "/>".
	 */
	public static String createXmlTag(String tagName, String tagValue, String attributeName, String attributeValue)
	{
	    StringBuilder tag = new StringBuilder();
	    
	    tag.append('<').append(tagName);
	    
	    if (!StringHelper.isEmpty(attributeName))
	    {
	        tag.append(' ');
	        tag.append(attributeName).append("=\"");
    	    // An empty attributeValue still writes the attribute as attributeName="".
    	    if (!StringHelper.isEmpty(attributeValue))
            {
    	        tag.append(filterXMLData(attributeValue));
            }
	        tag.append("\"");
	    }
	        
	    tag.append('>');
	    
	    if (!StringHelper.isEmpty(tagValue))
		{
	        tag.append(filterXMLData(tagValue));
		}
	    
	    tag.append("</").append(tagName).append('>');
	    
	    return tag.toString();
	}
}
