/*
 * Stand-in for z3950.v3.Records of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE Records of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class Records extends Z3950Type {
    public NamePlusRecord[] c_responseRecords;
    public DefaultDiagFormat c_nonSurrogateDiagnostic;
    public DiagRec[] c_multipleNonSurDiagnostics;

    public Records() {
    }

    public Records(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_responseRecords C28", "c_nonSurrogateDiagnostic C130", "c_multipleNonSurDiagnostics C205"};
    }
}
