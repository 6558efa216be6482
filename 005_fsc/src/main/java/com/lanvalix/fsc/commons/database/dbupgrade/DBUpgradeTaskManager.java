/*
 * Supplies the database upgrade tasks as an array of DbUpgradeTask.
 */
package com.lanvalix.fsc.commons.database.dbupgrade;

public interface DBUpgradeTaskManager
{
    public DbUpgradeTask[] getDbUpgradeTasks();
}
