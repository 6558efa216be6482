package com.lanvalix.fsc.Z3950.server;

import asn1.ASN1BitString;
import asn1.ASN1Boolean;
import asn1.ASN1GeneralString;
import asn1.ASN1Integer;

import com.lanvalix.fsc.Z3950.server.authenticate.Authenticate;
import com.lanvalix.fsc.Z3950.server.interfaces.Databean;
import com.lanvalix.fsc.Z3950.server.interfaces.Search;
import com.lanvalix.fsc.Z3950.server.operations.DeleteOp;
import com.lanvalix.fsc.Z3950.server.operations.Operation;
import com.lanvalix.fsc.Z3950.server.operations.PresentOp;
import com.lanvalix.fsc.Z3950.server.operations.ScanOp;
import com.lanvalix.fsc.Z3950.server.operations.SearchOp;
import com.lanvalix.fsc.Z3950.server.operations.SortOp;
import com.lanvalix.fsc.Z3950.server.util.DatabeanException;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.jafer.util.ConnectionException;
import org.jafer.util.JaferException;
import org.jafer.util.PDUDriver;

import z3950.v3.Close;
import z3950.v3.CloseReason;
import z3950.v3.IdAuthentication;
import z3950.v3.InitializeRequest;
import z3950.v3.InitializeResponse;
import z3950.v3.InternationalString;
import z3950.v3.Options;
import z3950.v3.PDU;
import z3950.v3.ProtocolVersion;

/**
 * One client connection of a ZServer. Reads the client's PDUs in order: the init request is
 * answered here (with authentication), each search, present, delete, scan and sort request runs as
 * an Operation, and a close request or the end of the connection ends the session. Result sets are
 * kept per session, one databean (cloned from the server's) per result-set name.
 */
public class Session extends ZServerThread {

    /** Option bits this server supports: search, present, delSet, scan, sort, namedResultSets. */
    private static final int[] SUPPORTED_OPTIONS = {0, 1, 2, 7, 8, 14};
    private static final long LOCK_WAIT_SECONDS = 60;

    private final Socket socket;
    private final int timeout;
    private final Authenticate authenticator;
    private final Databean databean;
    private final UserContext userContext;
    private final Hashtable databeans = new Hashtable();
    private final Map locks = new HashMap();
    private boolean resourcesAvailable;
    private PDUDriver pduDriver;
    private int clientVersion = 2;
    private int preferredRecordSize = 0;
    private int exceptionalRecordSize = 0;
    private String clientInfo = "";

    public Session(ZServer parent, Socket socket, int timeout, Authenticate authenticator, Databean databean,
            boolean resourcesAvailable) {
        super(parent, "Session");
        this.socket = socket;
        this.timeout = timeout;
        this.authenticator = authenticator;
        this.databean = databean;
        this.resourcesAvailable = resourcesAvailable;
        // The context of the thread that accepted the connection is the context the operations run in.
        this.userContext = UserContext.getMyThreadUserContext();
    }

    public void doRun() {
        if (!resourcesAvailable) {
            logger.warn(getName() + " runs on the accepting thread: no pool thread was free");
        }
        try {
            socket.setSoTimeout(timeout);
            pduDriver = new PDUDriver(socket);
            boolean initialized = false;
            while (!isStopping()) {
                PDU request = pduDriver.getPDU();
                if (request == null) {
                    break; // the client closed the connection
                }
                if (request.c_initRequest != null) {
                    initialized = init(request.c_initRequest);
                    if (!initialized) {
                        break;
                    }
                    continue;
                }
                if (!initialized) {
                    logger.warn(getName() + " request before init; closing " + getClientSocketInfo());
                    sendClose(request, 6); // protocolError
                    break;
                }
                if (request.c_close != null) {
                    sendClose(request, 0); // finished
                    break;
                }
                Operation op = getOperation(request);
                if (op == null) {
                    logger.warn(getName() + " unsupported request from " + getClientSocketInfo());
                    sendClose(request, 6);
                    break;
                }
                op.run();
            }
        } catch (ConnectionException ce) {
            logger.info(getName() + " connection ended: " + ce.getMessage());
        } catch (IOException ioe) {
            logger.warn(getName() + " " + ioe);
        }
    }

    private Operation getOperation(PDU request) {
        if (request.c_searchRequest != null) {
            return new SearchOp(this, request);
        } else if (request.c_presentRequest != null) {
            return new PresentOp(this, request);
        } else if (request.c_deleteResultSetRequest != null) {
            return new DeleteOp(this, request);
        } else if (request.c_scanRequest != null) {
            return new ScanOp(this, request);
        } else if (request.c_sortRequest != null) {
            return new SortOp(this, request);
        }
        return null;
    }

