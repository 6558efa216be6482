/*
 * JBoss connection-pool checker that reports a connection as bad when isClosed returns true or
 * throws. It returns null for a usable connection, otherwise the SQLException that explains why.
 */
package com.lanvalix.fsc.jbosshelper;

import java.sql.Connection;
import java.sql.SQLException;

import org.jboss.resource.adapter.jdbc.ValidConnectionChecker;

/**
 * This checks if the connection passed to it has 
 * been closed.
 */
public class JtdsConnectionValidator
   implements ValidConnectionChecker {

   public SQLException isValidConnection(Connection conn) {
      SQLException result = null;
      try {
         if ( conn.isClosed() ) {
            result = new SQLException("Connection is closed.");
         }
      }
      catch ( SQLException ex ) {
         result = ex;
      }
      return result;
   }
}
