package com.lanvalix.fsc.destiny.util;

import java.util.Arrays;
import java.util.Collection;

/**
 * The checks of Permissions on one question: can this user use the permission where the store is
 * (canDoWorker). A null permission asks for none and always passes.
 */
public abstract class AbstractPermissions implements Permissions {

    private static final long serialVersionUID = 1L;

    /** @return whether the user can use the (non-null) permission where the store is */
    protected abstract boolean canDoPermission(PermissionStore store, Permission permission);

    public boolean canDoWorker(PermissionStore store, Permission permission) {
        return permission == null || canDoPermission(store, permission);
    }

    public boolean canDoAll(PermissionStore store, Permission[] permissions) {
        return canDoAll(store, Arrays.asList(permissions));
    }

    public boolean canDoAll(PermissionStore store, Collection<Permission> permissions) {
        for (Permission permission : permissions) {
            if (!canDoWorker(store, permission)) {
                return false;
            }
        }
        return true;
    }

    public boolean canDoAny(PermissionStore store, Permission[] permissions) {
        return canDoAny(store, Arrays.asList(permissions));
    }

    public boolean canDoAny(PermissionStore store, Collection<Permission> permissions) {
        if (permissions.isEmpty()) {
            return true;
        }
        for (Permission permission : permissions) {
            if (canDoWorker(store, permission)) {
                return true;
            }
        }
        return false;
    }

    public boolean canDoAny(Checker checker) {
        Permission[] permissions = checker.getPermissions();
        if (permissions.length == 0) {
            return true;
        }
        for (Permission permission : permissions) {
            if (canDoWorker(checker.getStore(), permission) && checker.isForThePatron(permission)) {
                return true;
            }
        }
        return false;
    }

    public boolean canDoAll(Checker checker) {
        for (Permission permission : checker.getPermissions()) {
            if (!canDoWorker(checker.getStore(), permission) || !checker.isForThePatron(permission)) {
                return false;
            }
        }
        return true;
    }
}
