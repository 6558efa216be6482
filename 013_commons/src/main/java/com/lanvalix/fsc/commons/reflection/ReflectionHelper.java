package com.lanvalix.fsc.commons.reflection;

import com.lanvalix.fsc.commons.io.file.FileHelper;
import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Static helper methods used commonly with reflection operations
 * 
 */
public class ReflectionHelper {

    private final static Logger LOGGER = Logger.getLogger(ReflectionHelper.class);

    // special negation flag for Modifier.STATIC: the java.lang.reflect.Modifier values are
    // single positive bits, so Integer.MIN_VALUE (0x80000000) does not overlap any of them
    static final int NON_STATIC = Integer.MIN_VALUE;

    protected ReflectionHelper() {
        super();
    }

    /**
     * Tries each public constructor in the order getConstructors returns them, which is not fixed.
     * The first one that accepts the arguments wins, and Java overload rules play no part. Any
     * failure, including an exception thrown inside a constructor, moves on to the next one.
     * Returns null when none succeeds.
     */
    public static <T> T instantiateAClassNoThrow(Class<T> c, Object... ctorArgs) {
        T result = null;
        Constructor<?>[] constructors = c.getConstructors();
        for (Constructor<?> constructor : constructors) {
            try {
                result = (T)constructor.newInstance(ctorArgs);
                break;
            } catch (Exception ex) {
                continue;
            }
        }
        return result;
    }

    /**
     * Same search as the no-throw variant. An exception thrown by the constructor body is rethrown
     * as InvocationTargetException instead of trying the next constructor. Argument mismatches are
     * skipped, and NoSuchMethodException follows only if none fit.
     */
    public static <T> T instantiateAClass(Class<T> c, Object... ctorArgs) throws InvocationTargetException, NoSuchMethodException {
        T result = null;
        boolean constructorFound = false;
        // get the constructors for the class
        Constructor<?>[] constructors = c.getConstructors();

        for (Constructor<?> constructor : constructors) {

            try {
                // create the new instance
                result = (T)constructor.newInstance(ctorArgs);
                // we successfully found a constructor that does not have
                // an exception for this class so break from this method
                constructorFound = true;
                break;
            } catch (InvocationTargetException invocationTargetEx) {
                // we're in the constructor so lets propagate the exception
                throw invocationTargetEx;
            } catch (Exception ex) {
                // we do nothing because we want to try to instantiate a different
                // constructor
                continue;
            }
        }

        if (!constructorFound) {
            throw new NoSuchMethodException("Unable to instantiate a constructor with the specified signature");
        }
        return result;
    }
    
    /**
     * The public constructor must match argClasses exactly. Any failure other than the constructor
     * body throwing surfaces as NoSuchMethodException without the original cause, including an
     * abstract class or wrong argument values.
     */
    public static <T> T instantiateAClass(Class<T> c, Class<?> [] argClasses, Object... ctorArgs) throws InvocationTargetException, NoSuchMethodException {
        T result = null;
        try{
            // get the correct constructor for the class
            Constructor<?> constructor = c.getConstructor(argClasses);
        
            // create the new instance
            result = (T)constructor.newInstance(ctorArgs);
        }catch (InvocationTargetException invocationTargetEx) {
            // we're in the constructor so lets propagate the exception
            throw invocationTargetEx;
        }catch(Exception ex){
            throw new NoSuchMethodException("Unable to instantiate a constructor with the specified signature");
        }
        return result;
    }

    /**
     * The method returned by this method should only be called on the <code>instance</code> passed
     * in. If the method invocation requires arguments, you're doing something wrong.
     * 
     * @param instance
     * @param fieldName
     * @return <code>null</code>if no method was found
     */
    public static Method getGetterMethodForField(Object instance, String fieldName) {
        Method m = null;

        if (instance == null) {
            LOGGER.error("Can not get method for field name: " + fieldName + " on a null object");
        } else {
            String simpleName = instance.getClass().getSimpleName();
            if (StringHelper.isEmptyOrWhitespace(fieldName)) {
                LOGGER.error("Can not get method for null/empty field name on class: " + simpleName);
            } else {
                try {
                    fieldName = StringHelper.makeFirstCharUpperCase(fieldName);
                    try {
                        // A null parameter-type array is treated by getMethod as no parameters.
                        m = instance.getClass().getMethod("get" + fieldName, (Class<?>[])null);
                    } catch (NoSuchMethodException x) {
                        m = instance.getClass().getMethod("is" + fieldName, (Class<?>[])null);
                    }

                }

                catch (NoSuchMethodException e) {}

            }
        }
        return m;
    }

