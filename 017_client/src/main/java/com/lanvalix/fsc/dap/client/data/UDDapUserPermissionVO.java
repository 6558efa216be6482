/*
 * Holds two review permission flags on top of BaseVO, bound to XML under the root
 * uddapuserpermissionvo with elements named like the fields.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="uddapuserpermissionvo")
public class UDDapUserPermissionVO extends BaseVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both flags are primitives that start false, so a new object, or one unmarshalled without
	 * these elements, grants neither; being protected lets subclasses read them directly.
	 */
	protected boolean canSubmitLibraryReviews;
	protected boolean approvalNotRequiredForSubmittedReviews;
	
	@XmlElement(name="canSubmitLibraryReviews")
	public boolean isCanSubmitLibraryReviews() {
		return canSubmitLibraryReviews;
	}
	public void setCanSubmitLibraryReviews(boolean canSubmitLibraryReviews) {
		this.canSubmitLibraryReviews = canSubmitLibraryReviews;
	}
	@XmlElement(name="approvalNotRequiredForSubmittedReviews")
	public boolean isApprovalNotRequiredForSubmittedReviews() {
		return approvalNotRequiredForSubmittedReviews;
	}
	public void setApprovalNotRequiredForSubmittedReviews(
			boolean approvalNotRequiredForSubmittedReviews) {
		this.approvalNotRequiredForSubmittedReviews = approvalNotRequiredForSubmittedReviews;
	}
	
	
}