    /**
     * Answers the init request. Returns false when the client failed authentication; the response
     * then carries result false and the session ends.
     */
    private boolean init(InitializeRequest request) throws ConnectionException {
        boolean[] versions = request.s_protocolVersion.value.get();
        clientVersion = (versions.length > 2 && versions[2]) ? 3 : 2;
        preferredRecordSize = request.s_preferredMessageSize.get();
        exceptionalRecordSize = request.s_exceptionalRecordSize.get();

        String group = null;
        String user = null;
        String password = null;
        IdAuthentication id = request.s_idAuthentication;
        if (id != null && id.c_idPass != null) {
            group = text(id.c_idPass.s_groupId);
            user = text(id.c_idPass.s_userId);
            password = text(id.c_idPass.s_password);
        } else if (id != null && id.c_open != null) {
            // "user", "user/password" or "group/user/password"
            String[] parts = id.c_open.get().split("/", 3);
            int u = parts.length == 3 ? 1 : 0;
            group = parts.length == 3 ? parts[0] : null;
            user = parts[u];
            password = parts.length > u + 1 ? parts[u + 1] : null;
        }
        String clientIP = socket.getInetAddress().getHostAddress();
        boolean ok = authenticator == null || authenticator.authenticate(group, user, password, clientIP);
        clientInfo = (request.s_implementationName == null ? "" : text(request.s_implementationName))
            + (user == null ? "" : " user " + user);

        InitializeResponse response = new InitializeResponse();
        response.s_referenceId = request.s_referenceId;
        response.s_protocolVersion = new ProtocolVersion();
        response.s_protocolVersion.value = new ASN1BitString(new boolean[] {true, true, clientVersion == 3});
        boolean[] asked = request.s_options.value.get();
        boolean[] granted = new boolean[15];
        for (int i = 0; i < SUPPORTED_OPTIONS.length; i++) {
            int bit = SUPPORTED_OPTIONS[i];
            granted[bit] = bit < asked.length && asked[bit];
        }
        response.s_options = new Options();
        response.s_options.value = new ASN1BitString(granted);
        response.s_preferredMessageSize = new ASN1Integer(preferredRecordSize);
        response.s_exceptionalRecordSize = new ASN1Integer(exceptionalRecordSize);
        response.s_result = new ASN1Boolean(ok);
        response.s_implementationName = new InternationalString();
        response.s_implementationName.value = new ASN1GeneralString(databean.getName());
        PDU pdu = new PDU();
        pdu.c_initResponse = response;
        pduDriver.sendPDU(pdu);
        if (!ok) {
            logger.warn(getName() + " " + Res.b.getString("ERROR_AUTHENTICATION") + " (" + group + "/" + user + " from "
                + clientIP + ")");
        }
        return ok;
    }

    private static String text(InternationalString s) {
        return (s == null) ? null : s.value.get();
    }

    private void sendClose(PDU request, int reason) throws ConnectionException {
        PDU pdu = new PDU();
        pdu.c_close = new Close();
        pdu.c_close.s_referenceId = request.c_close != null ? request.c_close.s_referenceId : null;
        pdu.c_close.s_closeReason = new CloseReason();
        pdu.c_close.s_closeReason.value = new ASN1Integer(reason);
        pduDriver.sendPDU(pdu);
    }

    /** Also closes the connection, so that a session blocked reading its client ends. */
    public void requestStop() {
        super.requestStop();
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    protected void close() {
        try {
            removeAllDatabeans();
        } catch (JaferException je) {
            logger.warn(getName() + " " + je);
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        super.close();
    }

    /*__________________________________________________________________________
     * Result sets
     *__________________________________________________________________________*/

    /**
     * Returns the databean holding the named result set, creating it from the server's databean
     * when the session has none of that name yet.
     */
    public synchronized Databean getDatabean(String resultSetName) throws DatabeanException {
        Databean bean = (Databean) databeans.get(resultSetName);
        if (bean == null) {
            bean = databean.cloneBean();
            if (bean == null) {
                throw new DatabeanException(2, databean.getName());
            }
            if (bean instanceof Search) {
                ((Search) bean).setResultSetName(resultSetName);
            }
            databeans.put(resultSetName, bean);
        }
        return bean;
    }

    public boolean containsDatabean(String resultSetName) {
        return databeans.containsKey(resultSetName);
    }

    public synchronized void removeDatabean(String resultSetName) throws JaferException {
        databeans.remove(resultSetName);
        locks.remove(resultSetName);
    }

    public synchronized void removeAllDatabeans() throws JaferException {
        databeans.clear();
        locks.clear();
    }

    /** Waits for other operations on the result set to finish; fails with Bib-1 28 (in use). */
    public void lockDatabean(String resultSetName) throws DatabeanException {
        ReentrantLock lock;
        synchronized (this) {
            lock = (ReentrantLock) locks.get(resultSetName);
            if (lock == null) {
                lock = new ReentrantLock();
                locks.put(resultSetName, lock);
            }
        }
        try {
            if (lock.tryLock(LOCK_WAIT_SECONDS, TimeUnit.SECONDS)) {
                return;
            }
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        throw new DatabeanException(28, Res.b.getString("ERROR_LOCK") + resultSetName);
    }

    public void unlockDatabean(String resultSetName) {
        ReentrantLock lock;
        synchronized (this) {
            lock = (ReentrantLock) locks.get(resultSetName);
        }
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        } else {
            logger.warn(getName() + " " + Res.b.getString("ERROR_UNLOCK") + resultSetName);
        }
    }

    /*__________________________________________________________________________
     * What the operations read
     *__________________________________________________________________________*/

    public PDUDriver getPDUDriver() {
        return pduDriver;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    /** The protocol version agreed at init: 2 or 3. */
    public int getClientVersion() {
        return clientVersion;
    }

    public int getPreferredRecordSize() {
        return preferredRecordSize;
    }

    public int getExceptionalRecordSize() {
        return exceptionalRecordSize;
    }

    public String getClientSocketInfo() {
        return socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setResourcesAvailable(boolean resourcesAvailable) {
        this.resourcesAvailable = resourcesAvailable;
    }
}
