/*
 * Pairs a result message with a ProviderPermissionsVO. Unknown JSON properties are ignored, and
 * Jackson uses the no-arg constructor and setters.
 */
package com.lanvalix.fsc.howk.provider.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UDHoldResult {

	private String resultMessage;
	private ProviderPermissionsVO permissionVO;

	public UDHoldResult() {
	}

	/**
	 * Either argument may be null; nothing here checks them.
	 */
	public UDHoldResult(String resultMessage, ProviderPermissionsVO permissionVO) {
		this.resultMessage = resultMessage;
		this.permissionVO = permissionVO;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public ProviderPermissionsVO getPermissionVO() {
		return permissionVO;
	}

	public void setPermissionVO(ProviderPermissionsVO permissionVO) {
		this.permissionVO = permissionVO;
	}
}
