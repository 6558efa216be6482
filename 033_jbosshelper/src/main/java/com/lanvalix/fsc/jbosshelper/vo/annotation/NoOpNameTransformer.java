/*
 * Pass-through NameTransformer that returns each name unchanged, null included; FieldTransformer
 * uses it as its default name transformer.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

public class NoOpNameTransformer implements NameTransformer {

    public String toBackingBean(String voFieldName) {

        return voFieldName;
    }

    public String fromBackingBean(String beanFieldName) {

        return beanFieldName;
    }
}
