/*
 * Stand-in for z3950.v3.InitializeResponse of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE InitializeResponse of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Boolean;
import asn1.ASN1Integer;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class InitializeResponse extends Z3950Type {
    public ReferenceId s_referenceId;
    public ProtocolVersion s_protocolVersion;
    public Options s_options;
    public ASN1Integer s_preferredMessageSize;
    public ASN1Integer s_exceptionalRecordSize;
    public ASN1Boolean s_result;
    public InternationalString s_implementationId;
    public InternationalString s_implementationName;
    public InternationalString s_implementationVersion;

    public InitializeResponse() {
    }

    public InitializeResponse(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_referenceId", "s_protocolVersion", "s_options", "s_preferredMessageSize C5", "s_exceptionalRecordSize C6", "s_result C12", "s_implementationId C110", "s_implementationName C111", "s_implementationVersion C112"};
    }
}
