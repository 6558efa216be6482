/*
 * Stand-in for z3950.v3.PDU of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE PDU of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class PDU extends Z3950Type {
    public InitializeRequest c_initRequest;
    public InitializeResponse c_initResponse;
    public SearchRequest c_searchRequest;
    public SearchResponse c_searchResponse;
    public PresentRequest c_presentRequest;
    public PresentResponse c_presentResponse;
    public DeleteResultSetRequest c_deleteResultSetRequest;
    public DeleteResultSetResponse c_deleteResultSetResponse;
    public ScanRequest c_scanRequest;
    public ScanResponse c_scanResponse;
    public SortRequest c_sortRequest;
    public SortResponse c_sortResponse;
    public Close c_close;

    public PDU() {
    }

    public PDU(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_initRequest C20", "c_initResponse C21", "c_searchRequest C22", "c_searchResponse C23", "c_presentRequest C24", "c_presentResponse C25", "c_deleteResultSetRequest C26", "c_deleteResultSetResponse C27", "c_scanRequest C35", "c_scanResponse C36", "c_sortRequest C43", "c_sortResponse C44", "c_close C48"};
    }
}
