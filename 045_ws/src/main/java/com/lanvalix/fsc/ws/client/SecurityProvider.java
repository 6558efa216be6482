package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.impl.DefaultSecurity;
import com.lanvalix.fsc.ws.client.impl.NoSecurity;
import com.lanvalix.fsc.ws.client.plugin.SecurityInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates one SecurityInterface per canonical path on first use and caches it until destroyed or
 * replaced.
 */
public class SecurityProvider
{
    private Logger                              logger              = LoggerFactory.getLogger(SecurityProvider.class);

    //
    // Static variables
    //
    public static final String                  CATEGORY            = "security";
    public static final String                  PROPERTY_CLASS_NAME = "className";
    private static final String                 DEFAULT_CLASS_NAME  = NoSecurity.class.getName();

    //
    // Instance variables
    //
    private ClientConfiguration                 config            = null;
    private Map<String,SecurityInterface>       securityInterfaces = new HashMap<String,SecurityInterface>();
    private boolean                             destroyed         = false;

    /**
     * Constructs a SecurityProvider.
     * 
     * @param config
     *            The configuration.
     */
    public SecurityProvider(ClientConfiguration config)
    {
        this.config = config;
    }

    /**
     * Returns the security interface for the canoncial path.
     * 
     * @param canonicalPath The canonical path.
     * @param method The method.
     * 
     * @return The SecurityInterface.
     */
    public SecurityInterface getSecurityInterface(String canonicalPath, Method method)
    {
        SecurityInterface result = null;

        // Construction runs inside the lock, so concurrent first calls for a path create only one
        // instance. A slow construction blocks lookups for every path.
        synchronized(this.securityInterfaces) {
            // The cache is keyed by path alone, so the method matters only on first construction.
            // Later calls with a different method get the cached interface.
            result = this.securityInterfaces.get(canonicalPath);

            if (result == null)
            {
                // Throws instead of returning null, so a failed construction is not cached and is
                // retried on the next call.
                result = constructSecurityInterface(canonicalPath, method);
                this.securityInterfaces.put(canonicalPath, result);
            }
        }

        return result;
    }
    
    /**
     * Sets the security interface for the canonical path.
     * 
     * @param canonicalPath The canonical path.
     * @param securityInterface The security interface.
     */
    public void setSecurityInterface(String canonicalPath, SecurityInterface securityInterface)
    {
        synchronized (this.securityInterfaces)
        {
            // Replaces any existing entry without destroying it.
            this.securityInterfaces.put(canonicalPath, securityInterface);
        }
    }

    /**
     * Destroys the provider and all acquired Security objects.
     */
    public void destroy()
    {
        synchronized(this.securityInterfaces) {
            // Keys are copied first because destroySecurityInterface removes entries from the map
            // during the loop. It takes the same lock again, which Java permits.
            Collection<String> interfacesToDestroy = new ArrayList<String>(this.securityInterfaces.keySet());
            
            Iterator<String> itr = interfacesToDestroy.iterator();
            while(itr.hasNext())
            {
                destroySecurityInterface(itr.next());
            }
        }

        // Set outside the lock and not checked elsewhere, so the provider still creates interfaces
        // afterwards.
        this.destroyed = true;
    }

    /**
     * Destroy the security interface.
     * 
     * @param canonicalPath
     *            The canonicalPath.
     */
    void destroySecurityInterface(String canonicalPath)
    {
        synchronized (this.securityInterfaces)
        {
            SecurityInterface securityInterface = this.securityInterfaces.remove(canonicalPath);
            // The path must map to a non-null interface, otherwise this line throws
            // NullPointerException.
            securityInterface.destroy();
        }
    }
    
    /**
     * Return whether this provider has been destroyed.
     * 
     * @return True if the provider is destroyed; false otherwise.
     */
    public boolean isDestroyed()
    {
        return this.destroyed;
    }
    
    /**
     * Constructs the security interface.
     * 
     * @param canonicalPath
     *            The canonical path.
     * @param method
     *            The method.
     * @return A security interface.
     */
    private SecurityInterface constructSecurityInterface(String canonicalPath, Method method)
    {
        SecurityInterface result                = null;
        // Only the per-path setting is consulted; there is no category-wide fallback here.
        String            securityClassName     = this.config.getProperty(null, new String[] { CATEGORY, canonicalPath,  PROPERTY_CLASS_NAME});

        if (securityClassName == null)
        {
            // The method must be non-null when no class is configured for the path.
            if ((method.getAnnotation(Secured.class) == null) && (method.getDeclaringClass().getAnnotation(Secured.class) == null))
            {
                securityClassName = DEFAULT_CLASS_NAME;
            }
            else
            {
                securityClassName = DefaultSecurity.class.getName();
            }
        }

        try
        {
            // create security interface instance
            Class<?> securityClass = Class.forName(securityClassName, true, Thread.currentThread().getContextClassLoader());
            // The security class needs a public constructor that takes a single
            // ClientConfiguration.
            Constructor<?> c = securityClass.getConstructor(ClientConfiguration.class);

            result = (SecurityInterface) c.newInstance(this.config);
            // A failure in configure is wrapped by the same catch as a failure to instantiate.
            result.configure(canonicalPath, method);
        }
        catch (Exception ex)
        {
            throw new WebServiceException(WebServiceException.Reason.CONFIGURE_SECURITY_FAILED, "Failed to configure security interface for method " + method, ex);
        }

        if (this.logger.isDebugEnabled())
        {
            this.logger.debug("Created security interface " + result + " for method " + method);
        }

        return result;
    }
    
    /**
     * Return the security interfaces mapped to canonical path
     * @return The security interfaces keyed by canonical path.
     */
    Map<String,SecurityInterface> getSecurityInterfaces()
    {
        return this.securityInterfaces;
    }
}
