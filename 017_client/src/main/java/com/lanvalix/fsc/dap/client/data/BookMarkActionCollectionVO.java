/*
 * Wraps BookMarkActionVO entries as an XML root element named bookMarkActions, each written as a
 * bookMarkAction element. The list starts empty and can be replaced as a whole through the setter.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "bookMarkActions")
public class BookMarkActionCollectionVO
{

   private List<BookMarkActionVO> bookMarkActions = new ArrayList<BookMarkActionVO>();

   @XmlElement(name = "bookMarkAction")
   public List<BookMarkActionVO> getBookMarkActions()
   {
      return bookMarkActions;
   }

   public void setBookMarkActions(
         List<BookMarkActionVO> bookMarkActions)
   {
      this.bookMarkActions = bookMarkActions;
   }

}
