/*
 * Abstract serializable value object for a template dropdown list, whose one concrete method
 * reports the dropdown list ID as the primary key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class TemplateDropdownListVO implements EntityVO, Serializable
{

    private static final long serialVersionUID = 1L;

    @Override
    public Serializable getPK()
    {
        // The key is the boxed Long ID, so it is null until an ID is set.
        return getDropdownListID();
    }

    public abstract void initialize(TemplateDropdownList dropdownList);

    public abstract void merge(TemplateDropdownList dropdownList);

    public abstract Long getDropdownListID();

    public abstract void setDropdownListID(Long dropdownListID);

    public abstract String getName();

    public abstract void setName(String name);

    /**
     * The sort key is read-only here, since no matching setter is declared.
     */
    public abstract String getNameSortKey();

}
