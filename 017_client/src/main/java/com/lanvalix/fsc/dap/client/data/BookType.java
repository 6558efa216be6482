/*
 * Lists four book types, each with a display description and a one-character code that
 * getByDatabaseCode maps back to its constant.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

@StripInvalidXml
public enum BookType {

   LIBRARY("Library", 'L'),
   TEXTBOOK("Textbook", 'T'),
   SUBSCRIPTION("Subscription", 'S'),
   AUDIOBOOK("Audiobook", 'A');

   private String desc;
   private char code;

   BookType(String desc, char code) {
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
    * Linear scan over the four constants; 'A' yields AUDIOBOOK, while an unknown code such as 'X'
    * yields null.
    */
   static public BookType getByDatabaseCode(char dbCode) {
      for (BookType type : BookType.values()) {
         if (type.code == dbCode) {
            return type;
         }
      }
      return null;
   }
}
