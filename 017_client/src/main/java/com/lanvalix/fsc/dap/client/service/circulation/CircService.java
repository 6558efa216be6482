/*
 * Declares the circulation calls a client can make to the remote service. Each call is a
 * form-encoded POST under /circ, marked for GZIP, and its reply can come back as XML or JSON in a
 * versioned vendor media type. CircServiceImpl implements this interface by delegating to a
 * ClientFactory proxy of the same interface, so the annotations here set the request path, the
 * form field names and the accepted reply types of every call.
 */
package com.lanvalix.fsc.dap.client.service.circulation;

import com.lanvalix.fsc.dap.client.data.AssignedbookCircResponseVO;
import com.lanvalix.fsc.dap.client.data.CircResponseVO;
import com.lanvalix.fsc.dap.client.data.ShelfTitleStatusMinimizedCollectionVO;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/circ")
public interface CircService
{
    /**
     * Sends the title id as the single form field ktsId; the four conversion calls below use the
     * same one-field shape.
     */
    @POST
    @Path("/checkin")
    @Produces({ "application/vnd.lanvalix.fsc.dap.circResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.circResponse-v1+json" })
    @GZIP
    public CircResponseVO doCheckinExternal(@FormParam("ktsId") Long ktsId);
    
    @POST
    @Path("/convert/ReadToCheckout")
    @Produces({ "application/vnd.lanvalix.fsc.dap.circResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.circResponse-v1+json" })
    @GZIP
    public CircResponseVO convertReadOnlineToOnlineCheckout(@FormParam("ktsId") Long ktsId);

    @POST
    @Path("/convert/OfflineToCheckout")
    @Produces({ "application/vnd.lanvalix.fsc.dap.circResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.circResponse-v1+json" })
    @GZIP
    public CircResponseVO convertOfflineToOnlineCheckout(@FormParam("ktsId") Long ktsId);

    /**
     * Only the names pair this start call with finishConvertingToOffline; nothing here makes one
     * follow the other.
     */
    @POST
    @Path("/convert/startCheckoutToOffline")
    @Produces({ "application/vnd.lanvalix.fsc.dap.circResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.circResponse-v1+json" })
    @GZIP
    public CircResponseVO startConvertingOnlineCheckoutToOffline(@FormParam("ktsId") Long ktsId);

    @POST
    @Path("/convert/finishTakingOffline")
    @Produces({ "application/vnd.lanvalix.fsc.dap.circResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.circResponse-v1+json" })
    @GZIP
    public CircResponseVO finishConvertingToOffline(@FormParam("ktsId") Long ktsId);

    /**
     * The Java parameter jwt travels as form field code. The reply uses the assignedbook media
     * type rather than circResponse. Because checkoutTitle is a primitive, it always has a value
     * when called from Java; DefaultValue supplies false only where a request lacks the field.
     */
    @POST
    @Path("/assignment/checkout")
    @Produces({ "application/vnd.lanvalix.fsc.dap.assignedbookCircResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.assignedbookCircResponse-v1+json" })
    @GZIP
    public AssignedbookCircResponseVO checkoutBook(@FormParam("code") String jwt, 
                                                   @DefaultValue("false") @FormParam("checkoutTitle") boolean checkoutTitle);
    
    /**
     * Some form field names differ from the Java names: ktsIds is sent as ids. The result is a
     * collection type under its own minimized shelf-status media type.
     */
    @POST
    @Path("/availability/shelf/minimized")
    @Produces({ "application/vnd.lanvalix.fsc.dap.shelfTitleStatusMinimized-v1+xml", "application/vnd.lanvalix.fsc.dap.shelfTitleStatusMinimized-v1+json" })
    @GZIP
    public ShelfTitleStatusMinimizedCollectionVO getBookAvailabilityMinimized(@FormParam("customerNumber") String customerNumber,
                                                                              @FormParam("divisionId") Integer divisionId,
                                                                              @FormParam("userGuid") String userGuid,
                                                                              @FormParam("ids") Long[] ktsIds,
                                                                              @FormParam("flrIds") String[] flrIds);

    /**
     * Takes six form fields and returns the same circResponse shape as check-in and the conversion
     * calls.
     */
    @POST
    @Path("/checkout/ebook")
    @Produces({ "application/vnd.lanvalix.fsc.dap.circResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.circResponse-v1+json" })
    @GZIP
    public CircResponseVO checkoutEBook(@FormParam("ktsId") Long ktsId, @FormParam("circType") String circType, @FormParam("customerNumber") String custNumber, @FormParam("divisionId") Integer divisionId, @FormParam("sessionToken") String sessionToken, @FormParam("userGuid") String userGuid);
}
