package com.lanvalix.fsc.destiny.util.marc;

import java.util.ArrayList;
import java.util.List;

/**
 * A textbook record: a bibliographic record whose textbook data lives in these fields:
 * 245 $a title $b subtitle $c responsibility, 250 $a edition, 260 $c copyright, 020 $a ISBNs,
 * 024 (first indicator 3) $a EAN, 037 $a catalog number $b name $n "Publisher" or "Vendor",
 * 365 $b replacement price $c currency, 500 $a note, 650 (second indicator 4) $a subject, 856 resources,
 * and the local 595: $a text ID, $b text type, $c grade from, $d grade to, $e state adopted,
 * $f district adopted, $g adoption ends, $h book number, $i additional information, $m state program.
 * Budget category, instructional classification and subject descriptions come from their tables
 * and are kept with the object, not in the record.
 */
public class TextbookMarc extends BibMarc {

    private static final long serialVersionUID = 1L;

    public static final String PUBLISHER = "Publisher";
    public static final String VENDOR = "Vendor";
    public static final String DEFAULT_CURRENCY = "USD";

    private String budgetCategoryDescription;
    private String instructionalClassificationDescription;
    private String subjectDescription;

    public TextbookMarc() {
        super();
    }

    public TextbookMarc(int bibType) {
        super(bibType);
    }

    public TextbookMarc(String xml) {
        super(xml);
    }

    /** A record holding the value object's fields. */
    public TextbookMarc(TextbookMarcVO vo) {
        super(vo.getMaterialType() > 0 ? vo.getMaterialType() : 2);
        String title = vo.getTitle() == null ? "" : vo.getTitle();
        int nonFiling = Math.min(9, MarcHelper.getArticleSize(title));
        SubfieldTag t245 = createSubfieldTag(245, '0', (char) ('0' + nonFiling), 'a', title);
        if (vo.getSubtitle() != null) {
            t245.addSubfield(new Subfield('b', vo.getSubtitle()));
        }
        if (vo.getResponsibility() != null) {
            t245.addSubfield(new Subfield('c', vo.getResponsibility()));
        }
        addTag(t245);
        addIfSet(250, ' ', 'a', vo.getEdition());
        addIfSet(260, ' ', 'c', vo.getCopyright());
        for (String isbn : vo.getIsbns()) {
            addTag(createSubfieldTag(20, ' ', ' ', 'a', isbn));
        }
        if (vo.getEan() != null) {
            addTag(createSubfieldTag(24, '3', ' ', 'a', vo.getEan()));
        }
        set037(PUBLISHER, vo.getPublisherCatalogNum(), vo.getPublisherName());
        set037(VENDOR, vo.getVendorCatalogNum(), vo.getVendorName());
        if (vo.getReplacementPrice() != null) {
            SubfieldTag t365 = createSubfieldTag(365, ' ', ' ', 'b', vo.getReplacementPrice().toString());
            t365.addSubfield(new Subfield('c', DEFAULT_CURRENCY));
            addTag(t365);
        }
        addIfSet(500, ' ', 'a', vo.getNote());
        if (vo.getSubject() != null) {
            addTag(createSubfieldTag(650, ' ', '4', 'a', vo.getSubject()));
        }
        for (SubfieldTag r : vo.getResources()) {
            SubfieldTag t = createSubfieldTag(856, r.getFirstIndicator(), r.getSecondIndicator());
            for (Subfield s : r.getAllSubfields()) {
                t.addSubfield(s.clone());
            }
            addTag(t);
        }
        set595('a', vo.getTextID());
        set595('b', vo.getTextType());
        set595('c', vo.getGradeLevelFrom());
        set595('d', vo.getGradeLevelTo());
        set595('e', vo.getStateAdopted());
        set595('f', vo.getDistrictAdopted());
        set595('g', vo.getAdoptionEnds());
        set595('h', vo.getBookNumber());
        set595('i', vo.getAdditionalInfo());
        set595('m', vo.getStateProgram());
    }

