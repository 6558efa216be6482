/*
 * Adapts a QuizDataVO for XML binding as the element "quiz", presenting its values as strings.
 * Getters and setters read and write straight through to the wrapped value object. Points and
 * reading level are converted by QuizPointValue and QuizReadingLevel, and the ID by Long parsing.
 * serviceName is a separate field that is kept in step with the service type.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.QuizPointValue;
import com.lanvalix.fsc.destiny.util.QuizReadingLevel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="quiz")
public class QuizRecord {
	private QuizDataVO quizData = null;
	
	private String serviceName = null;
	
	/**
	 * The no-argument form is the one used for unmarshalling. It gets its value object from
	 * EJBHelper and leaves serviceName null until setServiceType or setServiceName runs.
	 */
	public QuizRecord ( ) {
		quizData = (QuizDataVO) EJBHelper.getVO ( QuizDataVO.class );
	}
	
	public QuizRecord ( QuizDataVO quizData ) {
		this.quizData = quizData;
		serviceName = QuizDataSpecs.serviceTypeToString( quizData.getServiceType() );
	}
	
	public String getInterestLevel() {
		return StringHelper.convertNullToBlank ( quizData.getInterestLevel () );
	}
	public String getPoints() {
		return new QuizPointValue( quizData.getPoints () ).getAsString ();
	}
	public String getQuizID() {
		// A null ID becomes "", otherwise the Long's decimal text, so 42 gives "42".
		return quizData.getQuizID () == null ? "" : quizData.getQuizID ().toString ();
	}
	public String getQuizNumber() {
		return StringHelper.convertNullToBlank ( quizData.getQuizNumber () );
	}
	public String getReadingLevel() {
		return new QuizReadingLevel( quizData.getReadingLevel () ).getAsString ();
	}
	public long getServiceType() {
		return quizData.getServiceType ();
	}
	public void setInterestLevel ( String interestLevel ) {
		quizData.setInterestLevel ( interestLevel );
	}
	public void setPoints ( String points ) {
		quizData.setPoints ( new QuizPointValue( points ).getAsLong () );
	}
	public void setQuizID ( String quizID ) {
		// Text that StringHelper.isEmpty reports as empty stores null. Anything else must parse as
		// a long, since Long.valueOf throws NumberFormatException on input such as "abc".
		quizData.setQuizID ( StringHelper.isEmpty ( quizID ) ? null : Long.valueOf( quizID ) );
	}
	public void setQuizNumber ( String quizNumber ) {
		quizData.setQuizNumber ( quizNumber );
	}
	public void setReadingLevel ( String readingLevel ) {
		quizData.setReadingLevel ( new QuizReadingLevel( readingLevel ).getAsLong () );
	}
	/**
	 * Sets the type and recomputes the name together. setServiceName can later replace the name on
	 * its own, so whichever of the two setters runs last decides the name.
	 */
	public void setServiceType ( long serviceType ) {
		quizData.setServiceType ( serviceType );
		serviceName = QuizDataSpecs.serviceTypeToString( serviceType );
	}
	public String getServiceName() {
		return StringHelper.convertNullToBlank ( serviceName );
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
