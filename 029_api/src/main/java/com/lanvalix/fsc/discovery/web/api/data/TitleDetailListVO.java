package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A POJO for a list of (well, a list of...)
 * 
 * &lt;TitleDetailVO&gt;&lt;/TitleDetailVO&gt;
 *
 */
@XmlRootElement(name = "TitleDetails")
public class TitleDetailListVO implements Serializable {
	/**
	 * Starts empty, so a list with no titles is an empty list rather than null. setList replaces
	 * this reference outright.
	 */
	private List<TitleDetailVO> list = new ArrayList<TitleDetailVO>();

	public List<TitleDetailVO> getList() {
		return list;
	}
	public void setList(List<TitleDetailVO> list) {
		this.list = list;
	}	
}
