package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * A way to narrow a catalog search (by format, author, series ...). In a search's limiter set it holds the values the
 * hits have, with their counts; applied, it holds the value chosen.
 */
public interface VopacLimiter extends Serializable
{
    int TYPE_FORMAT = 6;
    int TYPE_AUTHOR = 7;
    int TYPE_SERIES = 8;
    int TYPE_LANGUAGE = 9;
    int TYPE_AWARD = 10;
    int TYPE_SUBJECT = 13;
    int TYPE_GENRE = 16;
    int TYPE_PAGES = 17;
    int TYPE_MINUTES = 18;

    int getType();

    /**
     * @return the name of the limiter type, by which a limiter set maps its limiters; null for an unknown type
     */
    static String getVopacLimiterDescription(int type)
    {
        switch (type) {
        case TYPE_FORMAT: return "format";
        case TYPE_AUTHOR: return "author";
        case TYPE_SERIES: return "series";
        case TYPE_LANGUAGE: return "language";
        case TYPE_AWARD: return "award";
        case TYPE_SUBJECT: return "subject";
        case TYPE_GENRE: return "genre";
        case TYPE_PAGES: return "pages";
        case TYPE_MINUTES: return "minutes";
        default: return null;
        }
    }
}
