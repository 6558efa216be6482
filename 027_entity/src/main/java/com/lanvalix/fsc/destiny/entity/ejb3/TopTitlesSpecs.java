/*
 * Defines integer codes for the years, months and days timeframe units and turns them into a
 * localized option list.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;

import java.util.ArrayList;
import java.util.List;

public class TopTitlesSpecs {

    /**
     * These ids become the Long keys of the option list, in this 0-to-2 order.
     */
    public static final int TIMEFRAME_YEARS = 0;
    public static final int TIMEFRAME_MONTHS = 1;
    public static final int TIMEFRAME_DAYS = 2;

    private TopTitlesSpecs(){
    }

    /**
     * Builds a fresh list on each call, with labels resolved through MessageHelper at call time.
     */
    public static List<LongStringLookup> getTitleTimeFrameSelectedOptions() {

        List<LongStringLookup> optionsList = new ArrayList<LongStringLookup>();

        optionsList.add(new LongStringLookup(new Long(TopTitlesSpecs.TIMEFRAME_YEARS), MessageHelper.formatMessage("TopTitlesSpecs_Years")));
        optionsList.add(new LongStringLookup(new Long(TopTitlesSpecs.TIMEFRAME_MONTHS), MessageHelper.formatMessage("TopTitlesSpecs_Months")));
        optionsList.add(new LongStringLookup(new Long(TopTitlesSpecs.TIMEFRAME_DAYS), MessageHelper.formatMessage("TopTitlesSpecs_Days")));

        return optionsList;

    }
}
