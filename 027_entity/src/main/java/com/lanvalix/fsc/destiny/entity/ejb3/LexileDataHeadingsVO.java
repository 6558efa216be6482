/*
 * Extends the Lexile value object with a collection of match fields that LexileData.create and
 * updateLexileData turn into heading and bib join rows; only StandardNumber entries are used
 * there. Instances come from EJBHelper.getVO and are filled from another VO by property copy, from
 * a bean, or from a bean looked up by ID. Callers then add standard numbers before passing the
 * object on.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyBeanUtilsBean;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.FinderException;

public abstract class LexileDataHeadingsVO extends LexileDataVO
{
    /**
     * Starts empty, and getMatchFields hands out this same collection rather than a copy made
     * here.
     */
    Collection matchFields = new ArrayList();

    public static LexileDataHeadingsVO getInstance()
    {
        return (LexileDataHeadingsVO) EJBHelper.getVO(LexileDataHeadingsVO.class);
    }

    public static LexileDataHeadingsVO getInstance(LexileDataVO ldv) throws BaseException
    {
        LexileDataHeadingsVO vo = (LexileDataHeadingsVO) EJBHelper.getVO(LexileDataHeadingsVO.class);
        try
        {
            // Reflection failures during the property copy are rethrown as BaseException with the
            // cause attached.
            DestinyBeanUtilsBean.getInstance().copyProperties(vo, ldv);
            return vo;
        }
        catch (IllegalAccessException ex)
        {
            throw new BaseException("Caught an exception while creating LexileDataHeadingsVO", ex);
        }
        catch (InvocationTargetException ex)
        {
            throw new BaseException("Caught an exception while creating LexileDataHeadingsVO", ex);
        }
    }
    
    public static LexileDataHeadingsVO getInstance(LexileData ld)
    {
        LexileDataHeadingsVO vo = (LexileDataHeadingsVO) EJBHelper.getVO(LexileDataHeadingsVO.class);
        vo.initialize(ld);
        return vo;
    }

    public static LexileDataHeadingsVO getInstance(Long lexileID) throws FinderException
    {
        // Loads the bean first; a FinderException from that lookup propagates to the caller.
        return getInstance(LexileData.findByPrimaryKey(lexileID));
    }

    public void addStandardNumber(StandardNumber sn)
    {
        matchFields.add(sn);
    }

    public Collection getMatchFields()
    {
        return matchFields;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("Lexile ID: ");
        sb.append(String.valueOf(this.getLexileID()));
        sb.append(" ");
        sb.append(this.getLexileCode());
        sb.append(" ");
        sb.append(String.valueOf(this.getLexileLevel()));

        return sb.toString();
    }

    public void addStandardNumbers(Collection stdNumList)
    {
        // Appends every element without checking its type; entries that are not StandardNumber are
        // later only logged.
        matchFields.addAll(stdNumList);
    }
}
