package com.lanvalix.fsc.destiny.util.xml;

/**
 * One allowed value of a dropdown field of an asset template.
 */
public interface TemplateDropdownOptionInterface {

    Long getDropdownOptionID();

    String getOptionValue();
}
