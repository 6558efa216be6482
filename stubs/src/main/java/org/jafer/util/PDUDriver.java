/*
 * Stand-in for org.jafer.util.PDUDriver of the JAFER Z39.50 toolkit (not on Maven Central): sends and receives BER-encoded Z39.50 PDUs over one
 * socket.
 */
package org.jafer.util;

import asn1.ASN1Exception;
import asn1.BEREncoding;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import z3950.v3.PDU;

public class PDUDriver {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    public PDUDriver(Socket socket) throws ConnectionException {
        this.socket = socket;
        try {
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            throw new ConnectionException("Cannot open the connection streams: " + e.getMessage(), e);
        }
    }

    /** Encodes and sends one PDU; calls from several threads are sent one after another. */
    public synchronized void sendPDU(PDU pdu) throws ConnectionException {
        try {
            pdu.ber_encode().output(out);
            out.flush();
        } catch (IOException e) {
            throw new ConnectionException("Cannot send PDU: " + e.getMessage(), e);
        } catch (ASN1Exception e) {
            throw new ConnectionException("Cannot encode PDU: " + e.getMessage(), e);
        }
    }

    /** Reads and decodes the next PDU; null when the peer has closed the connection. */
    public PDU getPDU() throws ConnectionException {
        try {
            BEREncoding ber = BEREncoding.input(in);
            return ber == null ? null : new PDU(ber, true);
        } catch (IOException e) {
            throw new ConnectionException("Cannot read PDU: " + e.getMessage(), e);
        } catch (ASN1Exception e) {
            throw new ConnectionException("Cannot decode PDU: " + e.getMessage(), e);
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
