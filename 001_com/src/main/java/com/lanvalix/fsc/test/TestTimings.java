/*
 * Serializable holder of four time points recorded around a test's setUp, test body and tearDown;
 * the difference between two consecutive values gives the length of one phase. Each value is zero
 * until its setter is called.
 */
package com.lanvalix.fsc.test;

import java.io.Serializable;

/**
 * Holds the times taken around a test's setUp, test and tearDown phases.
 *
 */
public class TestTimings implements Serializable
{
  private static final long serialVersionUID = 1L;
  private long beforeSetUp;
  private long beforeTest;
  private long beforeTearDown;
  private long afterTearDown;
  
  public long getBeforeSetUp()
  {
    return beforeSetUp;
  }
  public void setBeforeSetUp(long beforeSetUp)
  {
    this.beforeSetUp = beforeSetUp;
  }
  public long getBeforeTest()
  {
    return beforeTest;
  }
  public void setBeforeTest(long beforeTest)
  {
    this.beforeTest = beforeTest;
  }
  public long getBeforeTearDown()
  {
    return beforeTearDown;
  }
  public void setBeforeTearDown(long beforeTearDown)
  {
    this.beforeTearDown = beforeTearDown;
  }
  public long getAfterTearDown()
  {
    return afterTearDown;
  }
  public void setAfterTearDown(long afterTearDown)
  {
    this.afterTearDown = afterTearDown;
  }

}
