package com.lanvalix.fsc.destiny.util.language;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class MessageHelperResourceBundlesTest extends DestinyTestCase {
    
    /**
     * Writes one HTML report comparing each entry of PROPERTIES_FILES in "en" against the same
     * file in the target language. Each file gets its own section, and only non-empty issue lists
     * are written into it.
     */
    protected void generateReport_CompareEnglishPropertiesToTargetProperties(String targetLanguageIdentifier, String targetLanguage) 
            throws Exception {
        
        final String SOURCE_LANGUAGE = "English";
        final String SOURCE_LANGUAGE_IDENTIFIER = "en";

        String outputFilePath = "C:\\I18N Reports\\" + targetLanguageIdentifier + "\\i18n_properties_errors.html";
        File outputFile = new File(outputFilePath);       
        
        // Only this first write passes false as the last argument, and every later write passes
        // true. This call must therefore stay the first one in the method.
        FileHelper.writeLine("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">", outputFile, "UTF-8", false);
        FileHelper.writeLine("<html>\n<head>", outputFile, "UTF-8", true);
        FileHelper.writeLine("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">", outputFile, "UTF-8", true);
        FileHelper.writeLine("<title>I18N Properties Issues</title></head><body bgcolor=\"DDDDDD\"><h2>I18N properties issues report for " + formatCurrentDate() + "</h2>", outputFile, "UTF-8", true);
        
        // Only the "ar" identifier renders target values right-to-left; every other identifier is
        // shown left-to-right.
        String theDirection = targetLanguageIdentifier.equals("ar") ? "rtl" : "ltr";
        
        for (int i = 0; i < PROPERTIES_FILES.length; i++) {
            String propertiesFileName = PROPERTIES_FILES[i]; 

            FileHelper.writeLine("<h3>" + propertiesFileName + "</h3>", outputFile, "UTF-8", true);
        
            Properties englishProps = getPropertiesFromFile(propertiesFileName, "en");
            Properties targetProps = getPropertiesFromFile(propertiesFileName, targetLanguageIdentifier);

            Set<Object> theEnglishKeys = englishProps.keySet();
            Set<Object> theTargetKeys = targetProps.keySet();
            
            ArrayList<String> targetKeyList = new ArrayList<String>();
            ArrayList<String> keyOnlyInEnglishList = new ArrayList<String>();
            ArrayList<String> keyOnlyInTargetList = new ArrayList<String>();
            ArrayList<String> valuePlaceholderDifferenceList = new ArrayList<String>();
            ArrayList<String> whitespaceDifferenceList = new ArrayList<String>();
            ArrayList<String> targetValueSameList = new ArrayList<String>();
            ArrayList<String> englishValueHasMarkupList = new ArrayList<String>();
            ArrayList<String> targetValueHasMarkupList = new ArrayList<String>();

            // Gather keys in the target into a list for removal as they are found in the English
            Iterator iterator = theTargetKeys.iterator();
            while (iterator.hasNext()) {
                String theKey = (String) iterator.next();
                targetKeyList.add(theKey);
            }

            // Walk the English properties and look for target properties
            StringBuffer sb = new StringBuffer();
            Iterator iterator2 = theEnglishKeys.iterator();
            while (iterator2.hasNext()) {
                String theKey = (String) iterator2.next();
                String theEnglishValue = englishProps.getProperty(theKey);
    
                if (theTargetKeys.contains(theKey)) {
                    // Matched keys are removed here, so after the English walk targetKeyList holds
                    // only keys that exist in the target alone. That is what the loop after the
                    // walk relies on.
                    targetKeyList.remove(theKey);
                    String theTargetValue = targetProps.getProperty(theKey);
                    // check for placeholder differences
                    ArrayList<String> englishPlaceholders = placeholdersInValue(theEnglishValue);
                    ArrayList<String> targetPlaceholders = placeholdersInValue(theTargetValue);
                    // The placeholder lists of the two values are compared, and any difference
                    // reports the key with both values side by side.
                    if (!arePlaceholdersEqual(englishPlaceholders,
                            targetPlaceholders)) {
                        sb.setLength(0);
                        sb.append(theKey).append("<br/><table border=\"1\" cellpadding=\"4\" cellspacing=\"0\">\n");
                        sb.append("<tr>");
                        sb.append("<th align=\"right\">").append(SOURCE_LANGUAGE).append("</td>\n");
                        sb.append("<td>").append(theEnglishValue).append("</td>\n");
                        sb.append("</tr><tr>");
                        sb.append("<th align=\"right\">").append(targetLanguage).append("</td>\n");
                        sb.append("<td dir=\"").append(theDirection).append("\">").append(theTargetValue).append("</td>\n");
                        sb.append("</tr></table>");
                        valuePlaceholderDifferenceList.add(sb.toString());
                    }
                    // check for leading and trailing whitespace differences
                    if (hasWhitespaceDifferences(theEnglishValue, theTargetValue))  {
                        sb.setLength(0);
                        sb.append(theKey).append("<br/><table border=\"1\" cellpadding=\"4\" cellspacing=\"0\">\n");
                        sb.append("<tr>");
                        sb.append("<th align=\"right\">").append(SOURCE_LANGUAGE).append("</td>\n");
                        sb.append("<td>").append(colorizedLeadingAndTrailingSpacesString(theEnglishValue)).append("</td>\n");
                        sb.append("</tr><tr>");
                        sb.append("<th align=\"right\">").append(targetLanguage).append("</td>\n");
                        sb.append("<td dir=\"").append(theDirection).append("\">").append(colorizedLeadingAndTrailingSpacesString(theTargetValue)).append("</td>\n");
                        sb.append("</tr></table>");
                        whitespaceDifferenceList.add(sb.toString());
                    }
                    // check for values in the target that appear to be the same as in English
                    if (theEnglishValue.equals(theTargetValue)) {
                        sb.setLength(0);
                        sb.append(theKey).append("=").append(theEnglishValue).append("<br/>");
                        targetValueSameList.add(sb.toString());
                    }
                    // check for values that start and end with html markup
                    if (bracketedByHTMLMarkup(theTargetValue)) {
                        sb.setLength(0);
                        sb.append(theKey).append("=").append(theTargetValue).append("<br/>");
                        targetValueHasMarkupList.add(sb.toString());
                    }
                } else { // key is in English but not target
                    // Entries are kept as "key=value" so that the sort below orders them by key.
                    keyOnlyInEnglishList.add(theKey + "=" + theEnglishValue);
                    // check for English values that start and end with html markup
                    if (bracketedByHTMLMarkup(theEnglishValue)) {
                        sb.setLength(0);
                        sb.append(theKey).append("=").append(theEnglishValue).append("<br/>");
                        englishValueHasMarkupList.add(sb.toString());
                    }
                }
            }
            // This list should only contain keys found in the target but not English
            for (Iterator i2 = targetKeyList.iterator(); i2.hasNext();) {
                String theKey = (String) i2.next();
                String theTargetValue = targetProps.getProperty(theKey);
                keyOnlyInTargetList.add(theKey + "=" + theTargetValue);
            }

            // The whitespace and same-value lists are not sorted here, so they stay in the
            // iteration order of the English keys.
            Collections.sort(keyOnlyInEnglishList);
            Collections.sort(keyOnlyInTargetList);
            Collections.sort(valuePlaceholderDifferenceList);
            Collections.sort(englishValueHasMarkupList);
            Collections.sort(targetValueHasMarkupList);

            boolean hasAnyIssues = false;

            if (keyOnlyInEnglishList.size() > 0) {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Keys only found in English " + propertiesFileName + ":</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : keyOnlyInEnglishList) {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(keyOnlyInEnglishList.size()) + "</h4>", outputFile, "UTF-8", true);
                
                // Create the property file for translator corrections based on keyOnlyInEnglishList
                generate_property_files(propertiesFileName, targetLanguageIdentifier, keyOnlyInEnglishList);
            }

            if (keyOnlyInTargetList.size() > 0) {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Keys only found in " + targetLanguage + " " + propertiesFileName + ":</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : keyOnlyInTargetList) {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(keyOnlyInTargetList.size()) + "</h4>", outputFile, "UTF-8", true);
            }

            if (valuePlaceholderDifferenceList.size() > 0) {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Values with differences in placeholders:</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : valuePlaceholderDifferenceList) {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(valuePlaceholderDifferenceList.size()) + "</h4>", outputFile, "UTF-8", true);
            }       
            
            if (whitespaceDifferenceList.size() > 0) {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Values with differences in leading/trailing whitespace:</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : whitespaceDifferenceList) {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(whitespaceDifferenceList.size()) + "</h4>", outputFile, "UTF-8", true);
            }  
            
            if (targetValueSameList.size() > 0) {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Values in " + targetLanguage + " " + propertiesFileName + " that were copied from source:</h3><pre>", outputFile, "UTF-8", true);
               for (String entry : targetValueSameList) {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(targetValueSameList.size()) + "</h4>", outputFile, "UTF-8", true);
            } 
            
            if (englishValueHasMarkupList.size() > 0) {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Values in English " + propertiesFileName + " that begin and end with HTML markup:</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : englishValueHasMarkupList) {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(englishValueHasMarkupList.size()) + "</h4>", outputFile, "UTF-8", true);
            } 
            
            if (targetValueHasMarkupList.size() > 0) {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Values in " + targetLanguage + " " + propertiesFileName + " that begin and end with HTML markup:</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : targetValueHasMarkupList) {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(targetValueHasMarkupList.size()) + "</h4>", outputFile, "UTF-8", true);
            } 
            
            // The flag is reset for each file, so "No Issues" refers to the current file only.
            if (!hasAnyIssues) {
                FileHelper.writeLine("<h4>No Issues</h4>", outputFile, "UTF-8", true);
            }
            
            // The rule goes between file sections but not after the last one.
            if (i < PROPERTIES_FILES.length - 1) {
                FileHelper.writeLine("<hr/>", outputFile, "UTF-8", true);
            }
        }
        FileHelper.writeLine("</body></html>", outputFile, "UTF-8", true);
    }
    
    /**
     * Lowercases the text and keeps only letters, so "Back Office" becomes "backoffice". Phrases
     * that differ only in case, spaces or punctuation share one anchor.
     */
    private String anchorNameForText(String text) {
        StringBuffer sb = new StringBuffer();
        int length = text.length();
        final String normalizedText = text.toLowerCase();
        for (int i = 0; i < length; i++) {
            char c = normalizedText.charAt(i);
            if (Character.isLetter(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Only "en", "es" and "fr" get a name. Any other identifier yields "Unsupported " followed by
     * the identifier, for example "Unsupported de".
     */
    private String languageNameForLanguageIdentifier(String languageIdentifier) {
        String theLanguageName = null;
        if (languageIdentifier.equals("en")) {
            theLanguageName = "English";
        } else if (languageIdentifier.equals("es")) {
            theLanguageName = "Spanish";
        } else if (languageIdentifier.equals("fr")) {
            theLanguageName = "French";
        } else {
            theLanguageName = "Unsupported " + languageIdentifier;
        }
        return theLanguageName;
    }

    /**
     * Counts, across all properties files merged, how often each phrase in TEXT survives from
     * English into the target. It writes a summary table and then a detail section for each phrase
     * that has an issue.
     */
    protected void generateReport_NonLocalizedTextConsistency(String targetLanguageIdentifier) throws Exception {
        
        final String COLUMN_TYPE_BRAND_NAME = "Brand Name";
        final String COLUMN_TYPE_ACRONYM    = "Acronym";
        final String COLUMN_TYPE_OTHER      = "Other";
        
        final int COLUMN_PHRASE = 0;
        final int COLUMN_TYPE   = 1;
        // Phrases are matched as substrings, so overlapping entries are each counted. A value
        // containing a longer phrase also counts toward any shorter phrase it contains, and the
        // row order only affects report layout.
        final String[][] TEXT = new String[][] {
            { "Lanvalix",                         COLUMN_TYPE_BRAND_NAME },
            { "Destiny Quest",                   COLUMN_TYPE_BRAND_NAME },
            { "Alliance",                        COLUMN_TYPE_BRAND_NAME },
            { "Lexile",                          COLUMN_TYPE_BRAND_NAME },
            { "Reading Counts! Enterprise",      COLUMN_TYPE_BRAND_NAME },
            { "Reading Counts Enterprise",       COLUMN_TYPE_BRAND_NAME },
            { "Reading Counts!",                 COLUMN_TYPE_BRAND_NAME },
            { "Reading Counts",                  COLUMN_TYPE_BRAND_NAME },
            { "Accelerated Reader Enterprise",   COLUMN_TYPE_BRAND_NAME },
            { "Accelerated Reader",              COLUMN_TYPE_BRAND_NAME },
            { "Fountas",                         COLUMN_TYPE_BRAND_NAME },
            { "Pinnell",                         COLUMN_TYPE_BRAND_NAME },
            { "WebPath Express",                 COLUMN_TYPE_BRAND_NAME },
            { "SAFARI Montage",                  COLUMN_TYPE_BRAND_NAME },
            { "TitlePeek",                       COLUMN_TYPE_BRAND_NAME },
            { "Title Peek",                      COLUMN_TYPE_BRAND_NAME },
            { "ISBN",                            COLUMN_TYPE_ACRONYM },
            { "LCCN",                            COLUMN_TYPE_ACRONYM },
            { "ISSN",                            COLUMN_TYPE_ACRONYM },
            { "MARC",                            COLUMN_TYPE_ACRONYM },
            { "ILL",                             COLUMN_TYPE_ACRONYM },
            { "Back Office",                     COLUMN_TYPE_OTHER }
        };
        
        final int[] SOURCE_COUNT = new int[TEXT.length];
        final int[] TARGET_COUNT = new int[TEXT.length];
        for (int i = 0; i < TEXT.length; i++) {
            SOURCE_COUNT[i] = 0;
            TARGET_COUNT[i] = 0;
        }

        String theDirection = targetLanguageIdentifier.equals("ar") ? "rtl" : "ltr";
        
        final String SOURCE_LANGUAGE_IDENTIFIER = "en";

        String outputFilePath = "C:\\I18N Reports\\" + targetLanguageIdentifier + "\\i18n_consistency_errors.html";
        File outputFile = new File(outputFilePath);       
        
        FileHelper.writeLine("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">", outputFile, "UTF-8", false);
        FileHelper.writeLine("<html>\n<head>", outputFile, "UTF-8", true);
        FileHelper.writeLine("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">", outputFile, "UTF-8", true);
        FileHelper.writeLine("<title>I18N Consistency Issues</title></head><body bgcolor=\"DDDDDD\"><h2 id=\"top\" >I18N consistency issues report for "
                + formatCurrentDate() + "</h2>", outputFile, "UTF-8", true);

        Properties englishProps = getPropertiesFromFiles(PROPERTIES_FILES, "en");
        Properties targetProps = getPropertiesFromFiles(PROPERTIES_FILES, targetLanguageIdentifier);

        Set<Object> theEnglishKeys = englishProps.keySet();

        // Firstly, we gather the counts for the list of items of interest
        Iterator iterator = theEnglishKeys.iterator();
        while (iterator.hasNext()) {
            String theKey = (String) iterator.next();
            String theEnglishValue = englishProps.getProperty(theKey);
            String theTargetValue =  targetProps.getProperty(theKey);
            // Keys absent from the target are skipped, so both counts cover only keys present in
            // both languages.
            if (theTargetValue == null) {
                continue;
            }
            for (int i = 0; i < TEXT.length; i++) {
                // The count is per key, not per occurrence, and the match is case-sensitive. A
                // value holding "ISBN" twice adds 1, and "isbn" adds nothing.
                if (theEnglishValue.indexOf(TEXT[i][COLUMN_PHRASE]) != -1) {
                    SOURCE_COUNT[i]++;
                    // The target is counted only when the English value also matched. This keeps
                    // TARGET_COUNT[i] <= SOURCE_COUNT[i], which the notes below depend on.
                    if (theTargetValue.indexOf(TEXT[i][COLUMN_PHRASE]) != -1) {
                        TARGET_COUNT[i]++;
                    }
                }
            }
        }
        
        // Summary table, with links to the detail sections for items that have issues
        StringBuffer sb = new StringBuffer();
        FileHelper.writeLine("<table border=\"1\" cellpadding=\"4\" cellspacing=\"0\">", outputFile, "UTF-8", true);
        FileHelper.writeLine("<tr><th>Text</th><th>Type</th><th>English count</th><th>" + languageNameForLanguageIdentifier(targetLanguageIdentifier) + " count</th><th>Notes</th></tr>", outputFile, "UTF-8", true);
        for (int i = 0; i < TEXT.length; i++) {
            boolean needAnchor = false;
            String noteString;
            // Phrases that never appear in any English value get no row in the summary.
            if (SOURCE_COUNT[i] + TARGET_COUNT[i] > 0) {
               if (SOURCE_COUNT[i] > 0) {
                    // A target count of 0 means every English occurrence was replaced. For brand
                    // names this is flagged red and gets a detail link; for other types it is
                    // shown green.
                    if (TARGET_COUNT[i] == 0) {
                        // Brand names are expected to stay untranslated
                        if (TEXT[i][COLUMN_TYPE].equals(COLUMN_TYPE_BRAND_NAME)) {
                            noteString = "<b><font color=\"#CC0000\">All translated</font></b>";  
                            needAnchor = true;
                        } else {
                            noteString = "<b><font color=\"#00CC00\">All translated</font></b>";
                        }
                    } else if (TARGET_COUNT[i] == SOURCE_COUNT[i]) {
                        // Also acceptable to have none translated
                        noteString = "<b><font color=\"#00CC00\">None translated</font></b>";
                    } else {
                        // Partial translation is flagged for every type, because the same phrase
                        // is handled two different ways.
                        noteString = "<b><font color=\"#CC0000\">Inconsistency</font></b>";
                        needAnchor = true;
                    }
                } else {
                    noteString = "&nbsp;";
                }
                final String thePhrase = TEXT[i][COLUMN_PHRASE];
                String textString;
                if (needAnchor) {
                    // The anchor name must be produced by anchorNameForText, exactly as in the
                    // detail heading below, or the link will not resolve.
                    textString = "<a href=\"#" + anchorNameForText(thePhrase) + "\">" + thePhrase + "</a>";
                } else {
                    textString = thePhrase;                        
                }
                FileHelper.writeLine("<tr><td>" + textString
                                     + "</td><td>" + TEXT[i][COLUMN_TYPE]
                                     + "</td><td>" + formatCount(SOURCE_COUNT[i])
                                     + "</td><td>" + formatCount(TARGET_COUNT[i])
                                     + "</td><td>" + noteString + "</td></tr>", outputFile, "UTF-8", true);
            }
        }
        FileHelper.writeLine("</table><br/>", outputFile, "UTF-8", true);
        
        for (int i = 0; i < TEXT.length; i++) {
            // This condition selects the same phrases that received needAnchor above. It covers a
            // brand name translated everywhere and any partially translated phrase, so every
            // summary link has a section to land on.
            if (SOURCE_COUNT[i] > 0 && (TARGET_COUNT[i] != 0 || TEXT[i][COLUMN_TYPE].equals(COLUMN_TYPE_BRAND_NAME))) {
                // Equal counts mean the phrase was kept in every value, so there is nothing to
                // list.
                if (TARGET_COUNT[i] == SOURCE_COUNT[i]) {
                    continue;
                }
                final String thePhrase = TEXT[i][COLUMN_PHRASE];

                FileHelper.writeLine(
                        "<hr/><h3 id=\"" + anchorNameForText(thePhrase) + "\">" 
                        + thePhrase + "&nbsp;&nbsp;<a href=\"#top\">[TOP]</a></h3>", outputFile, "UTF-8", true);
                
                StringBuffer issueBuffer = new StringBuffer();
                issueBuffer.append("<ul>\n");

                Iterator iterator2 = theEnglishKeys.iterator();
                while (iterator2.hasNext()) {
                    String theKey = (String) iterator2.next();
                    String theEnglishValue = englishProps.getProperty(theKey);
                    String theTargetValue = targetProps.getProperty(theKey);
                    if (theTargetValue == null) {
                        continue;
                    }
                    if (theEnglishValue.indexOf(thePhrase) != -1) {
                        // Only keys whose English value has the phrase and whose target value
                        // lacks it are listed under the phrase.
                        if (theTargetValue.indexOf(thePhrase) == -1) {
                            // found thePhrase in English but not in target
                            issueBuffer.append("<li><pre>").append(theKey).append("</pre>\n");
                            issueBuffer.append("<table border=\"0\" cellpadding=\"4\" cellspacing=\"0\">\n");
                            issueBuffer.append("<tr valign=\"top\"><th>").append("en").append(":</th><td span=\"ltr\">").append(theEnglishValue).append("</td></tr>\n");
                            issueBuffer.append("<tr valign=\"top\"><th>").append(targetLanguageIdentifier).append(":</th><td span=\"").append(theDirection).append("\">").append(theTargetValue).append("</td></tr>\n");
                            issueBuffer.append("</table></li>\n");
                        }
                    }
                }
                issueBuffer.append("</ul>\n");
                FileHelper.writeLine(issueBuffer.toString(), outputFile, "UTF-8", true);
            }
        }
        FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);
        FileHelper.writeLine("</body></html>", outputFile, "UTF-8", true);
    }

    /**
     * Recursively collects the canonical paths of all .htm and .html files below the given file.
     * The extension test ignores case. Paths come in the order listFiles returns them and are not
     * sorted.
     */
    private class HelpFileFinder {
        private ArrayList<String> fileList = new ArrayList<String>();
 
        public final void traverse(final File f) throws IOException {
            if (f.isDirectory()) {
                final File[] children = f.listFiles();
                for (File child: children) {
                    traverse(child);
                }
                return;
            }
            // Lowercasing makes ".HTM" and ".Html" match as well.
            final String normalizedFileName = f.getName().toLowerCase();
            if (!normalizedFileName.endsWith(".htm") && !normalizedFileName.endsWith(".html")) {
                return;
            }
            // Canonical paths resolve relative segments, so the same file reached by two spellings
            // yields one path string. getCanonicalPath can throw IOException.
            fileList.add(f.getCanonicalPath());
        }
        
        public ArrayList<String> getFileList() {
            return fileList;
        }
    }
    
    /**
     * Looks only one level deep and records bare file names, not paths. A non-directory argument
     * adds nothing.
     */
    private class HelpFileNameFinder {
        private ArrayList<String> fileList = new ArrayList<String>();
 
        public final void traverse(final File f) {
            if (f.isDirectory()) {
                final File[] children = f.listFiles();
                for (File child: children) {
                    final String normalizedFileName = child.getName().toLowerCase();
                    if (!normalizedFileName.endsWith(".htm") && !normalizedFileName.endsWith(".html")) {
                        continue;
                    }
                    // Only the name is stored, so files with the same name coming from repeated
                    // traverse calls appear more than once.
                    fileList.add(child.getName());
               }
            }
        }
        
        /**
         * Sorts the stored list in place on every call and returns that same list, so callers see
         * later additions and share any changes they make.
         */
        public ArrayList<String> getFileList() {
            Collections.sort(fileList);
            return fileList;
        }
    }
}
