package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Length limits for ReportAbuse fields. ReportAbuse.setComment applies this one.
 */
public final class ReportAbuseSpecs {
    /**
     * max length for the comment
     */
    public static final int MAX_COMMENT_LENGTH = 2048;    
}
