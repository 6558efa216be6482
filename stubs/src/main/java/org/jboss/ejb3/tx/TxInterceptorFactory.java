// Stand-in for org.jboss.ejb3.tx.TxInterceptorFactory of the JBoss 4.2 EJB3 core (jboss-ejb3.jar), which is not on Maven Central.
package org.jboss.ejb3.tx;

/**
 * Makes the transaction interceptors of the container's EJB3 stack; they all follow this factory's policy,
 * which a subclass may replace in initializePolicy().
 */
public class TxInterceptorFactory
{
    protected Ejb3TxPolicy policy;

    public TxInterceptorFactory()
    {
        initializePolicy();
    }

    protected void initializePolicy()
    {
        policy = new Ejb3TxPolicy();
    }

    /** The policy that this factory's transaction interceptors follow. */
    public Ejb3TxPolicy getPolicy()
    {
        return policy;
    }
}
