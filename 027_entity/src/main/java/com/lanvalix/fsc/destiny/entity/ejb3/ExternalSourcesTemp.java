/*
 * Stages a bibliographic or textbook MARC record from an outside source as a temporary row,
 * grouped under a search ID. Each static create method picks a source type, then init copies and
 * normalizes the record, stores its text in marcData and calls parseMarcObject, which flattens the
 * record into capped display and sort-key columns before EJBHelper.create persists the entity.
 * Later, getMARCData or getTextbookMARCData rebuild the record from the MARCDATA column through
 * plain JDBC. The transient cachedMARC field is the state shared by init, the parsers and these
 * getters.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.log4j.Logger;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "ExternalSourcesTemp")
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {@Parameter(name = "seqName", value = "sTempBibID")})
public class ExternalSourcesTemp extends ConsortiumEntity
{
   private static final long serialVersionUID = 1L;

   private static Logger logger = Logger.getLogger(ExternalSourcesTemp.class);

   // Assigned from the sTempBibID sequence by the HibernateSequenceCache generator when the entity
   // is persisted; nothing in create or init sets it.
   @Id
   @GeneratedValue(generator = "HibernateSequenceCache")
   public Long tempBibID;

   public Long searchID;
   public Timestamp dateUpdated;
   public int sourceType;
   public Integer bibType;
   public String title;
   public String titleSortKey;
   public String author;
   public String authorSortKey;
   public String edition;
   public String editionSortKey;
   public String publisher;
   public String publisherSortKey;
   public String publisher260a;
   public String extent;
   public String extentSortKey;
   public String displayableStandardNumber;
   public String displayableLCCN;
   public String displayableISBNOrISSN;
   public String sourceName;
   public String titlePeekISBN;
   public String multiTitlePeekISBN;

   public Integer publicationYear = null;
   public String marcData = null;
   // Not persisted and not serialized, so an entity read back from storage starts with null here
   // and the MARC getters must reload the record.
   @Transient
   private transient BibMarc cachedMARC = null;

   @Override
   public Serializable getPK()
   {
      return tempBibID;
   }

   @Override
   public Long getPrimaryKey()
   {
      return tempBibID;
   }

   public Long getTempBibID()
   {
      return tempBibID;
   }

   public void setTempBibID(Long tempBibID)
   {
      this.tempBibID = tempBibID;
   }

   public Long getSearchID()
   {
      return searchID;
   }

   public void setSearchID(Long searchID)
   {
      this.searchID = searchID;
   }

   public Timestamp getDateUpdated()
   {
      return dateUpdated;
   }

   public void setDateUpdated(Timestamp dateUpdated)
   {
      this.dateUpdated = dateUpdated;
   }

   public int getSourceType()
   {
      return sourceType;
   }

   public void setSourceType(int sourceType)
   {
      this.sourceType = sourceType;
   }

   public Integer getBibType()
   {
      return bibType;
   }

   public void setBibType(Integer bibType)
   {
      this.bibType = bibType;
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public String getTitleSortKey()
   {
      return titleSortKey;
   }

   public void setTitleSortKey(String titleSortKey)
   {
      this.titleSortKey = titleSortKey;
   }

   public String getAuthor()
   {
      return author;
   }

   public void setAuthor(String author)
   {
      this.author = author;
   }

   public String getAuthorSortKey()
   {
      return authorSortKey;
   }

   public void setAuthorSortKey(String authorSortKey)
   {
      this.authorSortKey = authorSortKey;
   }

   public String getEdition()
   {
      return edition;
   }

   public void setEdition(String edition)
   {
      this.edition = edition;
   }

   public String getEditionSortKey()
   {
      return editionSortKey;
   }

   public void setEditionSortKey(String editionSortKey)
   {
      this.editionSortKey = editionSortKey;
   }

   public String getPublisher()
   {
      return publisher;
   }

   public void setPublisher(String publisher)
   {
      this.publisher = publisher;
   }

   public String getPublisherSortKey()
   {
      return publisherSortKey;
   }

   public void setPublisherSortKey(String publisherSortKey)
   {
      this.publisherSortKey = publisherSortKey;
   }

   public String getPublisher260a()
   {
      return publisher260a;
   }

   public void setPublisher260a(String publisher260a)
   {
      this.publisher260a = publisher260a;
   }

   public String getExtent()
   {
      return extent;
   }

   public void setExtent(String extent)
   {
      this.extent = extent;
   }

   public String getExtentSortKey()
   {
      return extentSortKey;
   }

   public void setExtentSortKey(String extentSortKey)
   {
      this.extentSortKey = extentSortKey;
   }

   public String getDisplayableStandardNumber()
   {
      return displayableStandardNumber;
   }

   public void setDisplayableStandardNumber(String displayableStandardNumber)
   {
      this.displayableStandardNumber = displayableStandardNumber;
   }

   public String getDisplayableLCCN()
   {
      return displayableLCCN;
   }

   public void setDisplayableLCCN(String displayableLCCN)
   {
      this.displayableLCCN = displayableLCCN;
   }

   public String getDisplayableISBNOrISSN()
   {
      return displayableISBNOrISSN;
   }

   public void setDisplayableISBNOrISSN(String displayableISBNOrISSN)
   {
      this.displayableISBNOrISSN = displayableISBNOrISSN;
   }

   public String getSourceName()
   {
      return sourceName;
   }

   public void setSourceName(String sourceName)
   {
      this.sourceName = sourceName;
   }

   public String getTitlePeekISBN()
   {
      return titlePeekISBN;
   }

   public void setTitlePeekISBN(String titlePeekISBN)
   {
      this.titlePeekISBN = titlePeekISBN;
   }

   public String getMultiTitlePeekISBN()
   {
      return multiTitlePeekISBN;
   }

   public void setMultiTitlePeekISBN(String multiTitlePeekISBN)
   {
      this.multiTitlePeekISBN = multiTitlePeekISBN;
   }

   public Integer getPublicationYear()
   {
      return publicationYear;
   }

   public void setPublicationYear(Integer publicationYear)
   {
      this.publicationYear = publicationYear;
   }

   // A null sourceName selects SOURCE_TYPE_ALLIANCE and any other name selects SOURCE_TYPE_Z; for
   // example, create(7L, null, rec) starts as alliance and init may still change it to alliance
   // AV.
   public static ExternalSourcesTemp create(Long newSearchID, String sourceName, BibMarc newMarcData) throws BaseException
   {
      ExternalSourcesTemp est = new ExternalSourcesTemp();

      int sourceType = ExternalSourcesTempSpecs.SOURCE_TYPE_Z;
      if (sourceName == null)
      {
         sourceType = ExternalSourcesTempSpecs.SOURCE_TYPE_ALLIANCE;
      }

      est.init(newSearchID, sourceType, sourceName, newMarcData);
      return EJBHelper.create(est);
   }

   public static ExternalSourcesTemp create(Long newSearchID, BibMarc newMarcData) throws BaseException
   {
      ExternalSourcesTemp est = new ExternalSourcesTemp();
      est.init(newSearchID, ExternalSourcesTempSpecs.SOURCE_TYPE_ALLIANCE, null, newMarcData);
      return EJBHelper.create(est);
   }

   // Passes the textbook record into init's BibMarc parameter with the TSQUARED type, which init
   // never refines.
   public static ExternalSourcesTemp create(Long newSearchID, TextbookMarc newMarcData) throws BaseException
   {
      ExternalSourcesTemp est = new ExternalSourcesTemp();
      est.init(newSearchID, ExternalSourcesTempSpecs.SOURCE_TYPE_TSQUARED, null, newMarcData);
      return EJBHelper.create(est);
   }

   // Sets every column before EJBHelper.create runs, so the row is complete when first written;
   // the search ID and source name are stored as given.
   private void init(Long newSearchID, int sourceType, String sourceName, BibMarc newMarcData) throws BaseException
   {
      try
      {
         this.dateUpdated = getNow();

         this.publicationYear = null;

         // Work on a copy so the caller's MARC record is not changed
         this.cachedMARC = newMarcData.copyBibMarc();
         // Runs before toString and before parseBibMarcObject reads the material type, so a record
         // of type 1 is stored with 10 both in marcData and in bibType.
         if (cachedMARC.getMaterialType() == 1)
         {
            cachedMARC.setMaterialType(10);
         }
         this.marcData = cachedMARC.toString();
         // Leader position 6 holds the MARC type-of-record code; only 'a' and 't' keep the plain
         // alliance type.
         char charAt6 = cachedMARC.getLeader().charAt(6);

         // Only the alliance type is refined here; Z and TSQUARED rows keep their type whatever
         // the leader says.
         if (sourceType == ExternalSourcesTempSpecs.SOURCE_TYPE_ALLIANCE)
         {
            if (charAt6 == 'a' || charAt6 == 't')
            {

               // Do nothing
            }
            else
            {

               // Enforce the AV sourceType if we have something other than a book.
               sourceType = ExternalSourcesTempSpecs.SOURCE_TYPE_ALLIANCE_AV;
            }
         }

         this.sourceName = sourceName;
         this.sourceType = sourceType;
         this.searchID = newSearchID;

         // Must follow the copy above, because the parsers read cachedMARC rather than the
         // caller's record.
         parseMarcObject();

      }
      catch (Exception ex)
      {
         logger.error("Error adding ExternalSourcesTemp with BibID: " + tempBibID, ex);
         // Any failure, a null newMarcData included, becomes a BaseException whose message carries
         // the full stack trace text and the source type after any AV refinement.
         throw new BaseException("ExternalSourcesTemp.ejbCreate() " + "(newSearchID: " + newSearchID + ", sourceType: " + sourceType + ", sourceName: " + sourceName + ") -- "
               + StringHelper.stackTraceToString(ex));
      }
   }

   // Resets every text column to an empty string first, so a missing tag or subfield leaves ""
   // rather than null or a value from an earlier parse.
   private void parseMarcObject()
   {
      title = "";
      titleSortKey = "";
      author = "";
      authorSortKey = "";
      edition = "";
      editionSortKey = "";
      publisher = "";
      publisherSortKey = "";
      publisher260a = "";
      extent = "";
      extentSortKey = "";
      displayableStandardNumber = "";
      displayableLCCN = "";
      displayableISBNOrISSN = "";
      titlePeekISBN = "";
      multiTitlePeekISBN = "";
      // Textbook parsing is chosen only when the cached copy is a TextbookMarc; every other record
      // gets bibliographic parsing alone.
      if (cachedMARC instanceof TextbookMarc)
      {
         parseTextbookMarcObject();
      }
      else
      {
         parseBibMarcObject();
      }
   }

   // Runs the bibliographic parse first for title, extent, standard numbers and ISBNs, then
   // replaces author, edition and publisher and their sort keys with the textbook VO values, each
   // capped at 150 characters.
   private void parseTextbookMarcObject()
   {
      parseBibMarcObject();
      TextbookMarcVO vo = ((TextbookMarc) cachedMARC).getVO();

      author = StringHelper.leftMost(vo.getResponsibility(), ExternalSourcesTempSpecs.MAX_SIZE_AUTHOR_SORT_KEY);
      authorSortKey = StringHelper.makeSortKey(author, ExternalSourcesTempSpecs.MAX_SIZE_AUTHOR_SORT_KEY);

      edition = StringHelper.leftMost(vo.getEdition(), ExternalSourcesTempSpecs.MAX_SIZE_EDITION_SORT_KEY);
      editionSortKey = StringHelper.makeSortKey(edition, ExternalSourcesTempSpecs.MAX_SIZE_EDITION_SORT_KEY);

      publisher = StringHelper.leftMost(vo.getPublisherName(), ExternalSourcesTempSpecs.MAX_SIZE_PUBLISHER_SORT_KEY);
      publisherSortKey = StringHelper.makeSortKey(publisher, ExternalSourcesTempSpecs.MAX_SIZE_PUBLISHER_SORT_KEY);

      if (StringHelper.isNumber(vo.getCopyright()))
      {
         publicationYear = new Integer(vo.getCopyright());
      }
   }

   // Author and title sort keys come from each tag's own sortable text cut to 150 characters,
   // while edition, publisher and extent sort keys are built with makeSortKey from the already
   // truncated display text.
   private void parseBibMarcObject()
   {
      SubfieldTag authorTag = cachedMARC.getMainAuthorTag();
      SubfieldTag titleTag = cachedMARC.getMainTitleTag();
      bibType = new Integer(cachedMARC.getMaterialType());
      SubfieldTag editionTag = (SubfieldTag) cachedMARC.getTag(250);
      SubfieldTag publisherTag = (SubfieldTag) cachedMARC.getTag(260);
      SubfieldTag extentTag = (SubfieldTag) cachedMARC.getTag(300);
      SubfieldTag isbnTag = (SubfieldTag) cachedMARC.getTag(20);
      publicationYear = cachedMARC.getPublishingYear();
      if (authorTag != null)
      {
         author = StringHelper.leftMost(authorTag.getDisplayable(2, true), ExternalSourcesTempSpecs.MAX_SIZE_AUTHOR_SORT_KEY);
         authorSortKey = StringHelper.leftMost(authorTag.getSortable(), ExternalSourcesTempSpecs.MAX_SIZE_AUTHOR_SORT_KEY);
      }
      if (titleTag != null)
      {
         title = StringHelper.leftMost(titleTag.getDisplayable(2, true), ExternalSourcesTempSpecs.MAX_SIZE_TITLE_SORT_KEY);
         titleSortKey = StringHelper.leftMost(titleTag.getSortable(), ExternalSourcesTempSpecs.MAX_SIZE_TITLE_SORT_KEY);
      }
      if (editionTag != null)
      {
         Subfield editionSubfield = editionTag.getSubfield('a');
         if (editionSubfield != null)
         {
            edition = StringHelper.leftMost(editionSubfield.getData(), ExternalSourcesTempSpecs.MAX_SIZE_EDITION_SORT_KEY);
            editionSortKey = StringHelper.makeSortKey(edition, ExternalSourcesTempSpecs.MAX_SIZE_EDITION_SORT_KEY);
         }
      }
      if (publisherTag != null)
      {
         // Subfield b fills publisher and its sort key, while subfield a is kept separately in
         // publisher260a; either can be present without the other.
         Subfield publisherSubfield = publisherTag.getSubfield('b');
         if (publisherSubfield != null)
         {
            publisher = StringHelper.leftMost(publisherSubfield.getData(), ExternalSourcesTempSpecs.MAX_SIZE_PUBLISHER_SORT_KEY);
            publisherSortKey = StringHelper.makeSortKey(publisher, ExternalSourcesTempSpecs.MAX_SIZE_PUBLISHER_SORT_KEY);
         }
         publisherSubfield = publisherTag.getSubfield('a');
         if (publisherSubfield != null)
         {
            publisher260a = StringHelper.leftMost(publisherSubfield.getData(), ExternalSourcesTempSpecs.MAX_SIZE_PUBLISHER_SORT_KEY);
         }
      }
      if (extentTag != null)
      {
         Subfield extentSubfield = extentTag.getSubfield('a');
         if (extentSubfield != null)
         {
            extent = StringHelper.leftMost(extentSubfield.getData(), ExternalSourcesTempSpecs.MAX_SIZE_EXTENT_SORT_KEY);
            extentSortKey = StringHelper.makeSortKey(extent, ExternalSourcesTempSpecs.MAX_SIZE_EXTENT_SORT_KEY);
         }
      }
      displayableStandardNumber = MarcHelper.getDisplayablePreferredStandardNumber(cachedMARC);
      displayableLCCN = MarcHelper.getDisplayableLCCN(cachedMARC);
      displayableISBNOrISSN = MarcHelper.getDisplayableISBNOrISSN(cachedMARC);
      // titlePeekISBN comes from the first 020 tag only, and multiTitlePeekISBN joins up to ten
      // non-blank ISBN sortables with commas; for example, sortables "111", a 25-character value
      // and "222" give titlePeekISBN "111" and multiTitlePeekISBN "111,222".
      if (isbnTag != null)
      {
         List<SubfieldTag> isbns = cachedMARC.getAllTags(20);
         StringBuilder multiIsbns = new StringBuilder("");
         int counted = 0;
         int maxtagLength = 20;
         for (int i = 0; (counted < 10) && (i < isbns.size()); i++)
         {
            String tempTitlePeekISBN = isbns.get(i).getSortable();
            if (tempTitlePeekISBN != null)
            {
               // A sortable value longer than 20 characters is blanked rather than cut, so it is
               // skipped in the joined list and gives an empty titlePeekISBN when it is the first
               // tag.
               if (tempTitlePeekISBN.length() > maxtagLength)
               {
                  tempTitlePeekISBN = "";
               }
               if (i == 0)
               {
                  titlePeekISBN = tempTitlePeekISBN;
               }
               if (!StringHelper.isEmptyOrWhitespace(tempTitlePeekISBN))
               {
                  multiIsbns.append((counted > 0 ? "," : "") + tempTitlePeekISBN);
                  counted++;
               }
            }
         }

         // Ten ISBNs of 13 characters join to 139 characters and fit; longer lists are cut at 140
         // characters, which can split the last ISBN.
         if (multiIsbns.length() > 0)
         {
            multiTitlePeekISBN = StringHelper.leftMost(multiIsbns.toString(), 140);
         }
      }
   }

   public void remove() throws RemoveException
   {
      EJBHelper.delete(this);
   }

   public static ExternalSourcesTemp findByPrimaryKey(Long key) throws FinderException
   {
      return EJBHelper.findByPK(ExternalSourcesTemp.class, key);
   }

   // Loads and parses the stored XML only when nothing is cached, so the first call on an entity
   // read from storage runs a query and later calls return the same object.
   public BibMarc getMARCData() throws BaseException
   {
      if (cachedMARC == null)
      {
         marcData = loadMarcXML();
         if (marcData.length() > 0)
         {
            cachedMARC = new BibMarc(marcData);
         }
         else
         {
            cachedMARC = new BibMarc();
         }
      }

      return cachedMARC;
   }

   // The cast assumes the cached record is a TextbookMarc; if getMARCData or init cached a plain
   // BibMarc first, that object is returned here without being reloaded.
   public TextbookMarc getTextbookMARCData() throws BaseException
   {
      if (cachedMARC == null)
      {
         marcData = loadMarcXML();
         if (marcData.length() > 0)
         {
            cachedMARC = new TextbookMarc(marcData);
         }
         else
         {
            cachedMARC = new TextbookMarc();
         }
      }

      return (TextbookMarc) cachedMARC;
   }

   // Reads the MARC column straight from the table by tempBibID with a NOLOCK hint, using a pooled
   // connection instead of the entity manager.
   private String loadMarcXML() throws EJBException
   {
      String xml = null;
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet resultSet = null;
      try
      {
         conn = new PooledConnection();
         stmt = conn.prepareStatement("SELECT MARCDATA FROM EXTERNALSOURCESTEMP WITH (NOLOCK) WHERE TEMPBIBID = ?");
         stmt.setLong(1, tempBibID);
         resultSet = stmt.executeQuery();

         // No row for this tempBibID raises NoSuchEntityException instead of returning null.
         if (!resultSet.next())
         {
            throw new NoSuchEntityException("Row does not exist");
         }

         xml = DbUtilCommon.getNTextFromResultSet(resultSet, "MarcData");
      }
      catch (EJBException ejbex)
      {
         throw ejbex;
      }
      catch (Exception e)
      {
         throw new EJBException("Error executing SQL SELECT MARCDATA FROM EXTERNALSOURCESTEMP WITH (NOLOCK) WHERE TEMPBIBID = ? (tempBibID: " + tempBibID + ")", e);
      }
      finally
      {
         // Closes the result set, then the statement, then the connection, without throwing,
         // whether or not the query succeeded.
         DbUtilCommon.closeNoThrow(resultSet);
         DbUtilCommon.closeNoThrow(stmt);
         DbUtilCommon.closeNoThrow(conn);
      }

      return xml;
   }
}
