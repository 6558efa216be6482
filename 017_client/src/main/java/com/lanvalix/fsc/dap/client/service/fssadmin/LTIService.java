package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

public interface LTIService {
    /**
     * The path segment specifying the revision of the LTI API.
     */
    String PATH = "/lti/1";

    /**
     * The LTI resource for launching FSSAdmin.
     */
    String LAUNCH = "/launch/fssadmin";

    /**
     * The LTI parameter name for the Lanvalix's Shelf site ID.
     */
    String FS_SITE_ID_PARAM = "ext_context_lanvalix_shelf_site_id";

    /**
     * The LTI parameter name for the LTI user's first name.
     */
    String FIRST_NAME_PARAM = "ext_context_first_name";

    /**
     * The LTI parameter name for the LTI user's last name.
     */
    String LAST_NAME_PARAM = "ext_context_last_name";

    /**
     * The LTI parameter name for the LTI user's patron type.
     */
    String PATRON_TYPE_DESCRIPTION_PARAM = "ext_context_patron_type_description";

    /**
     * The LTI parameter name for whether the LTI user is an admin.
     */
    String IS_ADMIN_PARAM = "ext_context_is_admin";

    /**
     * The LTI parameter name for the path to the final page to show.
     */
    String TARGET_PATH_PARAM = "ext_context_target_path";

    /**
     * The LTI parameter name for the FOLLETTSHELFID parameter:
     */
    String FOLLETTSHELFID = "FOLLETTSHELFID";

    /**
     * The LTI parameter name for launch presentation return url:
     */
    String LAUNCH_PRESENTATION_RETURN_URL = "launch_presentation_return_url";

    /**
     * Launches the FSSAdmin application using the launch parameters that are POSTed to our LTI endpoint.
     * 
     * @param launchPort
     *            The FSSAdmin server's port assigned by the caller.
     * @param launchPath
     *          The FSSAdmin server's path. Can be used on instances where the index.html is not at
     *          the root folder for the server.
     * @return An HTTP response containing a redirect to the client at either the default base path
     * or at the launch path, and containing all proper security cookies (CSRF, some cross cluster 
     * sync token).
     */
    @POST
    @Path(LAUNCH)
    @RequiresGuest
    @SkipDeviceGuidCheck
    Response launchFssAdmin(@QueryParam("launchPort") Integer launchPort,
            @QueryParam("launchPath") String launchPath);
}
