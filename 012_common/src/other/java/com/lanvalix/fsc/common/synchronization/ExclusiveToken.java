/*
 * Keeps named sets of keyed exclusive locks; each name maps to one instance stored in the calling
 * thread's district context, backed by a LockedRepository. getLock obtains or creates the key's
 * lock and records a TokenLock of context name, token name, key and transaction id in a set kept
 * as a transient object of the user context. releaseLock frees the lock and drops that record.
 * releaseMyLocks walks the recorded set and releases each entry whose transaction id matches, so
 * the locks taken under one transaction are freed together. All of this bookkeeping runs under one
 * static monitor.
 */
package com.lanvalix.fsc.common.synchronization;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.jboss.ejb3.tx.TxUtil;

/**
 * Provides a means to get a handle on an exclusive lock.
 * <p>
 * Locks are managed using instances of LockedRespository within an instance of
 * ExclusiveToken. The token instance has an identifier assigned to it on
 * creation that must be unique within its district context. The individual
 * locks are then identifiable via the token identifier and key. Locks held by
 * a transaction can be released together.
 * <p>
 * To use the lock initialize the concrete class by calling
 * getInstance(TOKEN) with a string identifying the token for which you
 * wish to get a hold of the locks. Then for whatever key you wish to lock, call
 * getLock(KEY). When you are done with the lock you should release it by
 * calling releaseLock(KEY).
 */
public class ExclusiveToken
{
    private static final Logger logger = Logger.getLogger(ExclusiveToken.class);

    private static final String PROPERTY_ACTIVE_LOCKS = ExclusiveToken.class.getName() + ".activeLocks";

    /**
     * For a unit test that makes this set to something it will then explicitly
     * ask for this transaction id to be used as the base for all locks.
     */
    static final String PROPERTY_MOCK_TRANSACTION_ID = "MOCK_TRANSACTION_ID";

    private LockedRepository repository = new LockedRepository();

    /**
     * Decided once, when the class loads, from the jboss.server.name system property; it selects
     * where transaction ids come from.
     */
    private static boolean insideJBoss = System.getProperty("jboss.server.name") != null;

    private String name = null;

    private ExclusiveToken(final String name)
    {
        this.name = name;
    }

    public void getLock(final Object key) throws LockTimeoutException
    {
        this.getLock(key, 5000);
    }

    public void getLock(final Object key, final long timeout) throws LockTimeoutException
    {
        // A null result means the key's lock was not obtained within timeout milliseconds; a
        // timeout of 0 waits without limit, and a missing key is first created with the key as its
        // own resource.
        final Object lock = repository.obtainOrCreateResource(key, timeout);

        if (lock == null)
        {
            throw new LockTimeoutException(key);
        }
        // The record is added only after success. A repeated getLock on the same key in the same
        // transaction adds no second record, since TokenLock equality covers all four fields.
        trackMyLock(name, key);
    }

    public void releaseLock(final Object key)
    {
        // The lock ignores a release from a thread that does not own it, but the record is removed
        // in either case.
        repository.releaseResourceViaKey(key);
        removeMyLock(this.name, key);
    }

    /**
     * The object is used only as a monitor; getInstance, trackMyLock, removeMyLock and
     * releaseMyLocks all synchronize on it.
     */
    private static final Object syncToken = new Serializable()
    {
    };

    public static ExclusiveToken getInstance(final String name)
    {
        ExclusiveToken token = null;

        // Holding the monitor across both the lookup and the put ensures that two threads asking
        // for the same name in one district get the same instance.
        synchronized (syncToken)
        {
            final UserContext userContext = UserContext.getMyThreadUserContext();
            final DistrictContext context = userContext.getDistrictContext();
            token = (ExclusiveToken) context.getObject(name);

            if (token == null)
            {
                token = new ExclusiveToken(name);

                context.putObject(name, token);
            }
        }

        return token;
    }


    public static void removeMyLock(final String name, final Object key)
    {
        synchronized (syncToken)
        {
            final Set<TokenLock> locks = getMyLocks();

            if (locks != null)
            {
                // The record is rebuilt with the current transaction id, so it matches only if the
                // lock was tracked under that same transaction.
                locks.remove(new TokenLock(UserContext.getMyContextName(), name, key, getMyTransactionID_FromMyCurrentTransaction()));
            }
        }
    }

    public static void trackMyLock(final String name, final Object key)
    {
        synchronized (syncToken)
        {
            Set<TokenLock> locks = getMyLocks();

            if (locks == null)
            {
                locks = new HashSet();
                // The set is created on the first tracked lock and stored in this thread's user
                // context.
                UserContext.putMyTransientObject(PROPERTY_ACTIVE_LOCKS, locks);
            }

            locks.add(new TokenLock(UserContext.getMyContextName(), name, key, getMyTransactionID_FromMyCurrentTransaction()));
        }
    }

