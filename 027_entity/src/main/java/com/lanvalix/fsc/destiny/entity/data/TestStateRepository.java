/*
 * Test consortium member for the single state repository. getInstance builds a member flagged as
 * the state repository with a default site, and also sets the state textbook barcode symbology and
 * the state fine schedule; remove resets both to null. Each configure method writes its setting in
 * two places, through UtilTestFacade onto the stored configuration and onto a static helper
 * (BarcodeHelper or StateFineScheduleHelper), so both hold the same values.
 * getStateTextbookSymbology and setStateTextbookSymbology let a test save the current symbology in
 * a ConfigSiteVO and restore it later.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.StateFineScheduleHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;

import java.sql.Connection;

public abstract class TestStateRepository extends TestConsortiumMember implements ITestSite {
	/**
	   * Test symbology prefix for state textbooks
	   */
	  public static final String TEST_STATE_TEXTBOOK_SYMBOLOGY_PREFIX = "SCACXX";

	  /**
	   * Symbology and fine schedule are configured here, when the instance is built and before
	   * add, so these global settings change as soon as getInstance is called.
	   */
	  public static TestStateRepository getInstance() {
	    TestStateRepository tsr = (TestStateRepository) EJBHelper.getVO(TestStateRepository.class);
	    tsr.initialize(RandomHelper.getStateDatabaseName(), "state_repository");
	    tsr.setStateRepository(true);
	    tsr.setDistrictName("State Textbook Office");
	    tsr.setAddDistrictWithDefaultSite(true);
	    TestStateRepository.configureStateTextbookSymbology(String.valueOf(4), 
	        TEST_STATE_TEXTBOOK_SYMBOLOGY_PREFIX, "6", "14");
	    // Passing nulls clears any fine schedule left over from an earlier test.
	    TestStateRepository.configureStateTextbookFineSchedule(null,null);
	    tsr.setStateRepository(true);
	    return tsr;
	  }
	  
	
	  /* (non-Javadoc)
	   * @see com.lanvalix.fsc.destiny.entity.data.TestDistrict#add(java.lang.Long, java.sql.Connection)
	   */
	  public void add(Long primaryKey, Connection conn) throws Exception {
		  // Only one state repository may exist, so add refuses to run when ContextManager already
		  // reports one.
		  if (ContextManager.isRunningWithStateRepository()) {
			  throw new UnsupportedOperationException("There is already a state repository present");
		  }
		  super.add(primaryKey, conn);
	  }
	  

	  /* (non-Javadoc)
	   * @see com.lanvalix.fsc.destiny.entity.data.TestDistrict#remove()
	   */
	  public void remove() {
	      /* Reset State Item Symbology */
	      configureStateTextbookSymbology(null,null,null,null);

	      /* Reset State Fine Schedule */
          configureStateTextbookFineSchedule(null,null);


          // The symbology and fine schedule resets run before the parent removal.
          super.remove();
	      // The ConfigDistrict entity cache is invalidated afterwards so cached district
	      // configuration for the removed repository is not reused; a BaseException from that step
	      // is ignored.
	      try {	        
	        /* invalidate cached district config */
	        EJBHelper.invalidateEntityCache(ConfigDistrict.class);
	      } catch (BaseException ex) {        
	      }
	  }
	  
	  /**
	   * @param symbologyCode
	   * @param symbologyPrefix
	   * @param symbologyPrefixLength
	   * @param symbologyTotalLength
	   */
	  public static void configureStateTextbookSymbology
	  (String symbologyCode, String symbologyPrefix, String symbologyPrefixLength, String symbologyTotalLength)
	  {
	    /* Get a test facade */
	    UtilTestFacade uf = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
	    
	    /* Set the symbology on the site */
	    uf.configureStateTextbookSymbologyForTest(symbologyCode, symbologyPrefix, symbologyPrefixLength, symbologyTotalLength);
	    
	    /* Set symbology on the static barcode helper */
	    BarcodeHelper.configureStateTextbookSymbologyForTest(symbologyCode,symbologyPrefix,symbologyPrefixLength,symbologyTotalLength);
	  }
	  
	  /**
	   * Nulls clear the schedule, as getInstance and remove use it.
	   */
	  public static void configureStateTextbookFineSchedule
	  (String stateFineSchedule, String contractMonth)
	  {
	    /* Get a test facade */
	    UtilTestFacade uf = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
	    
	    /* Set the State Fine Schedule on the site */
	    uf.configureStateTextbookFineScheduleForTest(stateFineSchedule, contractMonth);
	    
	    /* Set the State Fine Schedule on StateFineScheduleHelper */
	    StateFineScheduleHelper.configureStateFineSchedule_TEST_ONLY(stateFineSchedule, contractMonth);
	  }
	  
	  /**
	   * The values come from BarcodeHelper's static settings, not from the database, and fill an
	   * otherwise empty ConfigSiteVO.
	   */
	  public static ConfigSiteVO getStateTextbookSymbology() throws Exception
	  {
	    ConfigSiteVO csv = (ConfigSiteVO) EJBHelper.getVO(ConfigSiteVO.class);
	    csv.setTextbookSymbologyCode(BarcodeHelper.getStateTextbookBarcodeSymbology());
	    csv.setTextbookSymbologyPrefix(BarcodeHelper.getStateTextbookBarcodePrefix());
	    csv.setTextbookSymbologyPrefixSize(BarcodeHelper.getStateTextbookBarcodePrefixLength());
	    csv.setTextbookSymbologyTotalLength(BarcodeHelper.getStateTextbookBarcodeTotalLength());
	    return csv;
	  }
	  
	  public static void setStateTextbookSymbology(ConfigSiteVO csv) 
	  {
	    // A null argument is ignored; otherwise each field is turned into a string to fit
	    // configureStateTextbookSymbology's String parameters, which restores a setting saved by
	    // getStateTextbookSymbology.
	    if (csv != null) {
	      configureStateTextbookSymbology(""+csv.getTextbookSymbologyCode(), csv.getTextbookSymbologyPrefix(), 
	          ""+csv.getTextbookSymbologyPrefixSize(), ""+csv.getTextbookSymbologyTotalLength());
	    }  
	  }

	}
