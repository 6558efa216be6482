/*
 * Holds one named form field and its values for JAXB binding through the annotated getters. Both
 * filling constructors build a fresh ArrayList holding a new FormDataFieldValueVO per source
 * element, so later adds or removes on the source list leave this one alone, while setValues
 * instead keeps the caller's list itself.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin.report;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FormDataFieldVO {
	private List<FormDataFieldValueVO> values = new ArrayList<FormDataFieldValueVO>();
	private String name;

	// Default constructor
	public FormDataFieldVO() {
	}

	public FormDataFieldVO(String name, List<FormDataFieldValueVO> values) {
		super();
		// A null values argument throws NullPointerException here, before name is set.
		for (FormDataFieldValueVO otherValue : values)
			this.values.add(new FormDataFieldValueVO(otherValue));
		this.name = name;
	}

	// Copy Constructor
	public FormDataFieldVO(FormDataFieldVO other) {
		for (FormDataFieldValueVO otherValue : other.getValues())
			this.values.add(new FormDataFieldValueVO(otherValue));
		this.name = other.name;
	}

	@XmlElement(name = "values")
	public List<FormDataFieldValueVO> getValues() {
		return values;
	}

	public void setValues(List<FormDataFieldValueVO> values) {
		this.values = values;
	}

	@XmlElement(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "FormDataFieldVO [name=" + name + ", values =" + values + "]";
	}

}