    @SuppressWarnings("unchecked")
    static Set<TokenLock> getMyLocks()
    {
        return (Set<TokenLock>) UserContext.getMyTransientObject(PROPERTY_ACTIVE_LOCKS);
    }

    public static void releaseMyLocks()
    {
        releaseMyLocks(getMyTransactionID_FromMyCurrentTransaction());
    }

    public static void releaseMyLocks(final Transaction tx)
    {
        releaseMyLocks(getTransactionID_FromTransaction(tx));
    }

    public static void releaseMyLocks(final Integer transactionID)
    {
        synchronized (syncToken)
        {
            final Set<TokenLock> locks = getMyLocks();

            if (locks != null)
            {
                final Iterator<TokenLock> itr = locks.iterator();

                while (itr.hasNext())
                {
                    final TokenLock lock = itr.next();

                    // Records with a different transaction id stay in the set.
                    if (lock != null && transactionID.equals(lock.getTransactionID()))
                    {
                        final DistrictContext context = ContextManager.getContextManager().getDistrictContext(lock.getContextName());

                        // Records whose district context cannot be found are left in the set.
                        if (context != null)
                        {
                            // The entry is taken out through the iterator; the removeMyLock call
                            // inside releaseLock re-enters this monitor and then finds this entry
                            // already gone.
                            itr.remove();
                            final ExclusiveToken token = (ExclusiveToken) context.getObject(lock.getTokenName());

                            if (token != null)
                            {
                                token.releaseLock(lock.getKey());
                            }
                        }
                    }
                }

                if (locks.isEmpty())
                {
                    // Once no records remain, the transient entry is set to null.
                    UserContext.getMyThreadUserContext().putTransientObject(PROPERTY_ACTIVE_LOCKS, null);
                }
            }
        }
    }

    public static Integer getMyTransactionID_FromMyCurrentTransaction()
    {
        Integer result = null;

        // Inside JBoss, the id comes from the transaction manager's current transaction; any
        // failure is logged, and the id falls back to 0 below.
        if (insideJBoss)
        {
            try
            {
                final TransactionManager manager = TxUtil.getTransactionManager();

                if (manager != null)
                {
                    final Transaction tx = manager.getTransaction();

                    result = getTransactionID_FromTransaction(tx);
                }
            }
            catch (final Exception ex)
            {
                logger.error("Failed to get transaction identifier", ex);
            }
        }
        else
        {
            // Outside JBoss, the MOCK_TRANSACTION_ID system property is read as an integer, which
            // lets tests pin the id.
            result = Integer.getInteger(PROPERTY_MOCK_TRANSACTION_ID);
        }

        if (result == null)
        {
            // 0 stands for no transaction, so all locks tracked without one share id 0 and are
            // released together.
            result = 0;
        }

        return result;
    }

    public static Integer getTransactionID_FromTransaction(final Transaction tx)
    {
        Integer result = 0;

        if (tx != null)
        {
            // The id is the transaction's hashCode; a null transaction gives 0, the same as no
            // transaction.
            result = tx.hashCode();
        }
        return result;
    }

    /**
     * Holds one held lock; equals and hashCode use all four fields, so the set keeps one entry per
     * context, token, key and transaction.
     */
    static final class TokenLock
    {
        private Integer transactionID;
        private String contextName;
        private String tokenName;
        private Object key;

        public TokenLock(final String contextName, final String tokenName, final Object key, final Integer transactionID)
        {
            this.contextName = contextName;
            this.tokenName = tokenName;
            this.key = key;
            this.transactionID = transactionID;
        }

        public String getContextName()
        {
            return contextName;
        }

        public Integer getTransactionID()
        {
            return transactionID;
        }

        public String getTokenName()
        {
            return tokenName;
        }

        public Object getKey()
        {
            return key;
        }

        @Override
        public boolean equals(final Object obj)
        {
            final TokenLock otherLock = (TokenLock) obj;
            return obj != null && contextName.equals(otherLock.contextName) && tokenName.equals(otherLock.tokenName) && key.equals(otherLock.key) && transactionID.equals(otherLock.transactionID);
        }

        @Override
        public int hashCode()
        {
            // Sums the four field hashes, consistent with equals because both use every field.
            return this.contextName.hashCode() + this.tokenName.hashCode() + key.hashCode() + this.transactionID.hashCode();
        }

        @Override
        public String toString()
        {
            return "contextName: " + this.contextName + " tokenName: " + this.tokenName + " key: " + this.key + " transactionID: " + this.transactionID;
        }
    }
}
