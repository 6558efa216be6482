package com.lanvalix.fsc.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.xml.sax.SAXException;

/**
 * Subclasses supply getMapping for output and addDigesterRules for parsing. Equality and hashing
 * compare the generated XML.
 */
public class XMLBaseObject implements Serializable
{
    public static final String DEFAULT_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
    public static final int TAB_SIZE_DEFAULT = 2;

    /**
     * Keys for the rows of the mapping array (see getMapping and toXML(int, HashMap)):
     *
     * "RootBegin"      - Specifies information about the root element
     * "RootBeginCData" - Like RootBegin, with the value put in a <![CDATA[]]> section
     * "Child"          - Specifies information about a child (a string, a XMLBaseObject or a list of these)
     * "ChildCData"     - Like Child, with a string value put in a <![CDATA[]]> section
     * "RootEnd"        - Specifies the closing of the root element
     *
     * All rows except the RootEnd row have at least 3 fields:
     * - The first is the key indicating the type of row
     * - The second is the name of the element
     * - The third is the name of the getter for the value
     *
     * RootBegin and Child rows may have additional pairs of items (attribute name and attribute getter)
     */
    public static final String MAP_ROOT_BEGIN = "RootBegin";
    public static final String MAP_ROOT_BEGIN_CDATA = "RootBeginCData";
    public static final String MAP_ROOT_END = "RootEnd";
    public static final String MAP_CHILD = "Child";
    public static final String MAP_CHILD_CDATA = "ChildCData";

    private int tabSize = TAB_SIZE_DEFAULT;
    private String name;
    private String value;
    private boolean insertCDATA = false;

    /**
     * Default constructor.
     */
    public XMLBaseObject()
    {
        name = "";
        value = null;
    }

    /**
     * Creates a new XMLBaseObject object.
     *
     * @param name  the name for this object
     */
    public XMLBaseObject(String name)
    {
        this(name, null);
    }

