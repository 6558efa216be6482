/*
 * Holds the system property keys that DbUpgradeBase.processProps reads for the upgrade's
 * connection settings; type, host, port and instance have defaults there, while name, login,
 * password, sa password and domain are read without one.
 */
package com.lanvalix.fsc.commons.database.dbupgrade;

public class DbUpgradeConstants {
    public static final String PROPERTY_DB_NAME = "db.name";
    public static final String PROPERTY_DB_TYPE = "db.type";
    public static final String PROPERTY_DB_HOST = "db.host";
    public static final String PROPERTY_DB_PORT = "db.port";
    public static final String PROPERTY_LOGIN = "db.login";
    public static final String PROPERTY_PASSWORD = "db.password";
    public static final String PROPERTY_SQL_SA_PASSWORD = "db.sa.password";
    public static final String PROPERTY_DB_INSTANCE = "db.instance";
    public static final String PROPERTY_DOMAIN = "db.domain";
}
