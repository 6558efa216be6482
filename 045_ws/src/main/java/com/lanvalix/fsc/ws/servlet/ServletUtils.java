/*
 * Renders arbitrary Java objects as nested HTML tables for a test web interface, and offers
 * reflection helpers for finding getters, setters and value-object types. renderElement is the
 * entry point: scalars become escaped text, collections and arrays go to renderCollection, and
 * other objects are split into named attributes by getAttributes, with each value rendered
 * recursively through renderAttributeValue. Plugins named by TestInterfacePlugin annotations on a
 * class or getter add extra attributes and wrap collection tables. Every value cell gets a dotted
 * path id built from the parent id, row index and attribute name. stackTraceToHtml formats
 * exceptions, and the only shared state is the fixed entity table.
 */
package com.lanvalix.fsc.ws.servlet;

import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.servlet.plugin.AbstractTestPlugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.annotation.XmlTransient;

public class ServletUtils {
    /**
     * Characters that always get named HTML entities; in escapeToHtmlEntities every other
     * printable ASCII character passes through, and anything outside 0x20 to 0x7E becomes a hex
     * numeric reference.
     */
    private final static Map<Character, String> htmlEntities = new HashMap<Character, String>();


    static {
        htmlEntities.put(new Character('"'), "&quot;");
        htmlEntities.put(new Character('&'), "&amp;");
        htmlEntities.put(new Character('<'), "&lt;");
        htmlEntities.put(new Character('>'), "&gt;");

    }

    /**
     * Renders at the top level, so attribute cell ids start with the bare attribute name.
     */
    public static String renderElement(Object obj) throws Exception {
        return renderElement(obj, null);
    }

