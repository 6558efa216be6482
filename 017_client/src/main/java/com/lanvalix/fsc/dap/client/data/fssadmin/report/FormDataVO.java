/*
 * Wraps a list of form fields as the XML root element formData. The copy constructor hands each
 * field to FormDataFieldVO's copy constructor, so both the field list and every field's value list
 * are new lists.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin.report;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "formData")
public class FormDataVO {

	private List<FormDataFieldVO> fields = new ArrayList<FormDataFieldVO>();

	public FormDataVO() {
	}

	// Copy Constructor
	public FormDataVO(FormDataVO other) {
		for (FormDataFieldVO otheField : other.getFields())
			this.fields.add(new FormDataFieldVO(otheField));
	}

	@XmlElement(name = "fields")
	public List<FormDataFieldVO> getFields() {
		return fields;
	}

	public void setFields(List<FormDataFieldVO> fields) {
		this.fields = fields;
	}

	@Override
	public String toString() {
		return "FormDataVO [fields=" + fields + "]";
	}
}
