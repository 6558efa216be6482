/*
 * Represents a subject node, sitting under a StandardRegion and above StandardGrade children.
 * Year, current flag and grade map are copied from the node's SSDocVO in loadData, and each getter
 * runs loadData first if the object is not yet loaded. buildLegacySubjectDescription joins these
 * with the label and description into one display string.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandardSubject extends CoreStandard {
	
	private static final long serialVersionUID = 1L;
	protected int year;
	private boolean show_as_current;
	private String currentGradeMap;

	protected SSDocVO loadData() {
		SSDocVO vo = super.loadData();

		//load our specific fields too;
		this.year = vo.getSubjectYear();
		this.show_as_current = vo.isShow_as_current();
		currentGradeMap = vo.getCurrentGradeMap();
		return vo;
	}

	/**
	 * Returns " - " followed by me, or an empty string for null or empty input, so a missing part
	 * adds no stray separator.
	 */
	protected String addHyphenWithMe(String me){
		String result = "";
		
		if (me != null && me.length() > 0){
			result = " - "+me;
		}
		return result;
	}
	
	/**
	 * Legacy builds subject as description - label - year as in name; 
	 * ie Social Studies - California Social Studies - 2016
	 */
	public String buildLegacySubjectDescription(){
		String result = "";
		// Trace: description Social Studies, label California Social Studies, year 2016 and grade
		// map K-5 give Social Studies - California Social Studies - 2016 [K-5]. The year is an
		// int, so its part is never empty, and 0 prints as - 0.
		result = this.getDescription()+addHyphenWithMe(this.getLabel())+addHyphenWithMe(String.valueOf(this.getYear()));
		// add current grade map
		String gradeMap = this.getCurrentGradeMap();
		if (gradeMap != null && gradeMap.length() > 0){
			result += " ["+gradeMap+"]";
		}
		return result;
	}
	
	StandardSubject(OidURLVO urlVO, OidURLVO parent, StandardsManager ssm, String customerNumber) {
		super(urlVO, parent, ssm, customerNumber);
	}

	static StandardSubject create(Long oid, StandardsManager ssm, String customerNumber){
		SSDocVO vo = ssm.getStandard(oid, customerNumber);
		return new StandardSubject(vo.getSelfOid(), vo.getParent(), ssm, customerNumber);
	}

	/**
	 * Each child reference becomes a StandardGrade whose parent is this subject; with no children
	 * the result is an empty list.
	 */
	public List<StandardGrade> getChildren(){
		SSDocVO vo = standardsManager.getStandard(selfUrl.getOid(), getCustomerNumber());
		ArrayList<StandardGrade> result = new ArrayList<StandardGrade>();
		if (vo.getChildren() != null){
			Iterator<OidURLVO> children = vo.getChildren().getChildrenList().iterator();
			while (children.hasNext()){
				StandardGrade sr = new StandardGrade(children.next(), this.getSelfUrl(), standardsManager, getCustomerNumber());
				result.add(sr);
			}
		}
			
		return result;
	}

	/**
	 * Builds a new region from the stored parent URL on each call, without fetching the document.
	 */
	public StandardRegion getParent() {
		
		return new StandardRegion(getParentUrl(), getStandardsManager(), getCustomerNumber());
	}

	
	public int getType(){
		return Constants.STANDARDS_TYPE_SUBJECT;
	}

	/**
	 * @return the year
	 */
	public int getYear() {
		if (!isLoaded()){
			loadData();
		}
		return year;
	}

	/**
	 * @param year the year to set
	 */
	protected void setYear(int year) {
		this.year = year;
	}

	/**
	 * @return the show_as_current
	 */
	public boolean isShow_as_current() {
		if (!isLoaded()){
			loadData();
		}
		return show_as_current;
	}

	/**
	 * @param showAsCurrent the show_as_current to set
	 */
	protected void setShow_as_current(boolean showAsCurrent) {
		show_as_current = showAsCurrent;
	}

	/**
	 * @return the currentGradeMap
	 */
	public String getCurrentGradeMap() {
		if (!isLoaded()){
			loadData();
		}
		return currentGradeMap;
	}

	/**
	 * @param currentGradeMap the currentGradeMap to set
	 */
	protected void setCurrentGradeMap(String currentGradeMap) {
		this.currentGradeMap = currentGradeMap;
	}
	
	
	

}
