/*
 * Carries a FountasDataVO's fields plus a list of match fields that FountasData's create and
 * update paths turn into headings and bib joins. The getInstance factories obtain the concrete
 * object from EJBHelper.getVO, then leave it blank, copy properties from a plain VO, initialize it
 * from a bean, or load the bean by ID first. Callers add StandardNumber objects and title/author
 * sort-key strings before handing the VO to FountasData.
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

public abstract class FountasDataHeadingsVO extends FountasDataVO {

	/**
	 * Holds a mix of StandardNumber objects and Strings. FountasData stores StandardNumbers by
	 * their own tag and casts any other element to String under tag 2000, only when title/author
	 * matching is enabled. getMatchFields returns this list itself, not a copy.
	 */
	Collection matchFields = new ArrayList();
	
	public static FountasDataHeadingsVO getInstance() {
		return (FountasDataHeadingsVO) EJBHelper.getVO(FountasDataHeadingsVO.class);
	}

	/**
	 * Bean properties are copied from the plain VO; copy failures are rethrown as BaseException.
	 */
	public static FountasDataHeadingsVO getInstance(FountasDataVO qdv) throws BaseException {
		FountasDataHeadingsVO vo = (FountasDataHeadingsVO) EJBHelper.getVO(FountasDataHeadingsVO.class);
		try {
			DestinyBeanUtilsBean.getInstance().copyProperties(vo, qdv);
			return vo;

		} catch (java.lang.IllegalAccessException ex) {
			throw new BaseException("Caught an exception while creating QuizDataHeadingsVO", ex);
		} catch (InvocationTargetException ex) {
			throw new BaseException("Caught an exception while creating QuizDataHeadingsVO", ex);
		}
	}
	
	public static FountasDataHeadingsVO getInstance (FountasData qd) {
		FountasDataHeadingsVO vo = (FountasDataHeadingsVO) EJBHelper.getVO(FountasDataHeadingsVO.class);
		vo.initialize(qd);
		return vo;
	}
	
	/**
	 * Throws FinderException when no FountasData has this ID.
	 */
	public static FountasDataHeadingsVO getInstance (Long fountasID) throws FinderException {
		return FountasDataHeadingsVO.getInstance(FountasData.findByPrimaryKey(fountasID));
	}
	
	/**
	 * Builds the sort key with MarcHelper.buildQuizTitleAuthor, so it has the same form as a key
	 * passed to addTitleAuthorSortKey.
	 */
	public void addTitleAuthor(String title, String author) {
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

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Fountas Number: ");
		sb.append(getFountasNumber());
		return sb.toString();
	}

	public void addStandardNumbers(Collection stdNumList) {
		matchFields.addAll(stdNumList);		
	}
}
