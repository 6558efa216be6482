package com.lanvalix.fsc.jbosshelper.vo;

import com.lanvalix.fsc.jbosshelper.vo.annotation.BooleanFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.ByteFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.CharFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.CollectionFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DataTransformer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DirtyPolicy;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DirtyPolicyOption;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DoubleFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DynamicFactoryFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DynamicFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DynamicInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.FieldTransformer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.FloatFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.IntFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.LongFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.MapFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.MergePolicy;
import com.lanvalix.fsc.jbosshelper.vo.annotation.MergePolicyOption;
import com.lanvalix.fsc.jbosshelper.vo.annotation.NameTransformer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.NoOpDataTransformer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.NoOpNameTransformer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PostCopyThisVOCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PostInitializeCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PostMergeCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PreInitializeCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PreMergeCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PreSetCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.ShortFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.StringFieldInitializer;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;

import javassist.CannotCompileException;
import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewConstructor;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Tells the system to automatically build and return a VO Object that implements the requested interface.
 * The built VO will implement all of the methods put on the interface (eg: accept method calls and behave like
 * a basic POJO).
 * <p>
 * The VO builder uses the Magic VO Annotations to decorate the generated class.  For example, initialize() and merge()
 * methods will be generated based on any get/set methods found on the VO's getBackingBeanClass().
 * <p>
 * The VO Builder is intended to cut down on the turn-around time of creating functional VOs.
 * <p>
 */
public class MagicVOBuilder {
    
    private static final Logger logger = Logger.getLogger(MagicVOBuilder.class);
    
    /**
     * Appended to the base interface name to create the implementation class.
     */
    private static final String IMPL_SUFFIX = "MagicVOImpl";
    
    /**
     * Forces debug logging, which prints the source of every generated class.
     */
    public static void forceDebug() {
        // Raises only this class's logger. buildClassFromDefinition then prints the listing of
        // each newly built class.
        logger.setLevel(Level.DEBUG);
    }
    
    /**
     * Builds up a VO Object for the requested {@code intf} class.  Throws a {@link RuntimeException} if
     * an error occurs.
     * 
     * @param intf VO interface class.
     */
    static Object buildVO_ForTestingPurposes(Class intf) throws RuntimeException {
        Object instance = null;
        try {
            // Always validates, even when buildClassFromDefinition returns a class that is already
            // cached.
            VOClassDefinition def = buildClassDefinition(intf);
            
            Class clazz = buildClassFromDefinition(def);
            
            validateMethodCount(clazz, intf);
            instance = clazz.newInstance();
            return instance;
        }
        catch (Exception ex) {
            throw new RuntimeException("Failed to build info for " + intf.getName(), ex);
        }
    }
    
    /**
     * Returns true if the class for intf has been built.
     * @param intf
     * @return
     * @throws RuntimeException
     */
    public static boolean isClassBuilt(Class intf) {
        boolean result = false;
        try {
            // The cache key is a combination of the base interface and the target class name.
            ImplClassKey key = new ImplClassKey(intf, buildTargetClassName(intf));
            
            // Only classes built with the default loader are in this cache.
            Class clazz = cachedClasses.get(key);
            if (clazz != null) {
                result = true;
            }
            
            return result;
        }
        catch (Exception ex) {
            throw new RuntimeException("Failed to build info for " + intf.getName(), ex);
        }
    }
    
    /**
     * Returns true if the class for intf has been requested for build.
     * @param intf
     * @return
     * @throws RuntimeException
     */
    public static boolean isClassRequestedForBuild(Class intf) {
        boolean result = false;
        try {
            // The cache key is a combination of the base interface and the target class name.
            ImplClassKey key = new ImplClassKey(intf, buildTargetClassName(intf));
            
            // The key is added before the build starts, so this stays true for a class whose build
            // failed.
            result = requestedClasses.contains(key);
            
            return result;
        }
        catch (Exception ex) {
            throw new RuntimeException("Failed to build info for " + intf.getName(), ex);
        }
    }
    
    /**
     * Builds up a VO Object for the requested {@code intf} class.  Throws a {@link RuntimeException} if
     * an error occurs.
     * 
     * @param intf VO interface class.
     * @throws RuntimeException
     */
    public static Object buildVO(Class intf) throws RuntimeException {
        Object instance = null;
        try {
            // The cache key is a combination of the base interface and the target class name.
            ImplClassKey key = new ImplClassKey(intf, buildTargetClassName(intf));
            
            // Build and validation happen only when no class is cached under this key.
            Class clazz = cachedClasses.get(key);
            
            if (clazz == null) {
                VOClassDefinition def = buildClassDefinition(intf);
                clazz = buildClassFromDefinition(def);
                
                validateMethodCount(clazz, intf);
            }
            
            // newInstance() uses the default constructor added in buildCtClassFromDefinition.
            instance = clazz.newInstance();
            return instance;
        }
        catch (Exception ex) {
            throw new RuntimeException("Failed to build info for " + intf.getName(), ex);
        }
    }
    
    /**
     * Returns the bytecode for the compiled VO class if all goes well.  The byte code is <strong>not</strong> cached.
     * @param intf
     * @return
     */
    public static byte[] buildVOBytes(Class intf) throws RuntimeException {
        byte[] bytes = null;
        try {
            // Builds a fresh CtClass that is never defined or cached, so this also works for a
            // class already built by buildVO.
            VOClassDefinition def = buildClassDefinition(intf);
            
            PrintableClass printableClass = new PrintableClass(def.classOrInterface);
            CtClass ctClass = 
                buildCtClassFromDefinition(def, buildTargetClassName(def.classOrInterface), printableClass);
            
            bytes = ctClass.toBytecode();
            return bytes;
        }
        catch (Exception ex) {
            throw new RuntimeException("Failed to build info for " + intf.getName(), ex);
        }
    }
    
    /**
     * getValue() is the source prefix placed before the return type, so PUBLIC and PROTECTED carry
     * a trailing space and PACKAGE is empty.
     */
    private enum Scope {
        PUBLIC("public "), PROTECTED("protected "), PRIVATE("private"), PACKAGE("");
        
        private final String value;
        private Scope(String scopeValue) {
            value = scopeValue;
        }
        public String getValue() {
            return value;
        }
        
        public static Scope scopeFromModifiers(int mod) {
            // Priority is important so first check any that can't be combined.
            if (Modifier.isPrivate(mod))
                return PRIVATE;
            if (Modifier.isPublic(mod))
                return PUBLIC;
            if (Modifier.isProtected(mod))
                return PROTECTED;
            
            return PACKAGE;
        }
    }
    
    //-------------------------------------------------------------------------
    //
    // Field Data Structure 
    //
    //-------------------------------------------------------------------------
    static class Field implements Serializable, Comparable {
        /**
         * One generated property. compareTo orders by name, so the fields, and all per-field
         * generated code, come out in name order.
         */
        static final long serialVersionUID = -1L;
        
        // Type of the field to create.
        Class type;
        
        // Name of the field to create.
        String name;
        
        // If present, this is emitted as part of the code to declare the class's field.
        String initialValue = null;
        
        // If set, the data transformer is applied immediately before calling a getter/setter
        // or immediately after calling a setter/getter (e.g. allows the interface name and 
        // type to diff from the field's value).
        Class<? extends DataTransformer> dataTransformer;
        
        // If set, the name transformer is applied immediately before calling a method on the 
        // backing bean.
        NameTransformer nameTransformerImpl;
        
        // The rest of these boolean flags are needed in case the interface defines one version of the method
        // (eg: set) but does not define another.
        boolean createSetter;
        Scope setterScope = Scope.PUBLIC;
        Class[] setterExceptionTypes = null;
        
        boolean createSetterWithDirty;
        Scope setterWithDirtyScope = Scope.PUBLIC;
        Class[] setterWithDirtyExceptionTypes = null;
        
        boolean createGetter;
        Scope getterScope = Scope.PUBLIC;
        Class[] getterExceptionTypes = null;
        
        // If set to true, only mark the property dirty iff the value of property changes.
        boolean dirtyOnlyWhenFieldChanges = false;
        
        // In general, the merge policy is simple: merge the data only if we changed it.
        // Usually this approach boils down to merging dirty data.  It doesn't actually
        // do a diff on the data.  For now,  there is the option of applying the saved data
        // whether or not it has been changed.
        boolean mergeOnDirtyOnly = true;
        
        boolean hasPreSetter() {
            return preSetterMethods.size() > 0;
        }
        List<Method> preSetterMethods = new ArrayList<Method>();
        
        boolean createIzzer;
        Scope izzerScope = Scope.PUBLIC;
        Class[] izzerExceptionTypes = null;
        
        /** Returns true iff we should declare a dirty field. */
        boolean needToDeclareDirtyField() {
            return createSetter || createSetterWithDirty;
        }
        
        public int compareTo(Object other) {
            if (other instanceof Field) {
                Field that = (Field) other;
                if (this.name != null) {
                    return this.name.compareTo(that.name);
                }
            }
            return -1;
        }
    }
    
    //-------------------------------------------------------------------------
    //
    // Interface Data Structure
    //
    //-------------------------------------------------------------------------
    static class VOClassDefinition implements Serializable {
        
        /**
         * Everything buildCtClassFromDefinition needs, collected by reflection in
         * buildClassDefinition.
         */
        static final long serialVersionUID = -1L;
        
        // Can be null if using an Object based initializer.
        Class dataType;
        
        // Interface or abstract class requesting "magic" implementation.
        Class classOrInterface;
        
        Class[] initializeExceptionTypes = null;
        boolean hasObjectBasedInitialize = false;
        Class[] objectBasedInitializeExceptionTypes = null;
        
