/*
 * Runtime-retained marker for fields only; it carries a name and a report type string that can be
 * read through reflection.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface PartialInventoryHistorySpecsType {
	String name();
	String typeReport();
}