    /**
     * Returns null and logs on every failure: null instance, blank name, no getter, or an
     * exception thrown by the getter. The result is cast unchecked, so a wrong T fails only where
     * the caller uses the value.
     */
    public static <T> T getFieldValue_NoThrow(Object instance, String fieldName) {
        T retVal = null;

        if (instance == null) {
            LOGGER.error("Can not get value for field name: " + fieldName + " on a null object");
        } else {
            String simpleName = instance.getClass().getSimpleName();
            if (StringHelper.isEmptyOrWhitespace(fieldName)) {
                LOGGER.error("Can not get value for null/empty field name on class: " + simpleName);
            } else {
                try {
                    fieldName = StringHelper.makeFirstCharUpperCase(fieldName);
                    Method m = getGetterMethodForField(instance, fieldName);
                    if (m != null) {
                        retVal = (T)m.invoke(instance, (Object[])null);
                    }
                }
                catch (SecurityException ex) {
                    LOGGER.error("SecurityException while getting value of field name: " + fieldName + " on class: " + simpleName, ex);
                }
                catch (IllegalArgumentException ex) {
                    LOGGER.error("IllegalArgumentException while getting value of field name: " + fieldName + " on class: " + simpleName,
                        ex);
                }
                catch (IllegalAccessException ex) {
                    LOGGER.error("IllegalAccessException while getting value of field name: " + fieldName + " on class: " + simpleName,
                        ex);
                }
                catch (InvocationTargetException ex) {
                    LOGGER.error("InvocationTargetException while getting value of field name: " + fieldName + " on class: " + simpleName,
                        ex);
                }

            }
        }
        return retVal;
    }

