/*
 * Signals a failed upgrade or script run; because it is an SQLException, it can pass through
 * methods that declare SQLException.
 */
package com.lanvalix.fsc.commons.database.dbupgrade;

import java.sql.SQLException;

public class DBUpgradeException extends SQLException
{
    private static final long serialVersionUID = 1L;

    public DBUpgradeException(String message)
    {
        super(message);
    }
    
    public DBUpgradeException(String message, Throwable cause)
    {
        super(message,cause);
    }
        
}
