/*
 * Stand-in for org.jafer.conf.Config of the JAFER Z39.50 toolkit (not on Maven Central): record
 * syntax OIDs, their names, and the XML schemas served for each syntax.
 */
package org.jafer.conf;

import java.util.Arrays;

import org.jafer.util.JaferException;

public class Config {
    public static final int[] OID_MARC21 = {1, 2, 840, 10003, 5, 10};

    /** Syntax name, OID and the schemas whose records are built from that syntax (first: target). */
    private static final String[][] SYNTAXES = {
        {"MARC21", "1.2.840.10003.5.10", "http://www.openarchives.org/OAI/oai_marc", "http://www.loc.gov/mods/",
            "http://www.loc.gov/MARC21/slim"},
        {"DIAG_BIB1", "1.2.840.10003.4.1"},
        {"JAFER", "1.2.840.10003.5.109.10"},
    };

    public static String convertSyntax(int[] syntax) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; syntax != null && i < syntax.length; i++) {
            sb.append(i == 0 ? "" : ".").append(syntax[i]);
        }
        return sb.toString();
    }

    public static int[] convertSyntax(String syntax) {
        if (syntax == null || syntax.length() == 0) {
            return new int[0];
        }
        String[] arcs = syntax.split("\\.");
        int[] oid = new int[arcs.length];
        for (int i = 0; i < arcs.length; i++) {
            oid[i] = Integer.parseInt(arcs[i].trim());
        }
        return oid;
    }

    public static boolean isSyntaxEqual(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }

    public static String getRecordSyntaxFromName(String name) throws JaferException {
        for (int i = 0; i < SYNTAXES.length; i++) {
            if (SYNTAXES[i][0].equalsIgnoreCase(name)) {
                return SYNTAXES[i][1];
            }
        }
        throw new JaferException("Unknown record syntax name " + name);
    }

    public static String getRecordNameFromSyntax(String syntax) throws JaferException {
        for (int i = 0; i < SYNTAXES.length; i++) {
            if (SYNTAXES[i][1].equals(syntax)) {
                return SYNTAXES[i][0];
            }
        }
        throw new JaferException("Unknown record syntax " + syntax);
    }

    /** The record syntax a schema's records are built from. */
    public static String getRecordSyntax(String schema) throws JaferException {
        for (int i = 0; i < SYNTAXES.length; i++) {
            for (int j = 2; j < SYNTAXES[i].length; j++) {
                if (SYNTAXES[i][j].equals(schema)) {
                    return SYNTAXES[i][1];
                }
            }
        }
        throw new JaferException("No record syntax for schema " + schema);
    }

    /** The schema a server builds for records requested in the syntax. */
    public static String getRecordSerializerTargetSchema(String syntax) throws JaferException {
        for (int i = 0; i < SYNTAXES.length; i++) {
            if (SYNTAXES[i][1].equals(syntax) && SYNTAXES[i].length > 2) {
                return SYNTAXES[i][2];
            }
        }
        throw new JaferException("Record syntax " + syntax + " is not supported");
    }
}
