/*
 * Represents a grade node in the standards tree, sitting between a subject and its topics. Its
 * grade range and current flag are copied from the node's SSDocVO in loadData, and each getter
 * runs loadData first if the object is not yet loaded. getChildren fetches the document again and
 * wraps each child reference as a StandardTopic whose parent is this grade.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandardGrade extends CoreStandard {
	
	private static final long serialVersionUID = 1L;

	private int lo_grade;
	private int hi_grade;
	private boolean show_as_current;
	
	StandardGrade(OidURLVO urlVO, OidURLVO parent, StandardsManager ssm, String customerNumber) {
		super(urlVO, parent, ssm, customerNumber);
	}

	/**
	 * Returns an empty list, not null, when the document has no children.
	 */
	public List<StandardTopic> getChildren(){
		SSDocVO vo = standardsManager.getStandard(selfUrl.getOid(), getCustomerNumber());
		ArrayList<StandardTopic> result = new ArrayList<StandardTopic>();
		if (vo.getChildren() != null){
			Iterator<OidURLVO> children = vo.getChildren().getChildrenList().iterator();
			while (children.hasNext()){
				StandardTopic sr = new StandardTopic(children.next(), this.getSelfUrl(), standardsManager, customerNumber);
				result.add(sr);
			}
		}
			
		return result;
	}

	/**
	 * Extends the base load; the document must carry both grades, because the Integer values are
	 * unboxed into int fields and a null would throw NullPointerException.
	 */
	protected SSDocVO loadData() {
		SSDocVO vo = super.loadData();

		//load our specific fields too
		this.lo_grade = vo.getLo_grade();
		this.hi_grade = vo.getHi_grade();
		this.show_as_current= vo.isShow_as_current();
		return vo;
	}

	

	/**
	 * Fetches the document only to read its self and parent references; the other fields are read
	 * later by loadData.
	 */
	static StandardGrade create(Long oid, StandardsManager ssm, String customerNumber){
		SSDocVO vo = ssm.getStandard(oid, customerNumber);
		return new StandardGrade(vo.getSelfOid(), vo.getParent(), ssm, customerNumber);
	}

	public int getType() {
		
		return Constants.STANDARDS_TYPE_GRADE;
	}

	/**
	 * @return the lo_grade
	 */
	public int getLo_grade() {
		if (!isLoaded()){
			loadData();
		}
		return lo_grade;
	}

	/**
	 * @param loGrade the lo_grade to set
	 */
	protected void setLo_grade(int loGrade) {
		lo_grade = loGrade;
	}

	/**
	 * @return the hi_grade
	 */
	public int getHi_grade() {
		if (!isLoaded()){
			loadData();
		}
		return hi_grade;
	}

	/**
	 * @param hiGrade the hi_grade to set
	 */
	protected void setHi_grade(int hiGrade) {
		hi_grade = hiGrade;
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
	

}
