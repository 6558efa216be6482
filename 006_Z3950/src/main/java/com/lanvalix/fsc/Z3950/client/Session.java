package com.lanvalix.fsc.Z3950.client;

import asn1.ASN1BitString;
import asn1.ASN1Boolean;
import asn1.ASN1External;
import asn1.ASN1GeneralString;
import asn1.ASN1Integer;
import asn1.ASN1Null;
import asn1.ASN1ObjectIdentifier;

import com.lanvalix.fsc.Z3950.client.operations.PresentException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.jafer.conf.Config;
import org.jafer.query.XMLRPNQuery;
import org.jafer.record.DataObject;
import org.jafer.record.Diagnostic;
import org.jafer.util.ConnectionException;
import org.jafer.util.JaferException;
import org.jafer.util.PDUDriver;
import org.w3c.dom.Node;

import z3950.v3.Close;
import z3950.v3.CloseReason;
import z3950.v3.DatabaseName;
import z3950.v3.DefaultDiagFormat;
import z3950.v3.IdAuthentication;
import z3950.v3.IdAuthentication_idPass;
import z3950.v3.InitializeRequest;
import z3950.v3.InternationalString;
import z3950.v3.NamePlusRecord;
import z3950.v3.Options;
import z3950.v3.PDU;
import z3950.v3.PresentRequest;
import z3950.v3.PresentResponse;
import z3950.v3.ProtocolVersion;
import z3950.v3.Query;
import z3950.v3.Records;
import z3950.v3.ResultSetId;
import z3950.v3.SearchRequest;
import z3950.v3.SearchResponse;

/**
 * The client side of one Z39.50 association: init (with the group, user and password), search
 * and present, and close. Each request waits for its response.
 */
public class Session {

    private final PDUDriver driver;
    private String group;
    private String username;
    private String password;

