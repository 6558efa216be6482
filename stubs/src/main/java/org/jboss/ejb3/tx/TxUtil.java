// Stand-in for org.jboss.ejb3.tx.TxUtil of the JBoss 4.2 EJB3 core (jboss-ejb3.jar), which is not on Maven Central.
package org.jboss.ejb3.tx;

import javax.ejb.ApplicationException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;

import org.jboss.aop.joinpoint.Invocation;

/**
 * Access to the application server's transaction manager.
 */
public class TxUtil
{
    /** JNDI name under which the application server binds its transaction manager. */
    private static final String TRANSACTION_MANAGER_JNDI_NAME = "java:/TransactionManager";

    /** The transaction manager bound in JNDI; fails where no server binds one. */
    public static TransactionManager getTransactionManager() {
        try {
            return (TransactionManager) new InitialContext().lookup(TRANSACTION_MANAGER_JNDI_NAME);
        }
        catch (NamingException e) {
            throw new IllegalStateException("No transaction manager bound at " + TRANSACTION_MANAGER_JNDI_NAME, e);
        }
    }

    /** The @ApplicationException that the exception class declares, or null for a system exception. */
    public static ApplicationException getApplicationException(Class<?> exceptionClass, Invocation invocation) {
        return exceptionClass.getAnnotation(ApplicationException.class);
    }
}
