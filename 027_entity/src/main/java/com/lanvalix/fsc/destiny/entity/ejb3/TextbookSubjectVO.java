/*
 * Abstract value object that carries a textbook subject's name, sort key, subject ID and state
 * subject ID. Concrete instances come from EJBHelper.getVO, and the entity uses initialize and
 * merge to copy values in either direction. getPK reports the subject ID, so it is null for a VO
 * describing a subject not yet saved.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class TextbookSubjectVO implements EntityVO, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public Serializable getPK() {
        return getTextbookSubjectID();
    }

    public static TextbookSubjectVO getInstance() {
        return (TextbookSubjectVO) EJBHelper.getVO(TextbookSubjectVO.class);
    }

    /**
     * Stores the four values as given. Nothing here derives the sort key from the name or
     * truncates either one, so the caller has to supply matching values for both.
     */
    public static TextbookSubjectVO getInstance(final String name, final String nameSortKey,
            final Long textbookSubjectID, final Long stateSubjectID) {
        TextbookSubjectVO vo = (TextbookSubjectVO) EJBHelper.getVO(TextbookSubjectVO.class);
        vo.setName(name);
        vo.setNameSortKey(nameSortKey);
        vo.setTextbookSubjectID(textbookSubjectID);
        vo.setStateSubjectID(stateSubjectID);

        return vo;
    }

    ///////////////////////////////////////////////////////////
    public abstract Long getPrimaryKey();

    /**
     * Fills this VO from the given entity.
     */
    public abstract void initialize(TextbookSubject textbookSubject) throws BaseException;

    /**
     * Copies this VO's values into the given entity.
     */
    public abstract void merge(TextbookSubject textbookSubject) throws BaseException;

    // Properties

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getNameSortKey();

    public abstract void setNameSortKey(String nameSortKey);

    public abstract void setTextbookSubjectID(Long textbookSubjectID);

    public abstract Long getTextbookSubjectID();

    public abstract void setStateSubjectID(Long stateSubjectID);

    public abstract Long getStateSubjectID();

    // end properties
}
