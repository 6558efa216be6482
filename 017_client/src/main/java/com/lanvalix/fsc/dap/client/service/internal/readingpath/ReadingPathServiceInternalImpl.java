package com.lanvalix.fsc.dap.client.service.internal.readingpath;

import com.lanvalix.fsc.dap.client.data.ReadingPathCollectionVO;
import com.lanvalix.fsc.dap.client.data.ReadingPathNameCollectionVO;
import com.lanvalix.fsc.dap.client.data.ReadingPathVO;
import com.lanvalix.fsc.dap.client.enums.ReadingPathBookStatus;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * Each method forwards its arguments unchanged to a client obtained from ClientFactory under
 * the scope this instance was given.
 */
public class ReadingPathServiceInternalImpl implements ReadingPathServiceInternal 
{
	/**
	 * The factory configures this scope name followed by host and port, and hands that scope to
	 * the instance.
	 */
	public final static String SCOPE = "rpInternal";

	private final String scope;

	public ReadingPathServiceInternalImpl(String scope)
	{
		this.scope = scope;
	}
	
	
	@Override
	public ReadingPathVO saveReadingPath(String customerNumber,
			Integer divisionID, Long readingPathID, String studentAccountID,
			String description, Integer type, Integer minNumBooksToFinish) 
	{
		return getInterface().saveReadingPath(customerNumber, divisionID, readingPathID, studentAccountID, description, type, minNumBooksToFinish);
	}

	
	@Override
	public ReadingPathVO getReadingPath(Long readingPathID, String studentAccountID) 
	{
		return getInterface().getReadingPath(readingPathID, studentAccountID);
	}

	@Override
	public ReadingPathCollectionVO getReadingPaths(String customerNumber,
			Integer divisionID, String guid, boolean loadSummativeInfo) {
		
		// The loadSummativeInfo flag is forwarded as the interface's isReportInput query
		// parameter.
		return getInterface().getReadingPaths(customerNumber, divisionID, guid, loadSummativeInfo);
	}

	
	@Override
	public ReadingPathNameCollectionVO getReadingPathNames(
			String customerNumber, Integer divisionID, String guid) {
		
		return getInterface().getReadingPathNames(customerNumber, divisionID, guid);
	}

	
	@Override
	public void setReadingPathBooks(Long readingPathID, Long... ktsIDs) {
		getInterface().setReadingPathBooks(readingPathID, ktsIDs);
		
	}

	
	@Override
	public void setReadingPathBookStatus(Long ktsID, String studentAccountID,
			ReadingPathBookStatus newStatus) {
		getInterface().setReadingPathBookStatus(ktsID, studentAccountID, newStatus);
		
	}
	
	
	@Override
	public void deleteReadingPath(Long readingPathID) {
		getInterface().deleteReadingPath(readingPathID);
		
	}

	@Override
	public void setReadingPathStatus(Long readingPathID, String studentAccountID,
			String readingPathStatus) {
		getInterface().setReadingPathStatus(readingPathID, studentAccountID, readingPathStatus);
		
	}

	@Override
	public void removeUserFromReadingPaths(String customerNumber,
			Integer divisionID, String guid) {
		getInterface().removeUserFromReadingPaths(customerNumber, divisionID, guid);
		
	}
	
	
	/**
	 * A fresh lookup runs on every call and no client is kept in this object. Failures surface as
	 * the unchecked WebServiceException.
	 */
	private ReadingPathServiceInternal getInterface() throws WebServiceException {
        ReadingPathServiceInternal result = null;
		
		result = ClientFactory.getInterface(scope, ReadingPathServiceInternal.class ); 
			
		return result;
	}
	
}
