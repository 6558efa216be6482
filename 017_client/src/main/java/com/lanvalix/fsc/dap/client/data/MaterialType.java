/*
 * Lists three material types, each with a display description and a one-letter code.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

@StripInvalidXml
public enum MaterialType {
   AUDIOBOOK("Audiobook", "A"),
   EBOOK("E-Book", "E"),
   TEXTBOOK("Textbook", "T");

   private String desc;
   private String code;

   /**
    * No lookup from a code back to its constant exists here; EBOOK gives the description "E-Book"
    * and the code "E".
    */
   MaterialType(String desc, String code) {
      this.desc = desc;
      this.code = code;
   }

   public String getDescription() {
      return desc;
   }

   public String getCode() {
      return code;
   }
}
