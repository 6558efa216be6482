/*
 * Remote EJB view of a text index: callers add, replace or delete documents keyed by a path, and
 * search their text by keyword.
 */
package com.lanvalix.fsc.lucenehelper;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.ejb.EJBObject;

public interface SimpleTextIndex extends EJBObject {

    // @see  SimpleTextIndexBean for method documentation
    public void indexDocument(final String path, final String docText)
            throws Exception, RemoteException;

    public void updateDocument(final String path, final String docText)
            throws Exception, RemoteException;

    public int deleteDocument(final String path)
            throws Exception, RemoteException;

    /**
     * The returned Vector holds the path of each matching document.
     */
    public Vector searchDocuments(String keywords)
            throws Exception, RemoteException;


}
