/*
 * Test wrapper around ForecastVO that can carry a tree of department wrappers, each with its own
 * classes and sections. The getInstance overloads build that tree in memory with a random name and
 * a start and end 7 and 14 days from now; nothing is stored until add. add creates the forecast
 * entity and then adds each department after giving it the forecast, while remove works the other
 * way, removing departments before the forecast. reloadFromEntity rebuilds the department array
 * from the stored departments, and the two setters apply one value to every section in the tree.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Forecast;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastDepartment;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Assert;

public abstract class TestForecast extends ForecastVO implements ITestWrapper
  {
  private static final long serialVersionUID = 1L;

  public static TestForecast getInstance()
    {
    TestForecast tf = (TestForecast)EJBHelper.getVO(TestForecast.class);
    tf.setName( RandomHelper.getFunnyWord() );
    tf.setStartTime( TimestampHelper.addDaysToNow( 7 ) );
    tf.setEndTime( TimestampHelper.addDaysToNow( 14 ) );
    return tf;
    }

  /**
   * Null means the forecast has no departments; add, remove and reloadFromEntity allow this, but
   * the two all-sections setters need this array and every nested classes and sections array to be
   * non-null.
   */
  public TestForecastDepartment[] dept = null;
  public static TestForecast getInstance( int numberOfDepartments )
    {
    TestForecast tf = getInstance();
    tf.dept = new TestForecastDepartment[numberOfDepartments];
    for( int index = 0; index < tf.dept.length; index++ )
      {
      tf.dept[index] = TestForecastDepartment.getInstance();
      }
    return tf;
    }
  
  /**
   * A length mismatch fails the running test through a JUnit assertion before anything is built.
   */
  public static TestForecast getInstance( int numberOfDepartments,
                                          int[] numberOfClasses )
    {
    //check params
    Assert.assertEquals("Size of classes array != number of departments",
                        numberOfDepartments,
                        numberOfClasses.length );
    
    TestForecast tf = getInstance();
    tf.setName( RandomHelper.getFunnyWord() );
    tf.setStartTime( TimestampHelper.addDaysToNow( 7 ) );
    tf.setEndTime( TimestampHelper.addDaysToNow( 14 ) );
    tf.dept = new TestForecastDepartment[numberOfDepartments];
    for( int index = 0; index < tf.dept.length; index++ )
      {
      tf.dept[index] = 
        TestForecastDepartment.getInstance( numberOfClasses[index] );
      }
    return tf;
    }
  
  /**
   * Only numberOfClasses is checked; numberOfSections needs at least one row per department, each
   * row handed to that department. For example, 2 departments with classes {1, 3} and sections
   * {{2}, {1, 1, 4}} give department 0 one class with 2 sections.
   */
  public static TestForecast getInstance( int numberOfDepartments,
                                          int[] numberOfClasses,
                                          int[][] numberOfSections )
    {
    //check params
    Assert.assertEquals("Size of classes array != number of departments",
                        numberOfDepartments,
                        numberOfClasses.length );
    TestForecast tf = getInstance();
    tf.dept = new TestForecastDepartment[numberOfDepartments];
    for( int index = 0; index < tf.dept.length; index++ )
      {
          tf.dept[index] = TestForecastDepartment.getInstance( numberOfClasses[index],
                                                       numberOfSections[index] );
        }
        return tf;
    }
    


  public static TestForecast[] createArray(int num)
    {
    TestForecast[] result = new TestForecast[num];
    for (int index = 0;index<num;index++)
      {
      result[index] = getInstance();
      }
    return result;
    }


  /**
   * The ID, site and creation time of the new entity are copied into the wrapper before
   * setForecastValue, so the values pushed back carry them. The forecast is updated and
   * force-written before any department is added, and each department gets the forecast ID through
   * setForecast.
   */
  public void add(Long siteID, Connection conn) throws Exception
    {
    Forecast f = Forecast.create(siteID,this.getName());
    this.setForecastID(f.getForecastID());
    this.setSiteID(siteID);
    this.setCreated( f.getCreated() );
    f.setForecastValue( this );
    f = EJBHelper.update( f );
    EJBHelper.forceWrite( f );
    if ( dept != null )
      {
      for( int index=0; index<dept.length; index++ )
        {
        dept[index].setForecast( this );
        dept[index].add( siteID, conn );
        }      
      }
    }

  /**
   * Departments are removed first. Any exception ends the remaining removals and is ignored, so a
   * failure on one department leaves the forecast in place.
   */
  public void remove()
    {
    try
      {
      if ( dept != null )
        {
        for( int index=0; index<dept.length; index++ )
          {
          dept[index].remove();
          }
        }
      Forecast.findByPrimaryKey( getForecastID() ).remove();
      }
    catch (Exception ex)
      {
      ;
      }
    }

  /**
   * Replaces dept with fresh wrappers, one for each stored department in the order the finder
   * returns them, so classes held by the old wrappers are dropped unless a department's own reload
   * restores them.
   */
  public void reloadFromEntity() throws Exception
    {
    Forecast f = Forecast.findByPrimaryKey( getForecastID() );
    EntityHelper.copyPropertiesForTestingOnly(this,f.getForecastValue());
    Collection fd = ForecastDepartment
        .findDepartmentsForForecast( getForecastID()  );
    dept = TestForecastDepartment.createArray( fd.size() );
    Iterator iter = fd.iterator();
    int index=0;
    while( iter.hasNext() )
      {
      ForecastDepartment temp = (ForecastDepartment)iter.next();
      dept[index].setDepartmentID(temp.getDepartmentID());
      dept[index].reloadFromEntity();
      index++;
      }
    }
  
  /**
   * Writes only the forecast's own values; departments and their children are not updated.
   */
  public void restoreToEntity() throws Exception
    {
    Forecast f = Forecast.findByPrimaryKey( getForecastID() );
    f.setForecastValue( this );
    f = EJBHelper.update( f );
    }
  
  /**
   * Set the start and end time of every section in every class of every department.
   */
  public void setDateRangeToAllSections( Timestamp startDate, Timestamp endDate)
 
    {
    for( int index=0; index<dept.length; index++ )
      {
      for ( int index2=0; index2<dept[index].classes.length; index2++ )
        {
        for ( int index3=0; index3<dept[index].classes[index2].sections.length; index3++ )
          {
          dept[index].classes[index2].sections[index3].setStartTime( startDate );
          dept[index].classes[index2].sections[index3].setEndTime( endDate );
          }
        }
      }
    }
  
  /**
   * Set the forecasted and initial enrollment for all sections
   * @param enrollment
   */
  public void setEnrollmentForAllSections( int enrollment )
    {
    for( int index=0; index < dept.length; index++ )
    {
    for ( int index2=0; index2 < dept[index].classes.length; index2++ )
            {
      for ( int index3=0; index3 < dept[index].classes[index2].sections.length; index3++)
              {
        dept[index].classes[index2].sections[index3].setForecastedEnrollment(enrollment);
        dept[index].classes[index2].sections[index3].setInitialEnrollment(enrollment);
      } 
    }
    }
    }   

  /**
   * Marks the forecast as not a district-level object.
   */
  public boolean isDistrictObject()
    {
    return false;
    }

  public String getCleanupName()
    {
    return "Forecast";
    }

  }
