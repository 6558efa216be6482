/*
 * Declares getter and setter pairs for a book's ID, title, author, ISBN list and material type,
 * and extends Serializable so implementing classes are serializable.
 */
package com.lanvalix.fsc.dap.client.data;

import java.io.Serializable;
import java.util.List;

public interface BookMetadataIntf extends Serializable
{

   Long getKtsId();

   void setKtsId(Long ktsId);

   String getTitle();

   void setTitle(String title);

   String getAuthor();

   void setAuthor(String author);

   List<String> getIsbns();

   void setIsbns(List<String> isbns);

   String getMaterialType();

   void setMaterialType(String materialType);

}
