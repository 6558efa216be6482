package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Bound to XML under the root element "permissions". The XmlElement names on the getters fix the
 * child element names.
 */
@XmlRootElement(name = "permissions")
public class UDDAPUserPermissionVO_v5 implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the Java-serialized form compatible across recompiles. Change
	 * it when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Whether the user may submit library reviews.
     */
	protected boolean canSubmitLibraryReviews;

    /**
     * Whether reviews submitted by the user are published without approval.
     */
	protected boolean approvalNotRequiredForSubmittedReviews;

	public UDDAPUserPermissionVO_v5(boolean canSubmitLibraryReviews, boolean approvalNotRequiredForSubmittedReviews) {
		this.canSubmitLibraryReviews = canSubmitLibraryReviews;
		this.approvalNotRequiredForSubmittedReviews = approvalNotRequiredForSubmittedReviews;
	}

	/**
	 * JAXB needs a no-argument constructor to unmarshal.
	 */
	public UDDAPUserPermissionVO_v5() {
	}

	/**
	 * @return the canSubmitLibraryReviews
	 */
	@XmlElement(name = "canSubmitLibraryReviews")
	public boolean isCanSubmitLibraryReviews() {
		return canSubmitLibraryReviews;
	}

	/**
	 * @param canSubmitLibraryReviews the canSubmitLibraryReviews to set
	 */
	public void setCanSubmitLibraryReviews(boolean canSubmitLibraryReviews) {
		this.canSubmitLibraryReviews = canSubmitLibraryReviews;
	}

	/**
	 * @return the approvalNotRequiredForSubmittedReviews
	 */
	@XmlElement(name = "approvalNotRequiredForSubmittedReviews")
	public boolean isApprovalNotRequiredForSubmittedReviews() {
		return approvalNotRequiredForSubmittedReviews;
	}

	/**
	 * @param approvalNotRequiredForSubmittedReviews the approvalNotRequiredForSubmittedReviews to set
	 */
	public void setApprovalNotRequiredForSubmittedReviews(boolean approvalNotRequiredForSubmittedReviews) {
		this.approvalNotRequiredForSubmittedReviews = approvalNotRequiredForSubmittedReviews;
	}
	

}