    /**
     * Creates a new XMLBaseObject object.
     *
     * @param name      the name for this object
     * @param value     a string value to put in the tag
     */
    public XMLBaseObject(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Calls the given method in this class and returns its value as an object.
     *
     * @param name  the method name
     *
     * @return      the value, or null
     *
     * @throws      CommonException
     */
    public Object callGetter(String name) throws CommonException
    {
        Object obj = null;
        String methodName = "<unknown>";

        try
        {
            // getMethods includes inherited public methods. The first one with a matching name is
            // called with no arguments. If no method matches, null is returned without an error,
            // so a misspelled getter in a mapping yields null. A matching method that takes
            // parameters fails with a CommonException.
            Method[] methods = getClass().getMethods();
            for (int i = 0; i < methods.length; i++)
            {
                methodName = methods[i].getName();
                if (methodName.equals(name))
                {
                    obj = methods[i].invoke(this, (Object[]) null);
                    break;
                }
            }
        } catch (IllegalArgumentException ex)
        {
            throw new CommonException("Unable to call getter (" + methodName + ")", ex);
        } catch (IllegalAccessException ex)
        {
            throw new CommonException("Unable to call getter (" + methodName + ")", ex);
        } catch (InvocationTargetException ex)
        {
            throw new CommonException("Unable to call getter (" + methodName + ")", ex);
        }
        return obj;
    }

    /**
     * Add all necessary "digester rules" for parsing this class.  Subclasses must
     * override this; the base implementation throws when given a digester.
     *
     * @param  digester      used to populate the class
     * @param  firstObj      whether this is the first XMLBaseObject in a list
     * @param  root          the root pattern for the rules
     *
     * @throws CommonException
     */
    public void addDigesterRules(Digester digester, boolean firstObj, String root) throws CommonException
    {
        // A null digester is a no-op. parseFromByteArray always passes a real one, so parsing
        // fails unless the subclass overrides this.
        if (digester != null)
            throw new CommonException("addDigesterRules must be implemented in " + this.getClass().getName() +
                                      ". (First object = " + firstObj + ", root = " + root + ")");
    }

    /**
     * Populate this object from an xml file
     *
     * @param   file   the file to read
     *
     * @return  the list of populated objects
     *
     * @throws  CommonException
     */
    public List parseFromFile(File file) throws CommonException
    {
        byte[] buf;
        try
        {
            buf = FileHelper.readAll(file);
        } catch (IOException ex)
        {
            throw new CommonException("IOException caught when reading file " + ex.getMessage(), ex);
        }
        return parseFromByteArray(buf);
    }

    /**
     * Populate this object from an xml file
     *
     * @param   filename   the name of the file
     *
     * @return  the list of populated objects
     *
     * @throws  CommonException
     */
    public List parseFromFile(String filename) throws CommonException
    {
        List l = null;
        File file = new File(filename);
        l = parseFromFile(file);
        return l;
    }

    /**
     * Populate this object from an xml string
     *
     * @param   xml        the xml text to parse
     *
     * @return  the list of populated objects
     *
     * @throws  CommonException
     */
    public List parseFromString(String xml) throws CommonException
    {
        // The string is encoded as UTF-8 before parsing.
        return parseFromByteArray(xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Populate this object from xml bytes
     *
     * @param   buf        the xml text to parse
     *
     * @return  the list of populated objects
     *
     * @throws  CommonException
     */
    public List parseFromByteArray(byte[] buf) throws CommonException
    {
        Digester digester = new Digester();
        // The top-level call is always the first object and has no root pattern.
        addDigesterRules(digester, true, null);
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        return parse(digester, bais);
    }

    /**
     * This method will do the actual parsing and will return a List.  A new list is
     * pushed on the digester's stack first; the rules are expected to add the parsed
     * objects to it.
     *
     * @param digester digester object
     * @param input    input stream
     *
     * @return list of objects
     *
     * @throws CommonException
     */
    public static List parse(Digester digester, InputStream input)
            throws CommonException
    {
        // This list sits at the bottom of the digester stack; if the rules add nothing, it is
        // returned empty.
        List objs = new ArrayList();
        try
        {
            // don't resolve external entities
            digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
            digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ex)
        {
            // parser doesn't support these features; keep its defaults
        }
        try
        {
            // No DTD validation is done on the input.
            digester.setValidating(false);
            digester.push(objs);
            digester.parse(input);
        } catch (IOException ex)
        {
            throw new CommonException("IOException caught when parsing xml", ex);
        } catch (SAXException ex)
        {
            throw new CommonException("SAXException caught when parsing xml: " + ex.getMessage(), ex);
        }

        return objs;
    }

    /**
     * This method will do the actual parsing using a digester created from an xml rules file.
     *
     * @param url   URL pointer to the xml rules file
     * @param input input stream
     *
     * @return list of objects
     *
     * @throws CommonException
     */
    public static List parse(URL url, InputStream input) throws CommonException
    {
        // The rules come from the XML rules file, not from addDigesterRules.
        return parse(DigesterLoader.createDigester(url), input);
    }

    /**
     * Get the mapping object for this class.  For more information, see
     * toXML(int, HashMap).
     *
     * @return mapping array
     *
     * @throws  CommonException
     */
    public String[][] getMapping() throws CommonException
    {
        // Every subclass serialized with toXML must override this; the base always throws.
        throw new CommonException("getRulesURL must be implemented in " + this.getClass().getName());
    }

    /**
     * Convert this object to a streamable XML representation.  See getMapping
     * for more information.
     *
     * @param includeDocType  include the doc type at the top of the xml string.  See DEFAULT_DECLARATION
     *
     * @return  the xml string
     *
     * @throws CommonException
     */
    public String toXML(boolean includeDocType) throws CommonException
    {
        StringBuffer sb = new StringBuffer();

        if (includeDocType)
            sb.append(DEFAULT_DECLARATION);

        return sb.append(toXML()).toString();
    }

    /**
     * Converts this object to xml at indent level 0.
     *
     * @return                the xml string
     * @exception  CommonException  if the mapping or a getter fails
     */
    public String toXML() throws CommonException
    {
        return toXML(0);
    }

    /**
     * This method utilizes java's reflection capabilities to generate xml using
     * the getters named in the mapping returned by getMapping.  This method
     * will not work if getters do not exist or if getter names do not match the
     * mapping.
     *
     * Mapping rows:
     *   ("RootBegin", "<element_name>", "value_getter", "attribute_name", "attribute_getter", ...)
     *          - opens the root element; the value is appended after any attributes
     *   ("RootBeginCData", "<element_name>", "value_getter", ...)
     *          - like RootBegin, inserts CDATA around value
     *   ("Child", "<element_name>", "getter", "attribute_name", "attribute_getter", ...)
     *          - the getter returns a string, a XMLBaseObject or a list of XMLBaseObjects
     *   ("ChildCData", "<element_name>", "value_getter", ...)
     *          - like Child, inserts CDATA around a string value
     *   ("RootEnd")
     *          - closes the root element
     *
     * @param level    the indent level
     * @param omitMap  xml element names to omit if their value is empty
     *
     * @return  the xml string
     *
     * @throws CommonException
     */
    public String toXML(int level, HashMap omitMap) throws CommonException
    {
        Object obj;
        String childValue;
        StringBuffer sb = new StringBuffer();
        String[][] mapping = getMapping();
        String elementValue = null;

        // Rows are written in array order, so row order is output order.
        for (int row = 0; row < mapping.length; row++)
        {
            String etype = mapping[row][0];
            if (etype.equalsIgnoreCase(MAP_ROOT_BEGIN) || etype.equalsIgnoreCase(MAP_ROOT_BEGIN_CDATA))
            {
                doIndent(level, sb);
                // The root name always comes from row 0, here and in RootEnd. The RootBegin row
                // must be first.
                sb.append("<" + mapping[0][1]);
                elementValue = (String) callGetter(mapping[row][2]);
                // Attributes come in pairs from index 3 (name at i, getter at i+1), so a row holds
                // 3 + 2n fields. A null root attribute is left out. The element value itself is
                // appended without filterXMLData.
                for (int i = 3; i < mapping[row].length; i += 2) {
                    String attributeValue = (String) callGetter(mapping[row][i + 1]);
                    if (attributeValue != null) {
                        sb.append(" " + mapping[row][i] + "=\"" + XML.filterXMLData(attributeValue) + "\"");
                    }
                }

                // self-close the element if there is no content and there are no child rows
                if (elementValue == null && mapping.length <= 2) {
                    sb.append("/>\r\n");
                } else {
                    sb.append(">");
                    // With child rows, the value sits on its own indented line. With only
                    // RootBegin/RootEnd, it is inline: "<a>text</a>".
                    if (mapping.length > 2) {
                        sb.append("\r\n");
                    }
                }

                if (elementValue != null)
                {
                    if (mapping.length > 2)
                        doIndent(level + 1, sb);

                    // An empty value leaves the element empty, with no CDATA section.
                    if (elementValue.length() > 0)
                    {
                        if (etype.equalsIgnoreCase(MAP_ROOT_BEGIN_CDATA) || isInsertCDATA())
                        {
                            sb.append("<![CDATA[");
                            sb.append(elementValue);
                            sb.append("]]>");
                        } else
                            sb.append(elementValue);
                    }
                    if (mapping.length > 2)
                        sb.append("\r\n");
                }
            } else if (etype.equalsIgnoreCase(MAP_CHILD) || etype.equalsIgnoreCase(MAP_CHILD_CDATA))
            {
                obj = callGetter(mapping[row][2]);
                // A null from a row of exactly three fields emits nothing. With attributes, it
                // gives a self-closed element. Return types other than String, XMLBaseObject or
                // List are skipped.
                if ((obj instanceof String) || (obj == null && mapping[row].length > 3))
                {
                    childValue = (String) obj;

                    // omitMap is keyed by element name; any non-null entry drops this child when
                    // its value is empty. This applies only to string children.
                    if (StringHelper.isEmpty(childValue) && omitMap != null && omitMap.get(mapping[row][1]) != null)
                        continue;

                    doIndent(level + 1, sb);
                    sb.append("<" + mapping[row][1]);

                    for (int i = 3; i < mapping[row].length; i += 2)
                    {
                        String attributeValue = null;
                        attributeValue = (String) callGetter(mapping[row][i + 1]);
                        // A null child attribute is written as attr="null", unlike the root row,
                        // which omits it.
                        sb.append(" " + mapping[row][i] + "=\"" + (attributeValue == null ? null : XML.filterXMLData(attributeValue)) + "\"");
                    }

                    if (childValue != null)
                    {
                        sb.append(">");
                        // This object's insertCDATA flag also forces CDATA on every string child.
                        if (etype.equalsIgnoreCase(MAP_CHILD_CDATA) || isInsertCDATA())
                        {
                            sb.append("<![CDATA[");
                            sb.append(childValue);
                            sb.append("]]>");
                        } else
                            sb.append(childValue);
                        sb.append("</" + mapping[row][1] + ">\r\n");
                    } else
                        sb.append("/>\r\n");
                } else if (obj instanceof XMLBaseObject)
                    sb.append(((XMLBaseObject)obj).toXML(level + 1, omitMap));
                else if (obj instanceof List)
                {
                    List list = (List) obj;
                    XMLBaseObject o;
                    for (int j = 0; j < list.size(); j++)
                    {
                        o = (XMLBaseObject) list.get(j);
                        // List items get no omitMap. Each item must be an XMLBaseObject or a
                        // ClassCastException follows.
                        sb.append(o.toXML(level + 1));
                    }
                }
            } else
            {
                // Rows of any other type are ignored. The close tag is skipped only when the root
                // was self-closed (null value, two rows).
                if (etype.equalsIgnoreCase(MAP_ROOT_END))
                    if (elementValue != null || mapping.length > 2)
                    {
                        if (mapping.length > 2)
                            doIndent(level, sb);
                        sb.append("</" + mapping[0][1] + ">\r\n");
                    }
            }
        }
        return sb.toString();
    }

    public String toXML(int level) throws CommonException
    {
        return toXML(level, null);
    }

    /**
     * Indent the string buffer specified with spaces, getTabSize() per level.
     *
     * @param  level  the number of indents for this line
     * @param  sb     the string buffer instance
     */
    public void doIndent(int level, StringBuffer sb)
    {
        // Level 2 with tab size 2 gives 4 spaces; a negative product gives none.
        int spacesNeeded = level * getTabSize();
        for (int i = 0; i < spacesNeeded; i++)
            sb.append(" ");
    }

    /**
     * Gets the xmlBaseElementName attribute of the XMLBaseObject object
     *
     * @return   The xmlBaseElementName value
     */
    public String getXmlBaseElementName()
    {
        return name;
    }

    /**
     * Gets the xmlBaseElementValue attribute of the XMLBaseObject object
     *
     * @return   The xmlBaseElementValue value
     */
    public String getXmlBaseElementValue()
    {
        return value;
    }

    /**
     * Sets the xmlBaseElementValue attribute of the XMLBaseObject object
     *
     * @param  value                The new xmlBaseElementValue value
     */
    public void setXmlBaseElementValue(String value)
    {
        this.value = value;
    }

    /**
     * Gets the insertCDATA attribute of the XMLBaseObject object
     *
     * @return   The insertCDATA value
     */
    public boolean isInsertCDATA()
    {
        return insertCDATA;
    }

    /**
     * Sets the insertCDATA attribute of the XMLBaseObject object
     *
     * @param  insertCDATA The new insertCDATA value
     */
    public void setInsertCDATA(boolean insertCDATA)
    {
        this.insertCDATA = insertCDATA;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof XMLBaseObject)
        {
            try
            {
                // Two objects of different classes are equal when they produce the same XML. Each
                // call serializes both objects in full.
                if (!toXML().equals(((XMLBaseObject) obj).toXML()))
                    return false;
                else
                    return true;
            } catch (CommonException ex)
            {
                throw new IllegalStateException("Unable to determine equality", ex);
            }
        }
        return false;
    }

    public int hashCode()
    {
        try
        {
            return toXML().hashCode();
        } catch (CommonException ex)
        {
            // A failing mapping makes hashing throw rather than return a value.
            throw new IllegalStateException("Unable to determine hashCode", ex);
        }
    }

    /**
     * Number of spaces per indent level
     * 
     * @return tabSize
     */
    public int getTabSize()
    {
        return tabSize;
    }

    /**
     * Sets the number of spaces per indent level.  The default is TAB_SIZE_DEFAULT.
     */
    public void setTabSize(int tabSize)
    {
        this.tabSize = tabSize;
    }

}
