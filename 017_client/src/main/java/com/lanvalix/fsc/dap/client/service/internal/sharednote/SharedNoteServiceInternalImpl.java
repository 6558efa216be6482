package com.lanvalix.fsc.dap.client.service.internal.sharednote;

import com.lanvalix.fsc.dap.client.data.SharedNotesVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * Each call resolves a client through ClientFactory under its scope at call time and delegates
 * to it.
 */
public class SharedNoteServiceInternalImpl implements SharedNoteServiceInternal {

    /**
     * The factory configures this scope followed by host and port.
     */
    public static final String SCOPE = "snInternal";

    private final String scope;

    public SharedNoteServiceInternalImpl(String scope) {
        this.scope = scope;
    }

	@Override
	public SharedNotesVO getSharedNotesOwnedByUser(
		String customerNumber,
		Integer divisionID,
		String userGuid
	) {
		return getInterface().getSharedNotesOwnedByUser(customerNumber, divisionID, userGuid);
	}

    private SharedNoteServiceInternal getInterface() throws WebServiceException {
        return (SharedNoteServiceInternal) ClientFactory.getInterface(scope, SharedNoteServiceInternal.class);
    }

}
