/*
 * Abstract serializable value object for a Fountas record: subclasses supply every property
 * accessor plus initialize, merge and copyThisVO, while getPK is fixed here. Both initialize and
 * merge take a FountasData entity, and copyThisVO returns another FountasDataVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class FountasDataVO implements EntityVO, Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * The key is whatever the abstract getFountasID returns, boxed as a Long, so an unset (null) ID
    * yields a null key.
    */
   public Serializable getPK()
   {
      return getFountasID();
   }
   
   public abstract void initialize(FountasData fountasData);
   
   public abstract void merge(FountasData fountasData);
   
   public abstract FountasDataVO copyThisVO();
   
   public abstract Long getFountasID();
   public abstract void setFountasID(Long fountasID);
   
   public abstract String getFountasNumber();
   public abstract void setFountasNumber(String fountasNumber);
   
   public abstract String getFountasLevel();
   public abstract void setFountasLevel(String fountasLevel);
   
   public abstract String getGenre();
   public abstract void setGenre(String genre);
   
   public abstract String getWords();
   public abstract void setWords(String words);
   
   public abstract String getTitle();
   public abstract void setTitle(String title);
   
   public abstract String getAuthor();
   public abstract void setAuthor(String author);
   
   public abstract String getPublisher();
   public abstract void setPublisher(String publisher);
   
   /**
    * The only boolean property, so its getter uses the is prefix and cannot hold null.
    */
   public abstract boolean isAllowTitleAuthor();
   public abstract void setAllowTitleAuthor(boolean allowTitleAuthor);

   public abstract String getSeries();
   public abstract void setSeries(String series);

}
