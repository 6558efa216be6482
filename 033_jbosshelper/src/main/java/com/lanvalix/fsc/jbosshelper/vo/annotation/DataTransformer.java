/*
 * Generic two-way conversion contract between a backing-bean type and a value-object type, with
 * one method for each direction.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

public interface DataTransformer<BackingBeanType, VOType> {

	public BackingBeanType toBackingBean(VOType data);

	public VOType fromBackingBean(BackingBeanType data);
}
