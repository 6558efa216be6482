/*
 * Creates test state program value objects with random 50-character ASCII names and persists,
 * reloads, links and deletes the matching StateProgram entities. If add finds no publisher ID, it
 * first creates and stores a TestPublisher, so the program has a publisher before
 * StateProgram.create runs. addProgramToMember writes a preorderProgramConfig row only while the
 * thread's context is the state repository.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.StateProgram;
import com.lanvalix.fsc.destiny.entity.ejb3.StateProgramVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import javax.ejb.FinderException;

public abstract class TestStateProgram extends StateProgramVO implements ITestWrapper 
{
  private static final long serialVersionUID = 1L;

  public static TestStateProgram getInstance()
  {
    TestStateProgram c = (TestStateProgram) EJBHelper.getVO(TestStateProgram.class);
    c.setName(RandomHelper.getASCII7String(50));
    return c;
  }

  public static TestStateProgram getInstance(TestPublisher tp)
  {
    TestStateProgram c = (TestStateProgram) EJBHelper.getVO(TestStateProgram.class);
    c.setName(RandomHelper.getASCII7String(50));
    c.setPublisherID(tp.getPublisherID());
    return c;
  }
  
  /**
   * Generates An Array Of Class
   * 
   * @param numberOfPrograms - how many to add to the array
   * @return TestStateProgram[] 
   */
  public static TestStateProgram[] createArray(int numberOfPrograms)
  {
    TestStateProgram[] program = new TestStateProgram[numberOfPrograms];
    for (int i = 0; i < numberOfPrograms; i++)
    {
      program[i] = getInstance();
    }
    return program;
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
   */
  public void add(Long siteID, Connection conn) throws Exception
  {
    // With no publisher set, a warning goes to standard error and a new publisher is added using
    // the same site ID and connection; its ID is then stored on this program.
    if (this.getPublisherID() == null) {
      System.err.println("Warning... you didn't supply a publisher... creating a new one within there for you.");
      TestPublisher tp = TestPublisher.getInstance();
      tp.add(siteID, conn);
      setPublisherID(tp.getPublisherID());
    }
    
    // After the entity is created, its properties are copied onto this object so generated values
    // such as the program ID are available to callers.
    StateProgram stateProgram = StateProgram.create(this);    
    EntityHelper.copyPropertiesForTestingOnly(this, stateProgram);
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
   */
  public String getCleanupName() { return "StateProgram"; }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
   */
  public boolean isDistrictObject() { return true; }
  
  public void addProgramToMember(Connection conn, Long memberID) throws Exception {
      // Any context other than the state repository makes this throw before anything is written.
      if (!UserContext.isMyContextStateRepository()) {
          throw new Exception("Need to be at the state repository context to add program to member.");
      } else {
          // Inserts two positional values, member ID then state program ID, so the program must
          // already have been added and hold its ID.
          DbUtil.executeUpdate(conn, "INSERT INTO preorderProgramConfig VALUES(" + memberID + ", " + getStateProgramID() + ")");
      }
  }
  
  
  public void reloadFromEntity() throws Exception
  {
    // Looks the entity up by this object's program ID and copies its current values back onto this
    // object.
    StateProgram prog = (StateProgram) EJBHelper.findByPK(StateProgram.class, getStateProgramID());
    EntityHelper.copyPropertiesForTestingOnly(this, prog);
  }

  public void restoreToEntity() throws Exception
  {
    throw new UnsupportedOperationException("Implement me");
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
   */
  public void remove()
  {
    // Any exception from the delete, including a missing program, is ignored so remove never
    // throws.
    try {
      StateProgram.delete(getStateProgramID());
    } catch (Exception ex) {
    }
  }
  
  public static void removeProgram(Long stateProgramID) throws Exception
  {
    // A null ID does nothing, and a FinderException for an unknown ID is ignored.
    if (stateProgramID != null) {
      try {
        EJBHelper.removeNoThrow(StateProgram.findByPrimaryKey(stateProgramID));        
      } catch (FinderException fex) {
      }
    }
  }

}
