/*
 * Wraps a client factory together with stored credentials. login opens a session through the
 * security service and passes its token to the factory, and each getter returns a new REST proxy
 * for one service interface.
 */
package com.lanvalix.fsc.dap.client.service;

import com.lanvalix.fsc.dap.client.data.SecurityVO;
import com.lanvalix.fsc.dap.client.service.admin.BookService;
import com.lanvalix.fsc.dap.client.service.admin.EmailService;
import com.lanvalix.fsc.dap.client.service.admin.FindawayMetaDataService;
import com.lanvalix.fsc.dap.client.service.admin.OrderService;
import com.lanvalix.fsc.dap.client.service.admin.SecurityService;

public class DAPClientHelper {
	private DapClientFactoryImpl clientFactory;
	private String user;
	private String password;
	
	/**
	 * The timeout is given in seconds and converted to milliseconds, so 30 becomes 30000. No
	 * session token is set until login runs.
	 */
	public DAPClientHelper(String baseUrl, String user, String password, int restTimeoutSec) {
		this.clientFactory = new DapClientFactoryImpl(baseUrl, null, restTimeoutSec * 1000);
		this.user = user;
		this.password = password;
	}
	public void login() {
		// This request goes out without a token header, because the factory starts with a null
		// token.
		SecurityVO securityVO = getSecurityService().createSession(user, password, "000000", new Integer(1));
		// The factory's filter reads the token at each request, so proxies obtained before or
		// after this call both send it.
		clientFactory.setSessionToken(securityVO.getSessionToken());
	}
	
	public OrderService getOrderService() {
		return clientFactory.getClient(OrderService.class);
	}
	
	public SecurityService getSecurityService() {
		return clientFactory.getClient(SecurityService.class);
	}
	
	public EmailService getEmailService() {
		return clientFactory.getClient(EmailService.class);
	}
	
	public BookService getBookService() {
		return clientFactory.getClient(BookService.class);
	}
	
	public FindawayMetaDataService getFindawayMetaDataService() {
	    return clientFactory.getClient(FindawayMetaDataService.class);
	}
}
