/*
 * Gathers a title's quiz data into one flat JAXB list, wrapping each QuizDataVO as a QuizRecord:
 * entries from getAcceleratedReader come first, then those from getReadingCounts.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataVO;
import com.lanvalix.fsc.destiny.session.cataloging.data.TitleDetailsVopacValue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class QuizInfoRecord {
	
	private List<QuizRecord> quizList = new ArrayList<QuizRecord>();
	
	public QuizInfoRecord() {}
	
	public QuizInfoRecord(TitleDetailsVopacValue.QuizInfo q, TitleDetailsVopacValue.AdditionalInfo ai) {	

		addQuizRecords(q);
	}
	
	/**
	 * Appends rather than replaces, so output order follows the two source lists in turn; source
	 * lists of 2 and 1 entries give 3 quizzes, the last from getReadingCounts.
	 */
	private void addQuizRecords(TitleDetailsVopacValue.QuizInfo quizInfo){
		
		for(QuizDataVO q: (List<QuizDataVO>) (List) quizInfo.getAcceleratedReader()){
			QuizRecord qrec = new QuizRecord(q);
			quizList.add(qrec);
		}
		
		for(QuizDataVO c: (List<QuizDataVO>) (List) quizInfo.getReadingCounts()){
			QuizRecord crec = new QuizRecord(c);
			quizList.add(crec);
		}
	}

	@XmlElementWrapper(name="quizList")
	@XmlElement(name="quiz")
	public List<QuizRecord> getQuizList() { return (quizList==null) ? new ArrayList<QuizRecord>() : quizList; }
    public void setQuizList(List<QuizRecord> quizList) { this.quizList = quizList; } 
       
}
