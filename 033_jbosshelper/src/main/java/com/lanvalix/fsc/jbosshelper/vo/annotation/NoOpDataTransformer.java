/*
 * Pass-through DataTransformer that returns its argument unchanged, null included, in both
 * directions; it is FieldTransformer's default.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

public class NoOpDataTransformer implements DataTransformer<Object, Object> {

	@Override
	public Object toBackingBean(Object data) {
		return data;
	}

	@Override
	public Object fromBackingBean(Object data) {
		return data;
	}
}
