package com.lanvalix.fsc.discovery.web.api.data;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * The API's Serializable data classes serialize with what they hold.
 */
public class ApiDataSerializationTest extends TestCase
{
  private static void serialize(Object o) throws Exception
  {
    new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(o);
  }

  public void testWishListWithABookSerializes() throws Exception
  {
    WishListVO list = new WishListVO();
    list.addBook(new WishingWellBookInfo("cover.gif", Long.valueOf(5), Long.valueOf(7)));
    serialize(list);
  }

  public void testWebPathSearchResultsWithASiteSerialize() throws Exception
  {
    WebPathSearchResult site = new WebPathSearchResult();
    site.setTitle("Global Volcanism Program");
    List<WebPathSearchResult> websites = new ArrayList<WebPathSearchResult>();
    websites.add(site);
    WebPathSearchResults results = new WebPathSearchResults();
    results.setWebsites(websites);
    serialize(results);
  }
}
