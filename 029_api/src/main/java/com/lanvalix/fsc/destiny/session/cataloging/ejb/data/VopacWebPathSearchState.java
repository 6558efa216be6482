package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.webpath.clientjar.WPELimiterValue;

import java.io.Serializable;
import java.util.List;

/**
 * The limiter choices a WebPath search offered, per limiter.
 */
public class VopacWebPathSearchState implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<WPELimiterValue> domainList;
	private List<WPELimiterValue> formatTypeList;
	private List<WPELimiterValue> gradeList;
	private List<WPELimiterValue> languageList;
	private List<WPELimiterValue> lexileList;
	private List<WPELimiterValue> sourceTypeList;
	private List<WPELimiterValue> topicList;

	public List<WPELimiterValue> getDomainList() {
		return domainList;
	}
	public void setDomainList(List<WPELimiterValue> domainList) {
		this.domainList = domainList;
	}
	public List<WPELimiterValue> getFormatTypeList() {
		return formatTypeList;
	}
	public void setFormatTypeList(List<WPELimiterValue> formatTypeList) {
		this.formatTypeList = formatTypeList;
	}
	public List<WPELimiterValue> getGradeList() {
		return gradeList;
	}
	public void setGradeList(List<WPELimiterValue> gradeList) {
		this.gradeList = gradeList;
	}
	public List<WPELimiterValue> getLanguageList() {
		return languageList;
	}
	public void setLanguageList(List<WPELimiterValue> languageList) {
		this.languageList = languageList;
	}
	public List<WPELimiterValue> getLexileList() {
		return lexileList;
	}
	public void setLexileList(List<WPELimiterValue> lexileList) {
		this.lexileList = lexileList;
	}
	public List<WPELimiterValue> getSourceTypeList() {
		return sourceTypeList;
	}
	public void setSourceTypeList(List<WPELimiterValue> sourceTypeList) {
		this.sourceTypeList = sourceTypeList;
	}
	public List<WPELimiterValue> getTopicList() {
		return topicList;
	}
	public void setTopicList(List<WPELimiterValue> topicList) {
		this.topicList = topicList;
	}
}
