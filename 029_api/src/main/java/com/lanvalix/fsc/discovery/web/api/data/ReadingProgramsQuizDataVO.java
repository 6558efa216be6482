package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A title's quiz in a reading program (Accelerated Reader or Reading Counts).
 */
@XmlRootElement
public class ReadingProgramsQuizDataVO implements Serializable {
	private static final long serialVersionUID = 1L;
}
