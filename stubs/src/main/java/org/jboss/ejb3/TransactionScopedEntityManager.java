// Stand-in for the transaction-scoped EntityManager of the JBoss 4.2 EJB3 core (jboss-ejb3.jar), which is not on Maven Central.
package org.jboss.ejb3;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.hibernate.Session;
import org.hibernate.ejb.HibernateEntityManager;

/**
 * The container's EntityManager: each call goes to the EntityManager of the thread's JTA transaction, made
 * on first use in that transaction, joined to it and closed when it ends. Outside a transaction a call goes
 * to an EntityManager that lives as long as the session bean call it is made in (SessionBeanContainer
 * opens and closes that scope), or, outside any bean call, to one made for that call alone.
 */
public class TransactionScopedEntityManager implements InvocationHandler
{
    /** Per thread, one map per running bean call: this manager's EntityManager outside a transaction. */
    private static final ThreadLocal<Deque<Map<TransactionScopedEntityManager, EntityManager>>> calls =
        new ThreadLocal<Deque<Map<TransactionScopedEntityManager, EntityManager>>>() {
            @Override
            protected Deque<Map<TransactionScopedEntityManager, EntityManager>> initialValue()
            {
                return new ArrayDeque<Map<TransactionScopedEntityManager, EntityManager>>();
            }
        };

    private final EntityManagerFactory factory;
    private final TransactionManager tm;
    private final Map<Transaction, EntityManager> byTransaction = new ConcurrentHashMap<Transaction, EntityManager>();

    private TransactionScopedEntityManager(EntityManagerFactory factory, TransactionManager tm)
    {
        this.factory = factory;
        this.tm = tm;
    }

    /** @return the EntityManager of the current transaction, for binding where the code looks it up */
    public static HibernateEntityManager create(EntityManagerFactory factory, TransactionManager tm)
    {
        return (HibernateEntityManager) Proxy.newProxyInstance(TransactionScopedEntityManager.class.getClassLoader(),
                new Class<?>[] {HibernateEntityManager.class}, new TransactionScopedEntityManager(factory, tm));
    }

    /** @return the Hibernate Session of whatever EntityManager the given one reaches at each call */
    public static Session createSession(final EntityManager entityManager)
    {
        return (Session) Proxy.newProxyInstance(TransactionScopedEntityManager.class.getClassLoader(),
                new Class<?>[] {Session.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                    {
                        if (method.getDeclaringClass() == Object.class) {
                            return SessionBeanContainer.objectMethod(proxy, method, args, "Session of " + entityManager);
                        }
                        return call(((HibernateEntityManager) entityManager).getSession(), method, args);
                    }
                });
    }

    /** Opens the scope of a bean call. */
    static void pushCall()
    {
        calls.get().push(new HashMap<TransactionScopedEntityManager, EntityManager>(2));
    }

    /** Closes the scope of a bean call and the EntityManagers made in it outside a transaction. */
    static void popCall()
    {
        for (EntityManager em : calls.get().pop().values()) {
            em.close();
        }
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            return SessionBeanContainer.objectMethod(proxy, method, args, "TransactionScopedEntityManager");
        }
        if ("close".equals(name) || "getTransaction".equals(name)) {
            throw new IllegalStateException("Illegal to call " + name + " on the container's EntityManager");
        }
        if ("isOpen".equals(name)) {
            return Boolean.TRUE;
        }
        EntityManager em = current();
        if (em != null) {
            return call(em, method, args);
        }
        em = factory.createEntityManager();
        Object result = null;
        try {
            result = call(em, method, args);
            return result;
        }
        finally {
            // a query or the session handed out still needs its EntityManager; it is left to the collector
            if (!(result instanceof Query) && !(result instanceof Session)) {
                em.close();
            }
        }
    }

    /** @return the EntityManager of the transaction or of the bean call, or null outside both */
    private EntityManager current() throws Exception
    {
        final Transaction tx = tm.getTransaction();
        EntityManager em = tx == null ? null : byTransaction.get(tx);
        if (em != null) {
            return em;
        }
        if (tx != null && tx.getStatus() == Status.STATUS_ACTIVE) {
            final EntityManager txEm = factory.createEntityManager();
            byTransaction.put(tx, txEm);
            txEm.joinTransaction();
            // registered after the EntityManager's own synchronization, so it closes the EntityManager last
            tx.registerSynchronization(new Synchronization() {
                public void beforeCompletion()
                {
                }

                public void afterCompletion(int status)
                {
                    byTransaction.remove(tx);
                    txEm.close();
                }
            });
            return txEm;
        }
        Map<TransactionScopedEntityManager, EntityManager> call = calls.get().peek();
        if (call == null) {
            return null;
        }
        em = call.get(this);
        if (em == null) {
            em = factory.createEntityManager();
            call.put(this, em);
        }
        return em;
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable
    {
        try {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
