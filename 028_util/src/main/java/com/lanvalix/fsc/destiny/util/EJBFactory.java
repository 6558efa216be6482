package com.lanvalix.fsc.destiny.util;

import java.rmi.RemoteException;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks session beans up by their bean class. Inside the application server the bean's
 * {@link Local} interface is bound as {@code destiny/<Bean>/local}; outside, its {@link Remote}
 * interface as {@code destiny/<Bean>/remote}, reached through EJBHelper's initial context
 * (DESTINY_HOST, JNDI_PORT).
 */
public final class EJBFactory {

    /** The name of the application (the EAR) the beans are deployed in. */
    public static final String APP_NAME = "destiny";

    private EJBFactory() {
    }

    /**
     * Look up the given bean class.
     *
     * @return the bean's local interface inside the server, its remote interface outside, as the
     *         type the caller assigns it to
     */
    @SuppressWarnings("unchecked")
    public static <T> T lookup(Class<?> beanClass) throws BaseException {
        return (T) lookup(lookupJNDIName(beanClass));
    }

    /** Look up a JNDI name. */
    public static Object lookup(String jndiName) throws BaseException {
        try {
            InitialContext context = EJBHelper.getInitialContext();
            return context.lookup(jndiName);
        } catch (NamingException ex) {
            throw new BaseException("Failed to lookup ejb " + jndiName, ex);
        } catch (RemoteException ex) {
            throw new BaseException("Failed to lookup ejb " + jndiName, ex);
        }
    }

    /**
     * @return the JNDI name of the bean's local (inside the server) or remote (outside) interface.
     */
    public static String lookupJNDIName(Class<?> beanClass) {
        boolean inside = EJBHelper.isRunningInAppServer();
        Class<? extends java.lang.annotation.Annotation> wanted = inside ? Local.class : Remote.class;
        for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Class<?> anInterface : c.getInterfaces()) {
                if (anInterface.getAnnotation(wanted) != null) {
                    return APP_NAME + "/" + beanClass.getSimpleName() + (inside ? "/local" : "/remote");
                }
            }
        }
        throw new BaseException("EJB " + beanClass.getName() + " has no " + (inside ? "local" : "remote") + " interface");
    }
}
