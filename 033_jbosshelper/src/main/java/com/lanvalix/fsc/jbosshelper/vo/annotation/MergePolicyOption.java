/*
 * The two options that the MergePolicy annotation can carry as its value.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

public enum MergePolicyOption {
	OnDirty,
	Always
}
