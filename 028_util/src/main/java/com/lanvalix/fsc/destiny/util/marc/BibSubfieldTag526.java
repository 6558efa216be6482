package com.lanvalix.fsc.destiny.util.marc;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 526 Study Program Information Note: a reading program quiz. $a program name, $b interest level,
 * $c reading level, $d point value, $z public note (the quiz number), $5 institution. Levels and
 * points are read and written in tenths ("5.3" is 53).
 */
public class BibSubfieldTag526 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    public static final int PROGRAM_NONE = 0;
    public static final int PROGRAM_ACCELERATED_READER = 1;
    public static final int PROGRAM_READING_COUNTS = 2;

    /** Program names written by the constructor, by program type. */
    private static final String[] PROGRAM_NAMES = {null, "Accelerated Reader AR", "Reading Counts RC"};

    private static final long MAX_READING_LEVEL = 200;
    private static final long MAX_POINT_VALUE = 1300;

    // a name counts when it stands alone: at the start or after a space, and before the end, a
    // space or a separator
    private static final Pattern ACCELERATED_READER =
        Pattern.compile("(?<!\\S)(ACCELERATED READER|AR)(?=$|[\\s.,;:/])", Pattern.CASE_INSENSITIVE);
    private static final Pattern READING_COUNTS =
        Pattern.compile("(?<!\\S)(READING COUNTS!?|RC)(?=$|[\\s.,;:/])", Pattern.CASE_INSENSITIVE);

    public BibSubfieldTag526(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    /**
     * A new 526 for a quiz of the reading program type (1 AR, 2 RC, else no name), reading level and
     * point value in tenths.
     */
    public BibSubfieldTag526(Long programType, Long readingLevel, Long pointValue, String interestLevel, String publicNote,
        String institution) {
        this(526, '0', ' ');
        int type = programType == null ? PROGRAM_NONE : programType.intValue();
        if (type > 0 && type < PROGRAM_NAMES.length) {
            addSubfield(new Subfield('a', PROGRAM_NAMES[type]));
        }
        if (interestLevel != null) {
            addSubfield(new Subfield('b', interestLevel));
        }
        if (readingLevel != null) {
            addSubfield(new Subfield('c', BigDecimal.valueOf(readingLevel.longValue(), 1).toPlainString()));
        }
        if (pointValue != null) {
            addSubfield(new Subfield('d', BigDecimal.valueOf(pointValue.longValue(), 1).toPlainString()));
        }
        if (publicNote != null) {
            addSubfield(new Subfield('z', publicNote));
        }
        if (institution != null) {
            addSubfield(new Subfield('5', institution));
        }
    }

    public String getReadingProgram() {
        return getSubfieldData('a');
    }

    public String getInterestLevel() {
        return getSubfieldData('b');
    }

    /** @return the reading level in tenths, or null when $c is missing or no number. */
    public Long getReadingLevel() {
        return tenths(getSubfieldData('c'));
    }

    /** @return the point value in tenths, or null when $d is missing or no number. */
    public Long getPointValue() {
        return tenths(getSubfieldData('d'));
    }

    public String getPublicNote() {
        return getSubfieldData('z');
    }

    public String getQuizNumber() {
        return getSubfieldData('z');
    }

    public String getInstitution() {
        return getSubfieldData('5');
    }

    /**
     * @return 1 for Accelerated Reader, 2 for Reading Counts (AR when $a names both), 0 when $a names
     *         neither or the reading level (0 to 20.0) or point value (0 to 130.0) is missing or out
     *         of range
     */
    public int identifyReadingProgramType() {
        String name = getReadingProgram();
        if (name == null) {
            return PROGRAM_NONE;
        }
        Long level = getReadingLevel();
        Long points = getPointValue();
        if (level == null || level.longValue() < 0 || level.longValue() > MAX_READING_LEVEL
            || points == null || points.longValue() < 0 || points.longValue() > MAX_POINT_VALUE) {
            return PROGRAM_NONE;
        }
        if (ACCELERATED_READER.matcher(name).find()) {
            return PROGRAM_ACCELERATED_READER;
        }
        if (READING_COUNTS.matcher(name).find()) {
            return PROGRAM_READING_COUNTS;
        }
        return PROGRAM_NONE;
    }

    private static Long tenths(String s) {
        if (s == null) {
            return null;
        }
        try {
            BigDecimal d = new BigDecimal(s.trim()).movePointRight(1);
            if (d.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0 || d.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0) {
                return null;
            }
            return Long.valueOf(d.longValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
