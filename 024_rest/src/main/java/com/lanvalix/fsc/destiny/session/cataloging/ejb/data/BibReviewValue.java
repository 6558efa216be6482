package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One approved review of a title as the catalog shows it: the rating, when it was written, the
 * reviewer's display name, the comment and an attached file (its stored name and display name).
 */
public class BibReviewValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private int rating;
    private Timestamp created;
    private String reviewerName;
    private String comment;
    private String fileName;
    private String fileDisplayName;

    public BibReviewValue(int rating, Timestamp created, String reviewerName, String comment, String fileName,
        String fileDisplayName) {
        this.rating = rating;
        this.created = created;
        this.reviewerName = reviewerName;
        this.comment = comment;
        this.fileName = fileName;
        this.fileDisplayName = fileDisplayName;
    }

    public int getRating() {
        return rating;
    }

    public Timestamp getCreated() {
        return created;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    public String getComment() {
        return comment;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDisplayName() {
        return fileDisplayName;
    }
}
