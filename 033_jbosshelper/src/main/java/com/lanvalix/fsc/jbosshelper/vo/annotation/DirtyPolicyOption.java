/*
 * The two options that the DirtyPolicy annotation can carry as its value.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

public enum DirtyPolicyOption {
	DirtyOnFieldChange,
	DirtyOnFieldSet
}
