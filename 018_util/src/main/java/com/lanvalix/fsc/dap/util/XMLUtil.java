package com.lanvalix.fsc.dap.util;

import java.io.IOException;
import java.io.StringReader;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A library of useful XML processing functions.
 */
public class XMLUtil
{

    /**
     * Standard XML declaration header.
     */
    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";

    /**
     * Parse a String containing a fragment or a complete XML Document and return a Document object
     */
    public static Document
    parseXmlDocumentFromString(String xml) throws BaseException
    {
        Document dom=null;
        // Make an  instance of the DocumentBuilderFactory
        if (xml!=null)
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            try
            {
                // Do not resolve external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Read the string's characters directly so no charset conversion takes place.
                InputSource bs = new InputSource(new StringReader(xml));
                // use the factory to take an instance of the document builder
                DocumentBuilder db = dbf.newDocumentBuilder();
                // parse using the builder to get the DOM mapping of the
                // XML file
                dom = db.parse(bs);
            } catch (ParserConfigurationException e)
            {
                // The message includes the whole input string.
                throw new BaseException("Cannot parse XML in '" + xml + "'", e);
            } catch (SAXException e)
            {
                throw new BaseException("Cannot parse XML in '" + xml + "'", e);
            } catch (IOException e)
            {
                throw new BaseException("Cannot parse XML in '" + xml + "'", e);
            }
        }
        // Null input returns null rather than throwing.
        return dom;
    }

    /**
     * Return the nth Node, taken in document order, from the a Document, whose path and name
     * are matches. Normally this would be nth=0.<p> If no
     * match then null is returned.
     */
    public static Node
    getNode(Document dom, String path, int nth)
    {
        Node result =null;
        // With nth -1, endAt -1 means no upper bound, so the result is null unless exactly one
        // node matches.
        List<Node> nodes = getNodes(dom, path, nth, nth);
        if (nodes.size()==1)
            result = nodes.get(0);
        return result;
    }

    /**
     * Return the nth Node, taken in document order, from the NodeList, whose path and name
     * are matches. Normally this would be nth=0.<p> If no
     * match then null is returned.
     */
    public static Node
    getNode(List<Node> nodeList, String path, int nth)
    {
        Node result =null;
        List<Node> nodes = getNodes(nodeList, path, nth, nth);
        if (nodes.size()==1)
            result = nodes.get(0);
        return result;
    }

    /**
     * Return the nth Node, taken in document order, from the children of a parent Node, whose path and name
     * are matches. Normally this would be nth=0.<p> If no
     * match then null is returned.
     */
    public static Node
    getNode(Node parentNode, String path, int nth)
    {
        Node result =null;
        List<Node> nodes = getNodes(parentNode, path, nth, nth);
        if (nodes.size()==1)
            result = nodes.get(0);
        return result;
    }

    /**
     * Return a List of Nodes from a Document using a relative xPath implied by the path.
     * path="abc/xyz" hits the <abc> nodes first, then the xyz node that is a child of the <abc> node.
     */
    public static List<Node>
    getNodes(Document dom, String path)
    {
        return getNodes(dom, path, 0, -1);
    }

    /**
     * Return a List of Nodes from a Document using a relative xPath implied by the path, starting at a particular count,
     * and ending at a particular count
     * path="abc/xyz" hits the <abc> nodes first, then the xyz node that is a child of the <abc> node.
     */
    public static List<Node>
    getNodes(Document dom, String path, int startAt, int endAt)
    {
        List<Node> result = new ArrayList<Node>();
        if (dom!=null && path!=null)
        {
            // Starts at the document's children, so the first segment must name the root element.
            NodeList nodeList = dom.getChildNodes();
            result = getNodes(nodeList, path, startAt, endAt);
        }
        return result;
    }

    /**
     * Return a List of Nodes from a Document using a relative xPath implied by the path, starting at a particular count,
     * and ending at a particular count
     * path="abc/xyz" hits the <abc> nodes first, then the xyz node that is a child of the <abc> node.
     */
    public static List<Node>
    getNodes(NodeList nodeList, String path, int startAt, int endAt)
    {
        return getNodes(makeNodeList(nodeList), path, startAt, endAt);
    }

    /**
     * Convert a NodeList to an ArrayList<Node>
     */
    private static List<Node>
    makeNodeList(NodeList nodeList)
    {
        List<Node> nodes = new ArrayList<Node>();
        if (nodeList!=null)
        {
            // The copy is a snapshot, and later DOM changes do not affect it.
            for (int i=0; i<nodeList.getLength(); i++)
            {
                nodes.add(nodeList.item(i));
            }
        }
        return nodes;
    }

    /**
     * Return a List of Nodes from a Document using a relative xPath implied by the path, starting at a particular count,
     * and ending at a particular count
     * path="abc/xyz" hits the <abc> nodes first, then the xyz node that is a child of the <abc> node.
     */
    public static List<Node>
    getNodes(Node parentNode, String path, int startAt, int endAt)
    {
        List<Node> result = new ArrayList<Node>();
        if (parentNode!=null)
        {
            // The first segment is matched among the children, not against parentNode itself.
            result = getNodes(makeNodeList(parentNode.getChildNodes()), path, startAt, endAt);
        }
        return result;
    }

    /**
     * Return a List of Nodes from a Document using a relative xPath implied by the path, starting at a particular count,
     * and ending at a particular count
     * path="abc/xyz" hits the <abc> nodes first, then the xyz node that is a child of the <abc> node.
     */
    public static List<Node>
    getNodes(List<Node> nodeList, String path, int startAt, int endAt)
    {
        // This is the core of all getNodes and getNode overloads. Each path segment is matched
        // case-insensitively against node names at one level. At an intermediate level the search
        // descends into the first matching node only and never returns to its siblings, so
        // "order/line" reads the lines of the first order element alone. At the last segment every
        // remaining matching sibling is counted from 0. startAt and endAt are inclusive, and endAt
        // -1 means no upper limit. Example: startAt 1, endAt 2 returns the second and third
        // matches.
        int level = 0;
        List<Node> result = new ArrayList<Node>();

        if (nodeList!=null && path!=null)
        {
            // split drops trailing empty segments. A leading "/" or an empty path gives an empty
            // first segment, which no node name equals, so the result is empty.
            String[] paths = path.split("/");

            int index=0, count=0;
            while (index<nodeList.size())
            {
                Node node = nodeList.get(index);
                if (node.getNodeName().equalsIgnoreCase(paths[level]))
                {
                    if (level<paths.length-1)
                    {
                        // done with current level, descend to the children
                        // with the current node
                        level++;
                        // An intermediate match whose children hold no match ends the loop with an
                        // empty result.
                        nodeList = makeNodeList(node.getChildNodes());
                        index = 0;
                        continue;
                    }
                    else
                    {
                        // at end of the search path
                        if (count>=startAt && (endAt==-1 || count<=endAt))
                        {
                            // trim the nodeList to the desired interval
                            result.add(node);
                        }
                        index++;
                        count++;
                    }
                }
                else
                {
                    // keep searching this list
                    index++;
                }
            }
        }
        return result;
    }

    /**
     * A simplistic translation of an arbitrary string as XML data.
     */
    public static String replaceSpecialCharactersForXML(String aText)
    {
        final StringBuilder result = new StringBuilder();
        // A null aText makes the StringCharacterIterator constructor throw NullPointerException,
        // and empty text returns "".
        final StringCharacterIterator iterator = new StringCharacterIterator(aText);
        char character =  iterator.current();
        while (character != CharacterIterator.DONE )
        {
            // The apostrophe uses the numeric reference &#039;. Escaping is per character, so
            // existing entities such as "&lt;" become "&amp;lt;".
            if (character == '<') result.append("&lt;");
            else if (character == '>') result.append("&gt;");
            else if (character == '\"') result.append("&quot;");
            else if (character == '\'') result.append("&#039;");
            else if (character == '&') result.append("&amp;");
            else result.append(character);
            character = iterator.next();
        }
        return result.toString();
    }


}
