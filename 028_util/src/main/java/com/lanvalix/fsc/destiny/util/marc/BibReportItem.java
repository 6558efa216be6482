package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.lanvalix.fsc.destiny.util.xml.XMLData;

/**
 * One title of a bibliography report: its call number, a header (main entry, title and
 * remainder of title underlined in HTML, edition, publication) and, when asked for, notes
 * (contents 505, participants 511, summary 520). Each part ends with a period unless it ends with
 * other closing punctuation; parts are joined by two spaces. HTML escapes the text, PDF does not.
 */
public class BibReportItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String PART_SEPARATOR = "  ";
    private static final String CLOSING_PUNCTUATION = ".?!-\"";
    private static final int[] AUTHOR_TAGS = {100, 110, 111};
    private static final int[] NOTE_TAGS = {505, 511, 520};

    private final String callNumber;
    private final String headerHTML;
    private final String headerPDF;
    private final String notesHTML;
    private final String notesPDF;

    public BibReportItem(BibMarc marc, String callNumber, boolean includeNotes) {
        this(marc, callNumber, includeNotes, false);
    }

    /** @param temporary whether the title is a temporary one, marked after its title */
    public BibReportItem(BibMarc marc, String callNumber, boolean includeNotes, boolean temporary) {
        this.callNumber = callNumber == null ? "" : callNumber;
        List<String> html = new ArrayList<String>();
        List<String> pdf = new ArrayList<String>();

        SubfieldTag author = null;
        for (int i = 0; i < AUTHOR_TAGS.length && author == null; i++) {
            author = (SubfieldTag) marc.getTag(AUTHOR_TAGS[i]);
        }
        if (author != null) {
            List<String> words = new ArrayList<String>();
            for (Subfield s : author.getAllSubfields()) {
                words.add(s.getData().trim());
            }
            add(html, pdf, join(words, " "), null);
        }
        SubfieldTag title = (SubfieldTag) marc.getTag(245);
        if (title != null) {
            List<String> parts = new ArrayList<String>();
            for (Subfield s : title.getSubfields("ab")) {
                parts.add(trimRightCharIfEndsWith(s.getData(), ":/;=,"));
            }
            add(html, pdf, join(parts, " : "), temporary ? " [Temporary]" : "");
        }
        SubfieldTag edition = (SubfieldTag) marc.getTag(250);
        if (edition != null && edition.getSubfieldData('a') != null) {
            add(html, pdf, edition.getSubfieldData('a').trim(), null);
        }
        SubfieldTag publication = marc.getPublicationTag();
        if (publication != null) {
            StringBuilder b = new StringBuilder();
            char previous = ' ';
            for (Subfield s : publication.getSubfields("abc")) {
                if (b.length() > 0) {
                    b.append(s.getCode() == 'c' && previous == 'b' ? ", " : " : ");
                }
                b.append(trimRightCharIfEndsWith(s.getData(), ":;,"));
                previous = s.getCode();
            }
            add(html, pdf, b.toString(), null);
        }
        headerHTML = join(html, PART_SEPARATOR);
        headerPDF = join(pdf, PART_SEPARATOR);

        List<String> notesH = new ArrayList<String>();
        List<String> notesP = new ArrayList<String>();
        if (includeNotes) {
            for (int tagNumber : NOTE_TAGS) {
                for (SubfieldTag note : marc.<SubfieldTag>getAllTags(tagNumber)) {
                    String a = note.getSubfieldData('a');
                    if (a != null && a.trim().length() > 0) {
                        String text = withPeriod(a.trim());
                        notesH.add(XMLData.escape(text));
                        notesP.add(text);
                    }
                }
            }
        }
        notesHTML = join(notesH, PART_SEPARATOR);
        notesPDF = join(notesP, PART_SEPARATOR);
    }

    /** Adds a header part; the title (suffix not null) is underlined in HTML. */
    private static void add(List<String> html, List<String> pdf, String text, String titleSuffix) {
        if (text.length() == 0) {
            return;
        }
        text = withPeriod(text);
        if (titleSuffix == null) {
            html.add(XMLData.escape(text));
            pdf.add(text);
        } else {
            html.add("<U>" + XMLData.escape(text) + "</U>" + titleSuffix);
            pdf.add(text + titleSuffix);
        }
    }

    private static String withPeriod(String text) {
        return CLOSING_PUNCTUATION.indexOf(text.charAt(text.length() - 1)) >= 0 ? text : text + ".";
    }

    private static String join(List<String> parts, String separator) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (p.length() > 0) {
                if (b.length() > 0) {
                    b.append(separator);
                }
                b.append(p);
            }
        }
        return b.toString();
    }

    /** @return the text without trailing blanks and, when it then ends with one of the characters, without that character and the blanks before it. */
    public static String trimRightCharIfEndsWith(String text, String chars) {
        String s = text.replaceAll("\\s+$", "");
        if (s.length() > 0 && chars.indexOf(s.charAt(s.length() - 1)) >= 0) {
            s = s.substring(0, s.length() - 1).replaceAll("\\s+$", "");
        }
        return s;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getHeaderHTML() {
        return headerHTML;
    }

    public String getHeaderPDF() {
        return headerPDF;
    }

    public String getNotesHTML() {
        return notesHTML;
    }

    public String getNotesPDF() {
        return notesPDF;
    }
}
