/*
 * Declares one optimistic-lock versioning test for implementing test classes to provide.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public interface ConsortiumEntityTest
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    
    public void testOptimisticLockVersioning() throws Exception;
    
}
