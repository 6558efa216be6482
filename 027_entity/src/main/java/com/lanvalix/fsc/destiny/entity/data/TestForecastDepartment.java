/*
 * Builds test forecast departments with random names, optionally holding generated classes (and a
 * section count per class), and moves their values to and from the ForecastDepartment entity. The
 * factories fill the value object only. setForecast must supply a forecast ID before add runs. add
 * creates the entity, copies this object's values into it and forces the write, then gives each
 * class the forecast ID and this department and adds it. reloadFromEntity rebuilds the classes
 * array from the classes stored for the department, and remove deletes the classes before the
 * department itself.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastClass;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastDepartment;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastDepartmentVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.Collection;

import junit.framework.Assert;

/**
 * Concrete ForecastDepartmentVO applicable for use in tests.
 * <P>
 */
public abstract class TestForecastDepartment extends ForecastDepartmentVO
    implements ITestWrapper   
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Child classes that add and remove handle together with this department; when null, add and
   * remove touch only the department.
   */
  public TestForecastClass[] classes = null; 

  /**
   * Static factory method. Use this
   * to construct a Department.
   */
  public static TestForecastDepartment getInstance()
  {
    // The class is abstract, so the instance comes from EJBHelper.getVO rather than new; only the
    // name is filled here.
    TestForecastDepartment tfd = (TestForecastDepartment)
    EJBHelper.getVO(TestForecastDepartment.class);
    tfd.setName(RandomHelper.getFunnyWord());
    return tfd;
  }
  
  /**
   * Static factory method, use this to construct a 
   * department with a specified number of classes
   */
  public static TestForecastDepartment getInstance(int numberOfClasses)
  {
    TestForecastDepartment tfd = getInstance();
    // With numberOfClasses 0 the array is empty rather than null, so add loops over nothing.
    tfd.classes = new TestForecastClass[numberOfClasses];
    for(int index = 0; index < tfd.classes.length; index ++)
    {
      tfd.classes[index] = TestForecastClass.getInstance();
    }
    return tfd;
  }
  
  /**
   * static factory method, use this to create a department
   * with a specified number of classes, and assign a certain
   * number of sections to each
   * @param numberOfSections must match the size of the number of classes!
   */
  public static TestForecastDepartment getInstance(int numberOfClasses, 
      int[] numberOfSections)
  {
    // Fails the test before anything is built when the lengths differ, e.g. 2 classes with
    // sections {1,3,2}; otherwise numberOfSections[i] is the section count for class i.
    Assert.assertEquals("Size of sections array != number of classes", 
        numberOfSections.length, numberOfClasses);
    TestForecastDepartment tfd = getInstance();
    tfd.classes = new TestForecastClass[numberOfClasses];
    for(int index = 0; index < tfd. classes.length; index ++)
    {
      tfd.classes[index] = TestForecastClass.getInstance(numberOfSections[index]);
    }
    return tfd;
  }

  /**
   * Takes the forecastID from the given forecast.
   */
  public void setForecast(TestForecast tf)
  {
    setForecastID(tf.getForecastID());
  }

  /**
   * Returns num departments without classes; num 0 gives an empty array.
   */
  public static TestForecastDepartment[] createArray(int num)
  {
    TestForecastDepartment[] result = new TestForecastDepartment[num];
    for (int index = 0; index < num; index++)
    {
      result[index] = getInstance();
    }
    return result;
  }

  public void add(Long siteID, Connection conn) throws Exception
  {
    // The forecast ID, usually from setForecast, is needed both to create the department and to
    // hand on to each class.
    Assert.assertNotNull("ForecastID cannot be null!", getForecastID());
    ForecastDepartment fd = ForecastDepartment.create(getForecastID(),getName());
    // The generated ID is copied back first, so the value pushed into the entity on the next line
    // carries the same ID the entity was created with.
    setDepartmentID(fd.getDepartmentID());
    fd.setForecastDepartmentValue(this);
    fd = EJBHelper.update(fd);
    EJBHelper.forceWrite(fd);
    if(classes != null)
    {
      for(int index = 0; index < classes.length; index ++)
      {
        // Each class is tied to this forecast and department before its own add runs on the same
        // site and connection.
        classes[index].setForecastID(getForecastID());
        classes[index].setDepartment(this);
        classes[index].add(siteID,conn);
      }
    }
  }

  /**
   * Removes child classes first, then the department; the first exception ends removal quietly,
   * leaving any later items in place.
   */
  public void remove()
  {
    try
    {
      if(classes != null)
      {
        for(int index = 0; index < classes.length; index ++)
        {
          classes[index].remove();
        }
      }
      ForecastDepartment.findByPrimaryKey(getDepartmentID()).remove();
    }
    catch(Exception ex)
    {
      return;
    }
  }

  public void reloadFromEntity() throws Exception
  {
    ForecastDepartment f = ForecastDepartment.findByPrimaryKey(getDepartmentID());
    EntityHelper.copyPropertiesForTestingOnly(this,f.getForecastDepartmentValue());
    Collection<ForecastClass> c = ForecastClass.findClassesForDepartment(getDepartmentID());
    // Replaces classes with fresh instances sized to the stored count; each then takes a stored
    // class ID and reloads itself from its entity.
    classes = TestForecastClass.createArray(c.size());
    int index = 0;
    for(ForecastClass fc:c)
    {
      classes[index].setClassID(fc.getClassID());
      classes[index].reloadFromEntity();
      index++;
    }
  }

  /**
   * Pushes this object's values into the stored department; the classes are not written back here.
   */
  public void restoreToEntity() throws Exception
  {
    ForecastDepartment f = ForecastDepartment.findByPrimaryKey(getDepartmentID());
    f.setForecastDepartmentValue(this);
    f = EJBHelper.update(f);
  }
  
  public boolean isDistrictObject()
  {
    return false;
  }
  
  public String getCleanupName()
  {
    return "ForecastDepartment";
  }
  
}
