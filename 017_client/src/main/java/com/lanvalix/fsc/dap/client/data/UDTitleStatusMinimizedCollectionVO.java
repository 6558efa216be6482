/*
 * Bundles title status entries under a UDTitles root: a cache version, an unmodified flag, and two
 * String-keyed maps of UDTitleStatusMinimizedVO, one for LanvalixEbookTitles and one for
 * ResoldContentTitles. Nothing here ties the flag or the version to the maps' contents.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="UDTitles")
public class UDTitleStatusMinimizedCollectionVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long cacheVersion;
	/**
	 * Primitive, so it reads false unless set.
	 */
	private boolean unmodified;
	/**
	 * JAXB writes each map as its named element holding entry elements with a key and a value; a
	 * HashMap keeps no order, so entries come out in no set order. The two maps are independent,
	 * so one key can appear in both.
	 */
	private Map<String, UDTitleStatusMinimizedVO> lanvalixEbookStatusMinimizedVOs = new HashMap<String, UDTitleStatusMinimizedVO>();
	private Map<String, UDTitleStatusMinimizedVO> resoldContentStatusMinimizedVOs = new HashMap<String, UDTitleStatusMinimizedVO>();
	
	@XmlElement(name="CacheVersion")
	public Long getCacheVersion() {
		return cacheVersion;
	}
	public void setCacheVersion(Long cacheVersion) {
		this.cacheVersion = cacheVersion;
	}
	
	@XmlElement(name="Unmodified")
	public boolean isUnmodified() {
		return unmodified;
	}
	public void setUnmodified(boolean unmodified) {
		this.unmodified = unmodified;
	}

	@XmlElement(name="LanvalixEbookTitles")
	public Map<String, UDTitleStatusMinimizedVO> getLanvalixEbookStatusMinimizedVOs() {
		return lanvalixEbookStatusMinimizedVOs;
	}
	public void setLanvalixEbookStatusMinimizedVOs(
			Map<String, UDTitleStatusMinimizedVO> lanvalixEbookStatusMinimizedVOs) {
		this.lanvalixEbookStatusMinimizedVOs = lanvalixEbookStatusMinimizedVOs;
	}

	@XmlElement(name="ResoldContentTitles")
	public Map<String, UDTitleStatusMinimizedVO> getResoldContentStatusMinimizedVOs() {
		return resoldContentStatusMinimizedVOs;
	}
	public void setResoldContentStatusMinimizedVOs(
			Map<String, UDTitleStatusMinimizedVO> resoldContentStatusMinimizedVOs) {
		this.resoldContentStatusMinimizedVOs = resoldContentStatusMinimizedVOs;
	}
}
