/*
 * A quiz VO extended with match fields and a site ID. The match fields are one list holding both
 * StandardNumber objects and title/author sort-key strings. The getInstance factories each obtain
 * the object from EJBHelper.getVO. They either start it blank, copy bean properties from a
 * QuizDataVO, or initialize it from a QuizData entity, which can be loaded by quiz ID.
 * makeQuizFor526Tag builds its result with the blank factory.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyBeanUtilsBean;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.FinderException;

public abstract class QuizDataHeadingsVO extends QuizDataVO {
    // Collection of StandardNumbers and title/author sort keys
    Collection matchFields = new ArrayList();
    Long siteID = null;
    
    public QuizDataHeadingsVO() {
        
    }
    
    public static QuizDataHeadingsVO getInstance() {
        QuizDataHeadingsVO vo = (QuizDataHeadingsVO) EJBHelper.getVO(QuizDataHeadingsVO.class);
        // The value -1 marks reading level and points as unset. makeQuizFor526Tag overwrites them
        // only when the tag has a value, so -1 survives when the tag has none.
        vo.setReadingLevel(-1L);
        vo.setPoints(-1L);
        return vo;
    }
    
    public static QuizDataHeadingsVO getInstance(QuizDataVO qdv) throws BaseException {
        QuizDataHeadingsVO vo = (QuizDataHeadingsVO) EJBHelper.getVO(QuizDataHeadingsVO.class);
        try {
            // Bean properties are copied from qdv into vo. Both reflection failures are wrapped in
            // a BaseException with the cause attached.
            DestinyBeanUtilsBean.getInstance().copyProperties(vo, qdv);
        } catch (IllegalAccessException ex) {
            throw new BaseException("Caught an exception while creating QuizDataHeadingsVO", ex);
        } catch (InvocationTargetException ex) {
            throw new BaseException("Caught an exception while creating QuizDataHeadingsVO", ex);
        }
        return vo;
    }
    
    public static QuizDataHeadingsVO getInstance(QuizData qd) {
        QuizDataHeadingsVO vo = (QuizDataHeadingsVO) EJBHelper.getVO(QuizDataHeadingsVO.class);
        vo.initialize(qd);
        return vo;
    }

    public static QuizDataHeadingsVO getInstance(Long quizID) throws FinderException {
        // A FinderException from the lookup passes straight to the caller.
        QuizData qd = QuizData.findByPrimaryKey(quizID);
        return getInstance(qd);
    }

    public void addTitleAuthor(String title, String author) {
        // MarcHelper builds the sort key from the title and author. addTitleAuthorSortKey takes a
        // key that has already been built.
        String sortKey = MarcHelper.buildQuizTitleAuthor(title, author);
        matchFields.add(sortKey);
    }
    
    public void addTitleAuthorSortKey(String sortKey) {
        matchFields.add(sortKey);
    }

    public void addStandardNumber(StandardNumber sn) {
        matchFields.add(sn);
    }
    
    public Collection getMatchFields() {
        return matchFields;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Quiz Number: ").append(getQuizNumber());
        sb.append("\nReading Level: ").append(getReadingLevel());
        sb.append("\nPoint Value: ").append(getPoints());
        sb.append("\nInterest Level: ").append(getInterestLevel());
        return sb.toString();
    }
    
    public void addStandardNumbers(Collection stdNumList) {
        // Every element is appended as given, with no type check.
        this.matchFields.addAll(stdNumList);
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }
    
    
}
