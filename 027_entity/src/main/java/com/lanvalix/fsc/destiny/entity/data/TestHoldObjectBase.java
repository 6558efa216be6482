package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.ITestWrapper;

/**
 * Base for hold test wrappers. A hold's state changes only through
 * reloadFromEntityAndValidate(int), which reloads, checks the transition, records the new state
 * and then validates.
 */
public abstract class TestHoldObjectBase implements ITestWrapper {

  /**
   * Starting state until a create method or a reload sets a real one. No subclass state uses this
   * value.
   */
  protected static final int STATE_UNKNOWN = -1;

  private int objectState = STATE_UNKNOWN;

  protected TestHoldObjectBase() {
  }

  protected abstract void validate() throws Exception;

  protected abstract void validateStateTransition(int newObjectState) throws Exception;

  /**
   * 
   * THIS IS A BRUTE-FORCE API FOR TESTING PURPOSES!!
   * 
   * DON'T CALL THIS UNLESS YOU KNOW WHAT YOU'RE DOING!!
   * 
   * Calls #validateStateTransition directly, without reloading rows
   * or changing the object state.
   * 
   * @param newObjectState
   * @throws Exception
   */
  public final void validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(int newObjectState) throws Exception {
    validateStateTransition(newObjectState);
  }
  
  /**
   * Override in a test class to do any extra work needed after the object state
   * has been set, so that the Test*Base ends up in the same state as though it had
   * just been created by the static create methods.
   * @param newObjectState
   */
  protected void postProcessForNewState(int newObjectState) {    
  }

  /**
   * Not supported for hold test objects; always throws.
   * Use reloadFromEntityAndValidate(int) instead.
   */
  public final void reloadFromEntity() throws Exception {
    // Final, so subclasses cannot bring back a reload that skips choosing an expected state.
    throw new Exception("Must use reloadFromEntityAndValidate instead");
  }
  
  /**
   * 
   * Reloads the rows for the expected state, validates the state transition,
   * sets the new object state, post-processes it and then validates the object. <br><br>
   * 
   * @param newObjectState - what state are you expecting the Hold to be <br><br>
   * @throws Exception
   */
  public final void reloadFromEntityAndValidate(int newObjectState) throws Exception {
    
    if (!allowReloadFromEntityAndValidate()) {
      throw new Exception("Cannot use the 'reloadFromEntityAndValidate' API with " + getCleanupName());
    }
    
    reloadRowsForState(newObjectState);
    
    // This runs before setObjectState, so getObjectState() still returns the old state here and
    // the transition is checked from old to new.
    validateStateTransition(newObjectState);
    
    setObjectState(newObjectState);
    
    // Runs after the state is set and before validate(), so validate() sees the object as a create
    // method would have left it.
    postProcessForNewState(newObjectState);
    
    validate();
  }
  
  /**
   * Override to return false to block reloads for a subclass. The reload then fails before any
   * rows are touched.
   */
  protected boolean allowReloadFromEntityAndValidate() {
    return true;
  }

  /* Loads the rows this object represents for the given state. */
  protected abstract void reloadRowsForState(int newObjectState) throws Exception;
  
  public abstract void validateNoLongerExists() throws Exception;
  
  
  public int getObjectState() {
    return objectState;
  }

  protected void setObjectState(int objectState) {
    this.objectState = objectState;
  }
  
}