    public Session(String host, int port, int timeout) throws ConnectionException {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            driver = new PDUDriver(socket);
        } catch (IOException e) {
            throw new ConnectionException("Cannot connect to " + host + ":" + port + ": " + e.getMessage(), e);
        }
    }

    public void init(String group, String username, String password, int preferredSize, int exceptionalSize)
            throws ConnectionException {
        this.group = group;
        this.username = username;
        this.password = password;
        InitializeRequest init = new InitializeRequest();
        init.s_protocolVersion = new ProtocolVersion();
        init.s_protocolVersion.value = new ASN1BitString(new boolean[] {true, true, true});
        boolean[] options = new boolean[15];
        options[0] = options[1] = options[2] = options[7] = options[8] = options[14] = true;
        init.s_options = new Options();
        init.s_options.value = new ASN1BitString(options);
        init.s_preferredMessageSize = new ASN1Integer(preferredSize);
        init.s_exceptionalRecordSize = new ASN1Integer(exceptionalSize);
        init.s_idAuthentication = new IdAuthentication();
        if (username == null) {
            init.s_idAuthentication.c_anonymous = new ASN1Null();
        } else {
            init.s_idAuthentication.c_idPass = new IdAuthentication_idPass();
            init.s_idAuthentication.c_idPass.s_groupId = string(group);
            init.s_idAuthentication.c_idPass.s_userId = string(username);
            init.s_idAuthentication.c_idPass.s_password = string(password);
        }
        init.s_implementationName = string(Res.b.getString("ZNAME"));
        init.s_implementationVersion = string(Res.b.getString("ZVER"));
        PDU pdu = new PDU();
        pdu.c_initRequest = init;
        PDU response = exchange(pdu);
        if (response.c_initResponse == null || !response.c_initResponse.s_result.get()) {
            close();
            throw new ConnectionException(Res.b.getString("ERROR_INIT"));
        }
    }

    private static InternationalString string(String text) {
        if (text == null) {
            return null;
        }
        InternationalString s = new InternationalString();
        s.value = new ASN1GeneralString(text);
        return s;
    }

    private PDU exchange(PDU request) throws ConnectionException {
        driver.sendPDU(request);
        PDU response = driver.getPDU();
        if (response == null) {
            throw new ConnectionException("The server closed the connection");
        }
        if (response.c_close != null) {
            driver.close();
            throw new ConnectionException("The server closed the association (reason "
                + response.c_close.s_closeReason.value.get() + ")");
        }
        return response;
    }

    private static Diagnostic diagnostic(DefaultDiagFormat diag) {
        String addInfo = diag.s_addinfo == null ? null : diag.s_addinfo.c_v2Addinfo != null
            ? diag.s_addinfo.c_v2Addinfo.get() : diag.s_addinfo.c_v3Addinfo.value.get();
        return new Diagnostic(diag.s_condition.get(), addInfo);
    }

    /** Runs the query (XML form) against the databases; returns the number of hits. */
    public int search(Node query, String[] databases, String resultSetName) throws JaferException {
        SearchRequest search = new SearchRequest();
        search.s_smallSetUpperBound = new ASN1Integer(0);
        search.s_largeSetLowerBound = new ASN1Integer(1);
        search.s_mediumSetPresentNumber = new ASN1Integer(0);
        search.s_replaceIndicator = new ASN1Boolean(true);
        search.s_resultSetName = string(resultSetName);
        search.s_databaseNames = new DatabaseName[databases.length];
        for (int i = 0; i < databases.length; i++) {
            search.s_databaseNames[i] = new DatabaseName();
            search.s_databaseNames[i].value = string(databases[i]);
        }
        search.s_query = new Query();
        search.s_query.c_type_1 = new XMLRPNQuery().getQuery(query);
        PDU pdu = new PDU();
        pdu.c_searchRequest = search;
        SearchResponse response = exchange(pdu).c_searchResponse;
        if (response == null) {
            throw new ConnectionException("Unexpected response to a search");
        }
        Records records = response.s_records;
        if (records != null && records.c_nonSurrogateDiagnostic != null) {
            Diagnostic diag = diagnostic(records.c_nonSurrogateDiagnostic);
            throw new JaferException("Search failed: diagnostic " + diag.getCondition() + " " + diag.getAddInfo(), diag);
        }
        if (!response.s_searchStatus.get()) {
            throw new JaferException("Search failed");
        }
        return response.s_resultCount.get();
    }

    /**
     * Fetches number records from start in the result set; returns one DataObject each. A present
     * status other than success throws a PresentException.
     */
    public List present(int start, int number, int[] syntax, String elementSpec, String resultSetName)
            throws JaferException {
        PresentRequest present = new PresentRequest();
        present.s_resultSetId = new ResultSetId();
        present.s_resultSetId.value = string(resultSetName);
        present.s_resultSetStartPoint = new ASN1Integer(start);
        present.s_numberOfRecordsRequested = new ASN1Integer(number);
        present.s_preferredRecordSyntax = new ASN1ObjectIdentifier(syntax);
        PDU pdu = new PDU();
        pdu.c_presentRequest = present;
        PresentResponse response = exchange(pdu).c_presentResponse;
        if (response == null) {
            throw new ConnectionException("Unexpected response to a present");
        }
        int status = response.s_presentStatus.value.get();
        int returned = response.s_numberOfRecordsReturned.get();
        Records records = response.s_records;
        if (records != null && records.c_nonSurrogateDiagnostic != null) {
            Diagnostic diag = diagnostic(records.c_nonSurrogateDiagnostic);
            throw new PresentException("Diagnostic " + diag.getCondition() + " " + diag.getAddInfo(), status, returned);
        }
        if (status != 0) {
            throw new PresentException("Present status " + status, status, returned);
        }
        List list = new ArrayList();
        NamePlusRecord[] recs = (records == null || records.c_responseRecords == null) ? new NamePlusRecord[0]
            : records.c_responseRecords;
        for (int i = 0; i < recs.length; i++) {
            String db = recs[i].s_name == null ? null : recs[i].s_name.value.value.get();
            ASN1External ext = recs[i].s_record.c_retrievalRecord;
            if (ext != null) {
                if (ext.s_direct_reference == null || ext.c_octet_aligned == null) {
                    throw new JaferException(Res.b.getString("ERROR_TYPE") + ext);
                }
                list.add(new DataObject(db, ext.s_direct_reference.get(), ext.c_octet_aligned.get_bytes()));
            } else {
                Diagnostic diag = diagnostic(recs[i].s_record.c_surrogateDiagnostic.c_defaultFormat);
                list.add(new DataObject(db, Config.convertSyntax(Config.getRecordSyntaxFromName("DIAG_BIB1")), null,
                    diag));
            }
        }
        return list;
    }

    /** Ends the association (close reason finished) and the connection. */
    public void close() {
        try {
            PDU pdu = new PDU();
            pdu.c_close = new Close();
            pdu.c_close.s_closeReason = new CloseReason();
            pdu.c_close.s_closeReason.value = new ASN1Integer(0);
            driver.sendPDU(pdu);
        } catch (ConnectionException e) {
            // the connection is gone already
        }
        driver.close();
    }

    public String getGroup() {
        return group;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
