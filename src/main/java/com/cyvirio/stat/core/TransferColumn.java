/*
 * Computes one extra insert value from the current row of a result set.
 */
package com.cyvirio.stat.core;

import java.sql.ResultSet;

public interface TransferColumn {
	public Object execute(ResultSet rs);
}
