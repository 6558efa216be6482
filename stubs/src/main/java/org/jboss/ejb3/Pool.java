// Stand-in for org.jboss.ejb3.Pool of the JBoss 4.2 EJB3 core (jboss-ejb3.jar), which is not on Maven Central.
package org.jboss.ejb3;

/**
 * A container's pool of bean contexts.
 */
public interface Pool
{
}
