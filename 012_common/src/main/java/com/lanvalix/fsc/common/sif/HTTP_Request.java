/*
 * Holds one parsed HTTP request; receiveRequest stores the method and URI under "METHOD" and "URI"
 * keys in headers, header names lowercased.
 */
package com.lanvalix.fsc.common.sif;

import java.util.Hashtable;

//------------------------------------------------------------------------------

public class HTTP_Request {
    public String method = "GET";
    public String URI = "/";
    public String version = Connection_SIF.REQ_VERSION;
    public Hashtable headers = new Hashtable();
    public byte[] payload = null;
}

//------------------------------------------------------------------------------
