package com.lanvalix.fsc.destiny.util.marc;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed-length field of a bibliographic record (006, 007, 008), edited as a list of elements
 * ({@link FixedMarcField}): each takes some positions of the data, offers its codes and has a
 * validator. The elements defined here are those of an 006 for books (form of material a or t).
 */
public class BibFixedTag extends FixedTag {

    private static final long serialVersionUID = 1L;

    /** Element types: a choice of one code, up to its length of codes, undefined positions. */
    public static final int TYPE_DROP_DOWN = 1;
    public static final int TYPE_CHECK_BOX = 2;
    public static final int TYPE_UNDEFINED = 3;

    private static final String[][] MATERIAL_TYPES = options("aBook (monograph)", "cMusic (printed)",
        "eMaps, Globes and Atlases", "gVideo (film, filmstrip)", "iSound Recording (nonmusical)",
        "jSound Recording (musical)", "kPicture, Study Print", "mComputer File/Electronic Resource", "oKit",
        "pMixed Material", "rArtifact (fossil)", "sSerial/Integrating Resource", "tManuscript Language Mtrl.");

    /** The 006 elements for books: description, first and last position, type, default, options. */
    private static final Object[][] BOOK_006 = {
        {"Material Type", 0, 0, TYPE_DROP_DOWN, "a", MATERIAL_TYPES},
        {"Illustrations (up to 4)", 1, 4, TYPE_CHECK_BOX, "", options("aIllustrations", "bMaps", "cPortraits",
            "dCharts", "ePlans", "fPlates", "gMusic", "hFacsimiles", "iCoats of arms", "jGenealogical tables", "kForms",
            "lSamples", "mPhonodisc, sound recordings", "oPhotographs", "pIlluminations")},
        {"Target Audience", 5, 5, TYPE_DROP_DOWN, "", options("aPreschool", "bPrimary", "cPre-adolescent",
            "dAdolescent", "eAdult", "fSpecialized", "gGeneral", "jJuvenile")},
        {"Form of Item", 6, 6, TYPE_DROP_DOWN, "", options("aMicrofilm", "bMicrofiche", "cMicroopaque",
            "dLarge print", "fBraille", "oOnline", "qDirect electronic", "rRegular print reproduction", "sElectronic")},
        {"Nature of Contents (up to 4)", 7, 10, TYPE_CHECK_BOX, "", options("aAbstracts", "bBibliographies",
            "cCatalogs", "dDictionaries", "eEncyclopedias", "fHandbooks", "gLegal articles", "iIndexes",
            "jPatent document", "kDiscographies", "lLegislation", "mTheses", "nSurveys of literature", "oReviews",
            "pProgrammed texts", "qFilmographies", "rDirectories", "sStatistics", "tTechnical reports", "uStandards",
            "vLegal cases", "wLaw reports", "yYearbooks", "zTreaties", "2Offprints", "5Calendars", "6Comics")},
        {"Government Publication", 11, 11, TYPE_DROP_DOWN, "", options("aAutonomous", "cMultilocal", "fFederal",
            "iInternational", "lLocal", "mMultistate", "oGovernment publication", "sState", "uUnknown", "zOther")},
        {"Conference Publication", 12, 12, TYPE_DROP_DOWN, "0", options("0Not a conference publication",
            "1Conference publication")},
        {"Festschrift", 13, 13, TYPE_DROP_DOWN, "0", options("0Not a festschrift", "1Festschrift")},
        {"Index", 14, 14, TYPE_DROP_DOWN, "0", options("0No index", "1Index present")},
        {"Undefined", 15, 15, TYPE_UNDEFINED, "", null},
        {"Literary Form", 16, 16, TYPE_DROP_DOWN, "0", options("0Not fiction", "1Fiction", "dDramas", "eEssays",
            "fNovels", "hHumor, satires, etc.", "iLetters", "jShort stories", "mMixed forms", "pPoetry", "sSpeeches",
            "uUnknown")},
        {"Biography", 17, 17, TYPE_DROP_DOWN, "", options("aAutobiography", "bIndividual biography",
            "cCollective biography", "dContains biographical information")},
    };

