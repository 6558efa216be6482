/*
 * XML element that identifies a patron by district ID, site short name and barcode. The mapping
 * table, returned by getMapping, describes the three values as CDATA children for the base class.
 * addDigesterRules registers the rules that parse those children back into a Match and hand it to
 * the enclosing object.
 */
package com.lanvalix.fsc.destiny.csv.patronimport;

import com.lanvalix.fsc.common.XMLBaseObject;

import java.io.Serializable;

import org.apache.commons.digester.Digester;

public class Match extends XMLBaseObject implements Serializable
{
  /**
   * The children are listed as DistrictID, Barcode and SiteShortName, which differs from the
   * constructor's argument order.
   */
  public static final String mapping[][] = {
    {"RootBegin", "Match", null},
      {"ChildCData", "DistrictID", "getDistrictID"},
      {"ChildCData", "Barcode", "getBarcode"},
      {"ChildCData", "SiteShortName", "getSiteShortName"},
    {"RootEnd"}
  };
  private String districtID;
  private String siteShortName;
  private String barcode;

  //-------------------- constructors --------------------//

  public Match()
  {
    super("Match", null);

  }

  /**
   * The arguments are in the order district ID, site short name, barcode.
   */
  public Match(String districtID, String siteShortName, String barcode)
  {
    this();
    this.districtID = districtID;
    this.siteShortName = siteShortName;
    this.barcode = barcode;
  }

  // ------------------ interface methods -------------------//

  public void addDigesterRules(Digester digester, boolean firstObj,
      String parent)
  {
    // A null parent means the pattern matches a Match element at any depth.
    parent = (parent == null) ? "*/" : parent;

    digester.addObjectCreate(parent + "Match", Match.class);
    // Each rule copies the body text of the named child element into the bean property through its
    // setter.
    digester.addBeanPropertySetter(parent + "Match/DistrictID", "districtID");
    digester.addBeanPropertySetter(parent + "Match/SiteShortName", "siteShortName");
    digester.addBeanPropertySetter(parent + "Match/Barcode", "barcode");

    // When the Match element closes, it is passed to the object beneath it through add when it is
    // the first object, or through setMatch otherwise.
    digester.addSetNext(parent + "Match", (firstObj) ? "add" : "setMatch");
  }

  public String[][] getMapping()
  {
    return mapping;
  }

  // --------------------- accessor methods ---------------------//

  public String getBarcode()
  {
    return barcode;
  }

  public void setBarcode(String barcode)
  {
    this.barcode = barcode;
  }

  public String getDistrictID()
  {
    return districtID;
  }

  public void setDistrictID(String districtID)
  {
    this.districtID = districtID;
  }

  public String getSiteShortName()
  {
    return siteShortName;
  }

  public void setSiteShortName(String siteShortName)
  {
    this.siteShortName = siteShortName;
  }  
  
}
