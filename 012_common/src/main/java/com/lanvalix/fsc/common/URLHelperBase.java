/*
 * Builds filesystem paths for the server install. getJBossHome resolves the JBoss home directory
 * once and keeps it in a static cache, getFSCPath derives the fsc directory from it or from a
 * system property, and the resource path methods append a folder name to that. In consortium mode
 * the district and digital paths also carry a context name, taken from the calling thread's user
 * context when none is passed.
 */
package com.lanvalix.fsc.common;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;

import javax.management.ObjectName;

/**
 *
 * Help to form urls
 *
 */

public class URLHelperBase
{
    public static final String JBOSS_HOME_DIR_PROPERTY = "jboss.home.dir";

    public static final String JBOSS_SERVER_HOME_DIR_PROPERTY = "jboss.server.home.dir";

    protected URLHelperBase()
    {
    }

    /**
     * Shared by all callers; once non-null it is returned without any further lookup, and the test
     * setter can replace it.
     */
    private static String cachedJBossHome = null;

    /** Sets the cached jboss home dir; for tests only. */
    public static void setJBossHomeDir_TEST_ONLY(String jbossHomeToUse)
    {
        cachedJBossHome = jbossHomeToUse;
    }

    public static String getJBossHome()
    {
        if (cachedJBossHome == null)
        {
            // Inside the app server the home property is read directly; outside it, the server
            // home property is tried first and the running server is queried only if that is
            // empty.
            if (EJBHelperBase.isRunningInAppServer())
                cachedJBossHome = System.getProperty(JBOSS_HOME_DIR_PROPERTY);
            else
            {
                cachedJBossHome = System.getProperty(JBOSS_SERVER_HOME_DIR_PROPERTY);
                if (StringHelper.isEmpty(cachedJBossHome))
                {
                    // ask the running server for its home dir over JMX
                    DestinyJMXConnector connector = EJBHelperBase.getJMXConnection(null, null);
                    try
                    {
                        ObjectName objectName = new ObjectName("jboss:name=SystemProperties,type=Service");
                        cachedJBossHome = (String) connector.invoke(objectName, "get", new Object[]{JBOSS_HOME_DIR_PROPERTY}, new String[]{String.class.getName()});
                    } catch (Exception ex)
                    {
                        throw new RuntimeException("Unable to obtain jboss home from jboss server to obtain server home dir", ex);
                    } finally
                    {
                        // Closed in finally so the JMX connection is released whether the invoke
                        // succeeds or throws.
                        connector.close();
                    }
                }
            }
        }
        // Backslashes become slashes so getFSCPath can split on '/'; for example "C:\jboss\bin"
        // becomes "C:/jboss/bin".
        return cachedJBossHome.replace('\\', '/'); // normalize all separators
    }

    public static String getFSCPath()
    {
        String path = System.getProperty("FSC_DESTINY_DIR");
        if (StringHelper.isEmpty(path))
        {
            String jbossHome = getJBossHome();
            // The last path segment is dropped before "/fsc" is added: "/opt/app/jboss" gives
            // "/opt/app/fsc", and a home with no slash is used whole. A FSC_DESTINY_DIR value
            // skips the trimming but still gets "/fsc" appended.
            int index = jbossHome.lastIndexOf('/');
            if (index != -1)
            {
                //remove portion after last /
                path = jbossHome.substring(0, index);
            } else
                path = jbossHome;
        }

        path = path + "/fsc";
        return path;
    }

    public static final String PROPERTY_DISTRICT_RESOURCES_PATH_OVERRIDE = "DISTRICT_RESOURCES_DIR";

    public static final String PROPERTY_DIGITAL_RESOURCES_PATH_OVERRIDE = "DIGITAL_RESOURCES_DIR";

    public static String getDistrictResourcesPath()
    {
        return getDistrictResourcesPath(null);
    }

    public static String getDistrictResourcesPath(String ctxName)
    {
        boolean inConsortiumMode = ContextManager.getContextManager().isInConsortiumMode();
        // With no context name in consortium mode, the name comes from the current thread's user
        // context.
        if (inConsortiumMode && ctxName == null)
        {
            UserContext context = UserContext.getMyThreadUserContext();
            ctxName = context.getContextName();
        }

        return getDistrictResourcesPath(ctxName, inConsortiumMode);
    }


    /**
     * Obtains the path without looking up the user context.  The flag tells whether we're in consortium mode,
     * in which case the context name is appended to the path.
     */
    public static String getDistrictResourcesPath(String ctxName, boolean inConsortiumMode)
    {
        String path = null;

        String failoverTestPathOverride = System.getProperty("OVERRIDE." + PROPERTY_DISTRICT_RESOURCES_PATH_OVERRIDE);
        // The "OVERRIDE." property is returned exactly as given, with no "districtResources"
        // folder and no context suffix.
        if (failoverTestPathOverride != null)
            path = failoverTestPathOverride;
        else
        {
            String DISTRICT_RESOURCES = "districtResources";
            path = System.getProperty(PROPERTY_DISTRICT_RESOURCES_PATH_OVERRIDE);
            if (StringHelper.isEmpty(path))
                path = getFSCPath() + "/" + DISTRICT_RESOURCES;
            // The context name is added as a dotted suffix, so "/opt/app/fsc/districtResources"
            // with context "ctx1" gives "/opt/app/fsc/districtResources.ctx1".
            if (inConsortiumMode)
                path = path + "." + ctxName;
        }

        return path;
    }

    public static String getDigitalResourcesPath()
    {
        return getDigitalResourcesPath(null);
    }

    public static String getDigitalResourcesPath(String ctxName)
    {
        String DIGITAL_RESOURCES = "digitalResources";
        String path = System.getProperty(PROPERTY_DIGITAL_RESOURCES_PATH_OVERRIDE);
        if (StringHelper.isEmpty(path))
            path = getFSCPath() + "/" + DIGITAL_RESOURCES;
        if (ContextManager.getContextManager().isInConsortiumMode())
        {
            if (ctxName == null)
            {
                UserContext context = UserContext.getMyThreadUserContext();
                ctxName = context.getContextName();
            }

            // Unlike the district path, the context becomes a subfolder:
            // "/opt/app/fsc/digitalResources/ctx1".
            path = path + "/" + ctxName;
        }
        return path;
    }
}