        // Copy of the default dirty only when field changes flag pulled from the class annotation.
        boolean defaultDirtyOnlyWhenFieldChanges = false;
        
        // Copy of the default "merge" policy found on the class annotation.
        boolean defaultMergeOnDirtyOnly = true;
        
        boolean hasInitialize;
        
        boolean hasPreInitialize() {
            return preInitializeMethods.size() > 0;
        }
        List<Method> preInitializeMethods = new ArrayList<Method>();
        
        boolean hasPostInitialize() {
            return postInitializeMethods.size() > 0;
        }
        List<Method> postInitializeMethods = new ArrayList<Method>();
        
        boolean hasMerge;
        Class[] mergeExceptionTypes = null;
        boolean hasObjectBasedMerge = false;
        Class[] objectBasedMergeExceptionTypes = null;
        
        boolean hasPreMerge() {
            return preMergeMethods.size() > 0;
        }
        List<Method> preMergeMethods = new ArrayList<Method>();
        
        boolean hasPostMerge() {
            return postMergeMethods.size() > 0;
        }
        List<Method> postMergeMethods = new ArrayList<Method>();
        
        boolean hasCopyThisVO() {
            return copyVOReturnInterface != null;
        }
        
        boolean hasPostCopyThisVO() {
            return postCopyThisVOMethods.size() > 0;
        }
        List<Method> postCopyThisVOMethods = new ArrayList<Method>();
        
        Class copyVOReturnInterface = null;
        
        boolean hasIsDirty;
        
        // List of fields to declare.
        Field[] fields;
    }
    
