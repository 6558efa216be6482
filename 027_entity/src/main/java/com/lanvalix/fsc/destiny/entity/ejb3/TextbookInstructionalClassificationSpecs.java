/*
 * Holds the fixed names, type codes, length limits and name suffixes for textbook instructional
 * classifications, and helpers built on them. The ID getters all go through one private lookup. It
 * finds the classification with the given name whose state classification ID is null, and reports
 * a missing row as a BaseException. getRootInstructionalClassificationName strips a " (never
 * barcode)" or " (consumable)" suffix from a display name.
 * isDigitalMaterialTextbookInstructionalClassification tests name, type and bib type together, so
 * a renamed classification does not match.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;

import javax.ejb.FinderException;

public class TextbookInstructionalClassificationSpecs {
    public static final int MAX_LENGTH_NAME = 50;
    public static final int MAX_LENGTH_NAMESORTKEY = 255;

    /**
     * Classification type codes; the digital material check requires TYPE_NEVER_BARCODE.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CONSUMABLE = 1;
    public static final int TYPE_NEVER_BARCODE = 2;

    /**
     * Fixed classification names; several are passed as lookup keys by the ID getters at the end
     * of the class.
     */
    public static final String NAME_UNDEFINED = "-- Undefined --";
    public static final String NAME_DIGITAL_MATERIAL = "Digital Material";
    public static final String NAME_DIGITAL_MATERIAL_AC = "Digital Material - Auto Circ";
    public static final String NAME_CORE = "Core";
    public static final String NAME_ELECTIVE = "Elective";
    public static final String NAME_WORKBOOK = "Workbook";
    public static final String NAME_READER = "Reader";
    public static final String NAME_STUDY_GUIDE = "Study Guide";
    public static final String NAME_LAB_MANUAL = "Lab Manual";
    public static final String NAME_NOVEL = "Novel";

    /**
     * Display suffixes removed by getRootInstructionalClassificationName; both begin with a space,
     * which the final trim there removes along with any other outer whitespace.
     */
    public static final String SUFFIX_CONSUMABLE = " (consumable)";
    public static final String SUFFIX_NEVER_BARCODE = " (never barcode)";

    /**
     * Checks whether a Textbook Instructional Classification is for Digital Material. Since users can rename
     * classifications, the name alone is not enough: the name must be NAME_DIGITAL_MATERIAL, the classificationType
     * must be TYPE_NEVER_BARCODE and the bibType must be the digital materials bib type (4).
     */
    public static boolean isDigitalMaterialTextbookInstructionalClassification(final String classificationName, final int classificationType,
            final int bibType) {
        return NAME_DIGITAL_MATERIAL.equals(classificationName)
                && classificationType == TextbookInstructionalClassificationSpecs.TYPE_NEVER_BARCODE
                && bibType == 4;
    }

    /**
     * Matches only classifications whose state classification ID is null. A FinderException
     * becomes a BaseException that names the classification in its message but does not carry the
     * original exception.
     */
    private static Long getTextbookInstructionalClassificationID(String name) throws BaseException {
        try {
            return TextbookInstructionalClassification.findByNameAndStateClassificationIDIsNull(name).getTextbookInstructionalClassificationID();
        } catch (FinderException ex) {
            throw new BaseException("Could not find Instructional classification for " + name);
        }
    }

    /**
     * Strips at most one suffix, testing " (never barcode)" before " (consumable)". For "Workbook
     * (consumable)", length 21 minus suffix length 13 leaves substring(0, 8) = "Workbook". "X
     * (consumable) (never barcode)" loses only the last suffix and becomes "X (consumable)".
     */
    public static String getRootInstructionalClassificationName(String instructionalClassificationName) {
        String rootInstructionalClassificationName = instructionalClassificationName;
        if (StringHelper.endsWith(instructionalClassificationName, SUFFIX_NEVER_BARCODE)) {
            rootInstructionalClassificationName = instructionalClassificationName.substring(0, instructionalClassificationName.length()
                    - SUFFIX_NEVER_BARCODE.length());
        } else if (StringHelper.endsWith(instructionalClassificationName, SUFFIX_CONSUMABLE)) {
            rootInstructionalClassificationName = instructionalClassificationName.substring(0, instructionalClassificationName.length()
                    - SUFFIX_CONSUMABLE.length());
        }

        return rootInstructionalClassificationName.trim();
    }

    /**
     * Each of these getters throws BaseException when no classification of that exact name exists
     * without a state classification ID.
     */
    public static Long getDigitalMaterialTextbookInstructionalClassificationID() throws BaseException {
        return getTextbookInstructionalClassificationID(NAME_DIGITAL_MATERIAL);
    }

    /**
     * Uses the separate "Digital Material - Auto Circ" name, so it finds a different row from the
     * plain digital material getter.
     */
    public static Long getDigitalMaterialAutoCircInstructionalClassificationID() throws BaseException {
        return getTextbookInstructionalClassificationID(NAME_DIGITAL_MATERIAL_AC);
    }

    public static Long getCoreTextbookInstructionalClassificationID() throws BaseException {
        return getTextbookInstructionalClassificationID(NAME_CORE);
    }

    public static Long getLabManualTextbookInstructionalClassificationID() throws BaseException {
        return getTextbookInstructionalClassificationID(NAME_LAB_MANUAL);
    }

}
