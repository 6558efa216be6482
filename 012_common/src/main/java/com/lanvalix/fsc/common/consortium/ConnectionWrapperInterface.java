/*
 * Declares one cleanup step whose implementations may throw SQLException.
 */
package com.lanvalix.fsc.common.consortium;

import java.sql.SQLException;

public interface ConnectionWrapperInterface
{
    public void cleanup() throws SQLException;
}
