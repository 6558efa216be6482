// Stand-in for the session bean containers of the JBoss 4.2 EJB3 core (jboss-ejb3.jar), which is not on Maven Central.
package org.jboss.ejb3;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.Identity;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ApplicationException;
import javax.ejb.EJB;
import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EJBTransactionRequiredException;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;
import javax.ejb.TimerService;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;
import javax.xml.rpc.handler.MessageContext;

import org.hibernate.Session;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.aop.metadata.SimpleMetaData;
import org.jboss.ejb3.tx.Ejb3TxPolicy;
import org.jboss.util.naming.Util;

/**
 * The container of one @Stateless or @Stateful bean class. bindLocal binds what a lookup of the bean's local
 * interface gets: a proxy of its @Local interfaces (a new session each lookup for a stateful bean); bindRemote
 * what another JVM's lookup of its remote interface gets. A call on a proxy runs the given interceptors, then the transaction interceptor (the method's or else the class's
 * @TransactionAttribute, REQUIRED by default, with the EJB 3.0 rules and the given policy), then the bean
 * method on an instance: a pooled one for a stateless bean, the session's own for a stateful one. A new
 * instance gets its @Resource SessionContext, @PersistenceContext EntityManager or Session and @EJB
 * references injected (also in superclasses), then its @PostConstruct methods called.
 */
public class SessionBeanContainer
{
    /** The address of a bound Reference that names the bean class. */
    private static final String BEAN_CLASS = "beanClass";

    private static final Map<String, SessionBeanContainer> byBeanClass = new ConcurrentHashMap<String, SessionBeanContainer>();
    private static final Map<Class<?>, SessionBeanContainer> byInterface = new ConcurrentHashMap<Class<?>, SessionBeanContainer>();

    private final Class<?> beanClass;
    private final Context naming;
    private final TransactionManager tm;
    private final Ejb3TxPolicy policy;
    private final Interceptor[] interceptors;
    private final Interceptor[] clientInterceptors;
    private final Interceptor[] serverInterceptors;
    private final String entityManagerJndiName;
    private final boolean stateful;
    private final Class<?>[] localInterfaces;
    private final Class<?>[] remoteInterfaces;
    private final Queue<Object> pool = new ConcurrentLinkedQueue<Object>();
    private final Map<Method, Method> beanMethods = new ConcurrentHashMap<Method, Method>();
    /** The instances of the remote sessions of a stateful bean, by session. */
    private final ConcurrentHashMap<String, Object> remoteSessions = new ConcurrentHashMap<String, Object>();

    /** The exported invoker that runs the remote proxies' calls, once one is bound, and its stub. */
    private static Invoker invoker;
    private static RemoteBeanInvoker invokerStub;

    /**
     * @param clientInterceptors run on each call on the caller's side: in the caller's JVM for a remote proxy
     * @param serverInterceptors run on each call in the server, then the transaction interceptor
     * @param entityManagerJndiName where the EntityManager for @PersistenceContext is bound
     */
    public SessionBeanContainer(Class<?> beanClass, Context naming, TransactionManager tm, Ejb3TxPolicy policy,
            Interceptor[] clientInterceptors, Interceptor[] serverInterceptors, String entityManagerJndiName)
    {
        this.clientInterceptors = clientInterceptors;
        this.serverInterceptors = Arrays.copyOf(serverInterceptors, serverInterceptors.length + 1);
        this.serverInterceptors[serverInterceptors.length] = new TxInterceptor();
        this.interceptors = Arrays.copyOf(clientInterceptors, clientInterceptors.length + this.serverInterceptors.length);
        System.arraycopy(this.serverInterceptors, 0, this.interceptors, clientInterceptors.length, this.serverInterceptors.length);
        this.beanClass = beanClass;
        this.naming = naming;
        this.tm = tm;
        this.policy = policy;
        this.entityManagerJndiName = entityManagerJndiName;
        stateful = beanClass.isAnnotationPresent(Stateful.class);
        localInterfaces = businessInterfaces(Local.class);
        remoteInterfaces = businessInterfaces(Remote.class);
        byBeanClass.put(beanClass.getName(), this);
        for (Class<?> c : localInterfaces) {
            byInterface.put(c, this);
        }
        for (Class<?> c : remoteInterfaces) {
            byInterface.put(c, this);
        }
    }

