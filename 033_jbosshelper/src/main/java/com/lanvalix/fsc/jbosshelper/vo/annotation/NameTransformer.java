/*
 * Contract for mapping a field name in each direction between a value object and a backing bean.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

public interface NameTransformer {

    public String toBackingBean(String voFieldName);
    public String fromBackingBean(String beanFieldName);
}
