package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.JobVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.DeleteCircTypeConfirmResponseVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.PushPatronTypesAndPoliciesRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.CircPolicyVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypeCollectionVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypeCreateResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.DeleteCircTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.DeleteCircTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.DeletePatronTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.DeletePatronTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.GetCircTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.GetPatronTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.PatronTypeCollectionVO;
import com.lanvalix.fsc.dap.client.data.internal.PatronTypeCreateResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.PatronTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.UpdateResponseVO;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Interface for handling circulation policy management requests, such as updating patron types and circulation types.
 */
@ClientPath("/fssadmin/circpolicy")
public interface CircPolicyManagementService {

    /**
     * Gets all patron types.
     * @param includeShared Whether to return shared types for managed collections as part of the list.
     * @return A collection of patron types.
     */
    @GET
    @Path("/patrontypes")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:patrontype:read")
    @SkipDeviceGuidCheck
    PatronTypeCollectionVO getPatronTypes(@QueryParam("includeShared") Boolean includeShared);

    /**
     * Gets a particular patron type.
     * @param patronTypeId The ID of the patron type to get.
     * @return The patron type that was found.
     */
    @GET
    @Path("/patrontype/{patronTypeId}")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:patrontype:read")
    @SkipDeviceGuidCheck
    GetPatronTypeResponseVO getPatronType(@PathParam("patronTypeId") Long patronTypeId);

    /**
     * Confirms whether the specified patron type can be deleted.
     * @param patronTypeId Id of the patron type to be deleted.
     * @return DeletePatronTypeResponseVO Service Response.
     */
    @GET
    @Path("/patrontype/deleteconfirm/{patronTypeId}")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:patrontype:delete")
    @SkipDeviceGuidCheck
    DeletePatronTypeResponseVO confirmPatronTypeDelete(@PathParam("patronTypeId") Long patronTypeId);

    /**
     * Gets all circulation types.
     * @return A collection of circulation types.
     */
    @GET
    @Path("/circtypes")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:circtype:read")
    @SkipDeviceGuidCheck
    CircTypeCollectionVO getCircTypes();

    /**
     * Gets a particular circulation type.
     * @param circTypeId The ID of the circulation type to get.
     * @return The circulation type that was found.
     */
    @GET
    @Path("/circtype/{circTypeId}")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:circtype:read")
    @SkipDeviceGuidCheck
    GetCircTypeResponseVO getCircType(@PathParam("circTypeId") Long circTypeId);

    /**
     * Confirms whether the specified Circulation Type can be safely deleted from the library shelf.
     * @param circTypeId Id of Circulation Type to be deleted.
     * @return DeleteCircTypeConfirmResponseVO Service Response.
     */
    @GET
    @Path("/circtype/deleteconfirm/{circTypeId}")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:circtype:delete")
    @SkipDeviceGuidCheck
    DeleteCircTypeConfirmResponseVO confirmCircTypeDelete(@PathParam("circTypeId") Long circTypeId);

    /**
     * Creates or updates a circulation type.
     * @param circType The circulation type to create or update.
     */
    @POST
    @Path("/circtype")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:circtype:update")
    @SkipDeviceGuidCheck
    CircTypeCreateResponseVO createOrUpdateCircType(CircTypeVO circType);

    /**
     * Creates or updates a patron type.
     * @param patronType The patron type to create or update.
     */
    @POST
    @Path("/patrontype")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:patrontype:update")
    @SkipDeviceGuidCheck
    PatronTypeCreateResponseVO createOrUpdatePatronType(PatronTypeVO patronType);

    /**
     * Deletes circulation type.
     * @param deleteCircType The circulation type to delete.
     */
    @POST
    @Path("/circtype/delete")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:circtype:delete")
    @SkipDeviceGuidCheck
    DeleteCircTypeResponseVO deleteCircType(DeleteCircTypeVO deleteCircType);

    /**
     * Deletes a patron type.
     * @param deletePatronType The patron type to delete.
     */
    @POST
    @Path("/patrontype/delete")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:patrontype:delete")
    @SkipDeviceGuidCheck
    DeletePatronTypeResponseVO deletePatronType(DeletePatronTypeVO deletePatronType);

    /**
     * Updates circulation policies for a library shelf.
     * @param circPolicy The VO containing the list of circulation policies to update.
     */
    @POST
    @Path("/update")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:circpolicy:update")
    @SkipDeviceGuidCheck
    UpdateResponseVO updateCircPolicy(CircPolicyVO circPolicy);

    /**
     * Pushes circulation policies to managing collections.
     * @param request Input VO.
     * @return VO containing ID of job that will process the request.
     */
    @POST
    @Path("/pushpolicies")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:circpolicy:update")
    @SkipDeviceGuidCheck
    JobVO pushPoliciesjob(PushPatronTypesAndPoliciesRequestVO request);

}
