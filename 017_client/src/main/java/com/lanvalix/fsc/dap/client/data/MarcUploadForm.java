/*
 * Receives an uploaded MARC file as one part of a multipart form through RESTEasy.
 */
package com.lanvalix.fsc.dap.client.data;

import java.io.InputStream;
import java.io.Serializable;

import javax.ws.rs.FormParam;

import org.jboss.resteasy.annotations.providers.multipart.PartType;

public class MarcUploadForm implements Serializable {
   private static final long serialVersionUID = 1L;

   @FormParam("marc")
   @PartType("application/octet-stream")
   private InputStream marc;

   public InputStream getMarc() {
      return marc;
   }

   public void setMarc(InputStream marc) {
      this.marc = marc;
   }

}
