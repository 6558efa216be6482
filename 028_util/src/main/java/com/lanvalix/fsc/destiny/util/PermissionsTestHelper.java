package com.lanvalix.fsc.destiny.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

/**
 * Assertion helper for AbstractPermissions implementations, checked against the full permission
 * catalogue.
 */
public class PermissionsTestHelper 
{
    /* You may have a class that implements AbstractPermissions. This class has no way of knowing all the Permissions. 
     * Thus we never test them. Using this test function with a list of every permission that this object should have
     * will verify that you correctly hooked up all the permissions in the validation manager. */
    public static void validatePermissions(PermissionStore store, AbstractPermissions permissions, Permission[] permissionsTheyShouldHave) throws Exception
    {
        // Arrays.asList wraps the array as a fixed-size list; a null array throws
        // NullPointerException here.
        List<Permission> pList = Arrays.asList(permissionsTheyShouldHave);
        validatePermissions(store, permissions, pList);
    }
    
    /**
     * Every permission in getAllPermissions is asserted both ways: listed ones must pass
     * canDoWorker and all others must fail, so an extra or a missing hookup fails. Matching uses
     * equals, duplicates in the list are harmless, and an empty list requires that nothing passes.
     */
    public static void validatePermissions(PermissionStore store, AbstractPermissions permissions, List<Permission> permissionsTheyShouldHave) throws Exception
    {
        Collection<Permission> allPermissions = Permission.getAllPermissions();
        for(Iterator<Permission> iter = allPermissions.iterator(); iter.hasNext();)
        {
            Permission currentPermission = iter.next();
            
            if(permissionsTheyShouldHave.contains(currentPermission))
            {
                Assert.assertTrue("Should be able to do this permission ===> " + currentPermission, permissions.canDoWorker(store, currentPermission));
            }
            else
            {
                Assert.assertTrue("Should NOT be able to do this permission ===> " + currentPermission, !permissions.canDoWorker(store, currentPermission));
            }
        }
    }
}
