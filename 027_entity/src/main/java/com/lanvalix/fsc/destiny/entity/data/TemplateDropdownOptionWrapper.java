/*
 * Adapts a TemplateDropdownOptionVO to TemplateDropdownOptionInterface by forwarding the option ID
 * and option value calls to the wrapped object.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.entity.ejb3.TemplateDropdownOptionVO;
import com.lanvalix.fsc.destiny.util.xml.TemplateDropdownOptionInterface;

import java.io.Serializable;

public class TemplateDropdownOptionWrapper implements TemplateDropdownOptionInterface, Serializable {

	private static final long serialVersionUID = 1L;
	private static final DestinyLogger logger = new DestinyLogger("customlists", TemplateDropdownOptionWrapper.class);
	private TemplateDropdownOptionVO option = null;

	/**
	 * Stores the option as given; if it is null, both getters throw NullPointerException when
	 * first called.
	 */
	public TemplateDropdownOptionWrapper(TemplateDropdownOptionVO option) {
		this.option = option;
	}

	public Long getDropdownOptionID() {
		return option.getDropdownOptionID();
	}

	public String getOptionValue() {
		return option.getOptionValue();
	}
}
