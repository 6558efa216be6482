/*
 * Lists the assignment models, each with a display description, a one-character code and a flag
 * for whether the model assigns to users. getByDatabaseCode maps a stored code back to its
 * constant by scanning all values.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

@StripInvalidXml
public enum AssignmentModel
{

   Library("Library", 'L', false),
   ClassRoomAssignment("ClassRoomAssignment", 'C', true),
   LanvalixVirtualClassroom("LanvalixVirtualClassroom", 'F', true);

   private String desc;
   private char code;
   private boolean userAssigned;

   AssignmentModel(String desc, char code, boolean userAssigned)
   {
      this.desc = desc;
      this.code = code;
      this.userAssigned = userAssigned;
   }

   public String getDescription()
   {
      return desc;
   }

   public char getDatabaseCode()
   {
      return code;
   }

   /**
    * Returns the same char as getDatabaseCode.
    */
   public char getCode()
   {
      return code;
   }

   /**
    * Linear scan over the three constants; 'C' yields ClassRoomAssignment, while an unknown code
    * such as 'X' yields null, so callers must handle null.
    */
   static public AssignmentModel getByDatabaseCode(char dbCode)
   {
      for (AssignmentModel type : AssignmentModel.values())
      {
         if (type.code == dbCode)
         {
            return type;
         }
      }
      return null;
   }

   public boolean isUserAssigned()
   {
      return userAssigned;
   }

}
