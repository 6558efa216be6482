/*
 * Wraps BookVO entries from the minimized package as an XML root element named books, each written
 * as a book element. Both constructors leave a non-null list in place.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.minimized.BookVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "books")
public class BookCollectionVO implements Serializable
{

   private static final long serialVersionUID = 1L;
   private List<BookVO> books;

   public BookCollectionVO()
   {
      books = new ArrayList<BookVO>();
   }

   public BookCollectionVO(Collection<BookVO> books)
   {
      // Runs the no-argument constructor first so the list exists before addAll.
      this();
      // Copies the element references into the new list, so later changes to the passed collection
      // do not affect this one; a null collection throws.
      this.books.addAll(books);
   }

   @XmlElement(name = "book")
   public List<BookVO> getBooks()
   {
      return books;
   }

   public void setBooks(List<BookVO> books)
   {
      this.books = books;
   }
}
