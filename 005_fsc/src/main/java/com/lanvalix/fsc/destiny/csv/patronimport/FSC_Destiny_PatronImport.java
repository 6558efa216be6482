/*
 * Root object of the patron import XML, holding a version attribute and a list of Patron objects.
 * The mapping table, returned by getMapping, describes the element for the base class, and
 * addDigesterRules registers Commons Digester rules for parsing it. The Patron rules are
 * registered under this element's path, and each parsed Patron is added through addPatron.
 */
package com.lanvalix.fsc.destiny.csv.patronimport;

import com.lanvalix.fsc.common.XMLBaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;

public class FSC_Destiny_PatronImport extends XMLBaseObject implements Serializable
{
  /**
   * The root element carries a version value read through getVersion, and its children come from
   * getPatronList.
   */
  public static final String mapping[][] = {
    {"RootBegin", "FSC-Destiny-PatronImport", "getValue", "version", "getVersion"},
      {"Child", null, "getPatronList"},
    {"RootEnd"}
  };
  /**
   * The version defaults to "1" unless a constructor argument or the parsed version attribute sets
   * it.
   */
  private String version = "1";
  private List patronList;

  //-------------------- constructors --------------------//

  public FSC_Destiny_PatronImport()
  {
    super("FSC-Destiny-PatronImport", null);

  }

  public FSC_Destiny_PatronImport(String version)
  {
    this();
    this.version = version;
  }

  //-------------------- interface methods --------------------//

  public void addDigesterRules(Digester digester, boolean firstObj,
      String parent)
  {
    // A null parent means the pattern matches this element at any depth.
    parent = (parent == null) ? "*/" : parent;
    // Patron's rules are registered under this path, so they match only inside this element.
    String me = parent + getXmlBaseElementName() + "/";

    digester.addObjectCreate(parent + "FSC-Destiny-PatronImport",
        FSC_Destiny_PatronImport.class);
    digester.addSetProperties(parent + "FSC-Destiny-PatronImport", "version",
        "version");
    //
    // add rule for patronlist
    //
    new Patron().addDigesterRules(digester, false, me);

    // When the element closes, the object is passed to the one beneath it on the digester stack
    // through add when it is the first object, or through addFSC-Destiny-PatronImport otherwise.
    digester
        .addSetNext(parent + "FSC-Destiny-PatronImport",
            (firstObj) ? "add" : "addFSC-Destiny-PatronImport");
  }

  public String[][] getMapping()
  {
    return mapping;
  }

  // --------------------- business methods ---------------------//

  public void addPatron(Patron patron)
  {
    // The list is created lazily, so getPatronList returns null until the first patron is added.
    if (patronList == null)
    {
      patronList = new ArrayList();
    }

    patronList.add(patron);
  }

  // --------------------- accessor methods ---------------------//

  public List getPatronList()
  {
    return patronList;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

}
