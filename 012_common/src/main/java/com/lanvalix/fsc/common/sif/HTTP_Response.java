/*
 * Holds one HTTP response as filled in by receiveResponse.
 */
package com.lanvalix.fsc.common.sif;

import java.util.Hashtable;

//------------------------------------------------------------------------------

public class HTTP_Response {
    /**
     * Stays -1 when the status code cannot be parsed; sendMessage sends the payload only after a
     * 100.
     */
    public int code = -1;
    public Hashtable headers = new Hashtable();
    public byte[] payload = null;
}

//------------------------------------------------------------------------------
