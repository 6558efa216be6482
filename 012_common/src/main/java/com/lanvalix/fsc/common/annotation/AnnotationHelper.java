package com.lanvalix.fsc.common.annotation;

import com.lanvalix.fsc.common.MiscHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Static reflection helpers for annotations on a class's own declared methods and fields. Members
 * inherited from superclasses are never searched, because only getDeclaredMethods,
 * getDeclaredMethod and getDeclaredField(s) are used.
 */
public class AnnotationHelper
{
    /**
     * Private constructor, because the class holds only static methods.
     */
    private AnnotationHelper()
    {
    }

    /**
     * 
     * @param clazz
     *        the class to look at
     * @param method
     *        the name of the method to look at
     * @return true if the method is annotated and false otherwise
     * @throws NoSuchMethodException
     *         if the method cannot be found
     * @throws IllegalArgumentException
     *         if there are more than one method with the name specified
     */
    public static boolean isMethodAnnotated(Class clazz, String method)
            throws NoSuchMethodException, IllegalArgumentException
    {
        // The cast selects the paramCount overload. A bare null would be ambiguous with the
        // Class... overload.
        return isMethodAnnotated(clazz, method, (Integer) null);
    }


    /**
     * Matches by name and, when paramCount is non-null, by parameter count. Returns whether the
     * single match carries any runtime-visible annotation. It throws IllegalArgumentException on a
     * second match and NoSuchMethodException on none.
     */
    public static boolean isMethodAnnotated(Class clazz, String method, Integer paramCount)
            throws NoSuchMethodException, IllegalArgumentException
    {
        boolean result = false;
        boolean foundMatch = false;

        // have to brute force this because we're matching by name and there
        // could be overloads
        Method[] classMethods = clazz.getDeclaredMethods();
        for (int i = 0; i < classMethods.length; i++)
        {
            if (method.equals(classMethods[i].getName()))
            {
                if (paramCount == null || classMethods[i].getParameterTypes().length == paramCount.intValue())
                {
                    result = classMethods[i].getAnnotations().length > 0;

                    // A second match is rejected even when both overloads agree on being
                    // annotated, so callers must pass a count that picks exactly one method.
                    if (foundMatch)
                    {
                        throw new IllegalArgumentException("There are more than one methods named " + method +
                                ". You must be more specific.");
                    }

                    foundMatch = true;
                }
            }
        }

        if (!foundMatch)
        {
            throw new NoSuchMethodException("The method " + method + " could not be found");
        }

        return result;
    }


    /**
     * 
     * @param clazz
     *        the class to look at
     * @param method
     *        the name of the method to look at
     * @param parameterTypes
     *        the parameter list. This is needed to throw the exception if there
     *        is no matching method
     * @return true if the method is annotated and false otherwise.
     * @throws NoSuchMethodException
     *         if the method cannot be found
     */
    public static boolean isMethodAnnotated(Class clazz, String method, Class... parameterTypes)
            throws NoSuchMethodException
    {
        boolean result = false;

        // The parameter types must match exactly, and an empty list matches only the no-argument
        // method.
        Method m = clazz.getDeclaredMethod(method, parameterTypes);
        result = m.getAnnotations().length > 0;

        return result;
    }


    /**
     * 
     * @param <T>
     *        the type of the returned value
     * @param clazz
     *        the class to look at
     * @param annotationClass
     *        the class of the annotation to look for
     * @param method
     *        the name of the method to look at
     * @return the annotation
     * @throws NoSuchMethodException
     *         if the method cannot be found
     * @throws IllegalArgumentException
     *         if there are more than one method with the name specified
     */
    public static <T extends Annotation> T getMethodAnnotation(Class clazz,
            Class<T> annotationClass,
            String method)
            throws NoSuchMethodException, IllegalArgumentException
    {
        // The cast selects the paramCount overload, as above.
        return getMethodAnnotation(clazz, annotationClass, method, (Integer) null);
    }


    /**
     * 
     * @param clazz
     *        the class to look at
     * @param annotationClass
     *        the class of the annotation to look for
     * @param method
     *        the name of the method to look at
     * @param paramCount
     *        the number of parameters of the method, or null to match any
     * @return the annotation, or null if the method does not have it
     */
    public static <T extends Annotation> T getMethodAnnotation(Class clazz,
            Class<T> annotationClass,
            String method,
            Integer paramCount)
            throws NoSuchMethodException, IllegalArgumentException
    {
        // Matching rules are the same as in the paramCount isMethodAnnotated. A missing method
        // throws, but a single match without annotationClass returns null.
        T result = null;
        boolean foundMatch = false;

        // have to brute force this because we're matching by name and there
        // could be overloads
        Method[] classMethods = clazz.getDeclaredMethods();
        for (int i = 0; i < classMethods.length; i++)
        {
            if (method.equals(classMethods[i].getName()))
            {
                if (paramCount == null || classMethods[i].getParameterTypes().length == paramCount.intValue())
                {
                    result = classMethods[i].getAnnotation(annotationClass);

                    if (foundMatch)
                    {
                        throw new IllegalArgumentException("There are more than one methods named " + method +
                                ". You must be more specific.");
                    }

                    foundMatch = true;
                }
            }
        }

        if (!foundMatch)
        {
            throw new NoSuchMethodException("The method " + method + " could not be found");
        }
        return result;
    }


