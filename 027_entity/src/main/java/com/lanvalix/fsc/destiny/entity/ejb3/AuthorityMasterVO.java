/*
 * Abstract value object for an authority record, carrying its identity, keys, MARC data and
 * entry-type flags between callers and the AuthorityMaster entity. Subclasses supply all storage
 * and the initialize, merge and copyThisVO logic. getPK is the one concrete method, and it gives
 * the authority ID as the EntityVO primary key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarc;

import java.io.Serializable;

/***********************************************************************************
 * The value object class for AuthorityMaster
 */

public abstract class AuthorityMasterVO implements EntityVO, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public Serializable getPK() {
        // The Long authority ID is the primary key itself, so getPK returns whatever
        // getAuthorityID holds, including null.
        return getAuthorityID();
    }

    public abstract void initialize(AuthorityMaster obj);

    public abstract void merge(AuthorityMaster obj);

    public abstract AuthorityMasterVO copyThisVO();

    public abstract Long getAuthorityID();

    public abstract void setAuthorityID(Long fieldValue);

    public abstract int getTagNumber();

    public abstract void setTagNumber(int fieldValue);

    public abstract String getSearchKey();

    /**
     * Length limits for search and display keys are kept in AuthorityMasterSpecs.
     */
    public abstract void setSearchKey(String s);

    public abstract String getDisplayKey();

    public abstract void setDisplayKey(String s);

    /**
     * @return an AuthorityMarc object
     */
    public abstract AuthorityMarc getMARCData();

    /**
     * @param MARCData
     *            an AuthorityMarc object
     * @throws BaseException
     */
    public abstract void setMARCData(AuthorityMarc MARCData) throws BaseException;

    public abstract boolean isMainEntry();

    public abstract void setMainEntry(boolean mainEntry);

    public abstract boolean isSubjectEntry();

    public abstract void setSubjectEntry(boolean subjectEntry);

    public abstract boolean isSeriesEntry();

    public abstract void setSeriesEntry(boolean seriesEntry);
}
