/*
 * Serves the REST API version so clients can check what the server supports. Each GET builds a
 * fresh VersionResult whose version starts at CURRENT_API_VERSION. JAXB renders it as a version
 * root element in XML or JSON, and @GZIP allows the body to be compressed.
 */
package com.lanvalix.fsc.destiny.client.rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.GZIP;

/**
 * This class is used to give a response to a client that is asking for the current API version.
 */
@Path("/version")
@Provider
public class VersionService {
    
    ///////////////////////////////////////////////////////
    //////////Constants/////////////////////////////////////
    ///////////////////////////////////////////////////////
    //The current version of the REST API, reported to clients.
    public static final int CURRENT_API_VERSION = 5;
    
    ///////////////////////////////////////////////////////////
    //Member Variables
    ///////////////////////////////////////////////////////////
    @Context protected HttpHeaders headers;
    
    protected static Logger logger = Logger.getLogger(VersionService.class);
    
    ///////////////////////////////////////////////////////////
    //Methods
    ///////////////////////////////////////////////////////////
    /**
     * Returns the current API version of this server
     * @return VersionResult
     */
    @GET
    @Path("/")
    @Produces({ MediaType.TEXT_XML,  MediaType.APPLICATION_JSON })
    @GZIP
    public VersionResult getVersion()
    {
      // A new result per call means a setVersion on one response never affects another or the
      // constant.
      return new VersionResult();      
    } // end of getVersion()
    
    /**
     * Simple class to represent the version this server is running 
     */
    @XmlRootElement(name="version")
    public final static class VersionResult 
    {
        /**
         * Copied from the constant when the object is built, so results report 5 unless setVersion
         * changes them.
         */
        private int version = CURRENT_API_VERSION;
        
        public int getVersion()
        {
          return version;
        }

        /**
         * JAXB's default access binds public getter and setter pairs, and this setter completes
         * the pair for version.
         */
        public void setVersion(int version)
        {
        	this.version = version;
        }
        
    } // end of VersionResult class
        
}  // end of VersionService class
