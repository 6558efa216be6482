/*
 * Abstract transfer shape for CopyComponent data, with concrete instances supplied by
 * EJBHelper.getVO. initialize copies an entity into the VO, and merge copies the VO back into an
 * entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class CopyComponentVO implements EntityVO, Serializable {
    
    private static final long serialVersionUID = 1L;

    public static CopyComponentVO getInstance() {
        return (CopyComponentVO)EJBHelper.getVO(CopyComponentVO.class);
    }
    
    /**
     * Takes the copy ID before the bib component ID, the reverse of CopyComponent.create, so
     * swapped arguments of the same type still compile.
     */
    public static CopyComponentVO getInstance(Long copyID, Long bibComponentID, long actualQuatity) {
        CopyComponentVO vo = (CopyComponentVO)EJBHelper.getVO(CopyComponentVO.class);
        vo.setCopyID(copyID);
        vo.setBibComponentID(bibComponentID);
        vo.setActualQuantity(actualQuatity);
        return vo;
    }

    public abstract void initialize(CopyComponent copyComponent)
            throws BaseException;

    public abstract void merge(CopyComponent copyComponent)
            throws BaseException;

    public abstract Long getBibComponentID();

    public abstract void setBibComponentID(Long bibComponentID);

    public abstract Long getCopyID();

    public abstract void setCopyID(Long copyID);

    public abstract long getActualQuantity();

    public abstract void setActualQuantity(long actualQuantity);

    public abstract CopyComponentPK getCopyComponentPK();

    public abstract void setCopyComponentPK(CopyComponentPK copyComponentPK);
}