    private void addIfSet(int number, char ind2, char code, String data) {
        if (data != null) {
            addTag(createSubfieldTag(number, ' ', ind2, code, data));
        }
    }

    /** @return the record's fields as a value object. */
    public TextbookMarcVO getVO() {
        TextbookMarcVO vo = new TextbookMarcVO();
        SubfieldTag t245 = getMainTitleTag();
        if (t245 != null) {
            vo.setTitle(t245.getSubfieldData('a'));
            vo.setSubtitle(t245.getSubfieldData('b'));
            vo.setResponsibility(t245.getSubfieldData('c'));
        }
        vo.setEdition(getSubfieldData(250, 'a'));
        vo.setCopyright(getSubfieldData(260, 'c'));
        for (SubfieldTag t : this.<SubfieldTag>getAllTags(20)) {
            vo.addIsbn(t.getSubfieldData('a'));
        }
        vo.setEan(getSubfieldData(24, 'a'));
        vo.setMaterialType(getMaterialType());
        SubfieldTag p = getPublisherTag();
        if (p != null) {
            vo.setPublisherCatalogNum(p.getSubfieldData('a'));
            vo.setPublisherName(p.getSubfieldData('b'));
        }
        SubfieldTag v = getVendorTag();
        if (v != null) {
            vo.setVendorCatalogNum(v.getSubfieldData('a'));
            vo.setVendorName(v.getSubfieldData('b'));
        }
        vo.setReplacementPrice(getReplacementPrice());
        vo.setNote(getSubfieldData(500, 'a'));
        SubfieldTag subject = getSubjectTag();
        vo.setSubject(subject == null ? null : subject.getSubfieldData('a'));
        vo.setResources(new ArrayList<SubfieldTag>(this.<SubfieldTag>getAllTags(856)));
        vo.setTextID(getTextID());
        vo.setTextType(getTextType());
        vo.setGradeLevelFrom(getGradeLevelFrom());
        vo.setGradeLevelTo(getGradeLevelTo());
        vo.setStateAdopted(getStateAdopted());
        vo.setDistrictAdopted(getDistrictAdopted());
        vo.setAdoptionEnds(getAdoptionEnds());
        vo.setBookNumber(get595('h'));
        vo.setAdditionalInfo(getAdditionalInfo());
        vo.setStateProgram(getStateProgram());
        return vo;
    }

    // ----- 037 publisher and vendor

    private SubfieldTag get037(String kind) {
        for (SubfieldTag t : this.<SubfieldTag>getAllTags(37)) {
            if (kind.equals(t.getSubfieldData('n'))) {
                return t;
            }
        }
        return null;
    }

    private void set037(String kind, String catalogNum, String name) {
        if (catalogNum == null && name == null) {
            return;
        }
        SubfieldTag t = get037(kind);
        if (t == null) {
            t = createSubfieldTag(37, ' ', ' ');
            if (catalogNum != null) {
                t.addSubfield(new Subfield('a', catalogNum));
            }
            t.addSubfield(new Subfield('b', name == null ? "" : name));
            t.addSubfield(new Subfield('n', kind));
            addTag(t);
        } else {
            if (catalogNum != null) {
                t.setSubfieldData('a', catalogNum);
            }
            if (name != null) {
                t.setSubfieldData('b', name);
            }
        }
    }

    public SubfieldTag getPublisherTag() {
        return get037(PUBLISHER);
    }

    public SubfieldTag getVendorTag() {
        return get037(VENDOR);
    }

    /** @return $b of the 037 marked "Publisher"; "" when none (a 260 $b is not used). */
    @Override
    public String getPublisher() {
        SubfieldTag t = getPublisherTag();
        String b = t == null ? null : t.getSubfieldData('b');
        return b == null ? "" : b;
    }

    public void setPublisherName(String name) {
        set037(PUBLISHER, null, name == null ? "" : name);
    }

    /** @return $b of the 037 marked "Vendor"; "" when none. */
    public String getVendor() {
        SubfieldTag t = getVendorTag();
        String b = t == null ? null : t.getSubfieldData('b');
        return b == null ? "" : b;
    }

