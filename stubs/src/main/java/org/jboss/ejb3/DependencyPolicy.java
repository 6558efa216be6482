// Stand-in for org.jboss.ejb3.DependencyPolicy of the JBoss 4.2 EJB3 core (jboss-ejb3.jar), which is not on Maven Central.
package org.jboss.ejb3;

/**
 * What a container depends on before it starts; the project only passes it through.
 */
public interface DependencyPolicy
{
}
