package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.StringReader;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads settings: the current district's property when the thread runs for a district, else the
 * JVM's system property, else the caller's default.
 */
public final class PropertyHelper {

    private PropertyHelper() {
    }

    /** @return the setting's text, or null when it is not set. */
    public static String getSystemProperty(String name) {
        String value = null;
        try {
            UserContext context = UserContext.getMyThreadUserContext();
            DistrictContext district = context == null ? null : context.getDistrictContext();
            value = district == null ? null : district.getProperty(name);
        } catch (RuntimeException ex) {
            // no district bound to this thread: the JVM's setting counts
        }
        return value != null ? value : System.getProperty(name);
    }

    public static String getSystemProperty(String name, String defaultValue) {
        String value = getSystemProperty(name);
        return value != null ? value : defaultValue;
    }

    public static int getSystemProperty(String name, int defaultValue) {
        Integer value = getSystemPropertyAsInteger(name, null);
        return value != null ? value.intValue() : defaultValue;
    }

    public static long getSystemProperty(String name, long defaultValue) {
        String value = getSystemProperty(name);
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static boolean getSystemProperty(String name, boolean defaultValue) {
        return getSystemPropertyAsBoolean(name, Boolean.valueOf(defaultValue)).booleanValue();
    }

    /** @return the setting as a Boolean ("true" ignoring case is true), the default when unset. */
    public static Boolean getSystemPropertyAsBoolean(String name, Boolean defaultValue) {
        String value = getSystemProperty(name);
        return value == null || value.trim().length() == 0 ? defaultValue : Boolean.valueOf(value.trim());
    }

    /** @return the setting as an Integer, the default when unset or not a number. */
    public static Integer getSystemPropertyAsInteger(String name, Integer defaultValue) {
        String value = getSystemProperty(name);
        try {
            return value == null ? defaultValue : Integer.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /** @return the property's text, the default when it is missing. */
    public static String getPropertyAsString(Properties props, String key, String defaultValue) throws BaseException {
        return getPropertyAsString(props, key, defaultValue, false);
    }

    /**
     * @param required whether a missing property is an error
     * @return the property's text as stored, the default when it is missing
     */
    public static String getPropertyAsString(Properties props, String key, String defaultValue, boolean required)
        throws BaseException {
        String value = props.getProperty(key);
        if (value == null) {
            if (required) {
                throw new BaseException("Required property " + key + " not found");
            }
            return defaultValue;
        }
        return value;
    }

    /** @return the property as a Boolean ("true" ignoring case is true), the default when it is missing. */
    public static Boolean getPropertyAsBoolean(Properties props, String key, Boolean defaultValue) throws BaseException {
        return getPropertyAsBoolean(props, key, defaultValue, false);
    }

    public static Boolean getPropertyAsBoolean(Properties props, String key, Boolean defaultValue, boolean required)
        throws BaseException {
        String value = getPropertyAsString(props, key, null, required);
        return value == null ? defaultValue : Boolean.valueOf(value.trim());
    }

    /** @return the properties of {@code <properties><property><name/><value/></property>...</properties>}. */
    public static Properties getPropertiesFromXML(String xml) throws BaseException {
        Properties props = new Properties();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            NodeList list = root.getElementsByTagName("property");
            for (int i = 0; i < list.getLength(); i++) {
                Element property = (Element) list.item(i);
                props.setProperty(text(property, "name"), text(property, "value"));
            }
        } catch (Exception e) {
            throw new BaseException("Can not read properties from XML", e);
        }
        return props;
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent();
    }

    /** @return the properties in the form getPropertiesFromXML reads, sorted by name. */
    public static String setPropertiesToXML(Properties props) {
        StringBuilder sb = new StringBuilder("<properties>\n");
        for (Object name : new TreeSet(props.keySet())) {
            sb.append("   <property>\n       <name>").append(escape(name.toString())).append("</name><value>")
                .append(escape(props.getProperty(name.toString()))).append("</value>\n   </property>\n");
        }
        return sb.append("</properties>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
