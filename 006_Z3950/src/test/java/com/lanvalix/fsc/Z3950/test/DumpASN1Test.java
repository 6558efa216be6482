package com.lanvalix.fsc.Z3950.test;

import asn1.ASN1Integer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

import z3950.v3.PDU;
import z3950.v3.SortResponse;

/**
 * DumpASN1 prints a PDU file as an indented structure.
 */
public class DumpASN1Test extends TestCase {

    public void testPrintsThePduIndented() throws Exception {
        PDU pdu = new PDU();
        pdu.c_sortResponse = new SortResponse();
        pdu.c_sortResponse.s_sortStatus = new ASN1Integer(2);
        File file = File.createTempFile("pdu", ".ber");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            pdu.ber_encode().output(out);
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(text, true));
        try {
            DumpASN1.main(new String[] {file.getPath()});
        } finally {
            System.setOut(old);
        }
        assertEquals("{\n  sortResponse {\n    sortStatus 2\n  }\n}\n", text.toString());
    }
}
