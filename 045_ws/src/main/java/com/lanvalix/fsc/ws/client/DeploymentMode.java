/*
 * Lists deployment environments and reads the current one from the DEPLOYMENT_MODE system property
 * through a table of lowercase aliases, defaulting to DEVELOPMENT.
 */
package com.lanvalix.fsc.ws.client;

import java.util.HashMap;
import java.util.Map;

public enum DeploymentMode {
   DEVELOPMENT, TEST, CI, INTEGRATION, PERFORMANCE, UAT, DEMO, PRODUCTION;

   private static final Map<String,DeploymentMode> aliases = new HashMap<String, DeploymentMode>();
   static {
      aliases.put("development", DEVELOPMENT);
      aliases.put("dev", DEVELOPMENT);
      aliases.put("test", TEST);
      aliases.put("testserver", TEST);
      aliases.put("prod", PRODUCTION);
      aliases.put("production", PRODUCTION);
      aliases.put("itg", INTEGRATION);
      aliases.put("integration", INTEGRATION);
      aliases.put("qat", INTEGRATION);
      aliases.put("ci", CI);
      aliases.put("dmo", DEMO);
      aliases.put("demo", DEMO);
      aliases.put("perf", PERFORMANCE);
      aliases.put("performance", PERFORMANCE);
      aliases.put("uat", UAT);
   }

   /**
    * Matches enum names only, ignoring case. Aliases such as "dev" are not consulted, so valueOf
    * throws IllegalArgumentException for them, and null text throws NullPointerException.
    */
   public static DeploymentMode from(String text){
      return valueOf(text.toUpperCase());
   }

   
   public static final String PROPERTY_DEPLOYMENT_MODE = "DEPLOYMENT_MODE";
   public static final String DEFAULT_DEPLOYMENT_MODE = DeploymentMode.DEVELOPMENT.toString();
  
   /**
    * The property is lowercased before lookup, so "Prod" gives PRODUCTION, while a missing or
    * unknown value gives DEVELOPMENT. Every lowercased enum name is an alias, so a value written
    * by setDeploymentMode, such as "UAT", reads back unchanged.
    */
   public static DeploymentMode getDeploymentMode(){
      DeploymentMode mode = null;
      String value = System.getProperty(PROPERTY_DEPLOYMENT_MODE);
      if(value != null){
         mode = aliases.get(value.toLowerCase());
      }
      if(mode == null){
         mode = DEVELOPMENT;
      }
      return mode;
   }
   
   public static void setDeploymentMode(DeploymentMode mode){
      System.setProperty(PROPERTY_DEPLOYMENT_MODE, mode.toString());
   }
}
