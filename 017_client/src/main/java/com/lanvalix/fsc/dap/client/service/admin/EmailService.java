/*
 * Declares a single endpoint at /admin/email that sends a message described by form fields and
 * returns a gzip-compressed XML EmailVO, gated by the user:email permission.
 */
package com.lanvalix.fsc.dap.client.service.admin;

import com.lanvalix.fsc.dap.client.data.EmailVO;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

/**
 * This EmailService Interface represents the Services for sending
 * Email.
 *
 *
 */
@Path("/admin/email")
@SkipDeviceGuidCheck
public interface EmailService
{
    /**
     * All five values are read from a form-encoded body; toAddresses is one String, so every
     * recipient travels in a single field rather than as repeated parameters.
     */
    @POST
    @Produces(MediaType.TEXT_XML)
    @GZIP
    @RequiresPermissions("user:email")
    EmailVO sendEmail(
        @FormParam("fromName") String fromName,
        @FormParam("fromAddress") String fromAddress,
        @FormParam("toAddresses") String toAddresses,
        @FormParam("subject") String subject,
        @FormParam("body") String body);
}
