package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.List;

public class ReadingPathResult implements Serializable{
	
	/**
	 * Null until setPaths is called; each path is carried as a SearchResult.
	 */
	private List<SearchResult> paths;

	/**
	 * @return the paths
	 */
	public List<SearchResult> getPaths() {
		return paths;
	}

	/**
	 * @param paths the paths to set
	 */
	public void setPaths(List<SearchResult> paths) {
		this.paths = paths;
	}

}
