/*
 * Starts a stand-alone Z39.50 server whose ZDestiny databean draws its data from the canned
 * QueryEngineTest. The steps depend on each other: the credentials feed the authenticator and the
 * query engine feeds the databean. Both then go into a ZServerConfig, which must be set on
 * ZServerManager before startup is called.
 */
package com.lanvalix.fsc.Z3950.examples;

import com.lanvalix.fsc.Z3950.server.ZServerConfig;
import com.lanvalix.fsc.Z3950.server.ZServerManager;
import com.lanvalix.fsc.Z3950.server.authenticate.Authenticate;
import com.lanvalix.fsc.Z3950.server.authenticate.StandardAuthentication;
import com.lanvalix.fsc.Z3950.server.authenticate.UserCredentials;
import com.lanvalix.fsc.Z3950.server.databeans.ZDestiny;
import com.lanvalix.fsc.Z3950.server.interfaces.Databean;
import com.lanvalix.fsc.Z3950.server.interfaces.QueryEngine;

public class TestServer {

	public static final int MAX_SESSIONS = 100;
	
	/**
	 * Stand-alone Z39.50 server using the Destiny databean with the test
	 * query engine to feed data to client requests.
	 */
	public static void main(String[] args)
	{
		UserCredentials creds = new UserCredentials();
		creds.setUserName("testuser");
		creds.setPassword("PASSWORD_PLACEHOLDER");
		
		Authenticate authenticator = new StandardAuthentication();
		authenticator.setUser(creds);
		// Anonymous sessions are allowed alongside the single configured user.
		authenticator.setAllowAnonymous(true);

        // query engine for server
        QueryEngine queryEngine = new QueryEngineTest();
        
        // create Destiny server interface
        Databean databean = new ZDestiny(queryEngine);
        databean.setCollectionName("Development Library");
        	
		// create server configuration and initialize server
		ZServerConfig zsc = new ZServerConfig("127.0.0.1", 211, 50, "main", databean, authenticator);
		ZServerManager.setServerConfig(zsc);
		ZServerManager.startup();
		// Prints the manager's state once startup has returned.
		System.out.println(ZServerManager.getManager().toString());
		// The server runs on daemon pool threads, so main waits here to keep this stand-alone server up.
		try { Thread.currentThread().join(); } catch (InterruptedException ie) { }
	}

}
