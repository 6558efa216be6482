package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * This class houses all static specifications and constants for the DistrictLanvalixEBookCircPolicy entity EJB.
 */
public class DistrictLanvalixEBookCircPolicySpecs {

   /**
    * Period type codes: daily is 0 and hourly is 1.
    */
   public static final int PERIOD_TYPE_DAILY = 0;
   public static final int PERIOD_TYPE_HOURLY = 1;

}
