/*
 * Links each circulation kind to a readable description and a one-character database code.
 * getByDatabaseCode turns a stored code back into a constant.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

@StripInvalidXml
public enum CircType {
   READ_ONLINE("Read online", 'R'), 
   ONLINE_CHECKOUT("Online checkout", 'C'),
   OFFLINE("Offline", 'O'),
   PREVIEW("Preview", 'P'),
   PLAY_ONLINE("Play online", 'L'),
   READ_PLAY_ONLINE("Read Play online", 'X');
   
   private String desc;
   private char code;
   
   CircType(String desc, char code) {
      this.desc = desc;
      this.code = code;
   }

   public String getDescription() {
      return desc;
   }
   
   public char getDatabaseCode() {
      return code;
   }
   
   /**
    * Checks the constants in declaration order, for example 'L' returns PLAY_ONLINE.
    */
   public static CircType getByDatabaseCode(final char dbCode) {
      for(CircType type : CircType.values()) {
         if(type.code == dbCode) {
            return type;
         }
      }
      
      // An unknown code, such as 'Z', returns null rather than throwing, so callers must check for
      // null.
      return null;
   }
}
