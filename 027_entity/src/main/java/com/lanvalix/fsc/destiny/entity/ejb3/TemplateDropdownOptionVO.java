/*
 * Abstract serializable value object for one dropdown option, reporting its option ID as the
 * EntityVO key; subclasses hold the fields and copy them from or into a TemplateDropdownOption
 * bean.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class TemplateDropdownOptionVO implements EntityVO, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The key comes straight from the subclass's getDropdownOptionID.
	 */
	public Serializable getPK()
    {
        return this.getDropdownOptionID();
    }
    
    public abstract void initialize(TemplateDropdownOption bean);

    public abstract void merge(TemplateDropdownOption bean);
    
    public abstract Long getDropdownOptionID();

    public abstract void setDropdownOptionID(Long dropdownOptionID);
    
    public abstract Long getDropdownListID();

    public abstract void setDropdownListID(Long dropdownListID);
    
    public abstract String getOptionValue();

    public abstract void setOptionValue(String optionValue);
    
    public abstract String getOptionValueSortKey();
    
}
