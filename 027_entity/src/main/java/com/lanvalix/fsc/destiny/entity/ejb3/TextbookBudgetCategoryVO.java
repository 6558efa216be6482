/*
 * Abstract serializable value object for a textbook budget category, with abstract accessors for
 * its ID, a state category ID, a name and a name sort key; subclasses load it from or merge it
 * into a TextbookBudgetCategory bean.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * TextbookBudgetCategoryVO
 */
public abstract class TextbookBudgetCategoryVO implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;
    
    public abstract void initialize(TextbookBudgetCategory bean);
    public abstract void merge(TextbookBudgetCategory bean); 

    public abstract Long getTextbookBudgetCategoryID();


    public abstract void setTextbookBudgetCategoryID(Long textbookBudgetCategoryID);


    public abstract Long getStateTextbookBudgetCategoryID();


    public abstract void setStateTextbookBudgetCategoryID(Long stateTextbookBudgetCategoryID);


    public abstract String getName();


    public abstract void setName(String name);


    /**
     * TextbookBudgetCategorySpecs caps the sort key at 255 characters, against 50 for the name.
     */
    public abstract String getNameSortKey();


    public abstract void setNameSortKey(String nameSortKey);
}
