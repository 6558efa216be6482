/*
 * Groups constants for consortium configuration: length limits for names, administrator
 * credentials and mail settings, and small integer codes for transport security and AASP status.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class ConsortiumConfigSpecs {
	public static final int MAX_CONSORTIUM_NAME_LENGTH = 240;

	public static final int MAX_CONSORTIUM_ADMIN_NAME_LENGTH = 20;

	public static final int MAX_CONSORTIUM_ADMIN_PASSWORD_LENGTH = 52;

	/**
	 * Transport codes are distinct values 0 to 2, with 0 meaning no transport security.
	 */
	public static final int TRANSPORT_NONE = 0;
	public static final int TRANSPORT_SSL = 1;
	public static final int TRANSPORT_TLS = 2;

	/**
	 * AASP status codes climb from 0, unconnected, through 1, unconfirmed, to 2, confirmed.
	 */
	public static final int AASP_UNCONNECTED = 0;
	public static final int AASP_UNCONFIRMED = 1;
	public static final int AASP_CONFIRMED = 2;

	// SMTP server, SMTP username, SMTP password, default reply-to name and address are all String value in the ConsortiumConfig table.

	public static final int MAX_SMTP_SERVER_LENGTH = 128;

	public static final int MAX_SMTP_USERNAME_LENGTH = 150;

	public static final int MAX_SMTP_PASSWORD_LENGTH = 150;

	public static final int MAX_EMAIL_DEFAULT_REPLY_NAME_LENGTH = 128;

	public static final int MAX_EMAIL_DEFAULT_REPLY_ADDRESS_LENGTH = 128;

	public static final int MAX_SERVER_ADMINISTRATOR_EMAIL_ADDRESS_LENGTH = 128;
}
