/*
 * Bundles the details of one title: an availability status, permissions, award names, local and
 * offsite copy records, curriculum tag ids and marc856Tags links. It is a plain holder with one
 * full constructor and accessors. Nothing is derived or validated, and each list is kept by
 * reference as passed.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UDTitleDetails {

	/**
	 * By default Jackson writes and reads this enum by its constant name.
	 */
	private AvailabilityStatus status;
	private ProviderPermissionsVO permissions;
	private List<String> awards;
	private List<ProviderLocalCopyDetailsVO> localCopyDetails;
	private List<ProviderOffsiteCopyDetailsVO> offsiteCopyDetails;
	private List<Integer> curriculumTagIdList;
	private List<Provider856Link> marc856Tags;
	
	/**
	 * Jackson creates the object here and fills it through the setters; every field is null until
	 * set.
	 */
	public UDTitleDetails() {}

	/**
	 * Assigns each argument directly with no null checks or copies, so a null list stays null and
	 * later edits the caller makes to a passed list show through the getters.
	 */
	public UDTitleDetails(AvailabilityStatus status, ProviderPermissionsVO permissions, List<String> awards,
			List<ProviderLocalCopyDetailsVO> localCopyDetails, List<ProviderOffsiteCopyDetailsVO> offsiteCopyDetails, List<Integer> curriculumTagIdList,
			List<Provider856Link> marc856Tags) {

		this.status = status;
		this.permissions = permissions;
		this.awards = awards;
		this.localCopyDetails = localCopyDetails;
		this.offsiteCopyDetails = offsiteCopyDetails;
		this.curriculumTagIdList = curriculumTagIdList;
		this.marc856Tags = marc856Tags;
	}

	public List<String> getAwards() {
		return awards;
	}

	public void setAwards(List<String> awards) {
		this.awards = awards;
	}

	public List<ProviderLocalCopyDetailsVO> getLocalCopyDetails() {
		return localCopyDetails;
	}

	public void setLocalCopyDetails(List<ProviderLocalCopyDetailsVO> localCopyDetails) {
		this.localCopyDetails = localCopyDetails;
	}
	
	public List<ProviderOffsiteCopyDetailsVO> getOffsiteCopyDetails() {
		return offsiteCopyDetails;
	}

	public void setOffsiteCopyDetails(List<ProviderOffsiteCopyDetailsVO> offsiteCopyDetails) {
		this.offsiteCopyDetails = offsiteCopyDetails;
	}

	public AvailabilityStatus getStatus() {
		return status;
	}

	public void setStatus(AvailabilityStatus status) {
		this.status = status;
	}
	
	public ProviderPermissionsVO getPermissions() {
		return permissions;
	}

	public void setPermissions(ProviderPermissionsVO permissions) {
		this.permissions = permissions;
	}

	public List<Integer> getCurriculumTagIdList() {
		return curriculumTagIdList;
	}

	public void setCurriculumTagIdList(List<Integer> curriculumTagIdList) {
		this.curriculumTagIdList = curriculumTagIdList;
	}

	public List<Provider856Link> getMarc856Tags() {
		return marc856Tags;
	}

	public void setMarc856Tags(List<Provider856Link> marc856Tags) {
		this.marc856Tags = marc856Tags;
	}

}