    /**
     * Returns the first method in <code>methods</code> that matches
     * the name and parameter types, otherwise returns null.  Any access
     * modifier will match.
     * 
     * @param methods
     * @param name
     * @param parameterTypes
     * @return
     */
    private static Method getAccessableMethodOrNull(Method[] methods, String name, Class[] parameterTypes) {
        // Parameter types must match exactly, so a subtype or boxed type does not match. Because
        // the methods come from getAllMethods, at most one entry has a given name and parameter
        // list.
        Method result = null;
        
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (m.getName().equals(name) && Arrays.equals(m.getParameterTypes(), parameterTypes)) {
                result = m;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Builds up a list of all of the non-abstract methods with matching parameter types
     * that are "pre-set" methods for field <code>fieldName</code>: either annotated with
     * a {@link PreSetCallback} naming the field, or (when not annotated) named
     * <code>preSet[FieldName]</code>.
     * 
     * @param methods
     * @param fieldName
     * @param parameterTypes
     * @return
     */
    private static List<Method> getPreSetMethods(Method[] methods, String fieldName, Class[] parameterTypes) {
        // Example: for field firstName the unannotated name is preSetFirstName. An annotated
        // method counts only when its annotation names this field, whatever the method is called.
        // The return type is not checked here, but the generated setter assigns the result back to
        // the argument.
        ArrayList<Method> result = new ArrayList(5);
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            int mod = m.getModifiers();
            if (!Modifier.isAbstract(mod)) {
                if (Arrays.equals(m.getParameterTypes(), parameterTypes)) {
                    String expectedName = "preSet" + upperCaseFirstLetter(fieldName);
                    PreSetCallback preSetCallBack = m.getAnnotation(PreSetCallback.class);
                    if (preSetCallBack != null) {
                        if (preSetCallBack.value().equals(fieldName)) {
                            result.add(m);
                        }
                    }
                    else {
                        if (m.getName().equals(expectedName)) {
                            result.add(m);
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    private static String buildMethodKey(Method method) {
        // Example: setName(String) gives "setName:java.lang.String", and getName() gives
        // "getName". The return type is not part of the key, so an override with a covariant
        // return shares its key.
        String result = method.getName();
        Class[] params = method.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            result += ":" + params[i].getName();
        }
        
        return result;
    }
    
    /**
     * Adds <code>method</code> to <code>map</code> iff:
     * <ul>
     *   <li>It DOES NOT override a method found in <code>map</code> OR</li>
     *   <li>It does override a method found in <code>map</code> AND the old method is abstract AND it is no
     *   interface's default method.</li>
     * </ul>
     * The method's package/not-final/private/protected/... status is NOT CHECKED.
     * 
     * @param map
     * @param method
     */
    private static void addBestMethodToMap(Map<String, Method> map, Method method) {
        // Combined with the visit order of getAllMethods, a stored concrete method is never
        // displaced. A stored abstract one is replaced by whichever method with the same key comes
        // next.
        String key = buildMethodKey(method);
        Method existing = map.get(key);
        if (existing != null) {
            boolean existingIsAbstract = Modifier.isAbstract(existing.getModifiers());
            // an interface's default method does not implement a method that a class or a
            // sub-interface declares abstract again
            if (existingIsAbstract && !method.isDefault()) {
                map.put(key, method);
            }
        }
        else {
            map.put(key, method);
        }
    }
    
    /**
     * Recursive method that pulls back a map keyed on a method signature
     * that includes the full method name and parameter types.  When duplicate entries
     * are encountered, a stored abstract method is replaced by the later one; a stored
     * non-abstract method is kept.
     * <p>
     * The methods are from the given class or its ancestor classes and interfaces.  Does not 
     * discriminate against protected,  private,  package or final status.
     * 
     * @param clazz
     * @param methods
     * @return
     */
    private static Map<String, Method> getAllMethods(Class clazz, Map<String, Method> methods) {
        // Visit order is declared methods, then each interface recursively, then the superclass. A
        // concrete method in the class therefore hides an abstract interface method with the same
        // key, and the generator does not implement that method.
        if (methods == null) {
            methods = new HashMap<String, Method>();
        }

        Method[] m = clazz.getDeclaredMethods();
        // Add these declared methods first in the list.
        for (Method method : m) {
            addBestMethodToMap(methods, method);
        }

        // Add this classes interfaces next in the list.
        Class[] interfaces =  clazz.getInterfaces();
        for (Class i : interfaces) {
            getAllMethods(i, methods);
        }

        // Add this classes parent next in the list.
        Class superClass = clazz.getSuperclass();
        if (superClass != null) {
            getAllMethods(superClass, methods);
        }
        
        return methods;
    }
    
    static VOClassDefinition buildClassDefinition(Class clazz) {
        // Collects class-level policies, lifecycle callbacks and the field list for clazz. Private
        // and static methods are ignored throughout.
        VOClassDefinition result = new VOClassDefinition();
        result.classOrInterface = clazz;
        
        // Class-level policies only set defaults. generateFields copies them to each field, where
        // accessor annotations can override them.
        DirtyPolicy dirtyPolicy = (DirtyPolicy) clazz.getAnnotation(DirtyPolicy.class);
        if (dirtyPolicy != null) {
            if (dirtyPolicy.value().equals(DirtyPolicyOption.DirtyOnFieldChange)) {
                result.defaultDirtyOnlyWhenFieldChanges = true;
            }
        }
        
        MergePolicy mergePolicy = (MergePolicy) clazz.getAnnotation(MergePolicy.class);
        if (mergePolicy != null) {
            if (mergePolicy.value().equals(MergePolicyOption.Always)) {
                result.defaultMergeOnDirtyOnly = false;
            }
        }

        boolean isInterface = clazz.isInterface();
        HashMap fieldMap = new HashMap<String, Class>();

        // HashMap order is unspecified, so the callbacks collected below keep no fixed order among
        // themselves. The fields are sorted afterwards.
        Method[] methods = getAllMethods(clazz, null).values().toArray(new Method[0]);
        for (Method method : methods) {
            // Ignore private methods.
            int modifiers = method.getModifiers();
            if (!Modifier.isPrivate(modifiers)) {
                
                // Ignore static methods.
                if (!Modifier.isStatic(modifiers)) {
                    
                    boolean isAbsract = Modifier.isAbstract(modifiers);
                    
                    PreInitializeCallback preInitAnnotation = method.getAnnotation(PreInitializeCallback.class);
                    PostInitializeCallback postInitAnnotation = method.getAnnotation(PostInitializeCallback.class);
                    PreMergeCallback preMergeAnnotation = method.getAnnotation(PreMergeCallback.class);
                    PostMergeCallback postMergeAnnotation = method.getAnnotation(PostMergeCallback.class);
                    PostCopyThisVOCallback postCopyThisVOAnnotation = method.getAnnotation(PostCopyThisVOCallback.class);
                    
                    String methodName = method.getName();
                    
                    // The initialize and merge methods may be present on the interface twice:  once with the
                    // data bean type and once with an Object type.
                    
                    if ("initialize".equals(methodName)) {
                        
                        // A method named initialize is taken to have a parameter. Its first
                        // parameter type tells the Object form from the typed form, and the typed
                        // form also sets dataType.
                        Class dataType = method.getParameterTypes()[0]; 
                        
                        if (dataType.equals(Object.class)) {
                            result.objectBasedInitializeExceptionTypes = method.getExceptionTypes();
                            result.hasObjectBasedInitialize = true;
                        }
                        else {
                            result.dataType = method.getParameterTypes()[0];
                            result.initializeExceptionTypes = method.getExceptionTypes();
                            result.hasInitialize = true;
                        }
                    }
                    
                    // Only concrete methods can be callbacks: either named preInitialize or
                    // postInitialize, or carrying the matching annotation.
                    if (!isAbsract) {
                        if ( method.getName().equals("preInitialize") || preInitAnnotation != null) {
                            result.preInitializeMethods.add(method);
                        }
                        if ( method.getName().equals("postInitialize") || postInitAnnotation != null) {
                            result.postInitializeMethods.add(method);
                        }
                    }
                    
                    if ("merge".equals(methodName)) {
                        
                        Class dataType = method.getParameterTypes()[0]; 
                        
                        // This field is needed to determine which method to call during the build step.
                        if (dataType.equals(Object.class)) {
                            result.objectBasedMergeExceptionTypes = method.getExceptionTypes();
                            result.hasObjectBasedMerge = true;
                        }
                        else {
                            result.dataType = method.getParameterTypes()[0];
                            result.mergeExceptionTypes = method.getExceptionTypes();
                            result.hasMerge = true;
                        }
                    }
                    
                    if (!isAbsract) {
                        if (method.getName().equals("preMerge") || preMergeAnnotation != null) {
                            result.preMergeMethods.add(method);
                        }
                        if (method.getName().equals("postMerge") || postMergeAnnotation != null) {
                            result.postMergeMethods.add(method);
                        }
                    }

                    if (!isAbsract) {
                        if (method.getName().equals("postCopyThisVO") || postCopyThisVOAnnotation != null) {
                            result.postCopyThisVOMethods.add(method);
                        }
                    }
                    
                    // The presence of copyThisVO switches copy generation on, and its return type
                    // becomes the declared return type of the generated method.
                    if ("copyThisVO".equals(methodName)) {
                        result.copyVOReturnInterface = method.getReturnType();
                    }
                    
                    // The presence of isDirty switches on the generated aggregate isDirty().
                    if ("isDirty".equals(methodName)) {
                        result.hasIsDirty = true;
                    }
                        
                    updateFieldMap(method, fieldMap, isInterface);
                }
            }
        }
        
        // Example: getName() and isNameDirty() give the keys Name and NameDirty. NameDirty is
        // dropped because its dirty accessor is generated from the Name field, not as a field of
        // its own.
        stripInvalidDirtyFieldNames(fieldMap);
        
        result.fields = generateFields(result, methods, fieldMap);
        
        // Sort the fields, if for no other reason for reproducable test case builds.
        Arrays.sort(result.fields);
        
        return result;
    }
    
    /**
     * <ul>
     *   <li>key: the vo interface together with the implementation class name</li>
     *   <li>value: the generated VO <code>Class</code></li>
     * </ul>
     */
    private static final Map<ImplClassKey, Class> cachedClasses = new HashMap<ImplClassKey, Class>();
    
    /**
     * This method shouldn't be called unless in a test environment.
     */
    static void TESTONLY_clearCache() {
        cachedClasses.clear();
    }

    /**
     * Contains a unique list of every requested VO Class.
     */
    private static final Set<ImplClassKey> requestedClasses = new HashSet<ImplClassKey>();
    
    /**
     * This method shouldn't be called unless in a test environment.
     */
    static void TESTONLY_clearRequestedClassesCache() {
        requestedClasses.clear();
    }
    
    private static String upperCaseFirstLetter(String str) {
        // Example: "firstName" gives "FirstName". An empty string throws an
        // IndexOutOfBoundsException.
        StringBuilder buf = new StringBuilder(str);
        buf.setCharAt(0, Character.toUpperCase(buf.charAt(0)));
        return buf.toString();
    }
    
    /**
     * Builds the source of the setter for the given field.
     * 
     * @param field
     * @return
     */
    static String buildSetterMethod(Field field) {
        String result;
        
        if (field.type.isPrimitive()) {
            result = 
            field.setterScope.getValue() + 
            "void set${UPPER_CASE_FIELD_NAME}(${FIELD_TYPE} new${UPPER_CASE_FIELD_NAME}) " +
            buildThrowsLine(field.setterExceptionTypes) + 
            "{\r\n";
            // Pre-setters run in list order. Each takes and returns the field type, so each sees
            // the previous one's result. They run before the change check, so the check compares
            // the transformed value.
            if (field.hasPreSetter()) {
                for (Method m : field.preSetterMethods) {
                    result += "    new${UPPER_CASE_FIELD_NAME} = " + m.getName() + "(new${UPPER_CASE_FIELD_NAME}); \r\n";
                }
            }
            // With dirty-only-on-change, setting an equal value leaves both the field and its flag
            // untouched. Primitives compare with !=, so for a floating field NaN always counts as
            // a change.
            if (field.dirtyOnlyWhenFieldChanges) {
                result +=
                "    if (new${UPPER_CASE_FIELD_NAME} != ${FIELD_NAME}) {\r\n" +
                "        ${FIELD_NAME}Dirty = true;\r\n" +
                "        ${FIELD_NAME} = new${UPPER_CASE_FIELD_NAME};\r\n" +
                "    }\r\n" +
                "}";
            }
            else {
                result +=
                "    ${FIELD_NAME}Dirty = true;\r\n" +
                "    ${FIELD_NAME} = new${UPPER_CASE_FIELD_NAME};\r\n" +
                "}";
            }
        }
        else {
            result = 
            field.setterScope.getValue() + 
            "void set${UPPER_CASE_FIELD_NAME}(${FIELD_TYPE} new${UPPER_CASE_FIELD_NAME}) " +
            buildThrowsLine(field.setterExceptionTypes) + 
            "{\r\n";
            if (field.hasPreSetter()) {
                for (Method m : field.preSetterMethods) {
                    result += "    new${UPPER_CASE_FIELD_NAME} = " + m.getName() + "(new${UPPER_CASE_FIELD_NAME}); \r\n";
                }
            }
            if (field.dirtyOnlyWhenFieldChanges) {
                // Null-safe comparison: null over null is no change and null over a value is a
                // change. Otherwise equals() on the new value decides.
                result +=
                "    boolean dirty = (new${UPPER_CASE_FIELD_NAME} == null) ? (${FIELD_NAME} != null) : (!new${UPPER_CASE_FIELD_NAME}.equals(${FIELD_NAME}));\r\n" +
                "    if (dirty) {\r\n" +
                "        ${FIELD_NAME}Dirty = true;\r\n" +
                "        ${FIELD_NAME} = new${UPPER_CASE_FIELD_NAME};\r\n" +
                "    }\r\n" +
                "}";
            }
            else {
                result +=
                "    ${FIELD_NAME}Dirty = true;\r\n" +
                "    ${FIELD_NAME} = new${UPPER_CASE_FIELD_NAME};\r\n" +
                "}";
            }
        }
        
        // Matcher.quoteReplacement keeps a '$' in a name literal. A nested type name such as
        // Outer$Inner would otherwise be read by replaceAll as a group reference. Example: field
        // name of type java.lang.String gives "public void setName(java.lang.String newName) {".
        result = result.replaceAll("\\$\\{UPPER_CASE_FIELD_NAME\\}", 
            Matcher.quoteReplacement(upperCaseFirstLetter(field.name)));
        result = result.replaceAll("\\$\\{FIELD_NAME\\}", Matcher.quoteReplacement(field.name));
        result = result.replaceAll("\\$\\{FIELD_TYPE\\}", Matcher.quoteReplacement(field.type.getName()));
        
        return result;
    }
    
    static String buildSetterMethodWithForceDirty(Field field) {
        String result = 
        field.setterWithDirtyScope.getValue() + 
        "void set${UPPER_CASE_FIELD_NAME}(${FIELD_TYPE} new${UPPER_CASE_FIELD_NAME}, boolean newDirty) " +
            buildThrowsLine(field.setterWithDirtyExceptionTypes) + 
        "{\r\n";
        if (field.hasPreSetter()) {
            for (Method m : field.preSetterMethods) {
                result += "    new${UPPER_CASE_FIELD_NAME} = " + m.getName() + "(new${UPPER_CASE_FIELD_NAME}); \r\n";
            }
        }
        // Unlike the plain setter, the caller's flag is stored as given even when the value is
        // unchanged. This form can therefore clear the flag, and the dirty policy is not
        // consulted.
        result +=
        "    ${FIELD_NAME}Dirty = newDirty;\r\n" +
        "    ${FIELD_NAME} = new${UPPER_CASE_FIELD_NAME};\r\n" +
        "}";
        result = result.replaceAll("\\$\\{UPPER_CASE_FIELD_NAME\\}", 
            Matcher.quoteReplacement(upperCaseFirstLetter(field.name)));
        result = result.replaceAll("\\$\\{FIELD_NAME\\}", Matcher.quoteReplacement(field.name));
        result = result.replaceAll("\\$\\{FIELD_TYPE\\}", Matcher.quoteReplacement(field.type.getName()));
        
        return result;
    }
    
    /**
     * Returns the cached Class for the definition, or builds and caches a new one.
     * 
     * @param def
     * @return
     * @throws Exception
     */
    static Class buildClassFromDefinition(VOClassDefinition def) throws Exception {
        return buildClassFromDefinition(def, buildTargetClassName(def.classOrInterface));
    }
    
    private static int x = 0;
    
    /**
     * This method requires a classLoader
     * 
     * @param loader
     * @throws Exception
     */
    public static void permGenClassLoaderStresser_TEST_ONLY(ClassLoader loader) throws Exception {
        // Each call defines a class under a fresh name in the given loader. x is incremented only
        // here.
        VOClassDefinition def = buildClassDefinition(BogusInterface.class);
      
        String className = "PermGenStresserClass"+ x++;
        
        buildClassFromDefinition(def, className, loader);
    }
    
    /**
     * Returns the cached Class for the definition and target class name, or builds and caches a new one.
     * 
     * @param def
     * @return
     * @throws Exception
     */
    static Class buildClassFromDefinition(VOClassDefinition def, String targetClassName) throws Exception {
        return buildClassFromDefinition(def, targetClassName, null);
    }
    
    private static synchronized Class buildClassFromDefinition(VOClassDefinition def, String targetClassName, ClassLoader loader) throws Exception {
        // Synchronized on the class, so the cache lookup, the build and the cache insert happen as
        // one step. A second caller for the same key gets the cached class.
        ImplClassKey key = new ImplClassKey(def.classOrInterface, targetClassName);
        Class result = cachedClasses.get(key);
        
        if (result == null) {

            // Do this BEFORE calling buildCtClassFromDefinition() so that the request
            // is recorded even if an exception is encountered.
            requestedClasses.add(key);
            
            PrintableClass printableClass = new PrintableClass(def.classOrInterface);         
            CtClass newClass = buildCtClassFromDefinition(def, targetClassName, printableClass);
            
            // Only classes built with the default class loader are cached.
            if (loader == null) {
                result = newClass.toClass();
                cachedClasses.put(key, result);
            }
            else {
                // Classes defined in a caller-supplied loader are not cached, so every call
                // defines a new class. A JVM loader cannot define the same name twice, which is
                // why the stresser passes a fresh name each time.
                result = (Class) newClass.toClass(loader);
            }
            
            // The listing is printed only after a successful define. A compile failure is instead
            // logged with its source by makeCtField or makeCtMethod.
            if (logger.isDebugEnabled()) {
                String sep = "\r\n* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\r\n";
                logger.debug("MagicVOBuilder generated class:" + sep + printableClass.toString() + sep);
            }
        } 
        
        return result;
    }

    
    
    private static synchronized CtClass buildCtClassFromDefinition(VOClassDefinition def, String targetClassName, PrintableClass printableClass) throws Exception {
        StringBuilder updateDirtyFieldsBody = new StringBuilder();
        updateDirtyFieldsBody.append("public void updateDirtyFields(String[] fields, boolean dirty) {\r\n" +
        "    for (int i=0; i < fields.length; i++) {\r\n");
        
        StringBuilder listDirtyFieldsBody = new StringBuilder();
        listDirtyFieldsBody.append("public String[] listDirtyFields() {\r\n" +
        "    java.util.List result = new java.util.Vector();\r\n");
        
        StringBuilder listDirtyFieldsMapBody = new StringBuilder();
        listDirtyFieldsMapBody.append("public java.util.HashMap listDirtyFieldsMap() {\r\n" +
        "    java.util.HashMap map = new java.util.HashMap();\r\n");
        
        StringBuilder clearDirtyFlagsFromNullBody = new StringBuilder();
        clearDirtyFlagsFromNullBody.append("public void clearDirtyFlagsFromNullFields() {\r\n");
        
        StringBuilder resetDirtyFlagsBody = new StringBuilder();
        resetDirtyFlagsBody.append("public void resetDirtyFlags(boolean newDirty) {\r\n");
        
        CtClass newClass = null;
        // Each build uses its own ClassPool, so CtClass objects from earlier builds of the same
        // name are not reused. The ClassClassPath lets the pool find the base type through the
        // loader that loaded it.
        ClassPool classPool = new ClassPool();
        classPool.appendClassPath(new ClassClassPath(def.classOrInterface));
        CtClass ctParentClass = classPool.get(def.classOrInterface.getName());
        
        if (ctParentClass.isInterface()) {
            newClass = classPool.makeClass(targetClassName);
            // An interface is implemented. Any other type becomes the superclass, so its concrete
            // methods are inherited.
            newClass.addInterface(ctParentClass);
        }
        else {
            newClass = classPool.makeClass(targetClassName, ctParentClass);
        }
        
        // The generated class is always serializable, even if its base is not.
        newClass.addInterface(classPool.get(Serializable.class.getName()));
        
        // The no-argument constructor is needed by newInstance() in buildVO and by copyThisVO,
        // which calls new on the generated class.
        newClass.addConstructor(CtNewConstructor.defaultConstructor(newClass));
        
        if (def.fields != null ) {
            int numberOfFields = def.fields.length;
            for (int i=0; i<numberOfFields; i++) {
                Field field = def.fields[i];
                
                // Every field is built as a private member variable.
                String inititialAssignment = "";
                if (field.initialValue != null) {
                    inititialAssignment = " = " + field.initialValue;
                }
                CtField ctField = makeCtField("private " + field.type.getName() + " " + field.name + inititialAssignment + ";", newClass, printableClass);
                newClass.addField(ctField);

                // If a data transformer is needed, set it up as a private static member of the VO.
                // It will be used when initialize() and merge() are called.
                if (field.dataTransformer != null) {
                    // One static instance per field, named [field]DataTransformer. The generated
                    // "new" call needs an accessible no-argument constructor on the transformer
                    // class.
                    ctField = makeCtField(
                        "private static final " + 
                            field.dataTransformer.getName() + " " + field.name + 
                            "DataTransformer = new " + field.dataTransformer.getName() + "();",
                        newClass, printableClass
                    );
                    newClass.addField(ctField);
                }
                
                // Include the dirty field if there is either a setter or a setterWithDirty.
                if (field.needToDeclareDirtyField()) {
                    ctField = makeCtField("private boolean " + field.name + "Dirty = false;", newClass, printableClass);
                    newClass.addField(ctField);
                    
                    listDirtyFieldsBody.append(
                        "    if (" + field.name + "Dirty) {\r\n" +
                        "        result.add(\"" + field.name + "\");\r\n" +
                        "    }\r\n");
                    
                    // The Javassist compiler does not autobox, so primitives are wrapped by hand
                    // before going into the HashMap. Example: an int field count is put as
                    // Integer.valueOf(count).
                    String getMethodName = field.name;
                    if (field.type.isPrimitive()) {
                        if (int.class.equals(field.type)) {
                            getMethodName = " Integer.valueOf(" + field.name + ") ";
                        }
                        else if (long.class.equals(field.type)) {
                            getMethodName = " Long.valueOf(" + field.name + ") ";
                        }
                        else if (char.class.equals(field.type)) {
                            getMethodName = " Character.valueOf(" + field.name + ") ";
                        }
                        else if (boolean.class.equals(field.type)) {
                            getMethodName = " Boolean.valueOf(" + field.name + ") ";
                        }
                        else if (double.class.equals(field.type)) {
                            getMethodName = " Double.valueOf(" + field.name + ") ";
                        }
                        else if (float.class.equals(field.type)) {
                            getMethodName = " Float.valueOf(" + field.name + ") ";
                        }
                        else if (short.class.equals(field.type)) {
                            getMethodName = " Short.valueOf(" + field.name + ") ";
                        }
                        else if (byte.class.equals(field.type)) {
                            getMethodName = " Byte.valueOf(" + field.name + ") ";
                        }
                    }
                    
                    listDirtyFieldsMapBody.append(
                        "    if (" + field.name + "Dirty) {\r\n" +
                        "        map.put(\"" + field.name + "\", " + getMethodName + " );\r\n" +
                        "    }\r\n"
                    );
                    
                    // Each field adds one name test inside the loop over the fields argument.
                    // Names that match no field are ignored.
                    updateDirtyFieldsBody.append(
                        "    if (\"" + field.name + "\".equals(fields[i])) {\r\n" +
                        "        " + field.name + "Dirty = dirty;\r\n" +
                        "    }\r\n"
                    );
                    
                    // A String field also counts as empty when its length is zero. Other object
                    // fields count only when null. Primitive fields never have their flag cleared
                    // here.
                    if (String.class.equals(field.type)) {
                        clearDirtyFlagsFromNullBody.append(
                            "    if (" + field.name + " == null || " + field.name + ".length() == 0) {\r\n" +
                            "        " + field.name + "Dirty = false;\r\n" +
                            "    }\r\n"
                        );
                    }
                    else {
                        if (!field.type.isPrimitive()) {
                            clearDirtyFlagsFromNullBody.append(
                                "    if (" + field.name + " == null) {\r\n" +
                                "        " + field.name + "Dirty = false;\r\n" +
                                "    }\r\n"
                            );
                        }
                    }
                    
                    resetDirtyFlagsBody.append(
                        "    " + field.name + "Dirty = newDirty;\r\n"
                    );
                }
                
                String fieldNameUpperCase = upperCaseFirstLetter(field.name);
                // Getters and izzers return the field itself, so a returned mutable object can be
                // changed without touching the dirty flag.
                if (field.createGetter) {
                    String methodSrc = 
                        field.getterScope.getValue() + field.type.getName() + " get" + fieldNameUpperCase + "() " +
                        buildThrowsLine(field.getterExceptionTypes) +
                        "{\r\n" + 
                        "    return " + field.name + ";\r\n" +
                        "}";
                    CtMethod method = makeCtMethod(methodSrc, newClass, printableClass);
                    newClass.addMethod(method);
                }

                if (field.createIzzer) {
                    String methodSrc = 
                        field.izzerScope.getValue() + field.type.getName() + " is" + fieldNameUpperCase + "() " + 
                        buildThrowsLine(field.izzerExceptionTypes) + 
                        "{\r\n" + 
                        "    return " + field.name + ";\r\n" + 
                        "}";
                    CtMethod method = makeCtMethod(methodSrc, newClass, printableClass);
                    newClass.addMethod(method);
                }
                
                if (field.createSetter) {
                    String methodSrc = buildSetterMethod(field);
                    CtMethod method = makeCtMethod(methodSrc, newClass, printableClass);
                    newClass.addMethod(method);
                }
                
                if (field.createSetterWithDirty) {
                    String methodSrc = buildSetterMethodWithForceDirty(field);
                    CtMethod method = makeCtMethod(methodSrc, newClass, printableClass);
                    newClass.addMethod(method);
                }
                
                // Every field with a dirty flag gets is[Field]Dirty() and
                // reset[Field]Dirty(boolean). Fields with only a getter or izzer get neither.
                if (field.needToDeclareDirtyField()) {
                    // Always include a getter and a reset method for the dirty state.
                    String methodSrc = 
                        "public boolean is" + fieldNameUpperCase + "Dirty() {\r\n" +
                        "    return " + field.name + "Dirty;\r\n" +
                        "}";
                    CtMethod method = makeCtMethod(methodSrc, newClass, printableClass);
                    newClass.addMethod(method);
                    methodSrc = 
                        "public void reset" + fieldNameUpperCase + "Dirty(boolean newDirty) {\r\n" +
                        "    " + field.name + "Dirty = newDirty;\r\n" +
                        "}";
                    method = makeCtMethod(methodSrc, newClass, printableClass);
                    newClass.addMethod(method);
                }
            }
        }
        
        // Add a method that returns the backing bean class.
        String dataType = def.dataType == null ? "null" : def.dataType.getName() + ".class";
        String methodSrc = 
            "public Class getBackingBeanClass() {\r\n" +
            "    return " + dataType + ";\r\n" +
            "}";
        CtMethod method = makeCtMethod(methodSrc, newClass, printableClass);
        newClass.addMethod(method);
        
        // Add the optional "initialize" method.
        if (def.hasInitialize) {
            String methodSrc1 = buildInitializeMethod(def);
            CtMethod method1 = makeCtMethod(methodSrc1, newClass, printableClass);
            newClass.addMethod(method1);
            // The Object based initialize method delegates to the typed one.
            if (def.hasObjectBasedInitialize) {
                methodSrc1 = 
                    "public void initialize(Object o) " + buildThrowsLine(def.objectBasedInitializeExceptionTypes) + " {\r\n" +
                    "   initialize((" + def.dataType.getName() + ")o);\r\n" +
                    "}";
                method1 = makeCtMethod(methodSrc1, newClass, printableClass);
                newClass.addMethod(method1);
            }
        }
        
        // Add the optional "merge" method.
        if (def.hasMerge) {
            String methodSrc1 = buildMergeMethod(def);
            CtMethod method1 = makeCtMethod(methodSrc1, newClass, printableClass);
            newClass.addMethod(method1);
            // The Object based merge method delegates to the typed one.
            if (def.hasObjectBasedMerge) {
                methodSrc1 = 
                    "public void merge(Object o) " + buildThrowsLine(def.objectBasedMergeExceptionTypes) + " {\r\n" +
                    "   merge((" + def.dataType.getName() + ")o);\r\n" +
                    "}";
                method1 = makeCtMethod(methodSrc1, newClass, printableClass);
                newClass.addMethod(method1);
            }
        }
        
        if (def.hasCopyThisVO()) {
            addCopyThisVOMethod(def, newClass, printableClass);
        }
        
        if (def.hasIsDirty) {
            addIsDirty(newClass, def.fields, printableClass);
        }
        
        //This needs to be the last addition to the listDirtyFieldsBody.
        listDirtyFieldsBody.append(
        "    return (String[])result.toArray(new String[result.size()]);\r\n" +
        "}");
        listDirtyFieldsMapBody.append(
        "    return map;\r\n" +
        "}");
        CtMethod method1 = makeCtMethod(listDirtyFieldsBody.toString(), newClass, printableClass);
        newClass.addMethod(method1);
        method1 = makeCtMethod(listDirtyFieldsMapBody.toString(), newClass, printableClass);
        newClass.addMethod(method1);
        
        //This needs to be the last addition to the updateDirtyFieldsBody.
        updateDirtyFieldsBody.append("}}");
        method1 = makeCtMethod(updateDirtyFieldsBody.toString(), newClass, printableClass);
        newClass.addMethod(method1);
        
        //This needs to be the last addition to the clearDirtyFlagsFromNullBody.
        clearDirtyFlagsFromNullBody.append("}");
        method1 = makeCtMethod(clearDirtyFlagsFromNullBody.toString(), newClass, printableClass);
        newClass.addMethod(method1);
        
        //This needs to be the last addition to the resetDirtyFlagsBody.
        resetDirtyFlagsBody.append("}");
        method1 = makeCtMethod(resetDirtyFlagsBody.toString(), newClass, printableClass);
        newClass.addMethod(method1);
        
        // Add a reasonable toString method.
        addToString(newClass, def, printableClass);
        addEquals(newClass, def, printableClass);
        addHashCode(newClass, def, printableClass);

        // A fixed UID keeps the serialized form of the generated class stable from one build to
        // the next.
        CtField serialVersionUID = makeCtField("static final long serialVersionUID = -1L;", newClass, printableClass);
        newClass.addField(serialVersionUID);
        
        // Defrost in case the class has been frozen.
        if (newClass.isFrozen()) {
            newClass.defrost();
        }
        
        return newClass;
    }
    
    private static String buildTargetClassName(Class clazz) {
        return clazz.getName() + IMPL_SUFFIX;
    }
    
    private static String buildThrowsLine(Class[] clazz) {
        // Example: {IOException, SQLException} gives " throws java.io.IOException,
        // java.sql.SQLException". Null or an empty array gives "".
        String result = "";
        if (clazz != null) {
            for (int i=0; i<clazz.length; i++) {
                if (i==0) {
                    result = " throws ";
                }
                else {
                    result += ", ";
                }
                result += clazz[i].getName();
            }
        }
        return result;
    }
    
    private static boolean classHasPublicMethod(Class clazz, String methodName, Class[] parameterTypes) {
        // getMethod finds public methods only, including inherited ones, and needs the exact
        // parameter types.
        try {
            clazz.getMethod(methodName, parameterTypes);
            return true;
        }
        catch (NoSuchMethodException me) {
            return false;
        }
    }
    
    /**
     * Returns the first type argument of the {@link DataTransformer} interface implemented by the
     * given class, or null if it is not found.
     *
     * @param clazz
     * @return
     */
    public static Class getFromBackingBeanDataType(Class<? extends DataTransformer> clazz) {
        // Only interfaces declared directly on clazz are examined, each is cast to
        // ParameterizedType, and the first type argument must be a Class. Example: implementing
        // DataTransformer<java.util.Date, String> gives java.util.Date, which buildMergeMethod
        // then uses as the bean setter's parameter type.
        Class result = null;
        
        Type[] types = clazz.getGenericInterfaces();
        for (int i=0; i<types.length; i++) {
            if (!(types[i] instanceof ParameterizedType)) {
                continue;
            }
            ParameterizedType t = (ParameterizedType) types[i];
            if (t.getRawType().equals(DataTransformer.class)) {
                result = (Class) t.getActualTypeArguments()[0];
                break;
            }
        }
        
        return result;
    }
    
    static String buildInitializeMethod(VOClassDefinition def) {
        // Generated order: pre-initialize callbacks, then field copies from the bean, then
        // post-initialize callbacks.
        String result = "public void initialize(" + def.dataType.getName() + " bean) " + buildThrowsLine(def.initializeExceptionTypes) + " {\r\n";
        
        if (def.hasPreInitialize()) {
            for (Method method : def.preInitializeMethods) {
                // A pre-initialize method returning the bean type replaces the bean for everything
                // after it. A void one is only called. Any other return type stops the build with
                // a RuntimeException.
                Class retType = method.getReturnType();
                if (retType.equals(def.dataType)) {
                    result += "    bean = " + method.getName() + "(bean); \r\n";
                }
                else if (retType.equals(void.class)) {
                    result += "    " + method.getName() + "(bean); \r\n"; 
                }
                else {
                    throw new RuntimeException("Unexpected return type on preInitialize method: " + retType.getName());
                }
            }
        }
        
        
        Field[] fields = def.fields;
        if (fields != null) {
            for (int i=0; i<fields.length; i++) {
                Field f = fields[i];
                
                String methodName = null;
                
                // The bean field name defaults to the field name defined on the interface.
                String voFieldName = f.name;
                String beanFieldName = f.name;
                
                // Example: if toBackingBean maps "name" to "fullName", the bean is read through
                // getFullName() or isFullName().
                if (f.nameTransformerImpl != null) {
                    beanFieldName = f.nameTransformerImpl.toBackingBean(voFieldName);
                }
                
                String getMethodName = "get" + upperCaseFirstLetter(beanFieldName);
                String isMethodName = "is" + upperCaseFirstLetter(beanFieldName);
                
                // getX is preferred over isX. A field with neither on the bean keeps its initial
                // value.
                if (classHasPublicMethod(def.dataType, getMethodName, new Class[0])) {
                    methodName = getMethodName;
                }
                else if (classHasPublicMethod(def.dataType, isMethodName, new Class[0])) {
                    methodName = isMethodName;
                }

                if (methodName != null) {
                    String callToGetData;
                    if (f.dataTransformer != null) {
                        // Cast the transformed value to the field's type.
                        callToGetData = "(" + f.type.getName() + ")" + voFieldName + "DataTransformer." + "fromBackingBean(bean." + methodName + "())";
                    }
                    else {
                        callToGetData = "bean." + methodName + "()";
                    }
                    // The value is assigned straight to the field, bypassing pre-setters and the
                    // dirty policy. A field with no getter or izzer is not copied.
                    if (f.createGetter || f.createIzzer) {
                        result += "    " + voFieldName + " = " + callToGetData + ";\r\n";
                    }
                    // Dirty flags are cleared for every field found on the bean, whether or not
                    // its value was copied.
                    if (f.createSetter || f.createSetterWithDirty) {
                        result += "    " + voFieldName + "Dirty = false;\r\n";
                    }
                }
            }
        }

        if (def.hasPostInitialize()) {
            for (Method method : def.postInitializeMethods) {
                // Post-initialize callbacks receive the bean as it stands after any pre-initialize
                // replacement.
                result += "    " + method.getName() + "(bean); \r\n";
            }
        }
        
        
        result += "}";
        return result;
    }
    
    static String buildMergeMethod(VOClassDefinition def) throws Exception {
        // Generated order: pre-merge callbacks, then field writes to the bean, then post-merge
        // callbacks. Pre-merge return values are discarded.
        String result = "public void merge(" + def.dataType.getName() + " bean) " + buildThrowsLine(def.mergeExceptionTypes) + " {\r\n";
        
        if (def.hasPreMerge()) {
            for (Method method : def.preMergeMethods) {
                result += "    " + method.getName() + "(bean); \r\n";
            }
        }
        
        Field[] fields = def.fields;
        if (fields != null) {
            for (int i=0; i<fields.length; i++) {
                Field f = fields[i];
                
                // The bean field name defaults to the field name defined on the interface.
                String getFieldData = f.name;
                Class expectedSetterType = f.type;
                String beanFieldName = f.name;
                
                if (f.nameTransformerImpl != null) {
                    beanFieldName = f.nameTransformerImpl.toBackingBean(f.name);
                }
                
                String methodName = "set" + upperCaseFirstLetter(beanFieldName);
                
                // With a data transformer, the bean setter must take the transformer's first type
                // argument. The VO value is converted by toBackingBean and cast to that type.
                if (f.dataTransformer != null) {
                    expectedSetterType = getFromBackingBeanDataType(f.dataTransformer);
                    if (expectedSetterType == null) {
                        expectedSetterType = Object.class;
                    }
                    getFieldData = "(" + expectedSetterType.getName() + ")" + f.name + "DataTransformer." + "toBackingBean(" + f.name + ")";
                }
                
                // A bean without a public setter of exactly this parameter type is skipped for
                // this field.
                if (classHasPublicMethod(def.dataType, methodName, new Class[] { expectedSetterType } )) {
                    // Merge-always writes the field even when it is clean. Merge-on-dirty writes
                    // only fields that have a dirty flag, so a field with only a getter is never
                    // merged under that policy.
                    if (!f.mergeOnDirtyOnly) {
                        result += "    bean." + methodName + "(" + getFieldData + ");\r\n";
                    }
                    else {
                        // If we can call a setter or setter with force dirty,  call it.
                        if (f.createSetter || f.createSetterWithDirty) {
                            result += "    if (" + f.name + "Dirty) {\r\n";
                            result += "        bean." + methodName + "(" + getFieldData + ");\r\n";
                            result += "    }\r\n";
                        }
                    }
                }
            }
        }

        if (def.hasPostMerge()) {
            for (Method method : def.postMergeMethods) {
                result += "    " + method.getName() + "(bean); \r\n";
            }
        }
        
        result += "}";
        return result;
    }
    
    /**
     * Removes every [field]Dirty entry whose corresponding [field] entry is also present.
     * 
     * @param fieldMap
     */
    private static void stripInvalidDirtyFieldNames(HashMap<String, Class> fieldMap) {
        Set<String> fieldNames = fieldMap.keySet();
        
        // Iterates over a copy of the keys, because removing from the map while walking its live
        // key set would throw ConcurrentModificationException.
        String[] names = fieldNames.toArray(new String[fieldNames.size()]);
        for (String fieldName : names) {
            if (fieldNames.contains(fieldName + "Dirty")) {
                fieldMap.remove(fieldName + "Dirty");
            }
        }
    }
    
    
    /**
     * Adds the field named by a get/set/is method to the map.  The getBackingBeanClass and isDirty
     * methods are skipped.
     * @param method
     * @param fieldMap
     * @param implementingInterface Set true iff we are implementing an interface.
     */
    private static void updateFieldMap(Method method, HashMap<String, Class> fieldMap, boolean implementingInterface) {
        // Only methods of an interface, or abstract methods, define fields.
        if (implementingInterface || Modifier.isAbstract(method.getModifiers())) {
            // The key is the method name after its prefix, with case kept, so setFirstName and
            // getFirstName both map to FirstName. A later method with the same key overwrites the
            // stored type.
            String methodName = method.getName();
            if (methodName.startsWith("set")) {
                if (method.getParameterTypes().length == 1) {
                    fieldMap.put(methodName.substring(3), method.getParameterTypes()[0]);
                }
            }
            else if (methodName.startsWith("get") && !methodName.equals("getBackingBeanClass")) {
                if (method.getParameterTypes().length == 0) {
                    fieldMap.put(methodName.substring(3), method.getReturnType());
                }
            }
            else if (methodName.startsWith("is") && method.getParameterTypes().length == 0 && !methodName.equals("isDirty")) {
                fieldMap.put(methodName.substring(2), method.getReturnType());
            }
        }
    }
    
    /**
     * Applies the transformer, field initializer, dirty policy and merge policy annotations found
     * on <code>method</code> to <code>field</code>.
     * 
     * @param field
     * @param method
     */
    private static void addTransformersToField(Field field, Method method) {
        
        // Called once per abstract accessor: setter, getter, izzer, then the two-argument setter.
        // The first accessor carrying a data or name transformer fixes it, and later ones cannot
        // replace it.
        FieldTransformer trans = method.getAnnotation(FieldTransformer.class);
        if (trans != null) {
            Class<? extends DataTransformer> dataTransformerClass = trans.dataTransformer();
            if (field.dataTransformer == null && dataTransformerClass != null && !NoOpDataTransformer.class.equals(dataTransformerClass)) {
                field.dataTransformer = dataTransformerClass;
            }
            Class<? extends NameTransformer> nameTransformerClass = trans.nameTransformer();
            if (field.nameTransformerImpl == null && nameTransformerClass != null && !NoOpNameTransformer.class.equals(nameTransformerClass)) {
                try {
                    // One name transformer instance is made per field, so the class needs an
                    // accessible no-argument constructor. Any failure surfaces as a
                    // RuntimeException.
                    field.nameTransformerImpl = (NameTransformer) nameTransformerClass.newInstance();
                }
                catch (Exception ex) {
                    throw new RuntimeException("Error creating name transformer", ex);
                }
            }
        }
        
        // Only the first accessor that yields an initial value sets it. Within one accessor the
        // checks run in this order, and a later annotation overwrites an earlier one, so String,
        // collection, map and dynamic initializers win over the primitive ones.
        if (field.initialValue == null) {
            BooleanFieldInitializer boolf = method.getAnnotation(BooleanFieldInitializer.class);
            if (boolf != null) {
                if (field.type.isPrimitive()) {
                    field.initialValue = Boolean.toString(boolf.value());
                }
                else {
                    field.initialValue = "java.lang.Boolean.valueOf(" + boolf.value() + ")";
                }
            }
            ShortFieldInitializer shortf = method.getAnnotation(ShortFieldInitializer.class);
            if (shortf != null) {
                // Example: 2 gives "(short)2" for short and "java.lang.Short.valueOf((short)2)"
                // for Short. Short.valueOf needs the cast because a bare literal is an int.
                if (field.type.isPrimitive()) {
                    field.initialValue = "(short)" + Short.toString(shortf.value());
                }
                else {
                    field.initialValue = "java.lang.Short.valueOf((short)" + shortf.value() + ")";
                }
            }
            IntFieldInitializer intf = method.getAnnotation(IntFieldInitializer.class);
            if (intf != null) {
                if (field.type.isPrimitive()) {
                    field.initialValue = Integer.toString(intf.value());
                }
                else {
                    field.initialValue = "java.lang.Integer.valueOf(" + intf.value() + ")";
                }
            }
            LongFieldInitializer longf = method.getAnnotation(LongFieldInitializer.class);
            if (longf != null) {
                // Example: 3 gives "3L" and "java.lang.Long.valueOf(3L)". The suffix keeps the
                // literal a long.
                if (field.type.isPrimitive()) {
                    field.initialValue = Long.toString(longf.value()) + "L";
                }
                else {
                    field.initialValue = "java.lang.Long.valueOf(" + longf.value() + "L)";
                }
            }
            FloatFieldInitializer floatf = method.getAnnotation(FloatFieldInitializer.class);
            if (floatf != null) {
                // Example: 1.5 gives "1.5f". Without the suffix the literal would be a double.
                if (field.type.isPrimitive()) {
                    field.initialValue = Float.toString(floatf.value()) + "f";
                }
                else {
                    field.initialValue = "java.lang.Float.valueOf(" + floatf.value() + "f)";
                }
            }
            DoubleFieldInitializer doublef = method.getAnnotation(DoubleFieldInitializer.class);
            if (doublef != null) {
                if (field.type.isPrimitive()) {
                    field.initialValue = Double.toString(doublef.value());
                }
                else {
                    field.initialValue = "java.lang.Double.valueOf(" + doublef.value() + ")";
                }
            }
            CharFieldInitializer charf = method.getAnnotation(CharFieldInitializer.class);
            if (charf != null) {
                if (field.type.isPrimitive()) {
                    field.initialValue = "'" + Character.toString(charf.value()) + "'";
                }
                else {
                    field.initialValue = "java.lang.Character.valueOf('" + charf.value() + "')";
                }
            }
            ByteFieldInitializer bytef = method.getAnnotation(ByteFieldInitializer.class);
            if (bytef != null) {
                if (field.type.isPrimitive()) {
                    field.initialValue = "(byte)" + Byte.toString(bytef.value());
                }
                else {
                    field.initialValue = "java.lang.Byte.valueOf((byte)" + bytef.value() + ")";
                }
            }
            StringFieldInitializer stringf = method.getAnnotation(StringFieldInitializer.class);
            if (stringf != null) {
                // The value is placed between quotes exactly as given.
                field.initialValue = "\"" + stringf.value() + "\"";
            }
            CollectionFieldInitializer collf = method.getAnnotation(CollectionFieldInitializer.class);
            if (collf != null) {
                field.initialValue = "new " + collf.value().getName() + "()";
            }
            MapFieldInitializer mapf = method.getAnnotation(MapFieldInitializer.class);
            if (mapf != null) {
                field.initialValue = "new " + mapf.value().getName() + "()";
            }
            
            DynamicFieldInitializer dynamicf = method.getAnnotation(DynamicFieldInitializer.class);
            if (dynamicf != null) {
                // A new initializer is created for each VO instance, called with the field's
                // class, and its result is cast to the field type.
                field.initialValue = "(" + field.type.getName() + ") (new "+dynamicf.value().getName() + "()).initialValue(" + field.type.getName() + ".class)";
            }
            
            DynamicFactoryFieldInitializer dynamicFactoryf = 
                method.getAnnotation(DynamicFactoryFieldInitializer.class);
            if (dynamicFactoryf  != null) {
                Class factory = dynamicFactoryf.value();
                boolean haveStaticInitializer = false;
                try {
                    // getDeclaredMethod finds only a method declared on the factory itself. A
                    // missing method, or one that is not static or does not return a
                    // DynamicInitializer, ends in the RuntimeException below.
                    Method m = factory.getDeclaredMethod("getInitializer");
                    if (Modifier.isStatic(m.getModifiers()) && DynamicInitializer.class.isAssignableFrom(m.getReturnType())) {
                        haveStaticInitializer = true;
                    }
                }
                catch (Exception ex) {}
                if (haveStaticInitializer) {
                    field.initialValue = 
                        "(" + field.type.getName() + ") " + dynamicFactoryf.value().getName() + 
                        ".getInitializer().initialValue(" + field.type.getName() + ".class)";
                }
                else {
                    throw new RuntimeException("Class " + factory.getName() + " must implement the factory method: \"static public DynamicInitializer getInitializer()\"");
                }
            }
        }
        
        // Policy annotations are read on every accessor, so the last accessor processed that
        // carries one decides. Without any, the class-level default copied in generateFields
        // stays.
        DirtyPolicy dirtyPolicy = method.getAnnotation(DirtyPolicy.class);
        if (dirtyPolicy != null) {
            field.dirtyOnlyWhenFieldChanges = dirtyPolicy.value().equals(DirtyPolicyOption.DirtyOnFieldChange);
        }

        MergePolicy mergePolicy = method.getAnnotation(MergePolicy.class);
        if (mergePolicy != null) {
            field.mergeOnDirtyOnly = mergePolicy.value().equals(MergePolicyOption.OnDirty);
        }
    }
    
    
    private static Field[] generateFields(VOClassDefinition def, Method[] methods, Map<String, Class> fieldMap) {
        // One Field per key left in fieldMap, in map order; the caller sorts them.
        Field[] fields = new Field[fieldMap.size()];

        Set<String> fieldNames = fieldMap.keySet();
        int i = 0;
        for (String fieldName : fieldNames) {

            Field field = new Field();
            
            // Set up every field's default merge/dirty policies.
            field.dirtyOnlyWhenFieldChanges = def.defaultDirtyOnlyWhenFieldChanges;
            field.mergeOnDirtyOnly = def.defaultMergeOnDirtyOnly;

            field.type = fieldMap.get(fieldName);
            // Only the first letter is lowered: FirstName gives firstName, and URL gives uRL.
            field.name = fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1);
            
            Method setter = getAccessableMethodOrNull(methods, "set" + fieldName, new Class[] { fieldMap.get(fieldName) });
            // Only abstract accessors are generated. A concrete accessor of the same name is left
            // to the base class and contributes no annotations.
            if (setter != null && Modifier.isAbstract(setter.getModifiers())) {
                addTransformersToField(field, setter);
                field.createSetter = true;
                field.setterScope = Scope.scopeFromModifiers(setter.getModifiers());
                field.setterExceptionTypes = setter.getExceptionTypes();
            }
            
            Method getter = getAccessableMethodOrNull(methods, "get" + fieldName, new Class[] {});
            if (getter != null && Modifier.isAbstract(getter.getModifiers())) {
                addTransformersToField(field, getter);
                field.createGetter = true;
                field.getterScope = Scope.scopeFromModifiers(getter.getModifiers());
                field.getterExceptionTypes = getter.getExceptionTypes();
            }

            Method izzer = getAccessableMethodOrNull(methods, "is" + fieldName, new Class[] {});
            if (izzer != null && Modifier.isAbstract(izzer.getModifiers())) {
                addTransformersToField(field, izzer);
                field.createIzzer = true;
                field.izzerScope = Scope.scopeFromModifiers(izzer.getModifiers());
                field.izzerExceptionTypes = izzer.getExceptionTypes();
            }
            
            // The two-argument form set[Field](type, boolean) becomes the force-dirty setter.
            Method setterWithDirty = getAccessableMethodOrNull(methods, "set" + fieldName, new Class[] { fieldMap.get(fieldName), boolean.class });
            if (setterWithDirty != null && Modifier.isAbstract(setterWithDirty.getModifiers())) {
                addTransformersToField(field, setterWithDirty);
                field.createSetterWithDirty = true;
                field.setterWithDirtyScope = Scope.scopeFromModifiers(setterWithDirty.getModifiers());
                field.setterWithDirtyExceptionTypes = setterWithDirty.getExceptionTypes();
            }
            
            List<Method> preSetters = getPreSetMethods(methods, field.name, new Class[] { fieldMap.get(fieldName) });
            field.preSetterMethods.addAll(preSetters);
            
            //Possible that only one or NO accessors are found, but this field is still created.
            
            fields[i++] = field;
        }

        return fields;
    }
    
    private static void addToString(CtClass newClass, VOClassDefinition def, PrintableClass printableClass) throws Exception {
        // Example with fields count and name, both with setters: "XMagicVOImpl: count=3,
        // countDirty=false, name=Bob, nameDirty=true".
        String src = "public String toString() {\r\n";
        src += "   StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());\r\n";
        
        if (def.fields != null) {

            for (int i=0; i<def.fields.length; i++) {
                Field field = def.fields[i];

                if (i == 0) {
                    src += "   sb.append(\": \");\r\n";
                }
                else {
                    src += "   sb.append(\", \");\r\n";
                }
                
                src += "   sb.append(\"" + field.name + "=\" + " + field.name + ");\r\n";
                
                if (field.needToDeclareDirtyField()) {
                    src += "   sb.append(\", " + field.name + "Dirty=\" + " + field.name + "Dirty);\r\n";
                }
            }
        }
        
        src += "  return sb.toString(); \r\n";
        
        src += "}";
        
        CtMethod method = makeCtMethod(src, newClass, printableClass);
        newClass.addMethod(method);
    }
    
    private static void addEquals(CtClass newClass, VOClassDefinition def, PrintableClass printableClass) throws Exception {
        // Equality covers field values only, not dirty flags, and requires the other object to be
        // an instance of this generated class. Object fields are compared by reference first, then
        // with equals().
        StringBuilder body = new StringBuilder("public boolean equals(Object obj) {\r\n");
        
        body.append("\r\n    if (this == obj) { \r\n");
        body.append("        return true; \r\n");
        body.append("    } \r\n\r\n");
        
        
        body.append("    if ( !(obj instanceof ").append(newClass.getName()).append(" ) ) { ").append("\r\n");
        body.append("        return false; \r\n");
        body.append("    } \r\n");

        body.append("\r\n    " + newClass.getName() + " that = (" + newClass.getName() + ")obj; \r\n");
        
        if (def.fields != null) {
            for (Field field : def.fields) {

                boolean isPrimitive = field.type.isPrimitive();

                if (isPrimitive) {
                    body.append("\r\n    if (this." + field.name + " != that." + field.name + ") {\r\n");
                    body.append("        return false;\r\n");
                    body.append("    } \r\n");
                }
                else {
                    body.append("\r\n    if (this." + field.name + " != that." + field.name + ") {\r\n");
                    body.append(
                        "          if ( (this." + field.name + " == null && that." + field.name + " != null) || \r\n" +
                        "               (this." + field.name + " != null && !this." + field.name + ".equals(that." + field.name + ")) ) { \r\n");
                    
                    body.append("                   return false;\r\n"); 
                    body.append("          } \r\n");
                    body.append("    } \r\n"); 
                }
            }
        }
        body.append("\r\n    return true; \r\n");
        body.append("} \r\n ");
        

        CtMethod method = makeCtMethod(body.toString(), newClass, printableClass);
        newClass.addMethod(method);
    }

    private static void addHashCode(CtClass newClass, VOClassDefinition def, PrintableClass printableClass) throws Exception {
        // Uses the same fields as equals and no dirty flags. Example with one int field of 5: 37 *
        // 17 + 5 = 634. A boolean adds 1 or 0, and a null object adds 0.
        StringBuilder body = new StringBuilder("public int hashCode() {\r\n");
        body.append("\r\n    int result = 17; \r\n\r\n");
        
        if (def.fields != null) {
            for (Field field : def.fields) {
                String prefix = "    result = 37 * result + (";

                boolean isPrimitive = field.type.isPrimitive();
                
                if (isPrimitive) {
                    if (boolean.class.equals(field.type)) {
                        body.append(prefix).append(field.name + " ? 1 : 0");
                    }
                    else {
                        body.append(prefix).append(field.name);
                    }
                }
                else {
                    body.append(prefix).append("(" + field.name + " != null) ? " + field.name + ".hashCode() : 0");
                }
                
                body.append("); \r\n");
            }
        }
        body.append("\r\n    return result; \r\n");
        body.append("} \r\n\r\n");
        
        CtMethod method = makeCtMethod(body.toString(), newClass, printableClass);
        newClass.addMethod(method);
    }
    
    /**
     * Adds a copyThisVO() method that copies every field into a new instance. 
     * 
     * @param def
     * @param newClass
     * @param printableClass
     */
    private static void addCopyThisVOMethod(VOClassDefinition def, CtClass newClass, PrintableClass printableClass) throws Exception {
        // The copy is shallow, so object fields are shared with the original. Dirty flags are not
        // in def.fields, so the copy starts with every flag false.
        StringBuilder body = new StringBuilder("public " + def.copyVOReturnInterface.getName() + " copyThisVO()  { \r\n\r\n");
        body.append("    " + newClass.getName() + " newCopy = \r\n")
            .append("        new " + newClass.getName() + "(); \r\n\r\n");
        
        if (def.fields != null) {
            for (Field field : def.fields) {
                body.append("    newCopy." + field.name + " = this." + field.name + "; \r\n");
            }
        }
        
        if (def.hasPostCopyThisVO()) {
            // Each post-copy callback runs on the original, receives the copy, and returns the
            // object that replaces it for the next callback and for the return value.
            for (Method method : def.postCopyThisVOMethods) {
                body.append("    newCopy = " + method.getName() + "(newCopy); \r\n");
            }
        }
        
        body.append("\r\n    return newCopy; \r\n");
        body.append("} \r\n\r\n");
        
        CtMethod m = makeCtMethod(body.toString(), newClass, printableClass);
        newClass.addMethod(m);
    }
    
    
    /**
     * Strips off the <code>Modifier.ABSTRACT</code> mask value (for matching with the implementation methods
     * in the sub class).
     * 
     * @param modifiers
     * @return
     */
    private static int turnOffModifier(int modifiers, int modifierToTurnOffIfExists) {
        // Example: public abstract (0x401) becomes public (0x1).
        return (~Modifier.ABSTRACT) & modifiers;
    }
    
    /**
     * Attempts to match the interface method with an implementation method declared on the class.
     * The name, modifiers (without abstract), return type, exception types and parameter types
     * must all match.
     * 
     * @param clazz
     * @param interfaceMethod
     * @return
     */
    private static Method findImplementationMethod(Class clazz, Method interfaceMethod) {
        // Interface methods are public abstract, so a generated method matches only if it is
        // exactly public. In general its modifiers must equal the declared ones with ABSTRACT
        // removed.
        int modifiers = turnOffModifier(interfaceMethod.getModifiers(), Modifier.ABSTRACT);
        Method result = null;
        
        // getDeclaredMethods() includes protected, package and private methods, but not inherited ones.
        Method[] methods = clazz.getDeclaredMethods();
        for (int i=0; i<methods.length; i++) {
            Method m = methods[i];

            if ( 
                m.getName().equals(interfaceMethod.getName()) && 
                m.getModifiers() == modifiers && 
                m.getReturnType().equals(interfaceMethod.getReturnType()) && 
                Arrays.equals(m.getExceptionTypes(), interfaceMethod.getExceptionTypes()) &&
                Arrays.equals(m.getParameterTypes(), interfaceMethod.getParameterTypes())
            ) {
                result = m;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Verifies that every abstract method declared on the interface or class is implemented by the
     * generated class.
     * @param newClass
     * @throws InstantiationException
     */
    private static void validateMethodCount(Class newClass, Class intf) throws InstantiationException {
        // Checks only methods declared directly on intf, not inherited ones. Every missing method
        // is collected before the single throw.
        boolean isInterface = intf.isInterface();
        boolean methodsMissing = false;
        StringBuilder sb = new StringBuilder();
        
        // getDeclaredMethods() includes protected, package and private methods, but not inherited ones.
        Method[] methods = intf.getDeclaredMethods();
        for (int i=0; i<methods.length; i++) {
            Method m = methods[i];
            
            if (Modifier.isAbstract(m.getModifiers())) {
                Method impl = findImplementationMethod(newClass, m);
                if (impl == null) {
                    String msg = 
                        newClass.getName() + 
                        " does not implement method (" + m.getName() + ") of interface " + intf.getName();
                    logger.warn(msg);
                    sb.append(msg).append("\r\n");
                    methodsMissing = true;
                }
            }
        }
        
        if (methodsMissing) {
            throw new InstantiationException("One or more interface methods are not implemented\r\n" + sb.toString());
        }
    }

    private static void addIsDirty(CtClass newClass, Field[] fields, PrintableClass printableClass) throws Exception {
        // True when any field's dirty flag is set. With no dirty-flagged fields the method always
        // returns false.
        StringBuilder body = new StringBuilder("public boolean isDirty()  { \r\n\r\n");
        
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                if (field.needToDeclareDirtyField()) {
                    body.append("    if ( " + field.name).append("Dirty ) { return true; } \r\n");
                }
            }
        }
        
        body.append("\r\n    return false; \r\n");
        body.append("} \r\n\r\n");
        
        CtMethod m = makeCtMethod(body.toString(), newClass, printableClass);
        newClass.addMethod(m);
    }
    
    /**
     * Builds a field from source and records the source on the printable class.
     * 
     * @param src
     * @param clazz
     * @param pr
     * @return
     * @throws CannotCompileException
     */
    private static CtField makeCtField(String src, CtClass clazz, PrintableClass pr) throws CannotCompileException {
        CtField field = null;
        
        // The source is recorded before compiling, so the debug listing keeps the order of
        // declaration. A compile error is logged with its source and rethrown as
        // CannotCompileException.
        try {
            pr.addFieldDeclaration(src);
            field = CtField.make(src, clazz);
        }
        catch (Exception ex) {
            logger.error("Failed to build CtField from source '" + src + "'", ex);
            throw new CannotCompileException("Failed to build CtField from source '" + src + "'", ex);
        }
        
        return field;
    }
    
    /**
     * Builds a method from source and records the source on the printable class.
     * 
     * @param src
     * @param clazz
     * @param pr
     * @return
     * @throws CannotCompileException
     */
    private static CtMethod makeCtMethod(String src, CtClass clazz, PrintableClass pr) throws CannotCompileException {
        CtMethod method = null;
        
        // Same recording and error handling as makeCtField.
        try {
            pr.addMethodDeclaration(src);
            method = CtMethod.make(src, clazz);
        }
        catch (Exception ex) {
            logger.error("Failed to build CtMethod from source '" + src + "'", ex);
            throw new CannotCompileException("Failed to build CtMethod from source '" + src + "'", ex);
        }
        
        return method;
    }
    
    private static class PrintableClass {
        /**
         * Builds a readable listing for debug logging only and plays no part in the bytecode.
         * Fields print first, then methods, each in the order added.
         */
        private final List<String> fieldDeclarations = new Vector<String>();
        private final List<String> methodDeclarations = new Vector<String>();
        private final String classPrefix;
        
        public PrintableClass(Class baseClassOrInterface) {
            String t = "package " + baseClassOrInterface.getPackage() + ";\r\n\r\n";
            t += "public class " + buildTargetClassName(baseClassOrInterface);

            if (baseClassOrInterface.isInterface()) {
                t += " implements " + baseClassOrInterface.getName();
            }
            else {
                t += " extends " + baseClassOrInterface.getName();
            }
            
            t += " {\r\n";
            
            classPrefix = t;
        }
        
        public void addFieldDeclaration(String fieldDeclaration) {
            fieldDeclarations.add(fieldDeclaration);
        }
        
        public void addMethodDeclaration(String methodDeclaration) {
            methodDeclarations.add(methodDeclaration);
        }
        
        public String toString() {
            StringBuilder result = new StringBuilder();
            
            result.append(classPrefix);
            
            for (int i=0; i<fieldDeclarations.size(); i++) {
                result.append(fieldDeclarations.get(i));
                result.append("\r\n");
            }
            
            for (int i=0; i<methodDeclarations.size(); i++) {
                result.append("\r\n");
                result.append(methodDeclarations.get(i));
                result.append("\r\n");
            }
            
            result.append("}");
            
            return result.toString();
        }
        
    }
    
    
    /**
     * Returns the base interface or class name for the given implementation class name, or null if it
     * does not end with the {@link MagicVOBuilder} implementation suffix.
     * 
     * @param implClassName
     * @return
     */
    public static String getInterfaceNameFromImplName(String implClassName) {
        // Example: "com.x.PersonMagicVOImpl" gives "com.x.Person". A name without the suffix gives
        // null.
        String result = null;
        if (implClassName.endsWith(IMPL_SUFFIX)) {
            result = implClassName.substring(0, implClassName.length() - IMPL_SUFFIX.length());
        }
        return result;
    }
    
    /**
     * Key used for the class cache and requested class set.
     */
    private static class ImplClassKey {
        /**
         * Keys are equal only when both the base type and the implementation name match, so the
         * same base built under another name is a separate entry.
         */
        private final Class interfaceClass;
        private final String implName;
        public ImplClassKey(Class interfaceClass, String implName) {
            this.interfaceClass = interfaceClass;
            this.implName = implName;
        }
        public int hashCode() {
            return (17 * interfaceClass.hashCode()) + (37 * implName.hashCode());
        }
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            else if (!(obj instanceof ImplClassKey)) {
                return false;
            }
            else {
                ImplClassKey k = (ImplClassKey) obj;
                return 
                    k.interfaceClass.equals(this.interfaceClass) &&
                    k.implName.equals(this.implName);
            }
        }
    } 
    
    /**
     * This is an example interface used during building with the perm gen stresser method.
     */
    public interface BogusInterface {
        /**
         * Gives the stresser a minimal type with one setter and getter pair.
         */
        void setName(String name);
        String getName();
    }
}