    /**
     * 
     * @param <T>
     *        what type of annotation to return
     * @param clazz
     *        the class to look at
     * @param annotationClass
     *        the class of the annotation to look for
     * @param method
     *        the name of the method to look at
     * @param parameterTypes
     *        the parameter list. This is needed to throw the exception if there
     *        is no matching method
     * @return the annotation, or null if the method does not have it
     * @throws NoSuchMethodException
     *         if the method cannot be found
     */
    public static <T extends Annotation> T getMethodAnnotation(Class clazz,
            Class<T> annotationClass,
            String method,
            Class... parameterTypes)
            throws NoSuchMethodException
    {
        T result = null;
        Method m = clazz.getDeclaredMethod(method, parameterTypes);
        result = m.getAnnotation(annotationClass);
        return result;
    }


    public static boolean isMethodAnnotated(Class clazz,
            Class annotationClass,
            String method,
            Class... parameterTypes)
            throws NoSuchMethodException
    {
        Annotation result = getMethodAnnotation(clazz, annotationClass, method, parameterTypes);
        return result != null;
    }


    public static boolean isMethodAnnotated(Class clazz,
            Class annotationClass,
            String method)
            throws NoSuchMethodException, IllegalArgumentException
    {
        Annotation result = getMethodAnnotation(clazz, annotationClass, method);
        return result != null;
    }


    public static boolean isMethodAnnotated(Class clazz,
            Class annotationClass,
            String method,
            Integer paramCount)
            throws NoSuchMethodException, IllegalArgumentException
    {
        Annotation result = getMethodAnnotation(clazz, annotationClass, method, paramCount);
        return result != null;
    }


    /**
     * Any runtime-visible annotation counts. A field that is missing or only inherited throws
     * NoSuchFieldException.
     */
    public static boolean isFieldAnnotated(Class clazz, String field)
            throws NoSuchFieldException
    {
        return clazz.getDeclaredField(field).getAnnotations().length > 0;
    }


    public static <T extends Annotation> T getFieldAnnotation(Class clazz,
            Class<T> annotationClass,
            String field)
            throws NoSuchFieldException
    {
        T result = null;

        Field classField = clazz.getDeclaredField(field);
        result = classField.getAnnotation(annotationClass);

        return result;
    }

    public static <T extends Annotation> T getAnnotationForStaticFieldWithValue(Class clazz,
            Class<T> annotationClass,
            long value)
            throws NoSuchFieldException
    {
        // A null prefix makes every declared field a candidate.
        return getAnnotationForStaticFieldWithValue(clazz, annotationClass, null, value);
    }


    public static <T extends Annotation> T getAnnotationForStaticFieldWithValue(Class clazz,
            Class<T> annotationClass,
            Object value)
            throws NoSuchFieldException
    {
        return getAnnotationForStaticFieldWithValue(clazz, annotationClass, null, value);
    }


    public static <T extends Annotation> T getAnnotationForStaticFieldWithValue(Class clazz,
            Class<T> annotationClass,
            String fieldPrefix,
            long value)
            throws NoSuchFieldException
    {
        // The long is boxed to Long, so fields of other wrapper types, for example Integer, go
        // through the isPrimitiveMatch branch below.
        return getAnnotationForStaticFieldWithValue(clazz, annotationClass, fieldPrefix, new Long(value));
    }


