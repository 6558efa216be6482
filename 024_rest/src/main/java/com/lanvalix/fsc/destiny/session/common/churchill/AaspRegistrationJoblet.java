package com.lanvalix.fsc.destiny.session.common.churchill;

import com.lanvalix.fsc.churchill.ChurchillJoblet;
import com.lanvalix.fsc.churchill.JobException;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrictSpecs;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fss.aasp.api.RegistrationServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Keeps the district's AASP registration current: the registration that AASP confirmed is kept in
 * ConfigDistrict (AaspID, AaspSecrets, AaspServiceFlag), and this joblet puts it in the district
 * context, where the AASP services look it up, or takes it out once it is no longer confirmed; and
 * puts the services that AASP holds registered for it (Universal Discovery, DAP) in the default
 * district context.
 */
public class AaspRegistrationJoblet extends ChurchillJoblet
{
    private static final Logger logger = Logger.getLogger(AaspRegistrationJoblet.class);

    /** contexts in which no registration update runs */
    private static final Set<String> disabledContexts = new HashSet<String>();

    public AaspRegistrationJoblet() throws Exception
    {
    }

    /**
     * Runs the registration update for the current district context now, and returns when it is
     * done.
     */
    public static void waitForOfflineAaspRegistrationUpdate() throws BaseException
    {
        try
        {
            new AaspRegistrationJoblet().run(false);
        }
        catch (Exception e)
        {
            throw new BaseException("The AASP registration update failed", e);
        }
    }

    /** No registration update runs in the current district context until {@link #enableForMyContext()}. */
    public static void disableForMyContext()
    {
        synchronized (disabledContexts)
        {
            disabledContexts.add(UserContext.getMyContextName());
        }
    }

    public static void enableForMyContext()
    {
        synchronized (disabledContexts)
        {
            disabledContexts.remove(UserContext.getMyContextName());
        }
    }

    @Override
    public void run(boolean scheduledRun) throws JobException
    {
        String contextName = UserContext.getMyContextName();
        synchronized (disabledContexts)
        {
            if (disabledContexts.contains(contextName))
            {
                logger.info("AASP registration update is disabled for " + contextName);
                return;
            }
        }
        DistrictContext districtContext = ContextManager.getContextManager().getDistrictContext(contextName);
        RegistrationInfo registration = loadConfirmedRegistration();
        if (registration == null)
        {
            districtContext.removeObject(AaspHelperSpecs.REGISTRATION_KEY);
        }
        else
        {
            districtContext.putObject(AaspHelperSpecs.REGISTRATION_KEY, registration);
            RegistrationServiceInterface registrations = AaspClientFactory.getRegistrationService();
            loadServiceEndpoint(registrations, registration, "ud", AaspHelperSpecs.UNIVERSAL_DISCOVERY_ENDPOINT_KEY);
            loadServiceEndpoint(registrations, registration, "dap", AaspHelperSpecs.DAP_ENDPOINT_KEY);
        }
    }

    /**
     * Puts the service's endpoint that AASP holds registered for the registration in the default
     * district context, if AASP names one.
     */
    private static void loadServiceEndpoint(RegistrationServiceInterface registrations, RegistrationInfo registration,
                                            String service, String key)
    {
        try
        {
            ServiceEndpointInfo endpoint = registrations == null ? null : registrations.getServiceEndpoint(registration.getAppId(), service);
            if (endpoint != null)
            {
                ContextManager.getContextManager().getDefaultDistrictContext().putObject(key, endpoint);
            }
        }
        catch (ServiceException ex)
        {
            logger.warn("AASP did not name the " + service + " service of " + registration.getAppId(), ex);
        }
    }

    /**
     * @return the district's registration, when AASP has confirmed it
     */
    private RegistrationInfo loadConfirmedRegistration() throws JobException
    {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT AaspID, AaspSecrets, AaspServiceFlag FROM ConfigDistrict");
            rs = stmt.executeQuery();
            if (!rs.next() || StringHelper.isEmpty(rs.getString(1)) || rs.getInt(3) != ConfigDistrictSpecs.AASP_CONFIRMED)
            {
                return null;
            }
            RegistrationInfo registration = new RegistrationInfo();
            registration.setAppId(rs.getString(1));
            registration.setSigningSecret(rs.getString(2));
            return registration;
        }
        catch (SQLException ex)
        {
            throw new JobException("Failed to read the AASP registration", ex);
        }
        finally
        {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }
}
