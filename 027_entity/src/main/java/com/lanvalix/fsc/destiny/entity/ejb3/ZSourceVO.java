/*
 * Declares the value-object contract for a source: initialize and merge, each taking a ZSource,
 * plus accessors for the fields named in ZSourceSpecs.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public interface ZSourceVO extends EntityVO, Serializable {
	void initialize(ZSource zsource);
	void merge(ZSource zsource);
	Long getSourceID();
	void setSourceID(Long sourceID);
	String getSourceName();
	void setSourceName(String sourceName);
	/**
	 * Only a getter is declared here, so this interface gives callers no way to set the sortable
	 * name directly.
	 */
	String getSortableSourceName();
    String getHost();
    void setHost(String host);
    int getPort();
    void setPort(int port);
    String getDatabaseName();
    void setDatabaseName(String databaseName);
    String getUserName();
    void setUserName(String user);
    String getPassword();
    void setPassword(String password);
}
