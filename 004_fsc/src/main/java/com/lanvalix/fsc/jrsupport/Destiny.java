package com.lanvalix.fsc.jrsupport;

import java.util.ArrayList;
import java.util.List;

import com.lowagie.text.pdf.BaseFont;

/**
 * Static formatters that report templates call in their expressions: spine and barcode labels,
 * copy conditions and quiz points. Text widths are measured with the standard PDF font metrics
 * (Arial and the default font measure as Helvetica), so a line breaks the same on every machine.
 */
public class Destiny
{
    private static final String[] CONDITIONS = {"New", "Good", "Fair", "Poor", "Unusable"};

    /**
     * Points are kept in tenths: 34 gives "3.4".
     */
    public static String convertQuizLongToDecimalString(long tenths)
    {
        return (tenths / 10) + "." + (tenths % 10);
    }

    /**
     * Escapes text for markup; null stays null.
     */
    public static String filter(String text)
    {
        if (text == null)
            return null;

        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The label font prints "=" for a space.
     */
    public static String formatBarcodeForLabelPrinting(String barcode)
    {
        return (barcode == null) ? null : barcode.replace(' ', '=');
    }

    public static String getConditionString(int condition)
    {
        return (condition >= 0 && condition < CONDITIONS.length) ? CONDITIONS[condition] : null;
    }

    public static String getConditionString(Integer condition)
    {
        return (condition == null) ? null : getConditionString(condition.intValue());
    }

    /**
     * One line for each label/value pair that is not blank ("vol" and "vol." print as "v."), then
     * "c. " and the copy number when it is not blank.
     */
    public static String formatSpineVolumeInfo(String copy, String label1, String value1,
            String label2, String value2, String label3, String value3)
    {
        List lines = new ArrayList();
        addVolumeLine(lines, label1, value1);
        addVolumeLine(lines, label2, value2);
        addVolumeLine(lines, label3, value3);
        if (!isBlank(copy))
            lines.add("c. " + filter(copy.trim()));
        return join(lines);
    }

    private static void addVolumeLine(List lines, String label, String value)
    {
        if (isBlank(label) && isBlank(value))
            return;

        label = isBlank(label) ? "" : label.trim();
        if (label.equals("vol") || label.equals("vol."))
            label = "v.";
        value = isBlank(value) ? "" : value.trim();
        lines.add(label.length() == 0 ? filter(value) : filter(label) + " " + filter(value));
    }

    public static String formatSpineCallNumber(String fontName, Integer fontStyle, Integer fontSize,
            Integer width, String callNumber)
    {
        return formatSpineCallNumber(fontName, fontStyle, fontSize, width, Boolean.FALSE, callNumber);
    }

    /**
     * Fits a call number to a spine label "width" wide in the given font. A bracketed call number
     * is returned as given. With breakAtWhitespace TRUE each word gets its own line. Otherwise the
     * text stays on one line when it fits; when it does not, each word gets its own line, and a
     * word too wide for the label breaks after its periods. A word is never cut elsewhere.
     */
    public static String formatSpineCallNumber(String fontName, Integer fontStyle, Integer fontSize,
            Integer width, Boolean breakAtWhitespace, String callNumber)
    {
        if (isBlank(callNumber))
            return "";

        String text = callNumber.trim();
        if (text.startsWith("[") && text.endsWith("]"))
            return text;

        BaseFont font = getBaseFont(fontName, (fontStyle == null) ? 0 : fontStyle.intValue());
        float size = (fontSize == null) ? 12 : fontSize.floatValue();
        float maxWidth = (width == null) ? Float.MAX_VALUE : width.floatValue();
        String[] words = text.split("\\s+");

        if (!Boolean.TRUE.equals(breakAtWhitespace) && font.getWidthPoint(text, size) <= maxWidth)
            return filter(join(words, " "));

        List lines = new ArrayList();
        for (int i = 0; i < words.length; i++)
        {
            String word = words[i];
            if (Boolean.TRUE.equals(breakAtWhitespace))
            {
                lines.add(filter(word));
                continue;
            }
            // take the longest piece ending in a period that fits, or the first one
            while (font.getWidthPoint(word, size) > maxWidth && word.indexOf('.') != -1
                    && word.indexOf('.') < word.length() - 1)
            {
                int cut = word.indexOf('.');
                for (int p = word.indexOf('.', cut + 1); p != -1 && p < word.length() - 1; p = word.indexOf('.', p + 1))
                {
                    if (font.getWidthPoint(word.substring(0, p + 1), size) <= maxWidth)
                        cut = p;
                }
                lines.add(filter(word.substring(0, cut + 1)));
                word = word.substring(cut + 1);
            }
            lines.add(filter(word));
        }
        return join(lines);
    }

    /**
     * Wraps text to lines of at most "width" characters: each word on its own line, a longer word
     * broken after the last period that fits on the line, else cut at the width. A width of 0 or
     * less leaves the text as it is.
     */
    public static void wrapCallNumber(String text, int width, StringBuffer sb)
    {
        if (text == null)
            return;
        if (width <= 0)
        {
            sb.append(text);
            return;
        }

        List lines = new ArrayList();
        String[] words = text.trim().split("\\s+");
        for (int i = 0; i < words.length; i++)
        {
            String word = words[i];
            while (word.length() > width)
            {
                int period = word.lastIndexOf('.', width - 1);
                int cut = (period != -1) ? period + 1 : width;
                lines.add(word.substring(0, cut));
                word = word.substring(cut);
            }
            if (word.length() > 0)
                lines.add(word);
        }
        sb.append(join(lines));
    }

    private static BaseFont getBaseFont(String fontName, int style)
    {
        String name = (fontName == null) ? "" : fontName.toLowerCase();
        boolean bold = (style & java.awt.Font.BOLD) != 0;
        boolean italic = (style & java.awt.Font.ITALIC) != 0;
        String base;
        if (name.startsWith("times"))
            base = bold ? (italic ? BaseFont.TIMES_BOLDITALIC : BaseFont.TIMES_BOLD)
                        : (italic ? BaseFont.TIMES_ITALIC : BaseFont.TIMES_ROMAN);
        else if (name.startsWith("courier"))
            base = bold ? (italic ? BaseFont.COURIER_BOLDOBLIQUE : BaseFont.COURIER_BOLD)
                        : (italic ? BaseFont.COURIER_OBLIQUE : BaseFont.COURIER);
        else
            base = bold ? (italic ? BaseFont.HELVETICA_BOLDOBLIQUE : BaseFont.HELVETICA_BOLD)
                        : (italic ? BaseFont.HELVETICA_OBLIQUE : BaseFont.HELVETICA);
        try
        {
            return BaseFont.createFont(base, BaseFont.WINANSI, false);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Font metrics " + base + " not found", e);
        }
    }

    private static boolean isBlank(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    private static String join(List lines)
    {
        return join((String[]) lines.toArray(new String[lines.size()]), "\n");
    }

    private static String join(String[] parts, String separator)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0)
                sb.append(separator);
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
