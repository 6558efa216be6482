/*
 * A lookup table held as a ResourceBundle. L_ keys give search-prefix strings ending in a colon,
 * plus boolean operators. S_ keys give field names and comparison or boolean operators. MF_ and
 * MT_ keys map material form and type labels to comma-separated lists of numbers.
 */
package com.lanvalix.fsc.Z3950.server.databeans;

import java.util.ListResourceBundle;

public class ZDestinyMapping extends ListResourceBundle
{
    /**
     * Declared as String[][], so every value is a String. Several keys share a value: L_ANY and
     * L_ANYWHERE both give "ANY:", and S_MATERIAL_TYPE and S_RECORD_TYPE both give "BibType".
     * S_STANDARD_IDENTIFIER lists four field names separated by commas, and some numbers, such as
     * 5 and 9, appear under more than one key. Keys contain spaces, slashes and symbols such as
     * "S_<", so a lookup must use the exact key text.
     */
    final static Object[][] contents = new String[][]
    {
        {"L_ANY",            "ANY:"},
        {"L_ANYWHERE",       "ANY:"},
        {"L_AUTHOR",         "AUTHOR:"},
        {"L_AUTHORSW",       "AUTHORSW:"},
        {"L_NOTE",           "NOTE:"},
        {"L_NOTESW",         "NOTESW:"},
        {"L_SERIES",         "SERIES:"},
        {"L_SERIESSW",       "SERIESSW:"},
        {"L_SUBJECT",        "SUBJECT:"},
        {"L_SUBJECTSW",      "SUBJECTSW:"},
        {"L_TITLE",          "TITLE:"},
        {"L_TITLESW",        "TITLESW:"},

        {"L_AND",            "AND"},
        {"L_OR",             "OR"},
        {"L_NOT",            "NOT"},

        {"S_AUTHOREQ",       "Author"},
        {"S_BIBID",          "BibID"},
        {"S_CODE_LANGUAGE",  "Language"},
        {"S_ISBN",           "ISBN"},
        {"S_ISSN",           "ISSN"},
        {"S_LCCN",           "LCCN"},
        {"S_LOCAL_NUMBER",   "ControlNumber"},
        {"S_MATERIAL_TYPE",  "BibType"},
        {"S_NOTEEQ",         "Note"},
        {"S_PUBLICATION_DATE", "PublishingYear"},
        {"S_RECORD_TYPE",    "BibType"},
        {"S_SERIESEQ",       "Series"},
        {"S_STANDARD_IDENTIFIER", "ISBN,ISSN,LCCN,ControlNumber"},
        {"S_SUBJECTEQ",      "Subject"},
        {"S_TITLEEQ",        "Title"},
        {"S_AND",            "AND"},
        {"S_OR",             "OR"},
        {"S_NOT",            "NOT"},
        {"S_<",              "<"},
        {"S_<=",             "<="},
        {"S_==",             "="},
        {"S_>=",             ">="},
        {"S_>",              ">"},

        {"MF_Book", "2"},
        {"MF_Printed or Manuscript Music", "11"},
        {"MF_Cartographic Material", "9"},
        {"MF_Visual Materials", "5,6"},
        {"MF_Sound Recording", "14,16"},
        {"MF_Electronic Recording", "3,4,5"},
        {"MF_Archival/Mixed Materials", "1,7,10"},
        {"MF_Serial", "15"},

        {"MT_Printed Music", "11"},
        {"MT_Manuscript Music", "11"},
        {"MT_Printed Cartographic Material", "9"},
        {"MT_Manuscript Cartographic Material", "9"},
        {"MT_Map", "9"},
        {"MT_Globe", "9"},
        {"MT_Manuscript Material", "8"},
        {"MT_Projected Medium", "5"},
        {"MT_Motion Picture", "5"},
        {"MT_Videorecording", "5"},
        {"MT_Two Dimensional Nonprojected Graphic", "6"},
        {"MT_Three Dimensional Object (Artifact)", "13"},
        {"MT_Musical Sound Recording", "14"},
        {"MT_Nonmusical Sound Recording", "16"},
        {"MT_Kit", "7"},
        {"MT_Periodical", "15"},
        {"MT_Newspaper",  "15"},
        {"MT_Microform", ""},
        {"MT_Large Print", ""},
        {"MT_Braille", ""},
    };

    /**
     * ListResourceBundle reads this array to build its lookup table, and the array handed back is
     * the shared static one, not a copy.
     */
    public Object[][] getContents()
    {
        return contents;
    }

}