    public void setVendorName(String name) {
        set037(VENDOR, null, name == null ? "" : name);
    }

    public String getVendorCatalogNum() {
        SubfieldTag t = getVendorTag();
        return t == null ? null : t.getSubfieldData('a');
    }

    // ----- 365 price

    /** @return 365 $b as a number, null when absent or not a whole number. */
    public Long getReplacementPrice() {
        String b = getSubfieldData(365, 'b');
        if (b == null) {
            return null;
        }
        try {
            return Long.valueOf(b.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** @return 365 $c, the price's currency; the default "USD" when absent. */
    public String getCurrencyCode() {
        String c = getSubfieldData(365, 'c');
        return c == null ? DEFAULT_CURRENCY : c;
    }

    // ----- 595 textbook data

    private String get595(char code) {
        return getSubfieldData(595, code);
    }

    private void set595(char code, String data) {
        if (data == null) {
            return;
        }
        SubfieldTag t = (SubfieldTag) getTag(595);
        if (t == null) {
            t = createSubfieldTag(595, ' ', ' ');
            addTag(t);
        }
        t.setSubfieldData(code, data);
    }

    public String getTextID() {
        return get595('a');
    }

    public String getTextType() {
        return get595('b');
    }

    public String getGradeLevelFrom() {
        return get595('c');
    }

    public String getGradeLevelTo() {
        return get595('d');
    }

    public String getStateAdopted() {
        return get595('e');
    }

    public String getDistrictAdopted() {
        return get595('f');
    }

    public String getAdoptionEnds() {
        return get595('g');
    }

    public String getAdditionalInfo() {
        return get595('i');
    }

    /** @return 595 $m, null when absent. */
    public String getStateProgram() {
        return get595('m');
    }

    public void setStateProgram(String program) {
        set595('m', program == null ? "" : program);
    }

    // ----- author and responsibility

    /** @return 245 $c, the statement of responsibility, or "". */
    public String getResponsibility() {
        SubfieldTag t = getMainTitleTag();
        String c = t == null ? null : t.getSubfieldData('c');
        return c == null ? "" : c;
    }

    /** @return the statement of responsibility (245 $c) when there is one, else the main entry. */
    @Override
    public String getAuthor() {
        String c = getResponsibility();
        return c != null && c.trim().length() > 0 ? MarcHelper.removeTrailingPunctuation(c) : super.getAuthor();
    }

    private SubfieldTag getSubjectTag() {
        for (SubfieldTag t : this.<SubfieldTag>getAllTags(650)) {
            if (t.getSecondIndicator() == '4') {
                return t;
            }
        }
        return null;
    }

    // ----- descriptions from the textbook tables

    public void setBudgetCategoryDescription(String description) {
        budgetCategoryDescription = description;
    }

    public void setInstructionalClassificationDescription(String description) {
        instructionalClassificationDescription = description;
    }

    public void setSubjectDescription(String description) {
        subjectDescription = description;
    }

    // ----- keywords (whole values, upper case)

    private static String upper(String s) {
        return s == null ? "" : s.trim().toUpperCase();
    }

    /** @return each 500 note, upper case. */
    @Override
    public List<String> getNoteKeywords() {
        List<String> l = new ArrayList<String>();
        for (SubfieldTag t : this.<SubfieldTag>getAllTags(500)) {
            String a = t.getSubfieldData('a');
            if (a != null && a.trim().length() > 0) {
                l.add(upper(a));
            }
        }
        return l;
    }

    public String getTextbookSubjectKeywords() {
        return upper(subjectDescription);
    }

    public String getInstructionalClassificationKeywords() {
        return upper(instructionalClassificationDescription);
    }

    public String getBudgetCategoryKeywords() {
        return upper(budgetCategoryDescription);
    }

    public String getAdditionalInfoKeywords() {
        return upper(getAdditionalInfo());
    }

    public String getVendorKeywords() {
        return upper(getVendor());
    }

    public String getPublisherTBKeywords() {
        return upper(getPublisher());
    }
}
