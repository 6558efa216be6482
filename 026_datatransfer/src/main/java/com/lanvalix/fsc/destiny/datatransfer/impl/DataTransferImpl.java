/*
 * Client-side implementation of the data-transfer service that forwards every call unchanged to a
 * proxy obtained from ClientFactory. The proxy is looked up again on each call under the scope
 * datatransfer:host:port, the same key under which DataTransferFactory registers configuration
 * before constructing this class. Only sendData does local work of its own, validating the payload
 * before it goes out.
 */
package com.lanvalix.fsc.destiny.datatransfer.impl;

import com.lanvalix.fsc.destiny.datatransfer.data.DataObject;
import com.lanvalix.fsc.destiny.datatransfer.data.DataTransferResult;
import com.lanvalix.fsc.destiny.datatransfer.data.LinkRecord;
import com.lanvalix.fsc.destiny.datatransfer.data.LinkRecords;
import com.lanvalix.fsc.destiny.datatransfer.data.OrganizationRecord;
import com.lanvalix.fsc.destiny.datatransfer.data.OrganizationRecords;
import com.lanvalix.fsc.destiny.datatransfer.data.PatronStatus;
import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;
import com.lanvalix.fsc.destiny.datatransfer.interfaces.DataTransferInterface;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.WebServiceException;

import javax.ws.rs.Path;

@Path("/datatransfer")
public class DataTransferImpl implements DataTransferInterface {
	/**
	 * Prefix of every scope key; DataTransferFactory also reads it to build its cache and
	 * configuration keys.
	 */
	public static final String SCOPE = "datatransfer";

	private final String host;
	/**
	 * Stored as an int, so the scope string uses its decimal form, e.g. 8080.
	 */
	private final int port;

	/**
	 * Integer.parseInt throws NumberFormatException for a port such as abc, so an instance never
	 * exists with an unparsed port.
	 */
	public DataTransferImpl(String host, String port) {
		this.host = host;
		this.port = Integer.parseInt(port);
	}

	/**
	 * Fetches the proxy on every call rather than keeping it in a field, passing host and port
	 * along with the scope. Any WebServiceException from the lookup propagates to the caller of
	 * the public method.
	 */
	private DataTransferInterface getInterface() throws WebServiceException {
		String scope = SCOPE + ":" + host + ":" + port;

		return (DataTransferInterface) ClientFactory.getInterface(scope, DataTransferInterface.class, host, port);
	}

	@Override
	public OrganizationRecords getContexts(String adminToken) throws WebServiceException {
		return getInterface().getContexts(adminToken);
	}

	@Override
	public OrganizationRecord getContext(String contextName, String token) throws WebServiceException {
		return getInterface().getContext(contextName, token);
	}

	@Override
	public DataTransferResult register(String context, String registrationToken, String remoteName, String remotePublicKey) throws WebServiceException {
		return getInterface().register(context, registrationToken, remoteName, remotePublicKey);
	}

	@Override
	public DataTransferResult unregister(String context, String token) throws WebServiceException {
		return getInterface().unregister(context, token);
	}

	@Override
	public DataTransferResult clearAllRefIdRows(String context, String token) throws WebServiceException {
		return getInterface().clearAllRefIdRows(context, token);
	}

	@Override
	public DataTransferResult clearRefIdRows(String context, String token, ObjectType objectType) throws WebServiceException {
		return getInterface().clearRefIdRows(context, token, objectType);
	}

	/**
	 * Looks the row up by reference id alone; the overload below identifies it by object type,
	 * keys and school instead.
	 */
	@Override
	public LinkRecord findRefIdRow(String context, String token, String refId) throws WebServiceException {
		return getInterface().findRefIdRow(context, token, refId);
	}

	@Override
	public LinkRecord findRefIdRow(String context, String token, ObjectType objectType, String primaryKey, String secondaryKey, String schoolId) throws WebServiceException {
		return getInterface().findRefIdRow(context, token, objectType, primaryKey, secondaryKey, schoolId);
	}

	@Override
	public LinkRecords findRefIdRows(String context, String token, ObjectType objectType, String schoolId) throws WebServiceException {
		return getInterface().findRefIdRows(context, token, objectType, schoolId);
	}

	@Override
	public DataTransferResult linkRefIdRow(String context, String token, ObjectType objectType, String refId, String primaryKey, String secondaryKey, String schoolId) throws WebServiceException {
		return getInterface().linkRefIdRow(context, token, objectType, refId, primaryKey, secondaryKey, schoolId);
	}

	@Override
	public DataTransferResult unlinkRefIdRow(String context, String token, String refId) throws WebServiceException {
		return getInterface().unlinkRefIdRow(context, token, refId);
	}

	/**
	 * Identifies the row by object type, primary and secondary key and school id instead of by
	 * refId.
	 */
	@Override
	public DataTransferResult unlinkRefIdRow(String context, String token, ObjectType objectType, String primaryKey, String secondaryKey, String schoolId) throws WebServiceException {
		return getInterface().unlinkRefIdRow(context, token, objectType, primaryKey, secondaryKey, schoolId);
	}

	@Override
	public PatronStatus getPatronStatus(String context, String token, String refId, boolean wantDetail) throws WebServiceException {
		return getInterface().getPatronStatus(context, token, refId, wantDetail);
	}

	@Override
	public DataTransferResult clearAllDataEvents(String context, String token) {
		return getInterface().clearAllDataEvents(context, token);
	}

	@Override
	public DataTransferResult sendData(String context, String token, DataObject data) throws WebServiceException {
		// Validation runs first, so any exception validate raises stops the request before it is
		// sent; a null data fails here with NullPointerException.
		data.validate();

		return getInterface().sendData(context, token, data);
	}
}
