/*
 * Represents the top node of the standards tree, typed as the state level, whose children are
 * StandardSubject objects. It never has a parent: the constructor passes null to the base class
 * and getParent returns null.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandardRegion extends CoreStandard {
	
	private static final long serialVersionUID = 1L;

	StandardRegion(OidURLVO urlVO, StandardsManager ssm, String customerNumber) {
		super(urlVO, null, ssm, customerNumber);
	}

	public List<StandardSubject> getChildren(){
		SSDocVO vo = standardsManager.getStandard(selfUrl.getOid(), getCustomerNumber());
		ArrayList<StandardSubject> result = new ArrayList<StandardSubject>();
		if (vo.getChildren() != null){
			Iterator<OidURLVO> children = vo.getChildren().getChildrenList().iterator();
			while (children.hasNext()){
				StandardSubject sr = new StandardSubject(children.next(), this.getSelfUrl(), standardsManager, getCustomerNumber());
				result.add(sr);
			}
		}
		return result;
	}

	
	/**
	 * The parent reference in the fetched document is ignored, so the region stays parentless.
	 */
	static StandardRegion create(Long oid, StandardsManager ssm, String customerNumber){
		SSDocVO vo = ssm.getStandard(oid, customerNumber);
		return new StandardRegion(vo.getSelfOid(), ssm, customerNumber);
	}

	public int getType() {
		return Constants.STANDARDS_TYPE_STATE;
	}

	public CoreStandard getParent(){
		return null;//does not have a parent, this is ultimate node, 
	}
	

}
