/*
 * Constants and static helpers for the top-patron and homeroom or grade-level circulation reports.
 * Two generators build SQL IN clauses that TopPatronCacheFacadeBean splices into its query, one
 * over patron type descriptions and one over status codes. The remaining methods build localized
 * choice lists, each pairing a numeric constant with a message from MessageHelper. The class holds
 * no state, and its private constructor prevents instances.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TopPatronSpecs
{
  private TopPatronSpecs()
  {
  }

  public static final int CIRCULATION_TYPE_BY_HOMEROOMS = 0;
  public static final int CIRCULATION_TYPE_BY_GRADE_LEVELS = 1;

  public static final int SORT_BY_TOTAL_CIRCULATIONS = 0;
  public static final int SORT_BY_AVERAGE_CIRCULATIONS_PER_PATRON = 1;

  /**
   * Row limit written into the facade's SELECT TOP clause.
   */
  public static final Long TOP_NUMBER_OF_PATRONS = 50L;

  public static final Long DEFAULT_TOP_NUMBER_OF_PATRONS = 10L;
  public static final Long DEFAULT_NUMBER_OF_DAYS_IN_THE_PAST = 30L;

  public static final Long ALL_PATRON_TYPES = -1L;

  public static final int TIME_FRAME_YEARS = 0;
  public static final int TIME_FRAME_MONTHS = 1;
  public static final int TIME_FRAME_DAYS = 2;
  public static final int TIME_FRAME_WEEKS = 3;

  public static final int AMOUNT_TYPE_ALL = -1;
  public static final int AMOUNT_TYPE_TOP_5 = 5;
  public static final int AMOUNT_TYPE_TOP_10 = 10;
  public static final int AMOUNT_TYPE_TOP_25 = 25;
  public static final int AMOUNT_TYPE_TOP_50 = 50;

  /**
   * Sentinel grade value; when a key carries it, the facade omits the grade filter.
   */
  public static final String ID_ALL_GRADE_LEVELS = "allGradeLevels";

  /**
   * Produces the prefix plus "PatronTypeDescription IN (...)" and a CRLF, with each value escaped
   * by QueryBuffer.makeSafeSQLString and written as an N'' Unicode literal. addComma puts
   * separators only between items. For "pt." and ['Student','Teacher'] it yields
   * pt.PatronTypeDescription IN (N'Student',N'Teacher').
   */
  public static String generateInQueryForPatronType(
      String patronTypeTableWithPeriod, List<String> params)
  {
    StringBuilder sb = new StringBuilder(patronTypeTableWithPeriod);
    sb.append(
	"PatronTypeDescription").append(" IN (");
    boolean addComma = false;
    Iterator<String> itr = params.iterator();
    while (itr.hasNext())
    {
      if (addComma) sb.append(
	  ",");
      sb.append(
	  "N'").append(QueryBuffer.makeSafeSQLString(itr.next())).append(
	  "'");
      addComma = true;
    }
    sb.append(
	")\r\n");
    return sb.toString();
  }

  /**
   * Maps the active, inactive and restricted flags to status codes 0, 1 and 2 and lists the chosen
   * ones in that order. With only active and restricted set, "sp." gives sp.Status IN (0,2).
   * addComma is not updated after code 2 because nothing follows it.
   */
  public static String generateInQueryForStatus(
      String tablePrefixWithPeriod, boolean includeActive,
      boolean includeInactive, boolean includeRestricted)
  {
    StringBuilder sb = new StringBuilder(tablePrefixWithPeriod);
    sb.append(
	"Status").append(" IN (");
    // status is an int.

    boolean addComma = false;

    if (includeActive)
    {
      sb.append(
	  0);
      addComma = true;
    }

    if (includeInactive)
    {
      if (addComma) sb.append(
	  ",");
      sb.append(1);
      addComma = true;
    }

    if (includeRestricted)
    {
      if (addComma) sb.append(
	  ",");
      sb.append(
	  2);
    }

    sb.append(
	")\r\n");
    return sb.toString();
  }

  /**
   * Localized label for the all-grades choice, read from message key TopPatronSpecs_AllGrades.
   */
  public static String getAllGradeLevelsDislayable()
  {
    return MessageHelper.formatMessage("TopPatronSpecs_AllGrades");
  }

  /**
   * The patron time frame choices are years, months and days, in the order of the add calls;
   * TIME_FRAME_WEEKS is not offered here.
   */
  public static List<LongStringLookup> getPatronTimeFrameSelectedOptions()
  {
    List<LongStringLookup> optionsList = new ArrayList<LongStringLookup>();
    optionsList.add(new LongStringLookup(new Long(TopPatronSpecs.TIME_FRAME_YEARS), MessageHelper.formatMessage("TopPatronSpecs_Years")));
    optionsList.add(new LongStringLookup(new Long(TopPatronSpecs.TIME_FRAME_MONTHS), MessageHelper.formatMessage("TopPatronSpecs_Months")));
    optionsList.add(new LongStringLookup(new Long(TopPatronSpecs.TIME_FRAME_DAYS), MessageHelper.formatMessage("TopPatronSpecs_Days")));
    return optionsList;
  }
  /**
   * The homeroom time frame choices are days, weeks and months, and years is not offered.
   */
  public static List<LongStringLookup> getHomeroomTimeFrameSelectedOptions()
  {
    List<LongStringLookup> optionsList = new ArrayList<LongStringLookup>();
    optionsList.add(new LongStringLookup(new Long(TopPatronSpecs.TIME_FRAME_DAYS), MessageHelper.formatMessage("TopPatronSpecs_Days")));
    optionsList.add(new LongStringLookup(new Long(TopPatronSpecs.TIME_FRAME_WEEKS), MessageHelper.formatMessage("TopPatronSpecs_Weeks")));
    optionsList.add(new LongStringLookup(new Long(TopPatronSpecs.TIME_FRAME_MONTHS), MessageHelper.formatMessage("TopPatronSpecs_Months")));
    return optionsList;
  }

  /**
   * Two sort choices keyed by the SORT_BY_ constants: total circulations and average circulations
   * per patron.
   */
  public static List<LongStringLookup> getHomeroomGradeLevelSortByOptions()
  {
    List<LongStringLookup> optionsList = new ArrayList<LongStringLookup>();
    optionsList.add(new LongStringLookup(new Long(TopPatronSpecs.SORT_BY_TOTAL_CIRCULATIONS), MessageHelper.formatMessage("TopPatronSpecs_TotalCirculations")));
    optionsList.add(new LongStringLookup(new Long(TopPatronSpecs.SORT_BY_AVERAGE_CIRCULATIONS_PER_PATRON), MessageHelper.formatMessage("TopPatronSpecs_AverageCircPatron")));
    return optionsList;
  }

  /**
   * Two grouping choices keyed by the CIRCULATION_TYPE_ constants: homerooms and grade levels.
   */
  public static List<LongStringLookup> getHomeroomGradeLevelOptions()
  {
    List<LongStringLookup> optionsList = new ArrayList<LongStringLookup>();
    optionsList.add(new LongStringLookup(new Long(TopPatronSpecs.CIRCULATION_TYPE_BY_HOMEROOMS), MessageHelper.formatMessage("TopPatronSpecs_Homerooms")));
    optionsList.add(new LongStringLookup(new Long(TopPatronSpecs.CIRCULATION_TYPE_BY_GRADE_LEVELS), MessageHelper.formatMessage("TopPatronSpecs_GradeLevels")));
    return optionsList;
  }
}
