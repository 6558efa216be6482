/*
 * Wraps a list of LibraryShelfVO objects under the root element libraryShelves, with each item
 * written as a libraryShelf element and no extra wrapper between them.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="libraryShelves")
@StripInvalidXml
public class LibraryShelfCollectionVO implements Serializable {
   private static final long serialVersionUID = -4010791705856382550L;

   /**
    * The wildcard type lets the constructor accept a list of any LibraryShelfVO subclass; the list
    * is stored as given, not copied.
    */
   private List<? extends LibraryShelfVO> libraryShelves = new ArrayList<LibraryShelfVO>();

   public LibraryShelfCollectionVO() {}

   public LibraryShelfCollectionVO(List<? extends LibraryShelfVO> libraryShelfVOs) {
      this.libraryShelves = libraryShelfVOs;
   }

   @XmlElement(name="libraryShelf")
   public List<? extends LibraryShelfVO> getLibraryShelfVOs() {
      return libraryShelves;
   }

   public void setLibraryShelfVOs(List<LibraryShelfVO> libraryShelfVOs) {
      this.libraryShelves = libraryShelfVOs;
   }

   /**
    * Each shelf's own toString supplies its details inside the brackets.
    */
   @Override
   public String toString() {
      return "LibraryShelfCollectionVO [libraryShelves=" + libraryShelves
            + "]";
   } 
}