    private final List<String> errorMessages = new ArrayList<String>();

    public BibFixedTag(int tagNumber, String data) {
        super(tagNumber, data);
    }

    /** @return options (label, code) of entries that are the code followed by the label */
    private static String[][] options(String... entries) {
        String[][] options = new String[entries.length][];
        for (int i = 0; i < entries.length; i++) {
            options[i] = new String[] {entries[i].substring(1), entries[i].substring(0, 1)};
        }
        return options;
    }

    /** @return the element definitions of the tag as it stands, null when it has none */
    private Object[][] getDefinitions() {
        if (tagNumber == 6 && (data.length() == 0 || "at".indexOf(data.charAt(0)) >= 0)) {
            return BOOK_006;
        }
        return null;
    }

    /** @return the default data of a new tag of the number: each element's default, blank-padded */
    static String defaultData(int tagNumber) {
        BibFixedTag tag = new BibFixedTag(tagNumber, "");
        Object[][] definitions = tag.getDefinitions();
        if (definitions != null) {
            for (Object[] d : definitions) {
                tag.setPositions((Integer) d[1], pad((String) d[4], (Integer) d[2] - (Integer) d[1] + 1));
            }
        }
        return tag.getData();
    }

    private static String pad(String value, int length) {
        StringBuilder b = new StringBuilder(value);
        while (b.length() < length) {
            b.append(' ');
        }
        return b.toString();
    }

    /**
     * @return the elements of the tag with their values from its data (a choice without its blanks),
     *         null when the tag has no element definitions
     */
    public List<FixedMarcField> getFixedMarcFields() {
        Object[][] definitions = getDefinitions();
        if (definitions == null) {
            return null;
        }
        List<FixedMarcField> fields = new ArrayList<FixedMarcField>();
        for (Object[] d : definitions) {
            FixedMarcField f = new FixedMarcField();
            f.setDescription((String) d[0]);
            f.setStartPos((Integer) d[1]);
            f.setEndPos((Integer) d[2]);
            f.setType((Integer) d[3]);
            f.setOptions((String[][]) d[5]);
            f.setLogicalValidator(f.getType() == TYPE_UNDEFINED ? "UndefinedValidator"
                : f.getType() == TYPE_CHECK_BOX ? "CheckBoxValidator" : "DropDownValidator");
            String value = getPositions(f.getStartPos(), f.getEndPos());
            f.setValue(f.getType() == TYPE_UNDEFINED ? value : value.replace(" ", ""));
            fields.add(f);
        }
        return fields;
    }

    /**
     * Validates the elements and, when all are valid, writes their values (blank-padded) into the
     * data. The messages of the invalid ones are kept in {@link #getErrorMessages()}.
     *
     * @return whether all elements were valid (and the data written)
     */
    public boolean setTagDataFromFields(List<FixedMarcField> fields) {
        errorMessages.clear();
        for (FixedMarcField f : fields) {
            if (f.getValidator() != null && !f.getValidator().validate(f)) {
                errorMessages.addAll(f.getValidator().getErrorMessages());
            }
        }
        if (!errorMessages.isEmpty()) {
            return false;
        }
        for (FixedMarcField f : fields) {
            String value = f.getValue() == null ? "" : f.getValue();
            setPositions(f.getStartPos(), pad(value, f.getLength()));
        }
        return true;
    }

    /** @return the messages of the last {@link #setTagDataFromFields(List)} */
    public List<String> getErrorMessages() {
        return errorMessages;
    }

    @Override
    public BibFixedTag clone() {
        BibFixedTag t = new BibFixedTag(tagNumber, data);
        t.tagID = tagID;
        return t;
    }
}