    /** @return whether the bean has a @Local interface, for callers in the server */
    public boolean hasLocalInterface()
    {
        return localInterfaces.length > 0;
    }

    /** @return whether the bean has a @Remote interface, for callers in other JVMs */
    public boolean hasRemoteInterface()
    {
        return remoteInterfaces.length > 0;
    }

    /** Binds at the name a proxy of the bean's local interfaces; each lookup of a stateful bean gets a new session. */
    public void bindLocal(String jndiName) throws NamingException
    {
        if (localInterfaces.length == 0) {
            throw new IllegalStateException(beanClass.getName() + " has no @Local interface");
        }
        Util.rebind(naming, jndiName, new Reference(localInterfaces[0].getName(),
                new StringRefAddr(BEAN_CLASS, beanClass.getName()), LocalProxyFactory.class.getName(), null));
    }

    /**
     * Binds at the name, for callers in other JVMs, a serializable proxy of the bean's @Remote interfaces: its calls
     * run the client interceptors where it is called, then over RMI the server interceptors and the bean method
     * in the server; each copy that a lookup gives is a session of its own for a stateful bean.
     */
    public void bindRemote(String jndiName) throws NamingException, RemoteException
    {
        if (remoteInterfaces.length == 0) {
            throw new IllegalStateException(beanClass.getName() + " has no @Remote interface");
        }
        synchronized (SessionBeanContainer.class) {
            if (invoker == null) {
                invoker = new Invoker();
                invokerStub = (RemoteBeanInvoker) UnicastRemoteObject.exportObject(invoker, 0);
            }
        }
        Util.rebind(naming, jndiName, Proxy.newProxyInstance(beanClass.getClassLoader(), remoteInterfaces,
            new RemoteHandler(invokerStub, beanClass.getName(), clientInterceptors)));
    }

    /** Stops taking remote calls. */
    public static synchronized void unexportRemote()
    {
        if (invoker != null) {
            try {
                UnicastRemoteObject.unexportObject(invoker, true);
            }
            catch (NoSuchObjectException ignored) {
                // not exported any more
            }
            invoker = null;
            invokerStub = null;
        }
    }

    /** @return a proxy of the bean whose local or remote business interface is the given one */
    public static Object getBusinessObject(Class<?> businessInterface)
    {
        SessionBeanContainer container = byInterface.get(businessInterface);
        if (container == null) {
            throw new IllegalStateException("No session bean has the business interface " + businessInterface.getName());
        }
        return container.newProxy(new Class<?>[] {businessInterface});
    }

    /** Makes the proxies that bindLocal binds. */
    public static class LocalProxyFactory implements ObjectFactory
    {
        public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
        {
            SessionBeanContainer container = byBeanClass.get((String) ((Reference) obj).get(BEAN_CLASS).getContent());
            return container.newProxy(container.localInterfaces);
        }
    }

