/*
 * Declares one method that reports the name of a context.
 */
package com.lanvalix.fsc.common.consortium;

public interface ContextAware
{
    public String getContextName();
}
