package com.lanvalix.fsc.dap.client.service.internal.sharednote;

import com.lanvalix.fsc.dap.client.data.SharedNotesVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * Each call resolves a client through ClientFactory under SCOPE at call time and delegates to it.
 */
public class SharedNoteServiceInternalImpl implements SharedNoteServiceInternal {

    /**
     * The factory configures this same scope.
     */
    public static final String SCOPE = "snInternal";

	@Override
	public SharedNotesVO getSharedNotesOwnedByUser(
		String customerNumber,
		Integer divisionID,
		String userGuid
	) {
		return getInterface().getSharedNotesOwnedByUser(customerNumber, divisionID, userGuid);
	}

    private SharedNoteServiceInternal getInterface() throws WebServiceException {
        return (SharedNoteServiceInternal) ClientFactory.getInterface(SCOPE, SharedNoteServiceInternal.class);
    }

}
