/*
 * A plain holder for one QuizBibMasterJoin row. It carries a quiz ID, a bib ID, a tag number and
 * created and updated timestamps, with getters and setters and no logic.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.sql.Timestamp;

/**
 * The VO for the QuizBibMasterJoin table.
 */
public class QuizBibMasterJoinVO {

    private Long quizID;
    private Long bibID;
    /**
     * This is a primitive, so it reads 0 when never set, while the Long IDs and the timestamps
     * read null.
     */
    private int tagNumber;
    private Timestamp created;
    private Timestamp updated;

    public Long getQuizID() {
        return quizID;
    }

    public void setQuizID(Long quizID) {
        this.quizID = quizID;
    }

    public Long getBibID() {
        return bibID;
    }

    public void setBibID(Long bibID) {
        this.bibID = bibID;
    }

    public int getTagNumber() {
        return tagNumber;
    }

    public void setTagNumber(int tagNumber) {
        this.tagNumber = tagNumber;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

}
