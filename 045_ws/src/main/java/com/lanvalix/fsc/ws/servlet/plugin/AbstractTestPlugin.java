/*
 * Reads one configured property of an object by reflection for subclasses that return extra
 * attributes; setFieldName must run before getFieldValue, which finds and invokes the public
 * accessor.
 */
package com.lanvalix.fsc.ws.servlet.plugin;

import com.lanvalix.fsc.ws.servlet.ValueObjectAttribute;

import java.lang.reflect.Method;
import java.util.Collection;

public abstract class AbstractTestPlugin {

	protected String fieldName = null;
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	protected Method getAccessor(Class<?> clazz, String fieldName) throws Exception {
		Method method = null;
		// Upper-cases only the first character, e.g. "active" becomes "Active"; an empty name
		// throws.
		String methodName = Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
		try {
			method = clazz.getMethod("get" + methodName);
		} catch (NoSuchMethodException ex) {
			// Tried only when no getX method exists; if isX is also absent, NoSuchMethodException
			// propagates to the caller.
			method = clazz.getMethod("is" + methodName);
		}
		return method;
	}
	
	protected Object getFieldValue(Object obj) throws Exception {
		Class<?> clazz = obj.getClass();
		Method method = getAccessor(clazz, fieldName);
		return method.invoke(obj);
	}
	
	public abstract Collection<ValueObjectAttribute> getAdditionalAttributes(Object obj) throws Exception;
	
	public String wrapCollection(String json) {
		return json;
	}
}
