/*
 * Stand-in for z3950.v3.SearchRequest of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE SearchRequest of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Boolean;
import asn1.ASN1Integer;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class SearchRequest extends Z3950Type {
    public ReferenceId s_referenceId;
    public ASN1Integer s_smallSetUpperBound;
    public ASN1Integer s_largeSetLowerBound;
    public ASN1Integer s_mediumSetPresentNumber;
    public ASN1Boolean s_replaceIndicator;
    public InternationalString s_resultSetName;
    public DatabaseName[] s_databaseNames;
    public ASN1ObjectIdentifier s_preferredRecordSyntax;
    public Query s_query;

    public SearchRequest() {
    }

    public SearchRequest(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_referenceId", "s_smallSetUpperBound C13", "s_largeSetLowerBound C14", "s_mediumSetPresentNumber C15", "s_replaceIndicator C16", "s_resultSetName C17", "s_databaseNames C18", "s_preferredRecordSyntax C104", "s_query C21"};
    }
}
