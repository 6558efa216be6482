/*
 * Test wrapper around ForecastClassVO for one class inside a forecast department, optionally
 * carrying section wrappers. The forecast and department IDs must be copied in through setForecast
 * and setDepartment, or set directly, before add, which asserts both. add creates the class
 * entity, pushes the wrapper's values, and then adds each section with the new class ID and the
 * forecast ID. addBib writes ForecastBibJoin rows linking a bib to the class and its sections, and
 * remove deletes the class's join rows, then its sections, then the class.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastClass;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastClassVO;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastSection;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibBase;

import java.sql.Connection;
import java.util.Collection;

import junit.framework.Assert;

public abstract class TestForecastClass  extends ForecastClassVO implements ITestWrapper
  {
  /**
   * Null means no sections; add, remove and addBib skip them in that case.
   */
  public TestForecastSection[] sections = null;

  public static TestForecastClass getInstance()
    {
    TestForecastClass tfc = (TestForecastClass)EJBHelper.getVO(TestForecastClass.class);
    tfc.setName(RandomHelper.getFunnyWord());
    return tfc;
    }

  public static TestForecastClass getInstance( int numberOfSections )
    {
    TestForecastClass tfc = getInstance();
    tfc.sections = new TestForecastSection[numberOfSections];
    for( int index = 0; index < tfc.sections.length; index++ )
      {
      tfc.sections[index] = TestForecastSection.getInstance();
      }
    return tfc;
    }

  /**
   * Copies only the ID, so the forecast must already be added or the value copied is null and
   * add's assertion fails.
   */
  public void setForecast(TestForecast tf)
    {
    this.setForecastID( tf.getForecastID() );
    }

  public void setDepartment(TestForecastDepartment td)
    {
    this.setDepartmentID( td.getDepartmentID() );
    }

  public static TestForecastClass[] createArray(int num)
    {
    TestForecastClass[] result = new TestForecastClass[num];
    for (int index = 0;index<num;index++)
      {
      result[index] = getInstance();
      }
    return result;
    }


  /**
   * Both IDs are asserted first because ForecastClass.create needs them. The class ID is stored
   * before the values are pushed back and before sections are added, since each section is given
   * that class ID.
   */
  public void add(Long siteID, Connection conn) throws Exception
    {
    Assert.assertNotNull("ForecastID cannot be null!", getForecastID() );
    Assert.assertNotNull("DepartmentID cannot be null!", getDepartmentID() );
    ForecastClass fc = ForecastClass.create(getForecastID(), this.getDepartmentID(), getName() );
    this.setClassID( fc.getClassID() );
    fc.setForecastClassValue( this );
    fc = EJBHelper.update( fc );
    EJBHelper.forceWrite( fc );
    if( sections != null )
      {
      for( int index=0; index< sections.length; index++ )
        {
        sections[index].setClassID( this.getClassID() );
        sections[index].setForecastID( this.getForecastID() );
        sections[index].add( siteID, conn );
        }
      }
    }

  /**
   * Deletes every ForecastBibJoin row with this class ID before removing sections and the class.
   * Any exception stops the remaining steps without error, and the connection is closed either
   * way.
   */
  public void remove()
    {
    Connection conn = null;
    try
      {
      conn = new PooledConnection();
      EntityTestSetup.executeSimpleSQL( conn, "DELETE FROM ForecastBibJoin WHERE ClassID = "+ this.getClassID() );
      if( sections != null )
        {
        for( int index=0; index<sections.length; index++ )
          {
          sections[index].remove();
          }
        }
      ForecastClass.findByPrimaryKey( getClassID() ).remove();
      }
    catch (Exception ex)
      {
      ;
      }
    finally
     {
     DbUtil.closeNoThrow(conn);
     }
    }

  /**
   * Inserts the class-level row with a NULL section and then lets each section add its own link.
   * The class must be added first so the class ID is not null.
   */
  public void addBib(Connection conn, TestBibBase bib) throws Exception
    {
    Assert.assertNotNull("Must add class before adding bib!", this.getClassID() );
    DbUtil.executeUpdate(conn, "INSERT INTO ForecastBibJoin(forecastID, bibID, classID, sectionID) VALUES ("+this.getForecastID()+", "+bib.getBibID()+", "+this.getClassID()+", NULL )" );
    if( sections != null )
      {
      for( int x = 0; x < sections.length; x++ )
        {
        sections[x].addBib( conn, bib );
        }
      }
    }

  /**
   * Same class-level insert as addBib, but without the per-section links.
   */
  public void addBibToClassOnly(Connection conn, TestBibBase bib) throws Exception
    {
    Assert.assertNotNull("Must add class before adding bib!", this.getClassID() );
    DbUtil.executeUpdate(conn, "INSERT INTO ForecastBibJoin(forecastID, bibID, classID, sectionID) VALUES ("+this.getForecastID()+", "+bib.getBibID()+", "+this.getClassID()+", NULL )" );
    }

  /**
   * Replaces sections with fresh wrappers, one for each stored section of the class, each given
   * its section ID and then reloaded.
   */
  public void reloadFromEntity() throws Exception
    {
    ForecastClass f = ForecastClass.findByPrimaryKey( getClassID() );
    EntityHelper.copyPropertiesForTestingOnly(this,f.getForecastClassValue());
    Collection<ForecastSection> c = ForecastSection.findSectionsForClass( this.getClassID() );
    sections = TestForecastSection.createArray( c.size() );
    int index=0;
    for (ForecastSection fc : c )
      {
      sections[index].setSectionID(fc.getSectionID());
      sections[index].reloadFromEntity();
      index++;
      }
    }

  /**
   * Pushes only the class's own values; sections are not written.
   */
  public void restoreToEntity() throws Exception
    {
    ForecastClass f = ForecastClass.findByPrimaryKey( getClassID() );
    f.setForecastClassValue( this );
    f = EJBHelper.update( f );
    }

  public boolean isDistrictObject()
    {
    return false;
    }

  public String getCleanupName()
    {
    return "ForecastClass";
    }

  }
