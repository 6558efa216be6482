/*
 * Holds one browse response as the JAXB root WPEDOC: two totals followed by lists of parent,
 * branch and heading entries in that order. The lists start null and are created by the add
 * methods on first use, so a list never added to or set produces no elements.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder, not getter order, puts HEADINGTOTAL before CATEGORYTOTAL in the output.
 */
@XmlRootElement(name="WPEDOC")
@XmlType(propOrder={"headingTotal", "categoryTotal", "webPathSearchParents",  "webPathBranchElements", "webPathBrowseElements"})
public class WPEBrowseResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private int headingTotal;
	private int categoryTotal;
	private List<WPEBrowseParent> webPathSearchParents = null;
	private List<WPEBrowseBranch> webPathBranchElements = null;
	private List<WPEBrowseHeading> webPathBrowseElements = null;
	// Inserts at the front, so this list is the reverse of call order: adding A then B yields [B,
	// A]; the other add methods append.
	public void addParentElement(WPEBrowseParent value){
		if(webPathSearchParents == null){
			webPathSearchParents = new ArrayList<WPEBrowseParent>();
		}
		webPathSearchParents.add(0, value);
	}
	public void addBrowseElement(WPEBrowseHeading value){
		if(webPathBrowseElements == null){
			webPathBrowseElements = new ArrayList<WPEBrowseHeading>();
		}
		webPathBrowseElements.add(value);
	}
	public void addBranchElement(WPEBrowseBranch value){
		if(webPathBranchElements == null){
			webPathBranchElements = new ArrayList<WPEBrowseBranch>();
		}
		webPathBranchElements.add(value);
	}
	@XmlElement(name="CATEGORYTOTAL")
	public int getCategoryTotal() {
		return categoryTotal;
	}
	public void setCategoryTotal(int categoryTotal) {
		this.categoryTotal = categoryTotal;
	}
	@XmlElement(name="HEADINGTOTAL")
	public int getHeadingTotal() {
		return headingTotal;
	}
	public void setHeadingTotal(int headingTotal) {
		this.headingTotal = headingTotal;
	}
	// Field names and element names differ: webPathBrowseElements is written as WPE_HEADING and
	// webPathSearchParents below as WPE_PARENT.
	@XmlElement(name="WPE_HEADING")
	public List<WPEBrowseHeading> getWebPathBrowseElements() {
		return webPathBrowseElements;
	}
	public void setWebPathBrowseElements(List<WPEBrowseHeading> webPathBrowseElements) {
		this.webPathBrowseElements = webPathBrowseElements;
	}
	@XmlElement(name="WPE_BRANCH")
	public List<WPEBrowseBranch> getWebPathBranchElements() {
		return webPathBranchElements;
	}
	public void setWebPathBranchElements(
			List<WPEBrowseBranch> webPathBranchElements) {
		this.webPathBranchElements = webPathBranchElements;
	}
	@XmlElement(name="WPE_PARENT")
	public List<WPEBrowseParent> getWebPathSearchParents() {
		return webPathSearchParents;
	}
	public void setWebPathSearchParents(List<WPEBrowseParent> webPathSearchParents) {
		this.webPathSearchParents = webPathSearchParents;
	}
}
