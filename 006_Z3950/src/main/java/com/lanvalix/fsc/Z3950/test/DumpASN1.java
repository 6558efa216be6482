/*
 * Reads one BER-encoded Z39.50 PDU from the file named on the command line and prints its text
 * form with line breaks and indentation. main checks for an argument and calls dump. dump opens
 * the file, reads a single BER chunk, decodes it as a PDU and passes the PDU's toString text to
 * dump_asn1_pretty. Missing-file, I/O and ASN.1 errors are printed to standard error and are not
 * thrown.
 */
package com.lanvalix.fsc.Z3950.test;

import asn1.ASN1Any;
import asn1.ASN1Exception;
import asn1.BEREncoding;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

import z3950.v3.PDU;

public class
DumpASN1 {
    public static void
    dump(String filename) {
        try {
            File file = new File(filename);
            FileInputStream inp = new FileInputStream(file);
            BufferedInputStream buf = new BufferedInputStream(inp);
            // A null result means no encoding could be read. It is turned into an ASN1Exception so
            // that it is reported by the same handler as decoding errors.
            BEREncoding chunk = BEREncoding.input(buf);
            if (chunk == null) throw new ASN1Exception("no PDU in " + filename);
            ASN1Any pdu = new PDU(chunk, true);
            dump_asn1_pretty(pdu.toString(), System.out);
            inp.close();
        } catch (FileNotFoundException fnfe) {
            System.err.println("The file " + filename + " was not found");
        } catch (IOException ioe) {
            System.err.println("IO Error reading " + filename + ": " + ioe);
        } catch (ASN1Exception asn1e) {
            System.err.println("ASN1 error: " + asn1e);
        }
    }

    // Writes the text with a line break after each comma and opening bracket,
    // indenting nested brackets by two spaces.
    private static void
    dump_asn1_pretty(String text, PrintStream dest)
            throws IOException {
        // Example: "{a, b}" gives "{", newline, "  a,", newline, "  b", newline, "}". The brace
        // raises the indent to 2, the space after the comma is dropped at line start, and the
        // closing brace lowers the indent back to 0 before it is written.
        int indentation = 0;
        boolean start_of_line = true;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            switch (c) {
                // Spaces right after a break are dropped, so a line's indentation comes only from
                // the loops below.
                case ' ':
                    if (!start_of_line) dest.write(c);
                    break;
                case ',':
                    dest.write(c);
                    dest.write('\n');
                    for (int j = 0; j < indentation; ++j) dest.write(' ');
                    start_of_line = true;
                    break;
                case '[':
                case '{':
                    indentation += 2;
                    dest.write(c);
                    dest.write('\n');
                    for (int j = 0; j < indentation; ++j) dest.write(' ');
                    start_of_line = true;
                    break;
                case ']':
                case '}':
                    // A closing bracket goes on its own line at the outer level. If closers
                    // outnumber openers, indentation goes negative and the loop writes no spaces.
                    indentation -= 2;
                    dest.write('\n');
                    for (int j = 0; j < indentation; ++j) dest.write(' ');
                    start_of_line = true;
                    dest.write(c);
                    break;
                default:
                    dest.write(c);
                    start_of_line = false;
                    break;
            }
        }
        dest.println();
    }

    public static void
    main(String[] args) {
        if (args.length > 0) {
            dump(args[0]);
        } else {
            System.out.println("Usage: DumpASN1 filename");
            // Exit status 1 marks the missing-argument case.
            System.exit(1);
        }
    }
}
