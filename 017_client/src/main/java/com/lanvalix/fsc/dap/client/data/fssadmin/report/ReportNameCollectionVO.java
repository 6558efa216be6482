/*
 * Carries a list of ReportNameVO for JAXB. With XmlAccessType.NONE only annotated members are
 * bound, so the field's annotation drives binding and each entry becomes its own reports element
 * with no wrapper.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin.report;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class ReportNameCollectionVO {

	@XmlElement(name = "reports")
	private List<ReportNameVO> reports = new ArrayList<ReportNameVO>();

	public List<ReportNameVO> getReports() {
		return reports;
	}

	public void setReports(List<ReportNameVO> reports) {
		this.reports = reports;
	}

}