    /**
     * Returns an HTML fragment, and null yields the text null. Plugins come from the
     * TestInterfacePlugin annotation on the object's runtime class and are passed down to nested
     * collections and attribute values. Enums, numbers, strings and booleans are checked first so
     * they print as escaped text instead of being split into attributes.
     */
    public static String renderElement(Object obj, String parentPathId) throws Exception {
        StringBuilder builder = new StringBuilder();
        if (obj == null) {
            builder.append("null");
        } else {
            Collection<AbstractTestPlugin> plugins = getAPITestPlugins(obj.getClass());
            Class<?> clazz = obj.getClass();
            if (Enum.class.isAssignableFrom(clazz) || Number.class.isAssignableFrom(clazz)
                    || String.class.isAssignableFrom(clazz)
                    || Boolean.class.isAssignableFrom(clazz)) {
                builder.append(ServletUtils.escapeToHtmlEntities(obj.toString()));
            } else {
                if (isCollection(obj)) {
                    builder.append(renderCollection((Collection<?>) obj, plugins, parentPathId));
                } else {
                    if (clazz.isArray()) {
                        builder.append(renderCollection(convertArrayToCollection(obj), plugins, parentPathId));
                    } else {
                        // Attributes come from getters or map entries, already sorted by name;
                        // plugin attributes are appended afterwards, so they follow the sorted
                        // ones.
                        Collection<ValueObjectAttribute> voAttributes = getAttributes(obj);
                        gatherAdditionalAttributes(obj, plugins, voAttributes);
                        Iterator<ValueObjectAttribute> itr = voAttributes.iterator();
                        builder.append("<table>\n");
                        while (itr.hasNext()) {
                            ValueObjectAttribute attribute = itr.next();
                            // An abbreviation, when one exists, replaces the name only in the id
                            // path; the visible name cell still shows the full attribute name.
                            String nameToUse = replaceWithAbbreviated(obj, attribute);

                            builder.append("<tr>\n");
                            builder.append("<td valign=\"top\" class=\"attribute_name\">").append(escapeToHtmlEntities(attribute.getName()))
                                    .append("</td>\n");
                            builder.append("<td");
                            // Ids chain through the levels: under parent id order, an attribute
                            // abbreviated amt gets the cell id order.amt, and at top level it is
                            // just amt.
                            String id = (parentPathId != null ? parentPathId + "." + nameToUse : nameToUse);
                            if (id != null) {
                                String escapedId = escapeToHtmlEntities(id);
                                builder.append(" id=\"" + escapedId + "\" title=\"" + escapedId + "\">");
                            }

                            // Combine the attribute's plugins with those of the object's class
                            Collection<AbstractTestPlugin> nestedPlugins = attribute.getTestPlugins();
                            // The merged collection lets a collection-valued attribute be wrapped
                            // both by its getter's plugins and by the enclosing class's plugins.
                            nestedPlugins.addAll(plugins);
                            builder.append(renderAttributeValue(attribute.getValue(),
                                    nestedPlugins,
                                    id));
                            builder.append("</td></tr>\n");
                        }
                        builder.append("</table>");
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Boxes each element of an array of any component type, primitives included, through
     * java.lang.reflect.Array, keeping index order.
     */
    private static Collection<Object> convertArrayToCollection(Object obj) {
        int length = Array.getLength(obj);
        Collection<Object> c = new ArrayList<Object>(length);
        for (int i = 0; i < length; i++) {
            c.add(Array.get(obj, i));
        }
        return c;
    }

    /**
     * Builds at most one plugin: the annotation's className is loaded through the thread context
     * class loader, instantiated with its no-argument constructor, cast to AbstractTestPlugin and
     * given the annotation's field name. Failures while loading, instantiating or casting
     * propagate to the renderer's caller. Returns an empty, modifiable list when the element has
     * no annotation.
     */
    private static Collection<AbstractTestPlugin> getAPITestPlugins(AnnotatedElement obj) throws Exception {
        Collection<AbstractTestPlugin> plugins = new ArrayList<AbstractTestPlugin>();
        TestInterfacePlugin annotation = obj.getAnnotation(TestInterfacePlugin.class);
        if (annotation != null) {
            String className = annotation.className();
            String fieldName = annotation.field();
            Class<?> clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            AbstractTestPlugin plugin = (AbstractTestPlugin) clazz.newInstance();
            plugin.setFieldName(fieldName);
            plugins.add(plugin);
        }
        return plugins;
    }

    private static boolean isCollection(Object obj) {
        return (obj instanceof Collection<?>);
    }

    /**
     * Calls a no-argument getter; any failure becomes a text value starting with EXCEPTION!!!!
     * followed by the message, so one failing getter still lets the rest of the object render.
     */
    private static Object getValue(Object obj, Method method) {
        Object value = null;
        try {
            value = method.invoke(obj);
        } catch (Exception ex) {
            value = "EXCEPTION!!!! " + ex.getMessage();
        }
        return value;
    }

    /**
     * Dispatches on the runtime value: collections keep the supplied plugins, while everything
     * else goes through renderElement, which looks up plugins from the value's own class instead.
     */
    public static String renderAttributeValue(Object value, Collection<AbstractTestPlugin> plugins, String pathId)
            throws Exception {

        StringBuilder builder = new StringBuilder();
        if (isCollection(value)) {
            builder.append(renderCollection((Collection<?>) value, plugins, pathId));
        } else {
            builder.append(renderElement(value, pathId));
        }
        return builder.toString();
    }



    /**
     * Renders one row per element, with a zero-based index column. An element whose attributes
     * contain no collection or array values is tabular and spread across columns; any other
     * element gets a single Entry cell holding a recursive rendering with id pathId.RowN. The
     * header is taken from the first tabular element, so later elements are expected to share its
     * attribute order.
     */
    private static String renderCollection(
            Collection<?> c,
            Collection<AbstractTestPlugin> parentPlugins,
            String pathId)
            throws Exception {

        StringBuilder table = new StringBuilder("<table width=\"100%\">");
        String header = null;
        StringBuilder rows = new StringBuilder();
        // An empty collection gets a single message row and no header row.
        if (c.isEmpty()) {
            table.append("<tr><td>Has no entries</td></tr>");
        } else {
            Iterator<?> itr = c.iterator();
            int index = 0;
            while (itr.hasNext()) {
                Object obj = itr.next();
                rows.append("<tr>\n");
                rows.append("<td valign=\"top\"");
                // Only the final element's index cell is marked, giving the last row a fixed id
                // whatever the size.
                if (!itr.hasNext()) {
                    String lastRowId = escapeToHtmlEntities(pathId + ".lastRow");
                    rows.append(" id=\"" + lastRowId + "\"");
                    rows.append(" title=\"" + lastRowId + "\"");
                }
                rows.append(">").append(Html.b(String.valueOf(index))).append("</td>\n");
                boolean recurse = true;
                if (obj != null) {
                    // Element attributes combine the plugins of the element's own class and those
                    // inherited from the caller, in that order.
                    Collection<ValueObjectAttribute> attributes = getAttributes(obj);
                    Collection<AbstractTestPlugin> plugins = getAPITestPlugins(obj.getClass());
                    gatherAdditionalAttributes(obj, plugins, attributes);
                    gatherAdditionalAttributes(obj, parentPlugins, attributes);
                    if (isTabular(attributes)) {
                        if (header == null) {
                            header = renderHeader(obj, attributes);
                        }
                        rows.append(renderRow(index, obj, attributes, pathId));
                        recurse = false;
                    }
                }
                if (recurse) {
                    rows.append("<td>").append(renderElement(obj, pathId + ".Row" + index)).append("</td>");
                }
                rows.append("</tr>\n");
                index++;
            }
        }
        // Header row: for elements whose attributes are A and B, the columns are Row, A, B; with
        // no tabular element they are Row, Entry.
        if (c.size() > 0) {
            table.append("<tr>\n");
            table.append("<th>Row</th>\n");
            if (header != null) {
                table.append(header);
            } else {
                table.append("<th>Entry</th>");
            }
            table.append("</tr>\n");
        }
        table.append(rows).append("</table>");

        String result = table.toString();

        /**
         * Loop over all parent plugins and let each of them wrap and alter
         * the rendering of the table.
         */
        Iterator<AbstractTestPlugin> itr = parentPlugins.iterator();
        // Each plugin receives the previous plugin's output, so the first plugin in the collection
        // ends up innermost.
        while (itr.hasNext()) {
            result = itr.next().wrapCollection(result);
        }

        return result;
    }

    /**
     * Appends each plugin's extra attributes in plugin order; the target list must be modifiable,
     * which holds for the lists built by getAttributes.
     */
    private static void gatherAdditionalAttributes(
            Object obj,
            Collection<AbstractTestPlugin> plugins,
            Collection<ValueObjectAttribute> attributes)
            throws Exception {
        Iterator<AbstractTestPlugin> itr = plugins.iterator();
        while (itr.hasNext()) {
            attributes.addAll(itr.next().getAdditionalAttributes(obj));
        }
    }

    /**
     * Produces one th cell per attribute from its full name and style class; the obj argument is
     * not read.
     */
    private static String renderHeader(Object obj, Collection<ValueObjectAttribute> attributes) throws Exception {
        StringBuilder builder = new StringBuilder();
        Iterator<ValueObjectAttribute> itr = attributes.iterator();
        while (itr.hasNext()) {
            ValueObjectAttribute attribute = itr.next();

            builder.append(Html.th(escapeToHtmlEntities(attribute.getName()), attribute.getStyleClass()));
        }
        return builder.toString();
    }

    /**
     * Cell ids are pathId.RowN.name, or RowN.name when pathId is null; at index 2 under parent
     * items, an attribute Price with abbreviation p gets the id items.Row2.p. Each cell value is
     * rendered recursively with that id as its parent path.
     */
    private static String renderRow(int index, Object obj, Collection<ValueObjectAttribute> attributes, String pathId)
            throws Exception {
        StringBuilder builder = new StringBuilder();
        Iterator<ValueObjectAttribute> itr = attributes.iterator();
        if (pathId == null) {
            pathId = "";
        } else {
            pathId = pathId + ".";
        }
        while (itr.hasNext()) {
            ValueObjectAttribute attribute = itr.next();
            String abbrev = replaceWithAbbreviated(obj, attribute);
            String nameToUse = attribute.getName();
            if (abbrev != null) {
                nameToUse = abbrev;
            }
            String id = pathId + "Row" + index + "." + nameToUse;
            builder.append(
                    Html.td(id,
                            renderElement(attribute.getValue(), id),
                            attribute.getStyleClass()));
        }
        return builder.toString();
    }

    /**
     * Scans the class's public getters for the first one whose name contains the attribute name,
     * ignoring case, and carries a non-empty TestInterface abbreviation; otherwise the attribute
     * name itself is returned. For attribute Amount, a getter getTotalAmount annotated with
     * abbreviation amt yields amt. Matching is by substring, so when several getters match, the
     * order returned by getMethods decides.
     */
    public static String replaceWithAbbreviated(Object obj, ValueObjectAttribute attribute) {
        String id = attribute.getName();
        List<Method> methods = ServletUtils.getGetters(obj.getClass());
        for (Method method : methods) {
            if (method.getName().toLowerCase().contains(attribute.getName().toLowerCase()))
            {
                TestInterface annotation = method.getAnnotation(TestInterface.class);
                if( annotation == null ) {
                    continue;
                }
                String abrev = annotation.abbreviation();
                if (abrev == null || abrev.length() <= 0) {
                    continue;
                }
                id = abrev;
                break;
            }
        }
        return id;
    }

    /**
     * Input must be non-null. Quotes, ampersands and angle brackets become named entities, and
     * printable ASCII is kept; any other char becomes a hex reference, so a tab (0x9) becomes
     * &#x9; and é (0xE9) becomes &#xE9;. Chars are handled one UTF-16 unit at a time, so a
     * surrogate pair yields two references.
     */
    public static String escapeToHtmlEntities(String input) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            String entity = htmlEntities.get(new Character(ch));
            if (entity != null) {
                output.append(entity);
            } else {
                if ((ch >= 0x20) && (ch <= 0x7E)) {
                    output.append(ch);
                } else {
                    output.append("&#x").append(Integer.toHexString(ch).toUpperCase()).append(";");
                }
            }
        }
        return output.toString();
    }

    /**
     * Draws attributes from three sources. Classes whose name starts with this code's own package
     * prefix are read through public, non-static, no-argument methods declared on the class and on
     * each superclass sharing that prefix, invoking each one. Maps whose first key is a String
     * give one attribute per entry. Any other object becomes a single Value attribute holding its
     * toString. The result is sorted with String.compareTo, so uppercase names sort before
     * lowercase ones.
     */
    private static Collection<ValueObjectAttribute> getAttributes(Object obj) throws Exception {
        List<ValueObjectAttribute> attributes = new ArrayList<ValueObjectAttribute>();

        if (obj != null) {
            Class<?> clazz = obj.getClass();
            if (clazz.getName().startsWith("com.lanvalix")) {
                // Walking up stops at the first superclass outside the prefix, so platform base
                // classes such as Object add no attributes.
                while (clazz != null && clazz.getName().startsWith("com.lanvalix")) {
                    Method[] methods = clazz.getDeclaredMethods();
                    for (int i = 0; i < methods.length; i++) {
                        Method method = methods[i];
                        String attribute = getAttributeName(method);
                        if (attribute != null) {
                            ValueObjectAttribute voAttribute = new
                                    ValueObjectAttribute(
                                            method.getReturnType(),
                                            attribute,
                                            getValue(obj, method),
                                            getAPITestPlugins(method),
                                            null);
                            attributes.add(voAttribute);
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
            } else {
                if (isStringKeyedMap(obj)) {
                    Map<String, Object> map = (Map<String, Object>) obj;
                    for (String key : map.keySet()) {
                        Object value = map.get(key);
                        // A null value is replaced by the text null because the short
                        // ValueObjectAttribute constructor calls value.getClass().
                        value = (value == null ? "null" : value);
                        attributes.add(new ValueObjectAttribute(key, value, new ArrayList<AbstractTestPlugin>(), null));
                    }
                } else {
                    attributes.add(
                            new ValueObjectAttribute(obj.getClass(), "Value",
                                    obj.toString(), new ArrayList<AbstractTestPlugin>(), null));
                }
            }
        }
        Collections.sort(attributes, new AttributeComparator());
        return attributes;
    }

    /**
     * Orders methods by name only, so overloads with the same name compare equal.
     */
    public static final class MethodComparator implements Comparator<Method> {
        public int compare(Method o1, Method o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }

    /**
     * Orders attributes alphabetically by name, case-sensitive.
     */
    private final static class AttributeComparator implements Comparator<ValueObjectAttribute> {
        public int compare(ValueObjectAttribute o1, ValueObjectAttribute o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }

    /**
     * Decides from the first key the map's iterator returns; an empty map, or one whose first key
     * is not a String, counts as not string-keyed and falls back to a single Value attribute.
     */
    private static boolean isStringKeyedMap(Object obj) {
        boolean isMap = false;
        Class<?> clazz = obj.getClass();
        if (Map.class.isAssignableFrom(clazz)) {
            Map<Object, Object> map = (Map<Object, Object>) obj;
            Set<Object> keys = map.keySet();
            if (keys.iterator().hasNext()) {
                Object firstKey = keys.iterator().next();
                if (firstKey instanceof String) {
                    isMap = true;
                }
            }
        }
        return isMap;
    }

    /**
     * Returns null for methods that are not attributes: those marked XmlTransient, non-public,
     * static or taking parameters. Otherwise a TestInterface name wins, and since name has no
     * default, a present annotation always supplies it. Without the annotation the prefix is
     * stripped: getTotal gives Total, isActive gives Active, and a name such as size stays
     * unchanged.
     */
    private static String getAttributeName(Method method) {
        String attribute = null;
        if (method.getAnnotation(XmlTransient.class) == null) {
            if ((method.getModifiers() & Modifier.PUBLIC) > 0) {
                if ((method.getModifiers() & Modifier.STATIC) == 0) {
                    if (method.getParameterTypes().length == 0 && method.getReturnType() != null) {
                        TestInterface annotation = method.getAnnotation(TestInterface.class);
                        if (annotation != null) {
                            attribute = annotation.name();
                        }
                        if (attribute == null) {
                            attribute = method.getName();
                            if (attribute.startsWith("is")) {
                                attribute = attribute.substring(2);
                            } else {
                                if (attribute.startsWith("get")) {
                                    attribute = attribute.substring(3);
                                }
                            }
                        }
                    }
                }
            }
        }
        return attribute;
    }

    /**
     * True when no attribute with a non-null value has a declared collection or array type; an
     * empty list is tabular, and null-valued collection attributes do not prevent tabular layout.
     */
    private static boolean isTabular(Collection<ValueObjectAttribute> accessors) {
        boolean tabular = true;
        Iterator<ValueObjectAttribute> itr = accessors.iterator();
        while (itr.hasNext() && tabular) {
            ValueObjectAttribute attribute = itr.next();
            Object value = attribute.getValue();
            if (value != null) {
                if (Collection.class.isAssignableFrom(attribute.getType()) || attribute.getType().isArray()) {
                    tabular = false;
                }
            }
        }
        return tabular;
    }

    /**
     * Joins the context path and the servlet path, so /app and /test give /app/test.
     */
    public static String getServletPath(HttpServletRequest request) {
        StringBuilder builder = new StringBuilder();
        builder.append(request.getContextPath()).append(request.getServletPath());
        return builder.toString();
    }

    /**
     * Returns true only for types treated as structured value objects. Collections, primitives,
     * enums, character sequences and the types among WebServiceUtils.primitiveMap's values are
     * simple. Arrays take the answer of their component type, so String[] is simple and an array
     * of a project class is not.
     */
    public static boolean isValueObject(Class<?> type) {
        boolean complex = false;
        if (Collection.class.isAssignableFrom(type)) {
            // is a collection
        } else {
            if (type.isPrimitive()) {

            } else {
                if (type.isEnum()) {

                } else {
                    if (CharSequence.class.isAssignableFrom(type)) {

                    } else {
                        if (type.isArray()) {
                            complex = isValueObject(type.getComponentType());
                        } else {
                            if (WebServiceUtils.primitiveMap.containsValue(type)) {

                            } else {
                                complex = true;
                            }
                        }
                    }
                }
            }
        }

        return complex;
    }

    public static boolean isCollectionObject(Class<?> paramType) {
        return (Collection.class.isAssignableFrom(paramType));
    }

    /**
     * Writes into an in-memory writer and returns the text; the same method is used for each
     * nested cause.
     */
    public static String stackTraceToHtml(Throwable th) {
        StringWriter writer = new StringWriter();
        stackTraceToHtml(new PrintWriter(writer), th);
        return writer.toString();
    }

    /**
     * Writes a heading, the class name and the escaped message if present. For a
     * WebServiceException it adds the reason, the HTTP code unless it is -1, and the escaped
     * response body. Every stack frame then goes on its own line. Causes are appended recursively
     * after a Caused By heading, so each level of the chain repeats the same layout.
     */
    public static void stackTraceToHtml(PrintWriter writer, Throwable th) {
        writer.write("An error has occurred");
        writer.write(Html.br());
        writer.write(th.getClass().getName());
        writer.write(Html.br());
        String message = th.getMessage();
        if (message != null) {
            writer.write("Message: ");
            writer.write(escapeToHtmlEntities(message));
            writer.write(Html.br());
        }
        if (th instanceof WebServiceException) {
            WebServiceException wsEx = (WebServiceException) th;
            writer.write("Reason:");
            writer.write(escapeToHtmlEntities(wsEx.getReason().toString()));
            writer.write(Html.br());
            String response = wsEx.getResponseBody();
            int code = wsEx.getResponseHttpCode();
            if (code != -1) {
                writer.write("Server Response code: ");
                writer.write(String.valueOf(code));
                writer.write(Html.br());
            }
            if (response != null) {
                writer.write("Server Response Document:");
                writer.write(Html.br());
                writer.write(escapeToHtmlEntities(response));
                writer.write(Html.br(2));
            }
        }
        StackTraceElement[] elements = th.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            writer.write(elements[i].toString());
            writer.write(Html.br());
        }
        Throwable cause = th.getCause();
        if (cause != null) {
            writer.write(Html.br(2));
            writer.write("Caused By");
            writer.write(Html.br());
            writer.write(ServletUtils.stackTraceToHtml(cause));
        }
    }


    /**
     * Collects public methods, inherited ones included, whose name starts with set and that take
     * exactly one parameter; the return type is not checked.
     */
    public static List<Method> getSetters(Class<?> paramType) {
        List<Method> setters = new ArrayList<Method>();
        Method[] methods = paramType.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            String methodName = method.getName();
            if (methodName.startsWith("set")) {
                Class<?>[] paramTypes = method.getParameterTypes();
                if (paramTypes.length == 1) {
                    setters.add(method);
                }
            }
        }
        return setters;
    }

    /**
     * Collects public no-argument methods starting with get or is, inherited ones included, except
     * getClass; return types are not checked.
     */
    public static List<Method> getGetters(Class<?> paramType) {
        List<Method> getters = new ArrayList<Method>();
        Method[] methods = paramType.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            String methodName = method.getName();
            if (!isSkippedMethodName(methodName)) {
                if (methodName.startsWith("get") || methodName.startsWith("is")) {
                    Class<?>[] paramTypes = method.getParameterTypes();
                    if (paramTypes.length == 0) {
                        getters.add(method);
                    }
                }
            }
        }
        return getters;
    }

    private static boolean isSkippedMethodName(String methodName) {
        return "getClass".equals(methodName);
    }

    /**
     * Matches both the wrapper type and the primitive boolean type.
     */
    public static boolean isBooleanType(Class<?> type) {
        return Boolean.class.isAssignableFrom(type) || boolean.class.isAssignableFrom(type);
    }

    public static final String PARAM_ENTRY_TOKEN_NULL = "<null>";
}
