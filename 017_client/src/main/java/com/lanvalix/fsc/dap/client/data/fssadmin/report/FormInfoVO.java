package com.lanvalix.fsc.dap.client.data.fssadmin.report;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A report form: its name and the fields a user fills in.
 */
@XmlRootElement(name = "formInfo")
public class FormInfoVO
{
	private String name;
	private List<FormDataFieldVO> fields = new ArrayList<FormDataFieldVO>();

	@XmlElement(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@XmlElement(name = "fields")
	public List<FormDataFieldVO> getFields()
	{
		return fields;
	}

	public void setFields(List<FormDataFieldVO> fields)
	{
		this.fields = fields;
	}
}
