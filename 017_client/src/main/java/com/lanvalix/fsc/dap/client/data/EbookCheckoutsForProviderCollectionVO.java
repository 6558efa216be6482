/*
 * Stores six EbookCheckoutsForProviderVO site-count maps (today, month and year, each offline and
 * online) as twelve parallel lists of keys and values, and these lists are what JAXB marshals.
 * Each store method flattens a map into its key list and value list. Each matching get method
 * rebuilds a new VO by pairing the entries at the same index. The getters and setters for the raw
 * lists exist for XML binding, and the rest of the class depends on each key list staying the same
 * length as its value list.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object that stores the EbookCheckoutsForProviderVO information
 */

@StripInvalidXml
@XmlRootElement(name="EbookCheckoutsForProviderCollectionVO")
public class EbookCheckoutsForProviderCollectionVO implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Entry i of each key list pairs with entry i of the value list of the same period and mode;
	 * they start empty, so a get before any store returns a VO with no counts.
	 */
	private ArrayList <String> todayOfflineKeys = new ArrayList <String>();
	private ArrayList <String> monthOfflineKeys = new ArrayList <String>();
	private ArrayList <String> yearOfflineKeys = new ArrayList <String>();
	private ArrayList <String> todayOnlineKeys = new ArrayList <String>();
	private ArrayList <String> monthOnlineKeys = new ArrayList <String>();
	private ArrayList <String> yearOnlineKeys = new ArrayList <String>();
	
	/**
	 * Counts aligned by index with the key lists above.
	 */
	private ArrayList <Integer> todayOfflineValues = new ArrayList <Integer>();
	private ArrayList <Integer> monthOfflineValues = new ArrayList <Integer>();
	private ArrayList <Integer> yearOfflineValues = new ArrayList <Integer>();
	private ArrayList <Integer> todayOnlineValues = new ArrayList <Integer>();
	private ArrayList <Integer> monthOnlineValues = new ArrayList <Integer>();
	private ArrayList <Integer> yearOnlineValues = new ArrayList <Integer>();

	/**
	 * Create a EbookCheckoutsForProviderCollectionVO with empty data
	 */
	public EbookCheckoutsForProviderCollectionVO()
	{
	}
	
	/**
	 * Builds a new VO on each call, so edits to the returned counts are not kept unless passed
	 * back through the matching store method.
	 */
	public EbookCheckoutsForProviderVO getTodayOffline()
	{
		return createEbookCheckoutsForProviderVO(todayOfflineKeys, todayOfflineValues);
	}
	/**
	 * Replaces whatever this period held before rather than merging with it.
	 */
	public void storeTodayOffline(EbookCheckoutsForProviderVO todayOffline)
	{
		saveEbookCheckoutsForProviderVO(todayOffline, todayOfflineKeys, todayOfflineValues);
	}
	public EbookCheckoutsForProviderVO getMonthOffline()
	{
		return createEbookCheckoutsForProviderVO(monthOfflineKeys, monthOfflineValues);
	}
	public void storeMonthOffline(EbookCheckoutsForProviderVO monthOffline)
	{
		saveEbookCheckoutsForProviderVO(monthOffline, monthOfflineKeys, monthOfflineValues);
	}
	public EbookCheckoutsForProviderVO getYearOffline()
	{
		return createEbookCheckoutsForProviderVO(yearOfflineKeys, yearOfflineValues);
	}
	public void storeYearOffline(EbookCheckoutsForProviderVO yearOffline)
	{
		saveEbookCheckoutsForProviderVO(yearOffline, yearOfflineKeys, yearOfflineValues);
	}
	public EbookCheckoutsForProviderVO getTodayOnline()
	{
		return createEbookCheckoutsForProviderVO(todayOnlineKeys, todayOnlineValues);
	}
	public void storeTodayOnline(EbookCheckoutsForProviderVO todayOnline)
	{
		saveEbookCheckoutsForProviderVO(todayOnline, todayOnlineKeys, todayOnlineValues);
	}
	public EbookCheckoutsForProviderVO getMonthOnline()
	{
		return createEbookCheckoutsForProviderVO(monthOnlineKeys, monthOnlineValues);
	}
	public void storeMonthOnline(EbookCheckoutsForProviderVO monthOnline)
	{
		saveEbookCheckoutsForProviderVO(monthOnline, monthOnlineKeys, monthOnlineValues);
	}
	public EbookCheckoutsForProviderVO getYearOnline()
	{
		return createEbookCheckoutsForProviderVO(yearOnlineKeys, yearOnlineValues);
	}
	public void storeYearOnline(EbookCheckoutsForProviderVO yearOnline)
	{
		saveEbookCheckoutsForProviderVO(yearOnline, yearOnlineKeys, yearOnlineValues);
	}
	
	/**
	 * Returns the live list, so the store methods, which clear and refill it in place, change
	 * lists already handed out.
	 */
	@XmlElement(name="TodayOfflineKeys")
	public ArrayList<String> getTodayOfflineKeys()
	{
		return todayOfflineKeys;
	}
	/**
	 * Replaces the list reference; setting keys without the matching values can leave the pair
	 * with different lengths.
	 */
	public void setTodayOfflineKeys(ArrayList<String> todayOfflineKeys)
	{
		this.todayOfflineKeys = todayOfflineKeys;
	}
	@XmlElement(name="MonthOfflineKeys")
	public ArrayList<String> getMonthOfflineKeys()
	{
		return monthOfflineKeys;
	}
	public void setMonthOfflineKeys(ArrayList<String> monthOfflineKeys)
	{
		this.monthOfflineKeys = monthOfflineKeys;
	}
	@XmlElement(name="YearOfflineKeys")
	public ArrayList<String> getYearOfflineKeys()
	{
		return yearOfflineKeys;
	}
	public void setYearOfflineKeys(ArrayList<String> yearOfflineKeys)
	{
		this.yearOfflineKeys = yearOfflineKeys;
	}
	@XmlElement(name="TodayOnlineKeys")
	public ArrayList<String> getTodayOnlineKeys()
	{
		return todayOnlineKeys;
	}
	public void setTodayOnlineKeys(ArrayList<String> todayOnlineKeys)
	{
		this.todayOnlineKeys = todayOnlineKeys;
	}
	@XmlElement(name="MonthOnlineKeys")
	public ArrayList<String> getMonthOnlineKeys()
	{
		return monthOnlineKeys;
	}
	public void setMonthOnlineKeys(ArrayList<String> monthOnlineKeys)
	{
		this.monthOnlineKeys = monthOnlineKeys;
	}
	@XmlElement(name="YearOnlineKeys")
	public ArrayList<String> getYearOnlineKeys()
	{
		return yearOnlineKeys;
	}
	public void setYearOnlineKeys(ArrayList<String> yearOnlineKeys)
	{
		this.yearOnlineKeys = yearOnlineKeys;
	}
	
	@XmlElement(name="TodayOfflineValues")
	public ArrayList<Integer> getTodayOfflineValues()
	{
		return todayOfflineValues;
	}
	public void setTodayOfflineValues(ArrayList<Integer> todayOfflineValues)
	{
		this.todayOfflineValues = todayOfflineValues;
	}
	@XmlElement(name="MonthOfflineValues")
	public ArrayList<Integer> getMonthOfflineValues()
	{
		return monthOfflineValues;
	}
	public void setMonthOfflineValues(ArrayList<Integer> monthOfflineValues)
	{
		this.monthOfflineValues = monthOfflineValues;
	}
	@XmlElement(name="YearOfflineValues")
	public ArrayList<Integer> getYearOfflineValues()
	{
		return yearOfflineValues;
	}
	public void setYearOfflineValues(ArrayList<Integer> yearOfflineValues)
	{
		this.yearOfflineValues = yearOfflineValues;
	}
	@XmlElement(name="TodayOnlineValues")
	public ArrayList<Integer> getTodayOnlineValues()
	{
		return todayOnlineValues;
	}
	public void setTodayOnlineValues(ArrayList<Integer> todayOnlineValues)
	{
		this.todayOnlineValues = todayOnlineValues;
	}
	@XmlElement(name="MonthOnlineValues")
	public ArrayList<Integer> getMonthOnlineValues()
	{
		return monthOnlineValues;
	}
	public void setMonthOnlineValues(ArrayList<Integer> monthOnlineValues)
	{
		this.monthOnlineValues = monthOnlineValues;
	}
	@XmlElement(name="YearOnlineValues")
	public ArrayList<Integer> getYearOnlineValues()
	{
		return yearOnlineValues;
	}
	public void setYearOnlineValues(ArrayList<Integer> yearOnlineValues)
	{
		this.yearOnlineValues = yearOnlineValues;
	}

	/**
	 * Puts keys.get(i) with values.get(i). For example, keys [A, B] with values [3, 5] yields A→3
	 * and B→5. A value list shorter than its key list throws IndexOutOfBoundsException, and extra
	 * values are ignored. With duplicate keys, the later index wins under put.
	 */
	private EbookCheckoutsForProviderVO createEbookCheckoutsForProviderVO(List<String> keys, List<Integer> values)
	{
		EbookCheckoutsForProviderVO result = new EbookCheckoutsForProviderVO();
		for (int i = 0; i < keys.size(); i++)
			result.getSiteCounts().put(keys.get(i), values.get(i));
		return result;
	}
	/**
	 * Both lists are cleared first so no entries from an earlier store remain, and each key and
	 * its count are added in the same pass so the indexes stay aligned. An empty map leaves both
	 * lists empty, and a null vo throws NullPointerException after the lists have already been
	 * cleared.
	 */
	private void saveEbookCheckoutsForProviderVO(EbookCheckoutsForProviderVO vo, List<String> keys, List<Integer> values)
	{
		keys.clear();
		values.clear();
	
		for (String key: vo.getSiteCounts().keySet())
		{
			keys.add(key);
			values.add(vo.getSiteCounts().get(key));
		}
	}
}
