package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.ClassroomAssignmentCollectionVO;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Read-only resource with a single GET at its root. It needs the classroomassignment read
 * permission, skips the device GUID check, and filters by the activationCode query parameter.
 */
@ClientPath("/fssadmin/classroomassignment")
public interface ClassroomAssignmentService {

    /**
     * Retrieves assignments for a specified activation code.
     * @param activationCode Activation code to filter on
     * @return List of assignments repackaged as an event structure.
     */
    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:classroomassignment:read")
    @SkipDeviceGuidCheck
    ClassroomAssignmentCollectionVO getClassroomAssignments(@QueryParam("activationCode") String activationCode);

}
