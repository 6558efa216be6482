package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A title's entry in a reading program (quiz number, points, reading and interest level).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderReadingProgramVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String quizNumber;
	private String points;
	private String readingLevel;
	private String interestLevel;

	public String getQuizNumber() {
		return quizNumber;
	}

	public void setQuizNumber(String quizNumber) {
		this.quizNumber = quizNumber;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getReadingLevel() {
		return readingLevel;
	}

	public void setReadingLevel(String readingLevel) {
		this.readingLevel = readingLevel;
	}

	public String getInterestLevel() {
		return interestLevel;
	}

	public void setInterestLevel(String interestLevel) {
		this.interestLevel = interestLevel;
	}

}
