package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Null-safe helpers for plain objects.
 */
public final class ObjectHelper {

    private ObjectHelper() {
    }

    /** @return true when both are null or equal. */
    public static boolean equals(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /** @return the object's hash code, 0 for null; lists hash by their elements. */
    public static int getHashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    /** @return the value as a Long: Numbers are converted, text is parsed, anything else is null. */
    public static Long makeLongFromObject(Object o) {
        if (o instanceof Long) {
            return (Long) o;
        }
        if (o instanceof Number) {
            return Long.valueOf(((Number) o).longValue());
        }
        if (o != null) {
            try {
                return Long.valueOf(o.toString().trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return null;
    }

    /** @return the text of the value, null for null. */
    public static String makeStringFromObject(Object o) {
        return o == null ? null : o.toString();
    }

    /** Appends " name=value" when the value is neither null nor empty text. */
    public static void appendToStringIfNotEmpty(StringBuilder buffer, String name, Object value) {
        if (value != null && value.toString().length() > 0) {
            buffer.append(' ').append(name).append('=').append(value);
        }
    }

    /** @return true when the value is one of the array's. */
    public static boolean isIntInArray(int value, int[] values) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return true when the value is one of the array's. */
    public static boolean isLongInArray(long value, long[] values) {
        if (values != null) {
            for (long v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return true when an element of the array equals the object. */
    public static boolean isObjectInArray(Object[] values, Object o) {
        if (values != null) {
            for (Object v : values) {
                if (equals(v, o)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return an iterator over the collection, an empty one for null. */
    public static Iterator getIterator(Collection col) {
        return col == null ? Collections.emptyIterator() : col.iterator();
    }

    /** @return the elements joined by the separator, null for a null or empty list. */
    public static String listToString(String separator, List list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(o);
        }
        return sb.toString();
    }

    /** @return whether the two collections share an element (false when either is null). */
    public static boolean containsAny(Collection source, Collection find) {
        if (source == null || find == null) {
            return false;
        }
        for (Object o : find) {
            if (source.contains(o)) {
                return true;
            }
        }
        return false;
    }

    /** @return the lookups with each label longer than maxLength cut to it and "..." added. */
    public static List truncateLabelForList(List lookups, int maxLength) {
        List result = new ArrayList();
        for (Object o : lookups) {
            LongStringLookup lookup = (LongStringLookup) o;
            String label = lookup.getStringDesc();
            if (label != null && label.length() > maxLength) {
                lookup = new LongStringLookup(lookup.getLongID(), label.substring(0, maxLength) + "...");
            }
            result.add(lookup);
        }
        return result;
    }

    /** @return the list's String[] rows as one (jagged) array, null rows kept. */
    public static String[][] getStringArrayFromList(List list) {
        return (String[][]) list.toArray(new String[list.size()][]);
    }

    /** @return the delimited values, each made by the type's (String) constructor, in order. */
    public static Collection parseDelimitedList(String text, Class type, char delimiter) throws BaseException {
        List result = new ArrayList();
        StringTokenizer st = new StringTokenizer(text, String.valueOf(delimiter));
        while (st.hasMoreTokens()) {
            result.add(fromString(type, st.nextToken().trim()));
        }
        return result;
    }

    private static Object fromString(Class type, String value) throws BaseException {
        try {
            return type.getConstructor(String.class).newInstance(value);
        } catch (Exception e) {
            throw new BaseException("Can not make a " + type.getName() + " of '" + value + "'", e);
        }
    }

    /** Writes the list's elements, one serialized object after another, to the file. */
    public static void writeSerializedStreamFile(List list, File file) throws BaseException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeInt(list.size());
            for (Object o : list) {
                out.writeObject(o);
            }
        } catch (IOException e) {
            throw new BaseException("Can not write " + file, e);
        }
    }

    /**
     * @param type the class every element must have (null: any)
     * @return the objects written by writeSerializedStreamFile
     */
    public static List readFromSerializedStreamFile(File file, Class type) throws BaseException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            int count = in.readInt();
            List result = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                Object o = in.readObject();
                if (type != null && o != null && !type.isInstance(o)) {
                    throw new BaseException("Object " + i + " of " + file + " is a " + o.getClass().getName()
                                            + ", not a " + type.getName());
                }
                result.add(o);
            }
            return result;
        } catch (IOException | ClassNotFoundException e) {
            throw new BaseException("Can not read " + file, e);
        }
    }

    /** @return whether both lists hold the same elements, in any order. */
    public static boolean areListsTheSame(List lhs, List rhs) {
        if (lhs == null || rhs == null) {
            return lhs == rhs;
        }
        return lhs.size() == rhs.size() && lhs.containsAll(rhs) && rhs.containsAll(lhs);
    }

    /** @return the elements in exactly one of the two collections. */
    public static Collection collectionXORUnion(Collection a, Collection b) {
        Collection result = new HashSet(a);
        result.addAll(b);
        Collection both = new HashSet(a);
        both.retainAll(b);
        result.removeAll(both);
        return result;
    }

    /** @return the entries whose key is in exactly one of the two maps. */
    public static Map mapXORUnion(Map a, Map b) {
        Map result = new HashMap();
        for (Object key : collectionXORUnion(a.keySet(), b.keySet())) {
            result.put(key, a.containsKey(key) ? a.get(key) : b.get(key));
        }
        return result;
    }

    /** @return the text as an int, the default for null or text that is no int. */
    public static int convertStringToIntNullSafe(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static PropertyDescriptor[] properties(Class type) throws BaseException {
        try {
            BeanInfo info = Introspector.getBeanInfo(type, Object.class);
            return info.getPropertyDescriptors();
        } catch (Exception e) {
            throw new BaseException("Can not inspect " + type.getName(), e);
        }
    }

    private static Object get(Object bean, PropertyDescriptor pd) throws BaseException {
        try {
            return pd.getReadMethod().invoke(bean);
        } catch (Exception e) {
            throw new BaseException("Can not read " + pd.getName() + " of " + bean.getClass().getName(), e);
        }
    }

    /**
     * @return the bean's non-null object properties (primitives are left out) as text; a list is written as its count, its
     * elements' class and each element quoted: 2,java.lang.Long,"1","2"
     */
    public static Properties toProperties(Object bean) throws BaseException {
        Properties p = new Properties();
        for (PropertyDescriptor pd : properties(bean.getClass())) {
            if (pd.getReadMethod() == null || pd.getPropertyType().isPrimitive()) {
                continue;
            }
            Object value = get(bean, pd);
            if (value instanceof List) {
                p.setProperty(pd.getName(), listToProperty((List) value));
            } else if (value != null) {
                p.setProperty(pd.getName(), value.toString());
            }
        }
        return p;
    }

    private static String listToProperty(List list) throws BaseException {
        StringBuilder sb = new StringBuilder().append(list.size());
        if (list.isEmpty()) {
            return sb.toString();
        }
        Class type = list.get(0).getClass();
        for (Object o : list) {
            if (o.getClass() != type) {
                throw new BaseException("Can not toProperties a list containing multiple types: " + type.getName()
                                        + " and " + o.getClass().getName());
            }
        }
        try {
            type.getConstructor(String.class);
        } catch (NoSuchMethodException e) {
            throw new BaseException("Can not toProperties a list whose type does not have a (String) constructor: "
                                    + type.getName());
        }
        sb.append(',').append(type.getName());
        for (Object o : list) {
            sb.append(",\"").append(o.toString().replace("\"", "\"\"")).append('"');
        }
        return sb.toString();
    }

    /** @return a new bean of the class with the properties written by toProperties set. */
    public static Object fromProperties(Class type, Properties p) throws BaseException {
        Object bean;
        try {
            bean = type.getConstructor().newInstance();
        } catch (Exception e) {
            throw new BaseException("Can not make a " + type.getName(), e);
        }
        for (PropertyDescriptor pd : properties(type)) {
            String text = p.getProperty(pd.getName());
            Method setter = pd.getWriteMethod();
            if (text == null || setter == null || pd.getPropertyType().isPrimitive()) {
                continue;
            }
            Class propertyType = pd.getPropertyType();
            Object value = List.class.isAssignableFrom(propertyType) ? propertyToList(text)
                : fromString(propertyType, text);
            try {
                setter.invoke(bean, value);
            } catch (Exception e) {
                throw new BaseException("Can not set " + pd.getName() + " of " + type.getName(), e);
            }
        }
        return bean;
    }

    private static List propertyToList(String text) throws BaseException {
        int comma = text.indexOf(',');
        List result = new ArrayList();
        if (comma < 0) {
            return result;
        }
        int next = text.indexOf(',', comma + 1);
        Class type;
        try {
            type = Class.forName(text.substring(comma + 1, next < 0 ? text.length() : next));
        } catch (ClassNotFoundException e) {
            throw new BaseException("Unknown list type in " + text, e);
        }
        int i = next;
        while (i >= 0 && i < text.length()) {
            StringBuilder value = new StringBuilder();
            i += 2; // past ,"
            while (i < text.length()) {
                char c = text.charAt(i++);
                if (c == '"') {
                    if (i < text.length() && text.charAt(i) == '"') {
                        value.append('"');
                        i++;
                        continue;
                    }
                    break;
                }
                value.append(c);
            }
            result.add(fromString(type, value.toString()));
        }
        return result;
    }

    /** @return whether every object property of the bean is null, an empty string or an empty collection or map. */
    public static boolean isEmptyObject(Object bean) throws BaseException {
        for (PropertyDescriptor pd : properties(bean.getClass())) {
            if (pd.getReadMethod() == null || pd.getPropertyType().isPrimitive()) {
                continue;
            }
            Object value = get(bean, pd);
            boolean empty = value == null || "".equals(value)
                || (value instanceof Collection && ((Collection) value).isEmpty())
                || (value instanceof Map && ((Map) value).isEmpty());
            if (!empty) {
                return false;
            }
        }
        return true;
    }

    /** Which methods findAllMethods returns. */
    public enum FindAllOptions {
        PUBLIC_STATIC_ONLY
    }

    /** @return the methods of the class (its own and inherited) with the name, e.g. every public static overload */
    public static List<Method> findAllMethods(Class<?> clazz, String methodName, FindAllOptions options) {
        List<Method> methods = new ArrayList<Method>();
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName)
                    && (options != FindAllOptions.PUBLIC_STATIC_ONLY || java.lang.reflect.Modifier.isStatic(method.getModifiers()))) {
                methods.add(method);
            }
        }
        return methods;
    }
}
