/*
 * Binds the thread to the context of the instance being loaded, runs the default load, then binds
 * the loaded result as well. If the result is a proxy, its handler is wrapped in a
 * DestinyHibernateProxy. The caller's district context is restored whether the load succeeds or
 * throws.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.lang.reflect.Field;

import javassist.util.proxy.MethodHandler;
import javassist.util.proxy.ProxyObject;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.event.LoadEvent;
import org.hibernate.event.LoadEventListener;
import org.hibernate.event.def.DefaultLoadEventListener;
import org.hibernate.proxy.HibernateProxy;

public class DestinyHibernateLoadListener extends DefaultLoadEventListener
{

    private static final Logger logger = Logger.getLogger( DestinyHibernateLoadListener.class );

    @Override
    public void onLoad( final LoadEvent event, final LoadEventListener.LoadType loadType ) throws HibernateException
    {
	final UserContext userContext = UserContext.getMyThreadUserContext();
	final DistrictContext districtContext = userContext.getDistrictContext();

	try
	{
	    // We are loading an object, but it may have been created in
	    // another context, so bind it.
	    DestinyHibernateHelper.bindDistrictContext( event.getInstanceToLoad() );

	    super.onLoad( event, loadType );

	    // The result can be a different object from the instance bound above, so it is bound
	    // again. A result with no context name is given the thread's current one.
	    final Object result = event.getResult();
	    // Save off entity's context name on its entity
	    DestinyHibernateHelper.bindDistrictContext( result );

	    // replace proxy handler
	    if ( result instanceof HibernateProxy || result instanceof ProxyObject )
	    {
		// Only Hibernate or javassist proxies have their handler replaced; plain entities are
		// returned as loaded.
		overrideProxy( result );
	    }
	} finally
	{
	    // Restore original context
	    userContext.setDistrictContext( districtContext );
	}
    }

    /**
     * POST: resets handler
     */
    private void overrideProxy( final Object obj ) {
	if (obj != null) {
	    final Class clazz = obj.getClass();
	    try {
		// getDeclaredField only looks at the proxy's own class, not its superclasses. A missing
		// field throws NoSuchFieldException, which is logged as a warning below, and the proxy is
		// left unchanged.
		final Field field = clazz.getDeclaredField("handler");
		if (field != null) {
		    field.setAccessible(true);

		    final MethodHandler oldHandler = (MethodHandler) field.get(obj);
		    // The old handler is passed into the new DestinyHibernateProxy, which then takes its
		    // place in the proxy's field.
		    final MethodHandler newHandler = new DestinyHibernateProxy(oldHandler);
		    field.set(obj, newHandler);
		}
	    } catch (final Exception ex) {
		logger.warn("Could not override proxy handler on class " + obj.getClass().getName(), ex);
	    }
	}
    }
}
