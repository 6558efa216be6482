/*
 * Declares the batch intake contract at /admin/order. Orders and resources are each posted as one
 * gzip-compressed XML collection, and each call returns a matching collection of per-item results.
 * Both methods need order:loadorders and name DAPClientInterceptor as their ClientInterceptor.
 */
package com.lanvalix.fsc.dap.client.service.admin;

import com.lanvalix.fsc.dap.client.data.OrderCollectionVO;
import com.lanvalix.fsc.dap.client.data.OrderResultCollectionVO;
import com.lanvalix.fsc.dap.client.data.ResourceCollectionVO;
import com.lanvalix.fsc.dap.client.data.ResourceResultCollectionVO;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.ws.client.ClientInterceptor;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

/**
 * This Interface represents the Services for submitting orders and resources.
 *
 *
 */
@Path("/admin/order")
@SkipDeviceGuidCheck
public interface OrderService
{
    /**
     * Submit the batch of Orders contained by the collection VO for
     * processing, returning a collection of result VOs containing the
     * status of each submitted Order.
     *
     * @param orders the batch of Orders to submit
     * @return the results for the submitted Orders
     */
    @POST
    @Path("/submitOrders")
    @Consumes(MediaType.TEXT_XML)
    @Produces(MediaType.TEXT_XML)
    @GZIP
    @RequiresPermissions("order:loadorders")
    @ClientInterceptor(
        "com.lanvalix.fsc.dap.client.service.DAPClientInterceptor")
    OrderResultCollectionVO submitOrders(
        OrderCollectionVO orders);


    /**
     * Resource counterpart of submitOrders, with the same media types, permission and interceptor;
     * it returns a ResourceResultCollectionVO for the posted ResourceCollectionVO.
     */
    @POST
    @Path("/submitResources")
    @Consumes(MediaType.TEXT_XML)
    @Produces(MediaType.TEXT_XML)
    @GZIP
    @RequiresPermissions("order:loadorders")
    @ClientInterceptor(
        "com.lanvalix.fsc.dap.client.service.DAPClientInterceptor")
    ResourceResultCollectionVO submitResources(
        ResourceCollectionVO resources);
}