    /**
     * Finds the declared field whose static value equals value, optionally limited to names
     * starting with fieldPrefix, and returns its annotationClass annotation. If no value matches,
     * it throws. If a value matches but the field lacks the annotation, the result can be null.
     * Two annotated matches throw.
     */
    public static <T extends Annotation> T getAnnotationForStaticFieldWithValue(Class clazz,
            Class<T> annotationClass,
            String fieldPrefix,
            Object value)
            throws NoSuchFieldException
    {
        T result = null;
        boolean foundMatch = false;
        boolean foundMatchingName = false;

        // have to brute force this because we're matching by prefix and value
        Field[] classFields = clazz.getDeclaredFields();
        for (int i = 0; i < classFields.length; i++)
        {
            if (fieldPrefix == null || classFields[i].getName().startsWith(fieldPrefix))
            {
                Object fieldValue;
                try
                {
                    // null obj means only get static fields
                    fieldValue = classFields[i].get(null);
                }
                catch (java.lang.Exception ex)
                {
                    // if we can't call get() it's not a field we can fetch the
                    // value from, so skip it
                    continue;
                }

                T previous = result;
                boolean foundIt = false;
                // A null value matches only fields whose static value is null.
                if (value == null)
                {
                    if (fieldValue == null)
                    {
                        result = classFields[i].getAnnotation(annotationClass);
                        foundMatchingName = true;
                        foundIt = result != null;
                    }
                }
                else
                {
                    // A null field value with a non-null value never passes equals here, so it is
                    // a non-match. If value is the Long 5 and the field holds the Integer 5, the
                    // classes differ and the else branch decides.
                    if (fieldValue == null || fieldValue.getClass() == value.getClass())
                    {
                        if (value.equals(fieldValue))
                        {
                            result = classFields[i].getAnnotation(annotationClass);
                            foundMatchingName = true;
                            foundIt = result != null;
                        }
                    }
                    else
                    {
                        if (MiscHelper.isPrimitiveMatch(fieldValue, value))
                        {
                            result = classFields[i].getAnnotation(annotationClass);
                            foundMatchingName = true;
                            foundIt = result != null;
                        }
                    }
                }

                if (!foundIt)
                {
                    result = previous;
                }

                // Only matches that carry the annotation count toward the duplicate check.
                if (foundIt)
                {
                    if (foundMatch)
                    {
                        throw new NoSuchFieldException("More than one field with prefix " + fieldPrefix +
                                " and value " + value + " were found");
                    }

                    foundMatch = true;
                }
            }
        }

        // This is set by a value match alone, so a matching field without the annotation avoids
        // this exception.
        if (!foundMatchingName)
        {
            throw new NoSuchFieldException("A field with prefix " + fieldPrefix + " and value " + value +
                    " could not be found");
        }

        return result;
    }


    /**
     * @param clazz
     *        the class to look at
     * @param annotationClass
     *        the class of the annotation to look for
     * @return a Map of all the static fields in the class that have the
     *         annotation. The key of the map is the static value of the field.
     * @throws NoSuchFieldException
     *         if no field can be found
     */
    public static Map getAnnotationsForStaticFields(Class clazz, Class annotationClass)
            throws NoSuchFieldException
    {
        return getAnnotationsForStaticFieldWithPrefix(clazz, annotationClass, null);
    }


    /**
     * @param clazz
     *        the class to look at
     * @param annotationClass
     *        the class of the annotation to look for
     * @param fieldPrefix
     *        the prefix of the field names, or null to match all fields
     * @return a Map of all the static fields in the class that have the
     *         annotation. The key of the map is the static value of the field.
     * @throws NoSuchFieldException
     *         if no field with the prefix can be found
     */
    public static Map getAnnotationsForStaticFieldWithPrefix(Class clazz, Class annotationClass, String fieldPrefix)
            throws NoSuchFieldException
    {
        // A HashMap keyed by the static field value, so iteration order is unspecified. A null
        // static value becomes the null key.
        Map result = new HashMap();
        boolean foundMatch = false;

        // have to brute force this because we're matching by prefix
        Field[] classFields = clazz.getDeclaredFields();
        for (int i = 0; i < classFields.length; i++)
        {
            if (fieldPrefix == null || classFields[i].getName().startsWith(fieldPrefix))
            {
                try
                {
                    if (result.containsKey(classFields[i].get(null)))
                    {
                        throw new NoSuchFieldException("Duplicate value " + classFields[i].get(null) +
                                " found for fields with prefix " + fieldPrefix);
                    }

                    // null obj means only get static fields
                    if (classFields[i].getAnnotation(annotationClass) != null)
                    {
                        result.put(classFields[i].get(null), classFields[i].getAnnotation(annotationClass));
                    }
                }
                catch (NoSuchFieldException ex)
                {
                    throw ex;
                }
                catch (java.lang.Exception ex)
                {
                    // if we can't call get() it's not a field we can fetch the
                    // value from, so skip it
                    continue;
                }

                // This is reached only when the try block completes, even for fields without the
                // annotation. So a prefix that matches only unannotated fields returns an empty
                // map, not an exception.
                foundMatch = true;
            }
        }

        if (!foundMatch)
        {
            throw new NoSuchFieldException("A field with prefix " + fieldPrefix + " could not be found");
        }

        return result;
    }
}
