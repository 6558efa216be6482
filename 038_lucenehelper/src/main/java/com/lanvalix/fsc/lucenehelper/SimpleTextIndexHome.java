/*
 * Home interface whose create call yields a remote SimpleTextIndex session.
 */
package com.lanvalix.fsc.lucenehelper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SimpleTextIndexHome extends EJBHome {

    public SimpleTextIndex create()
        throws RemoteException, CreateException;

}
