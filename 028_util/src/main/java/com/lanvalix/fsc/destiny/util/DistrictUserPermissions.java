package com.lanvalix.fsc.destiny.util;

/**
 * A district user's permissions: those that their district roles (cataloger, patronizer,
 * reporter ...) allow, where the district has sites of the permission's products.
 */
public class DistrictUserPermissions extends AbstractPermissions {

    private static final long serialVersionUID = 1L;

    /** @return true when a district role (not the Destiny administrator) may hold the permission */
    public boolean hasPermission(Permission permission) {
        for (Permission.DistrictUserParameter role : permission.getDistrictUserParameters()) {
            if (role != Permission.ALLOW_DESTINY_ADMIN) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean canDoPermission(PermissionStore store, Permission permission) {
        return permission.canDoAsDistrictUser(store);
    }
}
