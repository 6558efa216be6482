// Stand-in for org.jboss.ejb3.interceptor.InterceptorInfo of the JBoss 4.2 EJB3 core (jboss-ejb3.jar), which is not on Maven Central.
package org.jboss.ejb3.interceptor;

/**
 * Describes one EJB3 interceptor class of a bean; the project only passes it through.
 */
public class InterceptorInfo
{
}
