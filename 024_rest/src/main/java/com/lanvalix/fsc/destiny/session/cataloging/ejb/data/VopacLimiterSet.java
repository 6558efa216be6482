package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The limiters of a catalog search's hits, each holding the values the hits have (with their counts).
 */
public class VopacLimiterSet implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final VopacLimiterAuthor author = new VopacLimiterAuthor();
    private final VopacLimiterSubject subject = new VopacLimiterSubject();
    private final VopacLimiterGenre genre = new VopacLimiterGenre();
    private final VopacLimiterSeries series = new VopacLimiterSeries();
    private final VopacLimiterAward award = new VopacLimiterAward("Awards");
    private final VopacLimiterFormat format = new VopacLimiterFormat("Formats");
    private final VopacLimiterPages pages = new VopacLimiterPages(null, null);
    private final VopacLimiterMinutes minutes = new VopacLimiterMinutes(null, null);
    private final VopacLimiterLanguage language = new VopacLimiterLanguage();

    public VopacLimiterAuthor getAuthor()
    {
        return author;
    }

    public VopacLimiterSubject getSubject()
    {
        return subject;
    }

    public VopacLimiterGenre getGenre()
    {
        return genre;
    }

    public VopacLimiterSeries getSeries()
    {
        return series;
    }

    public VopacLimiterAward getAward()
    {
        return award;
    }

    public VopacLimiterFormat getFormat()
    {
        return format;
    }

    public VopacLimiterPages getPages()
    {
        return pages;
    }

    public VopacLimiterMinutes getMinutes()
    {
        return minutes;
    }

    public VopacLimiterLanguage getLanguage()
    {
        return language;
    }

    /** @return the limiter of the type, null for a type the hits give no values for */
    public VopacLimiter getLimiter(int type)
    {
        return getObjectAsMap().get(VopacLimiter.getVopacLimiterDescription(type));
    }

    /** @return the limiters that have values, by their type's description */
    public Map<String, VopacLimiter> getObjectAsMap()
    {
        Map<String, VopacLimiter> map = new LinkedHashMap<String, VopacLimiter>();
        put(map, format, format.getFormatRange());
        put(map, author, author.getAuthorRange());
        put(map, series, series.getSeriesRange());
        put(map, language, language.getLanguageRange());
        put(map, award, award.getAwardsRange());
        put(map, subject, subject.getSubjectRange());
        put(map, genre, genre.getSubjectRange());
        put(map, pages, pages.getRange());
        put(map, minutes, minutes.getRange());
        return map;
    }

    private static void put(Map<String, VopacLimiter> map, VopacLimiter limiter, VopacLimiterRange<?> range)
    {
        if (!range.getValues().isEmpty()) {
            map.put(VopacLimiter.getVopacLimiterDescription(limiter.getType()), limiter);
        }
    }
}
