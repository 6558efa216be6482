package com.lanvalix.fsc.Z3950.test;

import asn1.ASN1Exception;
import asn1.BEREncoding;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import z3950.v3.PDU;

/**
 * One direction of the Zspy proxy: forwards each BER-encoded PDU from one socket to the other and
 * prints it on standard output: the PDU's type, and with the options its decoded ASN.1 structure
 * and its BER encoding, indented (pretty) or on one line (compact).
 */
class ZspyFilter extends Thread {

    private final String name;
    private final boolean dumpBer;
    private final boolean dumpAsn1;
    private final boolean pretty;
    private final BufferedInputStream src;
    private final BufferedOutputStream dest;
    private int count = 0;

    public ZspyFilter(String name, boolean dumpBer, boolean dumpAsn1, boolean pretty, Socket from, Socket to)
            throws IOException {
        this.name = name;
        this.dumpBer = dumpBer;
        this.dumpAsn1 = dumpAsn1;
        this.pretty = pretty;
        this.src = new BufferedInputStream(from.getInputStream());
        this.dest = new BufferedOutputStream(to.getOutputStream());
    }

    public void run() {
        for (;;) {
            BEREncoding ber;
            try {
                ber = BEREncoding.input(src);
            } catch (IOException e) {
                System.out.println(name + "Error: " + e);
                return;
            } catch (ASN1Exception e) {
                System.out.println(name + "Error: ASN1 exception: " + e);
                return;
            }
            if (ber == null) {
                System.out.println(name + "[done]");
                return;
            }
            count++;
            StringBuffer sb = new StringBuffer();
            try {
                PDU pdu = new PDU(ber, true);
                String text = pdu.toString();
                // "{searchRequest {..." names the PDU type
                sb.append(name).append('[').append(count).append("] ").append(text.substring(1, text.indexOf(' ')));
                if (dumpAsn1) {
                    sb.append('\n').append(format(text));
                }
                if (dumpBer) {
                    sb.append('\n').append(format(ber.toString()));
                }
            } catch (ASN1Exception e) {
                sb.append(name).append('[').append(count).append("] not a Z39.50 PDU: ").append(e.getMessage());
                sb.append('\n').append(format(ber.toString()));
            }
            synchronized (System.out) {
                System.out.println(sb);
                System.out.flush();
            }
            try {
                ber.output(dest);
                dest.flush();
            } catch (IOException e) {
                System.out.println(name + "Error: " + e);
                return;
            }
        }
    }

    /** Breaks a structure after each brace and comma, indenting by depth; compact keeps one line. */
    private String format(String text) {
        if (!pretty) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        int indent = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                indent += 2;
                sb.append(c).append('\n').append(spaces(indent));
            } else if (c == '}') {
                indent -= 2;
                sb.append('\n').append(spaces(indent)).append(c);
            } else if (c == ',') {
                sb.append(c).append('\n').append(spaces(indent));
                if (i + 1 < text.length() && text.charAt(i + 1) == ' ') {
                    i++;
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String spaces(int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
