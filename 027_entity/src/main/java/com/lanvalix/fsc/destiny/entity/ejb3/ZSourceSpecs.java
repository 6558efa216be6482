/*
 * Only static constants live here: a default port, the column name strings and maximum string
 * lengths, with no methods or mutable state.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class ZSourceSpecs {
    
    /**
     * Kept as an int, the same type as the port read and written through the getPort and setPort
     * accessors.
     */
    public static final int DEFAULT_PORT = 210;
    

    // column names
    public static final String COL_SOURCE_ID = "SourceID";
    public static final String COL_SOURCE_NAME = "SourceName";
    public static final String COL_SORTABLE_SOURCE_NAME = "SortableSourceName";
    public static final String COL_HOST = "Host";
    public static final String COL_PORT = "Port";
    public static final String COL_DATABASE_NAME = "DatabaseName";
    public static final String COL_USER_NAME = "UserName";
    public static final String COL_PASSWORD = "Password";

    // max string lengths
    public static final int MAX_SOURCE_LENGTH = 10;
    /**
     * The sortable name limit is double the source name limit, 20 against 10.
     */
    public static final int MAX_SORTABLE_SOURCE_LENGTH = 20;
    public static final int MAX_HOST_LENGTH = 150;
    public static final int MAX_DATABASE_LENGTH = 150;
    public static final int MAX_USER_LENGTH = 150;
    public static final int MAX_PASSWORD_LENGTH = 150;

}