    /**
     * Creates a deep copy (using Java serialization) of a given object.
     * 
     * @param objToClone
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object clone(Object objToClone) throws IOException, ClassNotFoundException {
        // Every object reachable from objToClone must be Serializable, or writeObject throws
        // NotSerializableException.
        Object cloned = null;
        ObjectInputStream is = null;
        ObjectOutputStream os = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            os = new ObjectOutputStream(baos);
            os.writeObject(objToClone);
            // Flushed before toByteArray so any buffered block data reaches the byte array.
            os.flush();
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            is = new ObjectInputStream(bais);
            cloned = is.readObject();
        } finally {
            FileHelper.closeNoThrow(is);
            FileHelper.closeNoThrow(os);
        }
        return cloned;
    }

    /**
     * Sets any Java field on the given Java instance (or static class) given the provided member
     * name and value. This may be accomplished if the member is private or protected through the
     * AccessibleObject.setAccessible method.
     * 
     * @param instanceOrStaticClass or instance of class to peruse for a declared member. In the case
     *            of a static member, specify the Java class containing the static member
     * @param memberName
     * @param value
     * @throws SecurityException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static void setPrivateMember(Object instanceOrStaticClass, String memberName, Object value)
        throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        setMember(instanceOrStaticClass, memberName, value);
    }

    /**
     * Sets any Java field on the given Java instance (or static class) given the provided member
     * name and value.
     * 
     * @param instanceOrStaticClass or instance of class to peruse for a declared member. In the case
     *            of a static member, specify the Java class containing the static member
     * @param memberName
     * @param value
     * @throws SecurityException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static void setMember(Object instanceOrStaticClass, String memberName, Object value) throws SecurityException,
        NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // Pass a Class to set a static field, or an instance for an instance field. The search
        // starts at that class and walks up through superclasses.
        Class<?> clazz = instanceOrStaticClass instanceof Class ? (Class<?>)instanceOrStaticClass : instanceOrStaticClass.getClass();
        NoSuchFieldException fieldEx = null;
        // If the starting class is Object itself, the loop never runs. Nothing is set and nothing
        // is thrown.
        boolean found = false;
        // loop till we hit the definitive Object parent
        while (!Object.class.equals(clazz)) {

            Field field;
            try {
                field = clazz.getDeclaredField(memberName);
                found = true;
            } catch (NoSuchFieldException ex) {
                // just record the exception in case nothing gets found in the hierarchy
                fieldEx = ex;
                found = false;
                field = null;
            }

            // The first class declaring the name wins, so a subclass field shadows a same-named
            // superclass field.
            if (!found) {
                // field not found...loop up to the super class
                clazz = clazz.getSuperclass();
            } else {
                // The previous accessibility flag is restored in the finally block even if set
                // fails.
                boolean isAccessible = field.isAccessible();
                try {
                    field.setAccessible(true);
                    // A null target is used for a static field. An instance field with a Class
                    // argument will fail inside Field.set.
                    field.set(instanceOrStaticClass instanceof Class ? null : instanceOrStaticClass, value);
                } finally {
                    // set the original accessibility
                    field.setAccessible(isAccessible);
                }
                // kick out of the loop
                break;
            }
        }

        if (!found && fieldEx != null) {
            throw fieldEx;
        }
    }

    /**
     * Gets any Java field on the given Java instance (or static class) given the provided member
     * name. This may be accomplished if the member is private or protected through the
     * AccessibleObject.setAccessible method.
     * 
     * @param instanceOrStaticClass or instance of class to peruse for a declared member. In the case
     *            of a static member, specify the Java class containing the static member
     * @param memberName
     * @throws SecurityException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static Object getPrivateMember(Object instanceOrStaticClass, String memberName) throws SecurityException, NoSuchFieldException,
        IllegalArgumentException, IllegalAccessException {
        return getMember(instanceOrStaticClass, memberName);
    }

    /**
     * Gets any Java field on the given Java instance (or static class) given the provided member
     * name.
     * 
     * @param instanceOrStaticClass or instance of class to peruse for a declared member. In the case
     *            of a static member, specify the Java class containing the static member
     * @param memberName
     * @throws SecurityException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static Object getMember(Object instanceOrStaticClass, String memberName) throws SecurityException, NoSuchFieldException,
        IllegalArgumentException, IllegalAccessException {
        // Pass a Class for a static field, otherwise an instance. The search walks from that class
        // up to, but not including, Object.
        boolean isClass = instanceOrStaticClass instanceof Class;
        Class<?> clazz = isClass ? (Class<?>)instanceOrStaticClass : instanceOrStaticClass.getClass();
        Object retVal = null;
        NoSuchFieldException fieldEx = null;
        // loop till we hit the definitive Object parent
        Field field;
        while (!Object.class.equals(clazz)) {
            try {
                field = clazz.getDeclaredField(memberName);
                // Accessibility is restored in the finally block whether or not the read succeeds.
                boolean isAccessible = field.isAccessible();
                try {
                    // make sure we can access any field
                    field.setAccessible(true);
                    retVal = field.get(isClass ? null : instanceOrStaticClass);
                } finally {
                    // set the original accessibility
                    field.setAccessible(isAccessible);
                }
                fieldEx = null;
                break;
            } catch (NoSuchFieldException ex) {
                // record the exception in case nothing gets found in the hierarchy
                fieldEx = ex;
            } finally {
                // loop up to the super class
                clazz = clazz.getSuperclass();
            }
        }
        if (fieldEx != null) {
            throw fieldEx;
        }
        return retVal;
    }

    /**
     * Calls any Java method on the given Java instance (or static class) given the provided method
     * name and parameter values. This may be accomplished if the method is private or protected
     * through the AccessibleObject.setAccessible method.
     * 
     * @param instance instance or static class to peruse for a declared method
     * @param methodName
     * @param parameters variable length function parameters can be variadically defined or if of
     *            the primitive types, must use boxed versions of the primitives when calling this
     *            method
     * @return
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static <T> T callPrivateMethod(Object instance, String methodName, Object... parameters) throws SecurityException,
        NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        return (T)callMethod(instance, methodName, parameters);
    }

    /**
     * Calls any Java method on the given Java instance (or static class) given the provided method
     * name and parameter values.
     * 
     * @param instanceOrStaticClass instance or static class to peruse for a declared method
     * @param methodName
     * @param parameters variable length function parameters can be variadically defined or if of
     *            the primitive types, must use boxed versions of the primitives when calling this
     *            method
     * @return
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static <T> T callMethod(Object instanceOrStaticClass, String methodName, Object... parameters) throws SecurityException,
        NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        
        // an explicit null array is treated as no parameters
        if(parameters == null){
            parameters = new Object[0];
        }
        
        Class<?>[] paramClasses = new Class<?>[parameters.length];
        for (int i = 0; i < parameters.length; i++) {

            // A null argument has no class to infer a parameter type from.
            if (parameters[i] == null) {
                throw new IllegalArgumentException("This helper method can not accept null parameters. " +
                "Use callPrivateMethod(Object, String, Class[], Object...)");
            }
            paramClasses[i] = parameters[i].getClass();
        }

        return callMethod(instanceOrStaticClass, methodName, paramClasses, parameters);
    }

    /**
     * Calls any Java method on the given Java instance (or static class) given the provided method
     * name and parameter values. This may be accomplished if the method is private or protected
     * through the AccessibleObject.setAccessible method.
     * 
     * @param instance instance or static class to peruse for a declared method
     * @param methodName
     * @param classTypes types of the corresponding parameters. Typical use of this method would
     *            likely be to set the parameters to null which would require this parameter to be
     *            present in the method call. For example:
     *            
     *            callPrivateMethod(instance, methodName, <b>new Class<?>[] { Foo.class }</b>, new
     *            Object[] { null });
     *            
     * @param parameters variable length function parameters can be variadically defined or if of
     *            the primitive types, must use boxed versions of the primitives when calling this
     *            method
     * @return
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static <T> T callPrivateMethod(Object instance, String methodName, Class[] classTypes, Object... parameters)
        throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        return (T)callMethod(instance, methodName, classTypes, parameters);
    }

    /**
     * Calls any Java method on the given Java instance (or static class) given the provided method
     * name and parameter values.
     * 
     * @param instanceOrStaticClass instance or static class to peruse for a declared method
     * @param methodName
     * @param classTypes types of the corresponding parameters. Typical use of this method would
     *            likely be to set the parameters to null which would require this parameter to be
     *            present in the method call. For example:
     *            
     *            callPrivateMethod(instance, methodName, <b>new Class<?>[] { Foo.class }</b>, new
     *            Object[] { null });
     *            
     * @param parameters variable length function parameters can be variadically defined or if of
     *            the primitive types, must use boxed versions of the primitives when calling this
     *            method. If the only class type is an array, the parameters array is passed as
     *            that single argument instead of being spread as variadic arguments.
     * 
     * @return
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static <T> T callMethod(Object instanceOrStaticClass, String methodName, Class<?>[] classTypes, Object... parameters)
        throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // For a Class argument, only methods declared on that exact class are searched, and the
        // call is made with a null target, as for a static method. For an instance, each
        // superclass is tried in turn. The last NoSuchMethodException is thrown once the chain
        // ends above Object.
        Method method = null;
        if (instanceOrStaticClass instanceof Class) {
            method = ((Class<?>)instanceOrStaticClass).getDeclaredMethod(methodName, classTypes);
            instanceOrStaticClass = null;
        } else {
            // walk up the superclasses (but only if we're not dealing with a class)
            Class<?> parentClass = instanceOrStaticClass.getClass();
            boolean found = false;
            while (!found) {
                try {
                    method = parentClass.getDeclaredMethod(methodName, classTypes);
                    found = true;
                } catch (NoSuchMethodException ex) {
                    parentClass = parentClass.getSuperclass();
                    if (parentClass == null) {
                        throw ex;
                    }
                    instanceOrStaticClass = parentClass.cast(instanceOrStaticClass);
                }
            }
        }
        // we've got the correct overloaded method...get the accessible status of the method
        boolean isAccessible = method.isAccessible();
        try {
            // make sure we can access the method
            method.setAccessible(true);

            Object returnValue;

            // The method is invoked with one argument, the parameters array itself, so the runtime
            // type of that array must match the declared one. For example, foo(String[]) works
            // when the caller passes a String[] as the varargs array. Separate String values
            // collect into an Object[] and cause an argument type mismatch.
            if (classTypes.length == 1 && classTypes[0].isArray()) {
                // if the only class type is an array...we do NOT want this to be
                // varargs, so the parameters are passed as a single argument
                returnValue = method.invoke(instanceOrStaticClass, new Object[] { parameters });
            } else {
                returnValue = method.invoke(instanceOrStaticClass, parameters);
            }

            // The cast is unchecked, so a wrong T surfaces as ClassCastException at the caller.
            return (T)returnValue;
        } finally {
            // restore the access
            method.setAccessible(isAccessible);
        }
    }

    /**
     * Counts only fields declared on the runtime class itself, not inherited ones. Static
     * non-final fields are counted.
     */
    public static int getNumberOfDeclaredFieldsExcludingFinals(Object instance) {
        Field[] fields = instance.getClass().getDeclaredFields();
        int numFields = 0;
        for (Field field : fields) {
            if (!Modifier.isFinal(field.getModifiers())) {
                ++numFields;
            }
        }
        return numFields;
    }

