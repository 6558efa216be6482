/*
 * Base for Z39.50 server operations: a subclass supplies runOp to build a response PDU, and the
 * final doRun wraps it with the session's user context, a PerfMon timer, request logging and error
 * handling. doRun sends the response through the session's PDU driver; any failure becomes an
 * OperationException carrying a diagnostic PDU, which is sent instead when present, and close is
 * called at the end.
 */
package com.lanvalix.fsc.Z3950.server.operations;

import com.lanvalix.fsc.Z3950.server.Session;
import com.lanvalix.fsc.Z3950.server.ZServerThread;
import com.lanvalix.fsc.Z3950.server.util.Diag;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.jafer.util.ConnectionException;
import org.jafer.util.PDUDriver;
import org.perfmon4j.PerfMonTimer;

import z3950.v3.PDU;

public abstract class Operation
    extends ZServerThread {
	 /**
	  * Separate log4j logger; when its info level is on, each request gets a timing line and an
	  * NDC tag with client socket and client info.
	  */
	 private static final Logger requestLogger =
		    Logger.getLogger( "com.lanvalix.fsc.destiny.VIRTUAL.request.ZServer" );

  private PDUDriver pduDriver;
  private Session session;
  protected PDU pduRequest;
	
	// This option enables full PDU logging.
	private static final boolean FSC_INTERNAL_MARCSOURCE_ZSERVER = System.getProperty("AUTHENTICATE_ZSERVER_FOR_SAGEBRUSH") != null;

  public Operation(Session session, String name, PDU pduRequest) {
    super(session, name);
    this.session = session;
    this.pduRequest = pduRequest;
    // Captured once from the session and used for both normal responses and diagnostics.
    this.pduDriver = session.getPDUDriver();
  }

  public Session getSession() {
    return session;
  }

  public abstract PDU runOp() throws Exception;

  public final void doRun() {

    // Set first so runOp and everything it calls see the session's user context on this thread.
    UserContext.setMyThreadUserContext( session.getUserContext() );

    PerfMonTimer timer = null;
    try {
      timer = PerfMonTimer.start("ZServerThread.run." + this.getThreadType());

      // Read once so the NDC pop in the finally block matches the push even if the log level
      // changes mid-request.
      boolean requestLoggerEnabled = requestLogger.isInfoEnabled();
      if (requestLoggerEnabled) {
        String ndcInfo = session.getClientSocketInfo();
        String clientInfo = session.getClientInfo();
        if( !StringHelper.isEmpty(clientInfo) ) {
          ndcInfo += " - " + clientInfo;
        }
        NDC.push( ndcInfo );
      }

      PDU responsePDU;
      long start = 0;
      try {

        if (requestLoggerEnabled) {
          start = System.currentTimeMillis();
        }

        // A response is logged only after runOp and sendPDU both succeed; an exception from either
        // skips logging and goes to the mapping below.
        responsePDU = runOp();
        pduDriver.sendPDU(responsePDU);
        if (requestLoggerEnabled || logger.isDebugEnabled()) {
         long duration = System.currentTimeMillis() - start;

         String info = duration + " " + this.getName();
         // The request PDU's full text is added when debug is on or the system property behind the
         // constant was present at class load, giving lines such as "42 delete" followed by the
         // PDU.
         if (FSC_INTERNAL_MARCSOURCE_ZSERVER || logger.isDebugEnabled()){
        	 info += " " + pduRequest.toString();
         }

         if (requestLoggerEnabled) {
           requestLogger.info(info);
         }
         if (logger.isDebugEnabled()) {
           logger.debug(info);
         }
       }
      } catch (OperationException oe) {
        throw oe; // Handled below. (outer catch)
      } catch (SQLException sqle) {
        logger.error(getName() + " SQL Exception: ", sqle );
        // SQL failures map to diagnostic 1027 and any other failure to 100, each carrying the
        // exception message.
        throw new OperationException(getName() + ";" + sqle, Diag.getSearchDiagnostic( getSession().getClientVersion(), 1027, sqle.getMessage()) );
      } catch (RuntimeException rte) {
        logger.error(getName() + " Runtime Exception: ", rte);
        throw new OperationException(getName() + ";" + rte, Diag.getSearchDiagnostic( getSession().getClientVersion(), 100, rte.getMessage()) );
      } catch (Throwable t) {
        logger.error(getName() + " Throwable: ", t);
        throw new OperationException(getName() + ";" + t, Diag.getSearchDiagnostic( getSession().getClientVersion(), 100, t.getMessage()) );
      } finally {
        // This inner finally runs before the outer catch, so the timer stops and the NDC tag is
        // popped before the warning is logged.
        PerfMonTimer.stop( timer );
        if (requestLoggerEnabled) {
          NDC.pop();
        }
      }
    } catch (OperationException oe) {
      // A ConnectionException while sending the diagnostic is only logged, so the thread still
      // reaches close.
      try {
        logger.warn(getName() + " " + oe.getMessage(), oe );
        if (oe.hasPDUDiagnostic()) {
          pduDriver.sendPDU(oe.getPDUDiagnostic());
        }
      } catch (ConnectionException ce) {
        logger.warn(getName() + "Connection Exception: ", ce);
        ce.printStackTrace();
      }
    } finally {
      // Runs after both a sent response and a handled failure.
      close();
    }
  }
}
