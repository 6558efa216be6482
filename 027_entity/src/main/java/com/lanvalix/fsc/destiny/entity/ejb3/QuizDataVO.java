/*
 * Abstract value object for quiz data: subclasses fill it from a QuizData entity with initialize,
 * write it back with merge and duplicate it with copyThisVO. Subclasses provide all field storage,
 * and the EntityVO primary key is the quiz ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class QuizDataVO implements EntityVO, Serializable {

  /**
   * Fixed so that serialized instances stay compatible across recompiles while the fields stay
   * compatible.
   */
  private static final long serialVersionUID = 1L;

  public abstract void initialize(QuizData quizData);
  public abstract void merge(QuizData quizData);
  public abstract QuizDataVO copyThisVO();

  public Serializable getPK() {
    // The key is whatever the subclass returns for the quiz ID, so an unset (null) ID gives a null
    // key.
    return this.getQuizID();
  }

  public abstract Long getQuizID();

  public abstract void setQuizID(Long value);

  public abstract long getServiceType();

  public abstract void setServiceType(long value);

  public abstract long getPoints();

  public abstract void setPoints(long value);

  public abstract long getReadingLevel();

  public abstract void setReadingLevel(long value);

  public abstract String getInterestLevel();

  public abstract void setInterestLevel(String value);

  public abstract String getQuizNumber();

  public abstract void setQuizNumber(String value);

  public abstract String getTitle();

  public abstract void setTitle(String value);

  public abstract String getAuthor();

  public abstract void setAuthor(String value);

  public abstract boolean isLocalQuiz();

  public abstract void setLocalQuiz(boolean value);

  public abstract Long getRevisionNumber();

  public abstract void setRevisionNumber(Long value);

  public abstract boolean isHasSeries();

  public abstract void setHasSeries(boolean value);
}
