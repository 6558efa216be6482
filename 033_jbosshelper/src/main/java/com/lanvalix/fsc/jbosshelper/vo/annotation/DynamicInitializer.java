/*
 * Contract for producing an initial Object when given a field type, which is passed as a raw
 * Class.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

public interface DynamicInitializer {

	public Object initialValue(Class fieldType);
}
