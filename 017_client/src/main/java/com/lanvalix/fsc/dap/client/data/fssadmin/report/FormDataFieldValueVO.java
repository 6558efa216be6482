package com.lanvalix.fsc.dap.client.data.fssadmin.report;

import javax.xml.bind.annotation.XmlElement;

/**
 * One value of a report form field: what it stands for and what is shown.
 */
public class FormDataFieldValueVO
{
	private String value;
	private String label;
	private boolean selected;

	public FormDataFieldValueVO()
	{
	}

	public FormDataFieldValueVO(FormDataFieldValueVO other)
	{
		this.value = other.value;
		this.label = other.label;
		this.selected = other.selected;
	}

	@XmlElement(name = "value")
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@XmlElement(name = "label")
	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	@XmlElement(name = "selected")
	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
