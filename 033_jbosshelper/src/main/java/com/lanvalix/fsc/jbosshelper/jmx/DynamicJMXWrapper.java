/*
 * Exposes an arbitrary object as a JMX DynamicMBean by reflection. At construction the object's
 * public methods are filtered by a MethodLimiter, then split into attributes (an is/get getter
 * plus an optional matching setter) and operations, and the result is kept in a DynamicMBeanInfo
 * that also holds the backing Method lists. getAttribute, setAttribute and invoke search those
 * lists by name and call the method on the wrapped object, unless the object supplies a
 * JMXDelegation, in which case all three calls are forwarded to it. Static helpers register and
 * unregister such a wrapper on the local MBean server.
 */
package com.lanvalix.fsc.jbosshelper.jmx;

import com.lanvalix.fsc.common.EJBHelperBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class DynamicJMXWrapper implements DynamicMBean {

	private static final Logger logger = Logger.getLogger(DynamicJMXWrapper.class);
	
	private final Object wrappedObject;
	/**
	 * Built once in the constructor even when jmxDelegation is set, so getMBeanInfo always reports
	 * the reflective view while get, set and invoke may be handled elsewhere.
	 */
	private final DynamicMBeanInfo mbeanInfo;
	/**
	 * Null unless the wrapped object is a JMXDelegatable; when non-null it takes over attribute
	 * access and invocation.
	 */
	private final JMXDelegation jmxDelegation;

	/**
	 * Uses the limiter as given, with no exposed-class default; static methods are still removed
	 * by filterMethodList.
	 */
	public DynamicJMXWrapper(Object wrappedObject, MethodLimiter limiter) throws MBeanException {
		
		this.wrappedObject = wrappedObject;
		this.jmxDelegation = initJMXDelegation(wrappedObject);
		this.mbeanInfo = generateMBeanInfo(wrappedObject, limiter);
	}

	/**
	 * Exposes only methods declared directly by the object's runtime class, minus the named ones;
	 * excludeMethods may be null.
	 */
	public DynamicJMXWrapper(Object wrappedObject, String[] excludeMethods)
			throws MBeanException {
		
		this.wrappedObject = wrappedObject;
		this.jmxDelegation = initJMXDelegation(wrappedObject);
		this.mbeanInfo = generateMBeanInfo(wrappedObject, excludeMethods, null);
	}
	
	private static JMXDelegation initJMXDelegation(Object wrappedObject) {
		JMXDelegation result = null;
		if ( wrappedObject instanceof JMXDelegatable ) {
			result = ((JMXDelegatable) wrappedObject).getJMXDelegation();
		}
		return result;
	}

	/**
	 * exposedClasses lists the declaring classes whose public methods are allowed, null meaning
	 * the runtime class alone; for example {Base.class, Impl.class} also exposes the methods Impl
	 * inherits from Base.
	 */
	public DynamicJMXWrapper(Object wrappedObject, String[] excludeMethods,
			Class[] exposedClasses) throws MBeanException {

		this.wrappedObject = wrappedObject;
		this.jmxDelegation = initJMXDelegation(wrappedObject);
		this.mbeanInfo = generateMBeanInfo(wrappedObject, excludeMethods, 
				exposedClasses);
	}

	/**
	 * Linear equals scan that stops at the first match; a null array counts as containing nothing.
	 */
	private static boolean arrayContains(Object[] array, Object object) {
		boolean result = false;
		
		if ( array != null ) {
			for ( int i = 0; i < array.length && !result; i++ ) {
				result = array[i].equals(object);
			}
		}
		
		return result;
	}
	
	/**
	 * Example: getName() returning String and isActive() returning boolean qualify, getItem(int)
	 * and a void getReset() do not; a method named just get or is also qualifies and yields an
	 * empty attribute name.
	 */
	private static boolean methodIsAGetter(Method method) {
		boolean result = false;
		
		String methodName = method.getName();
		
		if ( (methodName.startsWith("is") || methodName.startsWith("get"))
			&& method.getReturnType() != void.class
			&& method.getParameterTypes().length == 0 ) {
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Needs the set prefix, a void return and one parameter; a setter returning a value is treated
	 * as an operation instead.
	 */
	private static boolean methodIsASetter(Method method) {
		boolean result = false;
		
		String methodName = method.getName();
		
		if ( methodName.startsWith("set")
			&& method.getReturnType() == void.class
			&& method.getParameterTypes().length == 1 ) {
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The name must be set plus the attribute name and the parameter type must equal the getter's
	 * return type exactly: getCount() returning int pairs with setCount(int) but not with
	 * setCount(Integer).
	 */
	private static Method findSetterForAttribute(List<Method> methodList, 
			String attributeName, Class parameterType) {
		Method result = null;
		
		Iterator<Method> itr = methodList.iterator();
		while ( itr.hasNext() && result == null ) {
			Method method = itr.next();
			
			if ( methodIsASetter(method) 
					&& method.getName().equals("set" + attributeName)
					&& method.getParameterTypes()[0].equals(parameterType) ) {
				
				result = method;
			}
		}
		
		return result;
	}

	/**
	 * Walks from the end so removing the current element never shifts those still to be visited;
	 * drops what the limiter rejects and every static method, leaving only instance methods.
	 */
	private static void filterMethodList(List<Method> methodList, 
			MethodLimiter methodLimiter) {
		
		for ( int i = methodList.size(); i > 0; i-- ) {
			Method method = methodList.get(i - 1);
			
			if ( methodLimiter.excludeMethod(method) ) {
				methodList.remove(method);
			} else {
				int modifier = method.getModifiers();
				if ( Modifier.isStatic(modifier) ) {
					methodList.remove(method);
				}
			}
			
		}
	}
	
	/**
	 * Null exposedClasses becomes the runtime class alone and null excludeMethods an empty array,
	 * so SimpleMethodLimiter never receives null arrays.
	 */
	static final DynamicMBeanInfo generateMBeanInfo(Object wrappedObject,
			String[] excludeMethods, Class[] exposedClasses)
		throws MBeanException {
		
		if ( exposedClasses == null ) {
			exposedClasses = new Class[] { wrappedObject.getClass() };
		}
		
		if ( excludeMethods == null ) {
			excludeMethods = new String[0];
		}
		
		return generateMBeanInfo(wrappedObject, 
				new SimpleMethodLimiter(exposedClasses, excludeMethods));
	}
	
	static final DynamicMBeanInfo generateMBeanInfo(Object wrappedObject,
			MethodLimiter methodLimiter) 
		throws MBeanException {
		
		DynamicMBeanInfo result = null;
		
		try {
			
			List<MBeanAttributeInfo> attributeInfo = new LinkedList<MBeanAttributeInfo>();
			List<MBeanOperationInfo> operationInfo = new LinkedList<MBeanOperationInfo>();
			List<Method> methodList = new LinkedList<Method>();
			List<Method> methodGetters = new ArrayList<Method>();
			List<Method> methodSetters = new ArrayList<Method>();
			List<Method> methodOperations = new ArrayList<Method>();
			
			// getMethods yields public methods including inherited ones, so the limiter decides
			// which inherited methods survive.
			methodList.addAll( Arrays.asList(wrappedObject.getClass().getMethods()) );
			
			filterMethodList(methodList, methodLimiter);
			
			// Setters are only found through their getters: a setter whose name or type matches no
			// getter is neither an attribute nor an operation and is not exposed at all.
			for ( int i = methodList.size(); i > 0; i-- ) {
				Method method = methodList.get(i - 1);

				String methodName = method.getName();
				if ( methodIsAGetter(method) ) {
					methodGetters.add(method);
					
					// Strips the two- or three-letter prefix, so isActive gives Active and
					// getCount gives Count.
					String attrName = methodName.substring(methodName.startsWith("is") ? 2 : 3,
							methodName.length());
					
					Method setter = findSetterForAttribute(methodList, attrName, 
							method.getReturnType());
					
					// This constructor checks that getter and setter are consistent; a failure
					// lands in the catch below and becomes an MBeanException.
					MBeanAttributeInfo info = new MBeanAttributeInfo(attrName, attrName, 
							method, setter);
					attributeInfo.add(info);
					
					if ( setter != null ) {
						methodSetters.add(setter);
					}
				} else if ( !methodIsASetter(method) ) {
					MBeanOperationInfo info = new MBeanOperationInfo(methodName, method);
					operationInfo.add(info);
					methodOperations.add(method);
				}
			}
	
			// The class name doubles as the description.
			result = new DynamicMBeanInfo(wrappedObject.getClass().getName(), 
					wrappedObject.getClass().getName(), 
					attributeInfo.toArray(new MBeanAttributeInfo[0]),
					operationInfo.toArray(new MBeanOperationInfo[0]),
					methodGetters, methodSetters, methodOperations);
			
		} catch ( Exception ex ) {
			// Any reflection or introspection failure reaches callers only as an MBeanException.
			throw new MBeanException(ex, "Unable to generate MBeanInfo for class"
					+ wrappedObject.getClass());
		}
		
		return result;
	}
	
	/**
	 * Unwraps InvocationTargetException so JMX clients see what the wrapped method threw; an Error
	 * target cannot be passed to MBeanException and stays inside the InvocationTargetException,
	 * while an existing MBeanException passes through unchanged.
	 */
	protected MBeanException packReflectionExceptionAsMBeanException(Exception ex,
			String message) {
		
		MBeanException result = null;
		
		if ( ex instanceof MBeanException ) {
			result = (MBeanException) ex;
		} else if ( ex instanceof InvocationTargetException ) {
			Throwable target = ((InvocationTargetException) ex).getTargetException();
			if ( target instanceof Exception ) {
				result = new MBeanException((Exception) target, message);
			} else {
				result = new MBeanException(ex, message);
			}
		} else {
			result = new MBeanException(ex, message);
		}
		
		return result;
	}
	
	public Object getAttribute(String attribute)
		throws AttributeNotFoundException, MBeanException {
		
		// Delegation bypasses the reflective method lists entirely.
		if ( jmxDelegation != null ) {
			return jmxDelegation.getAttribute(attribute);
		}
		
		Method method = null;
		Object result = null;
		
		// The name must match the part after the prefix exactly, so getCount answers to Count, not
		// count; the first matching getter wins.
		Iterator<Method> itr = mbeanInfo.methodGetters.iterator();
		while ( itr.hasNext() && method == null ) {
			Method thisMethod = itr.next();
			
			String methodName = thisMethod.getName();
			if ( methodName.equals("is" + attribute)
					|| methodName.equals("get" + attribute) ) {
				method = thisMethod;
			}
		}
		
		if ( method == null ) {
			throw new AttributeNotFoundException("Could not find attribute: " 
					+ attribute);
		}
		
		try {
			
			// Reflection failures and exceptions thrown by the getter are both rethrown as
			// MBeanException.
			result = method.invoke(wrappedObject);
			
		} catch ( Exception ex ) {
			throw packReflectionExceptionAsMBeanException(ex, 
					"Error getting attribute: " + attribute);
		}

		return result;
	}

	public void setAttribute(Attribute attribute)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {

		if ( jmxDelegation != null ) {
			jmxDelegation.setAttribute(attribute);
			return;
		}

		Method method = null;

		// Matches by name only and ignores the value's type; a wrong type fails in invoke with
		// IllegalArgumentException, which becomes an MBeanException. A getter without a paired
		// setter makes the attribute read-only, giving AttributeNotFoundException here.
		Iterator<Method> itr = mbeanInfo.methodSetters.iterator();
		while (itr.hasNext() && method == null) {
			Method thisMethod = itr.next();

			String methodName = thisMethod.getName();
			if (methodName.equals("set" + attribute.getName())) {
				method = thisMethod;
			}
		}

		if (method == null) {
			throw new AttributeNotFoundException("Could not find attribute: "
					+ attribute.getName());
		}

		try {

			method.invoke(wrappedObject, attribute.getValue());

		} catch (Exception ex) {
			throw packReflectionExceptionAsMBeanException(ex,
					"Error setting attribute: " + attribute);
		}

	}

	/**
	 * Best effort: a failing attribute is logged and left out, so the result can be shorter than
	 * the request while keeping its order.
	 */
	public AttributeList getAttributes(String[] attributes) {
		
		AttributeList result = new AttributeList();
		
		for ( int i = 0; i < attributes.length; i++ ) {
			try {
				
				Attribute attr = new Attribute(attributes[i], 
						getAttribute(attributes[i]));
				result.add(attr);
				
			} catch ( Exception ex ) {
				logger.error("Error in getAttributes"
						, ex
						);
			}
		}
		
		return result;
	}

	/**
	 * Returns the input list unchanged, including entries whose setter failed and was only logged,
	 * so the result does not show which values were applied.
	 */
	public AttributeList setAttributes(AttributeList attributes) {
		
		Iterator itr = attributes.iterator();
		while ( itr.hasNext() ) {
			Attribute attr = (Attribute) itr.next();
			
			try {
				
				setAttribute(attr);
				
			} catch ( Exception ex ) {
				logger.error("Error in setAttributes"
						, ex
						);
			}
		}
		
		return attributes;
	}
	
	// Primitive parameter types also match the name of their wrapper class
	private static boolean doesPrameterTypeMatchString(Class parameterType, String type) {
		
		// Example: an int parameter matches int directly and java.lang.Integer after the mapping
		// below; only int, double, char, long, float and boolean are mapped, other types match
		// only by their own name.
		boolean result = parameterType.getName().equals(type);
		if ( !result ) {
			
			if ( parameterType.equals(int.class) ) {
				parameterType = Integer.class;
			} else if ( parameterType.equals(double.class) ) {
				parameterType = Double.class;
			} else if ( parameterType.equals(char.class) ) {
				parameterType = Character.class;
			} else if ( parameterType.equals(long.class) ) {
				parameterType =  Long.class;
			} else if ( parameterType.equals(float.class) ) {
				parameterType = Float.class;
			} else if ( parameterType.equals(boolean.class) ) {
				parameterType = Boolean.class;
			}
				
			result = parameterType.getName().equals(type);
		}
		
		return result;
	}
	
	private static boolean doesSignatureMatch(Method method, String[] signature) {
		boolean result = false;
		
		Class[] parameters = method.getParameterTypes();
		
		// Parameter counts must agree, then each position must match; comparison stops at the
		// first mismatch.
		if ( parameters.length == signature.length ) {
			
			result = true;
			
			for ( int i = 0; i < parameters.length && result; i++ ) {
				
				result = doesPrameterTypeMatchString(parameters[i], signature[i]);
			}
		}
		
		return result;
	}
	
	/**
	 * Checks the requested name rather than a Method: only the get prefix counts here, not is, and
	 * the bare name get is rejected so substring(3) is never empty.
	 */
	private boolean methodIsAGetter(String actionName, Object[] params) {
		return (params.length == 0 && actionName.startsWith("get") 
				&& !actionName.equals("get"));
	}
	
	private boolean methodIsASetter(String actionName, Object[] params) {
		return (params.length == 1 && actionName.startsWith("set") 
				&& !actionName.equals("set"));
	}
	
	public Object invoke(String actionName, Object[] params, String[] signature)
			throws MBeanException {
		
		if ( jmxDelegation != null ) {
			return jmxDelegation.invoke(actionName, params, signature);
		}
		
		Method method = null;
		Object result = null;
		
		// Operations match on name and signature together, so overloads are told apart by their
		// parameter type names.
		Iterator<Method> itr = mbeanInfo.methodOperations.iterator();
		while ( itr.hasNext() && method == null ) {
			Method thisMethod = itr.next();
			
			String methodName = thisMethod.getName();
			if ( methodName.equals(actionName) 
					&& doesSignatureMatch(thisMethod, signature) ) {
				method = thisMethod;
			}
		}
		
		// Getters and paired setters sit in the attribute lists, not methodOperations, so calling
		// getCount or setCount as an operation lands here; invoke("getCount", {}, {}) becomes
		// getAttribute("Count").
		if ( method == null ) {
			boolean throwOperationNotFoundException = true;
			
			//look through attributes
			if ( methodIsAGetter(actionName, params) ) {
				try {
					// Any failure, even one thrown by the getter itself, is discarded and reported
					// below as an unknown operation.
					result = getAttribute(actionName.substring(3));
					throwOperationNotFoundException = false;
					
				} catch ( Exception ex ) {
					//do nothing here
				}
			} else if ( methodIsASetter(actionName, params) ) {
				Attribute attr = new Attribute(actionName.substring(3), params[0]);
				
				try {
					
					setAttribute(attr);
					throwOperationNotFoundException = false;
					
				} catch ( Exception ex ) {
					//do nothing here
				}
			}
			
			if ( throwOperationNotFoundException ) {
				String message = "Could not find operation: " + actionName;
				throw new MBeanException(new Exception(message), message);
			}
		} else {
			try {
				
				// Exceptions from the operation are unwrapped through
				// packReflectionExceptionAsMBeanException.
				result = method.invoke(wrappedObject, params);
				
			} catch ( Exception ex ) {
				throw packReflectionExceptionAsMBeanException(ex, 
						"Error invoking operation: " + actionName);
			}
		}
		
		return result;
	}

	public MBeanInfo getMBeanInfo() {
		return mbeanInfo;
	}
	
	/**
	 * Carries the Method lists behind the advertised attributes and operations so lookups use the
	 * same filtered set; it advertises no constructors and no notifications.
	 */
	private static class DynamicMBeanInfo extends MBeanInfo {
		
		final List<Method> methodGetters;
		final List<Method> methodSetters;
		final List<Method> methodOperations;
		
		public DynamicMBeanInfo(String className, String description, 
				MBeanAttributeInfo[] attributes, MBeanOperationInfo[] operations,
				List<Method> methodGetters, List<Method> methodSetters, 
				List<Method> methodOperations) 
			throws IllegalArgumentException {
			
			super(className, description, attributes,
					new MBeanConstructorInfo[0], 
					operations, new MBeanNotificationInfo[0]);
			
			this.methodGetters = methodGetters;
			this.methodSetters = methodSetters;
			this.methodOperations = methodOperations;
		}
		
	}

	/**
	 * Returning true drops the method from the MBean interface; static methods are dropped
	 * regardless of the answer.
	 */
	protected static interface MethodLimiter {
		public boolean excludeMethod(Method method);
	}
	
	private static class SimpleMethodLimiter implements DynamicJMXWrapper.MethodLimiter {
		
		private final Class[] exposedClasses;
		private final String[] excludeMethods;
		
		private SimpleMethodLimiter(Class[] exposedClasses, String[] excludeMethods) {
			this.exposedClasses = exposedClasses;
			this.excludeMethods = excludeMethods;
		}

		/**
		 * Example: with only the runtime class exposed, toString inherited from Object is excluded
		 * because Object declares it, while an override declared in the runtime class is kept
		 * unless its name is listed; a listed name excludes every overload with that name.
		 */
		public boolean excludeMethod(Method method) {
			boolean exclude = !arrayContains(exposedClasses, 
					method.getDeclaringClass());
			if ( !exclude ) {
				exclude = arrayContains(excludeMethods, method.getName());
			}

			return exclude;
		}
	};

	/**
	 * Null when the wrapped object is not a JMXDelegatable.
	 */
	public JMXDelegation getJmxDelegation() {
		return jmxDelegation;
	}

	
	/**
	 * Exceptions thrown will be wrapped in a MBeanException
	 * 
	 * @param object           POJO to be registered
	 * @param objName          JMX ObjectName used for registration
	 * @param excludeMethods   Array of methods to be excluded from the 
	 *                         interface, or null if none.
	 * @throws MBeanException  On any exceptions
	 */
	public static void registerService(Object object, String objName, 
			String[] excludeMethods)
			throws MBeanException {
		// An already registered name is left alone and the new wrapper is discarded, so repeated
		// calls are harmless; the wrapper is built before that check, so an object that fails
		// introspection throws even if the name exists.
		try {
			MBeanServer server = EJBHelperBase.getLocalMBeanServer();
			ObjectName objectName = new ObjectName(objName);
			DynamicJMXWrapper wrapper = new DynamicJMXWrapper(object, excludeMethods);
			if ( !server.isRegistered(objectName) ) {
				// start is requested only after the bean is registered, so it runs against the
				// live MBean.
				server.registerMBean(wrapper, objectName);
				EJBHelperBase.invokeMBeanOperationIfExisits(objectName,
						"start", null, null);
			}
		} catch (ReflectionException ex) {
			// ReflectionException is unwrapped to its target so the caller sees the underlying
			// cause.
			logger.error("Failed to register service " + objName, ex);
			throw new MBeanException(ex.getTargetException(), 
					"Failed to register service "+objName);
		} catch (Exception ex) {
			logger.error("Failed to register failover service.", ex);
			throw new MBeanException(ex, "Failed to register service "+objName);
		}
	}

	/**
	 * Exceptions thrown will be wrapped in a MBeanException
	 * 
	 * @param objName          Name used to register bean
	 * @throws MBeanException  On any exceptions
	 */
	public static void unregisterService(String objName)
			throws MBeanException {
		try {
			MBeanServer server = EJBHelperBase.getLocalMBeanServer();
			ObjectName objectName = new ObjectName(objName);
			// An unknown name is ignored; otherwise stop is requested while the bean is still
			// registered, then it is removed.
			if ( server.isRegistered(objectName) ) {
				EJBHelperBase.invokeMBeanOperationIfExisits(objectName,
						"stop", null, null);
				server.unregisterMBean(objectName);
			}
		} catch (ReflectionException ex) {
			logger.error("Failed to unregister service " + objName, ex);
			throw new MBeanException(ex.getTargetException(), 
					"Failed to unregister service "+objName);
		} catch (Exception ex) {
			logger.error("Failed to unregister service " + objName, ex);
			throw new MBeanException(ex, "Failed to unregister service "+objName);
		}
	}

}