    /**
     * Each modifier given is a filter, and a field must pass all of them. With none, every field
     * qualifies. Superclass fields come first in the list. For example, passing Modifier.PRIVATE
     * and NON_STATIC yields private instance fields.
     */
    public static List<Field> getAllFields(final Class<?> clazz, final int... modifiers) {
        return getAllFieldsRecursively(clazz, new ArrayList<Field>(), modifiers);
    }

    private static List<Field> getAllFieldsRecursively(final Class<?> clazz, final List<Field> list, final int... modifiers) {
        final Class<?> superClazz = clazz.getSuperclass();
        if (superClazz != null) {
            getAllFieldsRecursively(superClazz, list, modifiers);
        }
        for (final Field field : clazz.getDeclaredFields()) {
            // Skips the synthetic reference that an inner class holds to its enclosing instance.
            if (field.getName().startsWith("this$")) {
                continue;
            }
            // Starts as qualified only when no filters are given; otherwise each filter must set
            // it.
            boolean qualified = modifiers.length == 0;
            for (int modifier : modifiers) {
                switch (modifier) {
                    case Modifier.PUBLIC:
                        qualified = Modifier.isPublic(field.getModifiers());
                        break;
                    case Modifier.PRIVATE:
                        qualified = Modifier.isPrivate(field.getModifiers());
                        break;
                    case Modifier.PROTECTED:
                        qualified = Modifier.isProtected(field.getModifiers());
                        break;
                    case Modifier.STATIC:
                        qualified = Modifier.isStatic(field.getModifiers());
                        break;
                    case Modifier.FINAL:
                        qualified = Modifier.isFinal(field.getModifiers());
                        break;
                    case Modifier.VOLATILE:
                        qualified = Modifier.isVolatile(field.getModifiers());
                        break;
                    case Modifier.TRANSIENT:
                        qualified = Modifier.isTransient(field.getModifiers());
                        break;
                    case NON_STATIC:
                        qualified = !Modifier.isStatic(field.getModifiers());
                        break;
                    // A combined mask such as PUBLIC | STATIC, or any unlisted flag, matches no
                    // case and rejects every field. Pass each flag as a separate argument.
                    default:
                        qualified = false;
                        break;
                }
                // Stops at the first failed filter, so later filters cannot turn qualified back to
                // true.
                if (!qualified) {
                    break;
                }
            }
            if (qualified) {
                list.add(field);
            }
        }
        return list;
    }
}
