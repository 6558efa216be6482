/*
 * Stand-in for asn1.ASN1Exception of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on
 * Maven Central): thrown when a BER encoding cannot be read or does not fit the expected type.
 */
package asn1;

public class ASN1Exception extends Exception {
    public ASN1Exception(String message) {
        super(message);
    }
}