    /** The interfaces of the bean class or its superclasses that carry the annotation, and those it lists. */
    private Class<?>[] businessInterfaces(Class<? extends Annotation> annotation)
    {
        Set<Class<?>> found = new LinkedHashSet<Class<?>>();
        Annotation listing = beanClass.getAnnotation(annotation);
        if (listing != null) {
            for (Class<?> c : listing instanceof Local ? ((Local) listing).value() : ((Remote) listing).value()) {
                found.add(c);
            }
        }
        for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (i.isAnnotationPresent(annotation)) {
                    found.add(i);
                }
            }
        }
        return found.toArray(new Class<?>[found.size()]);
    }

    /** A proxy of a new session of a stateful bean, or of the pool of a stateless one. */
    private Object newProxy(Class<?>[] interfaces)
    {
        if (!stateful) {
            return proxy(interfaces, null);
        }
        return proxy(interfaces, createSessionInstance());
    }

    /** A new instance for a session of a stateful bean, made in a bean call of its own. */
    private Object createSessionInstance()
    {
        TransactionScopedEntityManager.pushCall();
        try {
            return createInstance();
        }
        finally {
            TransactionScopedEntityManager.popCall();
        }
    }

    private Object proxy(Class<?>[] interfaces, final Object statefulInstance)
    {
        return Proxy.newProxyInstance(beanClass.getClassLoader(), interfaces, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                if (method.getDeclaringClass() == Object.class) {
                    return objectMethod(proxy, method, args, "Proxy of " + beanClass.getName());
                }
                return call(statefulInstance, method, args);
            }
        });
    }

    /** A proxy's equals (the same proxy), hashCode and toString. */
    static Object objectMethod(Object proxy, Method method, Object[] args, String name)
    {
        if ("equals".equals(method.getName())) {
            return proxy == args[0];
        }
        return "hashCode".equals(method.getName()) ? Integer.valueOf(System.identityHashCode(proxy)) : (Object) name;
    }

    /** One call through the interceptors to the bean method. */
    private Object call(Object statefulInstance, Method method, Object[] args) throws Throwable
    {
        return call(statefulInstance, method, args, interceptors, new SimpleMetaData());
    }

    /** A remote client's call, with the metadata its interceptors gave it: the server interceptors, then the bean. */
    private Object callRemote(String session, String methodName, Class<?>[] types, Object[] args, SimpleMetaData metaData)
        throws Throwable
    {
        Object statefulInstance = null;
        if (stateful) {
            statefulInstance = remoteSessions.get(session);
            if (statefulInstance == null) {
                Object created = createSessionInstance();
                statefulInstance = remoteSessions.putIfAbsent(session, created);
                if (statefulInstance == null) {
                    statefulInstance = created;
                }
            }
        }
        return call(statefulInstance, beanClass.getMethod(methodName, types), args, serverInterceptors, metaData);
    }

    private Object call(Object statefulInstance, Method method, Object[] args, Interceptor[] chain, SimpleMetaData metaData)
        throws Throwable
    {
        Method beanMethod = beanMethods.get(method);
        if (beanMethod == null) {
            beanMethod = beanClass.getMethod(method.getName(), method.getParameterTypes());
            beanMethod.setAccessible(true);
            beanMethods.put(method, beanMethod);
        }
        Object instance = statefulInstance != null ? statefulInstance : pool.poll();
        boolean systemException = false;
        TransactionScopedEntityManager.pushCall();
        try {
            if (instance == null) {
                instance = createInstance();
            }
            EJBContainerInvocation invocation = new EJBContainerInvocation(chain, 0L, beanMethod, beanMethod, null);
            invocation.setMetaData(metaData);
            invocation.setTargetObject(instance);
            invocation.setArguments(args);
            return invocation.invokeNext();
        }
        catch (RuntimeException e) {
            systemException = e.getClass().getAnnotation(ApplicationException.class) == null;
            throw e;
        }
        catch (Error e) {
            systemException = true;
            throw e;
        }
        finally {
            TransactionScopedEntityManager.popCall();
            // a stateless instance goes back to the pool unless a system exception ended its call
            if (statefulInstance == null && instance != null && !systemException) {
                pool.offer(instance);
            }
        }
    }

    /** A new bean instance, injected and post-constructed. */
    private Object createInstance()
    {
        try {
            Object instance = beanClass.getDeclaredConstructor().newInstance();
            SessionContext context = new SessionContextImpl(stateful ? instance : null);
            List<Class<?>> classes = new ArrayList<Class<?>>();
            for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
                classes.add(c);
            }
            Collections.reverse(classes);
            for (Class<?> c : classes) {
                for (Field field : c.getDeclaredFields()) {
                    Object value = null;
                    if (field.isAnnotationPresent(Resource.class) && isContextType(field.getType())) {
                        value = context;
                    }
                    else if (field.isAnnotationPresent(PersistenceContext.class)) {
                        EntityManager em = (EntityManager) naming.lookup(entityManagerJndiName);
                        value = Session.class.isAssignableFrom(field.getType()) ? TransactionScopedEntityManager.createSession(em) : em;
                    }
                    else if (field.isAnnotationPresent(EJB.class)) {
                        Class<?> type = field.getAnnotation(EJB.class).beanInterface();
                        value = getBusinessObject(type == Object.class ? field.getType() : type);
                    }
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(instance, value);
                    }
                }
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Resource.class) && method.getParameterTypes().length == 1
                        && isContextType(method.getParameterTypes()[0])) {
                        method.setAccessible(true);
                        method.invoke(instance, context);
                    }
                }
            }
            for (Class<?> c : classes) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(PostConstruct.class)) {
                        method.setAccessible(true);
                        method.invoke(instance);
                    }
                }
            }
            return instance;
        }
        catch (InvocationTargetException e) {
            throw failure("Failed to create " + beanClass.getName(), e.getTargetException());
        }
        catch (Exception e) {
            throw failure("Failed to create " + beanClass.getName(), e);
        }
    }

    private static boolean isContextType(Class<?> type)
    {
        return type == SessionContext.class || type == EJBContext.class;
    }

    private static EJBException failure(String message, Throwable cause)
    {
        EJBException e = cause instanceof Exception ? new EJBException(message, (Exception) cause) : new EJBException(message);
        if (e.getCause() == null) {
            e.initCause(cause);
        }
        return e;
    }

    /** The server's end of the remote proxies: finds the bean's container and runs the call there. */
    private static final class Invoker implements RemoteBeanInvoker
    {
        public Object invoke(String beanClass, String session, String method, Class<?>[] parameterTypes, Object[] args,
            SimpleMetaData metaData) throws Exception
        {
            try {
                return byBeanClass.get(beanClass).callRemote(session, method, parameterTypes, args, metaData);
            }
            catch (Exception e) {
                throw e;
            }
            catch (Throwable t) {
                throw failure("Failed to call " + beanClass + "." + method, t);
            }
        }
    }

    /** A remote proxy's calls: the client interceptors in the caller's JVM, then the call to the server's invoker. */
    private static final class RemoteHandler implements InvocationHandler, Serializable
    {
        private static final long serialVersionUID = 1L;

        private final RemoteBeanInvoker invoker;
        private final String beanClass;
        private final Interceptor[] clientInterceptors;
        /** This copy's session of a stateful bean; a copy that a lookup gives starts its own. */
        private transient String session;

        RemoteHandler(RemoteBeanInvoker invoker, String beanClass, Interceptor[] clientInterceptors)
        {
            this.invoker = invoker;
            this.beanClass = beanClass;
            this.clientInterceptors = clientInterceptors;
        }

        public Object invoke(Object proxy, final Method method, Object[] args) throws Throwable
        {
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args, "Remote proxy of " + beanClass);
            }
            synchronized (this) {
                if (session == null) {
                    session = UUID.randomUUID().toString();
                }
            }
            Interceptor[] chain = Arrays.copyOf(clientInterceptors, clientInterceptors.length + 1);
            chain[clientInterceptors.length] = new Interceptor() {
                public String getName()
                {
                    return "RemoteInvoker";
                }

                public Object invoke(Invocation invocation) throws Throwable
                {
                    return RemoteHandler.this.invoker.invoke(beanClass, session, method.getName(), method.getParameterTypes(),
                        ((MethodInvocation) invocation).getArguments(), invocation.getMetaData());
                }
            };
            MethodInvocation invocation = new MethodInvocation(chain, 0L, method, method, null);
            invocation.setMetaData(new SimpleMetaData());
            invocation.setArguments(args);
            return invocation.invokeNext();
        }
    }

    /** Runs the call in the transaction that the bean method's @TransactionAttribute asks for. */
    private final class TxInterceptor implements Interceptor
    {
        public String getName()
        {
            return "TxInterceptor";
        }

        public Object invoke(Invocation invocation) throws Throwable
        {
            Method method = ((MethodInvocation) invocation).getActualMethod();
            TransactionAttribute attribute = method.getAnnotation(TransactionAttribute.class);
            if (attribute == null) {
                attribute = beanClass.getAnnotation(TransactionAttribute.class);
            }
            TransactionAttributeType type = attribute == null ? TransactionAttributeType.REQUIRED : attribute.value();
            Transaction tx;
            switch (type) {
            case REQUIRES_NEW:
                tx = tm.suspend();
                try {
                    return policy.invokeInOurTx(invocation, tm);
                }
                finally {
                    if (tx != null) {
                        tm.resume(tx);
                    }
                }
            case NOT_SUPPORTED:
                tx = tm.suspend();
                try {
                    return invocation.invokeNext();
                }
                finally {
                    if (tx != null) {
                        tm.resume(tx);
                    }
                }
            case NEVER:
                if (tm.getTransaction() != null) {
                    throw new EJBException("Transaction present on server in Never call (EJB3 13.6.2.6)");
                }
                return invocation.invokeNext();
            case MANDATORY:
                tx = tm.getTransaction();
                if (tx == null) {
                    throw new EJBTransactionRequiredException("Transaction is required for call " + method);
                }
                return invokeInCallerTx(invocation, tx);
            case SUPPORTS:
                tx = tm.getTransaction();
                return tx == null ? invocation.invokeNext() : invokeInCallerTx(invocation, tx);
            default:
                tx = tm.getTransaction();
                return tx == null ? policy.invokeInOurTx(invocation, tm) : invokeInCallerTx(invocation, tx);
            }
        }

        private Object invokeInCallerTx(Invocation invocation, Transaction tx) throws Throwable
        {
            try {
                return invocation.invokeNext();
            }
            catch (Throwable t) {
                policy.handleInCallerTx(invocation, t, tx);
                throw t;
            }
        }
    }

    /**
     * The SessionContext of a bean instance: rollback through the transaction manager, business objects of
     * this container, lookup in the naming; the rest is not offered.
     */
    private final class SessionContextImpl implements SessionContext
    {
        /** The instance of a stateful session, whose business objects reach it; null for a stateless bean. */
        private final Object statefulInstance;

        SessionContextImpl(Object statefulInstance)
        {
            this.statefulInstance = statefulInstance;
        }

        public void setRollbackOnly()
        {
            try {
                tm.setRollbackOnly();
            }
            catch (SystemException e) {
                throw new EJBException(e);
            }
        }

        public boolean getRollbackOnly()
        {
            try {
                int status = tm.getStatus();
                if (status == Status.STATUS_NO_TRANSACTION) {
                    throw new IllegalStateException("No transaction");
                }
                return status == Status.STATUS_MARKED_ROLLBACK || status == Status.STATUS_ROLLING_BACK
                    || status == Status.STATUS_ROLLEDBACK;
            }
            catch (SystemException e) {
                throw new EJBException(e);
            }
        }

        @SuppressWarnings("unchecked")
        public <T> T getBusinessObject(Class<T> businessInterface)
        {
            return (T) proxy(new Class<?>[] {businessInterface}, statefulInstance);
        }

        public Object lookup(String name)
        {
            try {
                return naming.lookup(name);
            }
            catch (NamingException e) {
                throw new IllegalArgumentException("Nothing bound at " + name, e);
            }
        }

        public EJBLocalObject getEJBLocalObject()
        {
            throw unsupported();
        }

        public EJBObject getEJBObject()
        {
            throw unsupported();
        }

        public MessageContext getMessageContext()
        {
            throw unsupported();
        }

        public Class<?> getInvokedBusinessInterface()
        {
            throw unsupported();
        }

        public EJBHome getEJBHome()
        {
            throw unsupported();
        }

        public EJBLocalHome getEJBLocalHome()
        {
            throw unsupported();
        }

        public Properties getEnvironment()
        {
            throw unsupported();
        }

        @SuppressWarnings("deprecation")
        public Identity getCallerIdentity()
        {
            throw unsupported();
        }

        public Principal getCallerPrincipal()
        {
            throw unsupported();
        }

        @SuppressWarnings("deprecation")
        public boolean isCallerInRole(Identity role)
        {
            throw unsupported();
        }

        public boolean isCallerInRole(String roleName)
        {
            throw unsupported();
        }

        public UserTransaction getUserTransaction()
        {
            throw unsupported();
        }

        public TimerService getTimerService()
        {
            throw unsupported();
        }

        private IllegalStateException unsupported()
        {
            return new IllegalStateException("Not offered by this container");
        }
    }
}
