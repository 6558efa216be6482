/*
 * JBoss management interface that joins LuceneWrapperInterface's index operations with the
 * ServiceMBean lifecycle and adds accessors for index names and context paths, plus cache
 * clearing.
 */
package com.lanvalix.fsc.lucenehelper;

import org.jboss.system.ServiceMBean;

public interface LuceneServiceMBean extends LuceneWrapperInterface, ServiceMBean {
	static final String OBJECT_NAME = "Destiny:service=Lucene";

	String[] getIndexNames();
	
	String[] getContextPathNames();

	String getName();

	public String getDelegateURL();

	int getState();

	void clearCache(String indexName);

	void setIndexNames(String[] indexNames);
	
	void setContextPathNames(String[] indexPaths);

}
