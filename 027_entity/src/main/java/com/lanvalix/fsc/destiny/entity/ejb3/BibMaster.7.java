package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.FixedTag;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.RDAEntryElement;
import com.lanvalix.fsc.destiny.util.marc.RDASpecsManager;
import com.lanvalix.fsc.destiny.util.marc.RDASpecsParser;
import com.lanvalix.fsc.destiny.util.marc.RDATagElement;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Tag;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Transient;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Updates write only changed columns, and the entity is held in a transactional second-level
 * cache. New IDs come from sequence sBibID through HibernateSequenceCache.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.LARGE)
@GenericGenerator(
    name = "HibernateSequenceCache",
    strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters = {
        @Parameter(name = "seqName", value = "sBibID")
    }
)
@NamedQueries({
    // Despite its BibMaster name, this query returns BibTextbook entities.
    @NamedQuery(
    name = "BibMaster.findByStateBibID",
    query = "FROM BibTextbook WHERE stateBibID = :stateBibID"
    ),
     @NamedQuery(
    name = "BibMaster.findBySortableTitleAndMaterial",
    query =  " FROM BibMaster " +
            " WHERE collectionType = :collectionType AND titleSortKey = :titleSortKey AND bibType = :bibType"),
     @NamedQuery(
    name = "BibMaster.findAll",
    query =  " FROM BibMaster"),

     @NamedQuery(
    name = "BibMaster.findWPEItemsPriorToUpdatedTime",
    query =  " FROM BibMaster WHERE collectionType = :collectionType " +
            " AND dateUpdated < :dateUpdated")
})
public class BibMaster extends ConsortiumEntity implements MergeTransients<BibMaster>, DirtyOverridable
{ 
    public Timestamp dateUpdated;
    public int bibType;
    public String title;
    public String titleSortKey;
    public String author;
    public String authorSortKey;
    public String edition;
    public String editionSortKey;
    public String publisher;

    public String titlePeekISBN;
    public String multiTitlePeekISBN;
    public Integer publicationYear;
    
    // Not persisted; the flag lives only on the in-memory instance.
    @Transient
    private boolean recModified;

    // Queues one bib in PendingVopacSubject. Any SQLException is rethrown as BaseException with
    // the SQL text attached, so the caller sees which statement failed.
    public static void insertPendingVopacSubjectRecord(Connection conn, Long bibID)
        throws BaseException
    {
    	String insertSQL = "INSERT INTO PendingVopacSubject (BibID) VALUES (" + bibID + ")";
    	try {
    		DbUtil.executeUpdate(conn, insertSQL);
    		return;
    	}
    	catch (SQLException sex) {
    		throw new BaseException("Could not insert into PendingVopacSubject, sql=" + insertSQL, sex);
    	}
    }
    
    // Adds one quiz heading row under the reserved tag number 2000 with tag type 5. Only parameter
    // 3 is cut to 400 characters; parameters 2 and 8 hold the full title-author string.
    private static void insertQuizHeading(PreparedStatement preparedStatement, BibMarc marc, Long theBibID) throws SQLException
    {
        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, 2000); // special TAGNUM for quiz
        preparedStatement.setInt(5, 5);
        preparedStatement.setLong(6, 0);
        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, 2000); // special TAGNUM for quiz
        preparedStatement.setInt(11, 5);

        String sortable = MarcHelper.buildQuizTitleAuthor(marc);
        preparedStatement.setString(2, sortable);
        preparedStatement.setString(3, StringHelper.leftMost(sortable,
            400));
        preparedStatement.setString(8, sortable);
        preparedStatement.setLong(10, 0);
        preparedStatement.addBatch();
    }
    
    // Adds at most one language heading from the 008 field, with tag number 8 and tag type 6. Each
    // sort key it batches is added to languageKeys. The 041 helper skips keys already in that set,
    // so this must run first and both calls must share the same set, or the 008 language is
    // indexed twice.
    private static void insert008LanguageHeading(PreparedStatement preparedStatement, BibMarc marc, Long theBibID, Set<String> languageKeys) throws SQLException
    {
        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, 8);
        preparedStatement.setInt(5, 6);
        preparedStatement.setLong(6, 0);
        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, 8);
        preparedStatement.setInt(11, 6);

        
        // Assumes the record has an 008 whose data is at least 38 characters long; a shorter field
        // makes substring throw StringIndexOutOfBoundsException.
        FixedTag fixedTag = (FixedTag) marc.getTag(8);
        StringBuffer buffer = new StringBuffer(fixedTag.getTagData());
        // language code at positions 35-37 of the 008 field
        String languageCode = buffer.substring(35, 38);
        if (!StringHelper.isEmpty(languageCode))
        {
	    	String languageDesc = BibLanguageSpecs.getLanguageDescription(languageCode);
	        // A code with no known description adds no row and no key.
	        if (!StringHelper.isEmpty(languageDesc))
	        {
		        String sortedKey = StringHelper.makeSortKey(languageCode, 400);
		        preparedStatement.setString(2, sortedKey);
		        
		        preparedStatement.setString(3, StringHelper.leftMost(languageDesc, 400));
		        preparedStatement.setString(8, sortedKey);
		        preparedStatement.setLong(10, 0);
		        preparedStatement.addBatch();
		        languageKeys.add(sortedKey);
	        }
        }
    }
    
    // Batches one row for each 035 whose subfield a is not empty or whitespace. Returns true if at
    // least one row was batched.
    private static boolean insertAllSystemControlNumbers(PreparedStatement preparedStatement, BibMarc marc, Long theBibID) throws SQLException
    {
        boolean foundTag = false;

        // Values bound before the loop stay in effect for every addBatch call, because a
        // PreparedStatement keeps its parameters until they are set again. Only parameters 2, 3, 8
        // and 10 change per row.
        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, 35);
        preparedStatement.setInt(5, MarcHelper.getTagType(35));
        preparedStatement.setLong(6, 0);
        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, 35);
        preparedStatement.setInt(11, MarcHelper.getTagType(35));

        List tags = marc.getAllTags(35);

        Iterator tagIt = tags.iterator();
        while (tagIt.hasNext())
        {
            SubfieldTag theTag = (SubfieldTag) tagIt.next();
            if (theTag != null)
            {
                Subfield sub = (Subfield) theTag.getSubfield('a');
                if (sub != null)
                {
                    String subData = sub.getData();
                    
                    if (!StringHelper.isEmptyOrWhitespace(subData))
    	            {
    	                preparedStatement.setString(2, StringHelper.leftMost(subData, 400));
    	                preparedStatement.setString(3, StringHelper.leftMost(subData, 400));
    	                preparedStatement.setString(8, StringHelper.leftMost(subData, 400));
    	                preparedStatement.setLong(10, 0);
    	                preparedStatement.addBatch();
    	                foundTag = true;
    	            }
                }
            }
        }
        
        return foundTag;
    }
    
    // Like insertAllSystemControlNumbers, but batches only the control numbers that MarcHelper
    // selects from the configuration. Empty entries add no row.
    private static boolean insertConfiguredSystemControlNumbers(PreparedStatement preparedStatement, BibMarc marc, Long theBibID) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, 35);
        preparedStatement.setInt(5, MarcHelper.getTagType(35));
        preparedStatement.setLong(6, 0);
        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, 35);
        preparedStatement.setInt(11, MarcHelper.getTagType(35));

        List<String> ctrlNumbers = MarcHelper.getConfiguredSystemControlData(marc, true);
        Iterator<String> ctrlIter = ctrlNumbers.iterator();
        while (ctrlIter.hasNext())
        {
            String ctrlNum = (String) ctrlIter.next();
            if (!StringHelper.isEmpty(ctrlNum))
            {
                preparedStatement.setString(2, StringHelper.leftMost(ctrlNum, 400));
                preparedStatement.setString(3, StringHelper.leftMost(ctrlNum, 400));
                preparedStatement.setString(8, StringHelper.leftMost(ctrlNum, 400));
                preparedStatement.setLong(10, 0);
                preparedStatement.addBatch();
                foundTag = true;
            }
        }
        
        return foundTag;
    }
    
    // Adds standard-number headings for one tag number. Tag 20 is read as ISBNs. Tag 534 takes an
    // ISBN from every subfield z. Any other tag uses its own sortable and displayable forms. A
    // value whose sortable form is null is dropped.
    private static boolean insertStandardNumberRepeatableHeading(PreparedStatement preparedStatement, BibMarc marc, int tagnum, Long theBibID) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, tagnum);
        preparedStatement.setInt(5, MarcHelper.getTagType(tagnum));
        preparedStatement.setLong(6, 0);
        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, tagnum);
        preparedStatement.setInt(11, MarcHelper.getTagType(tagnum));

        List tags = marc.getAllTags(tagnum);

        String tagValue = null;
        String tagDisplay = null;

        Iterator tagIt = tags.iterator();
        List<StringStringLookup> tagValueDisplayPairList = 
            new ArrayList<StringStringLookup>();
        while (tagIt.hasNext())
        {
            Tag theTag = (Tag) tagIt.next();
            if (theTag != null)
            {
                if (tagnum ==20)
                {
                    tagValue = theTag.getSortable();
                    tagValue = new ISBN(tagValue).getSortableExtended();
                    BibSubfieldTag bst = (BibSubfieldTag)theTag;
                    if (bst.getSubfield('a') != null)
                    {
                    	// The display form comes from subfield a when that subfield is present,
                    	// and from the tag's sortable text when it is not.
                    	tagDisplay = new ISBN(bst.getSubfieldData('a')).getDisplayable();
                    }
                    else
                    {
                    	tagDisplay = new ISBN(theTag.getSortable()).getDisplayable();
                    }
                    if (tagValue != null)
                        tagValueDisplayPairList.add(new StringStringLookup(tagValue, 
                        	tagDisplay));
                }
                else if (tagnum == 534)
                {
                    BibSubfieldTag bst = (BibSubfieldTag)theTag;
                    List<Subfield> subfieldZs = bst.getSubfields('z');
                    if (subfieldZs != null)
                    {
                        for (Subfield subfield : subfieldZs)
                        {
                            ISBN theISBN = new ISBN(subfield.getData());
                            String theSortableISBN = theISBN.getSortableExtended();
                            if (theSortableISBN != null)
                                tagValueDisplayPairList.add(new StringStringLookup(
                                    theSortableISBN, theISBN.getDisplayable()));
                        }
                    }
                }
                else
                {
                    tagValue = theTag.getSortable();
                    tagDisplay = theTag.getDisplayable();
                    if (tagValue != null)
                        tagValueDisplayPairList.add(new StringStringLookup(tagValue, 
                            tagDisplay));
                }
            }
        }
        
        // Rows are gathered first and batched afterwards, so parameters 2, 3 and 8 are set only
        // here. Sort keys and display values are cut to their first 400 characters.
        for (StringStringLookup tagValueDisplayPair : tagValueDisplayPairList)
        {
            preparedStatement.setString(2, StringHelper.leftMost(tagValueDisplayPair.
                getStringCode(), 400));
            preparedStatement.setString(3, StringHelper.leftMost(tagValueDisplayPair.
                getStringDesc(), 400));
            preparedStatement.setString(8, StringHelper.leftMost(tagValueDisplayPair.
                getStringCode(), 400));
            preparedStatement.setLong(10, 0);
            preparedStatement.addBatch();
            foundTag = true;
        }
                
        return foundTag;
    }
    
    // Maps each tag's subfield a, matched by description, and subfield b, matched by code, to RDA
    // entries. Each distinct entry yields up to two rows: one keyed by its code and one by its
    // description. Any exception ends the scan, and the return value reports only the rows batched
    // before it.
    private static boolean insertRepeatableHeadingforRDATags(PreparedStatement preparedStatement, BibMarc marc, int tagnum, Long theBibID, boolean includeSiteID) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, tagnum);
        preparedStatement.setInt(5, MarcHelper.getTagType(tagnum));

        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, tagnum);
        preparedStatement.setInt(11, MarcHelper.getTagType(tagnum));

        preparedStatement.setLong(6, 0);

        try
        {
            // A set, so an entry matched by both a and b, or by repeated tags, is batched only
            // once.
            Set<RDAEntryElement> elemSetRDATag = new HashSet<RDAEntryElement>();
        	RDASpecsParser parser = RDASpecsManager.getRdaSpecsParser();
        	
        	RDATagElement tagElem = parser.findByTagnumber(tagnum);
        	
        	Iterator tagIter = marc.getAllTags(tagnum).iterator();
        	while(tagIter.hasNext())
        	{
        		SubfieldTag tag = (SubfieldTag)tagIter.next();
        		Iterator subIter = tag.getSubfields().iterator();
                while (subIter.hasNext()) 
                {
                    Subfield sub = (Subfield) subIter.next();
                    RDAEntryElement elem = null;
                    if(sub.getCode() == 'a')
                    	elem = tagElem.findByDescription(sub.getData());
                    else if (sub.getCode() == 'b')
                    	elem = tagElem.findByCode(sub.getData());
                    if(elem != null)
                    	elemSetRDATag.add(elem);
                }
        	}
        	
        	String newHeading = null;
        	String sortValue = null;
            Iterator entryIter = elemSetRDATag.iterator();
                
            while(entryIter.hasNext())
            {
            	RDAEntryElement entry = (RDAEntryElement)entryIter.next();
            	
            	newHeading = entry.getCode();
            	sortValue = StringHelper.makeSortKey(newHeading, 400);
            	// Empty sort keys are skipped, so an entry may add one row, two, or none.
            	if (!StringHelper.isEmpty(sortValue))
                {
	                preparedStatement.setString(2, sortValue);
	                preparedStatement.setString(3, newHeading);
	                preparedStatement.setString(8, sortValue);
	                preparedStatement.addBatch();
	                foundTag = true;
                }
            	
              	newHeading = entry.getDesc();
            	sortValue = StringHelper.makeSortKey(newHeading, 400);
            	if (!StringHelper.isEmpty(sortValue))
                {
	                preparedStatement.setString(2, sortValue);
	                preparedStatement.setString(3, newHeading);
	                preparedStatement.setString(8, sortValue);
	                preparedStatement.addBatch();
	                foundTag = true;
                }
            	
            }
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }

        return foundTag;
    }
    
    // Adds language headings from 041 subfield a, keyed by the language code and displayed as its
    // description. Codes already in languageKeys, from the 008 or an earlier 041, are skipped, and
    // each new key is added, so every language appears at most once per bib.
    private static boolean insertRepeatableHeadingfor41(PreparedStatement preparedStatement, BibMarc marc, int tagnum, Long theBibID, boolean includeSiteID, HashSet languageKeys) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, tagnum);
        preparedStatement.setInt(5, MarcHelper.getTagType(tagnum));

        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, tagnum);
        preparedStatement.setInt(11, MarcHelper.getTagType(tagnum));

        List tags = marc.getAllTags(tagnum);
        Iterator tagIt = tags.iterator();
        while (tagIt.hasNext())
        {
            SubfieldTag theTag = (SubfieldTag) tagIt.next();
            if (theTag != null)
            {
                long headingSiteID = 0;
                if (includeSiteID)
                {
                    if (theTag instanceof BibSubfieldTag && ((BibSubfieldTag)theTag).getSiteSpecificSiteID() != null)
                    {
                        Long siteSpecificID = ((BibSubfieldTag)theTag).getSiteSpecificSiteID();
                        try
                        {
                            ConfigSite cs = ConfigSite.findByPrimaryKey(siteSpecificID);
                            if (cs.isLibrarySite() && !cs.isMediaSite())
                        	{
                            	headingSiteID = siteSpecificID.longValue();
                        	}
                        }
                        catch (FinderException ex)
                        {
                            // site not found: the heading keeps no site ID
                        }
                    }
                }
                // Parameter 6 is reset for every tag, so a site ID found for one tag never carries
                // over to the next tag.
                preparedStatement.setLong(6, headingSiteID);

                // Only 041 tags with a blank second indicator are read; tags with any other second
                // indicator add nothing.
                if ( ((SubfieldTag)theTag).getSecondIndicator()==' ')
                {
                    List<Subfield> listOfsubfields = (List)theTag.getSubfields('a');
                    Iterator subIter = listOfsubfields.iterator();
                    while (subIter.hasNext())
                    {
                      
                        Subfield field = (Subfield) subIter.next();
                        String data = field.getData();
                        // Subfield a may hold several codes separated by spaces, e.g. "eng fre"
                        // gives two candidate headings, "eng" and "fre".
                        String[]languageCodes=data.split(" ");
                        for(int i=0; i<languageCodes.length;i++)
                        {
                    	     String languageDesc = BibLanguageSpecs.getLanguageDescription(languageCodes[i]);
                             String sortValue;
                             String displayValue;
                             if (!StringHelper.isEmpty(languageDesc))
                             {
                                 sortValue = (StringHelper.makeSortKey (languageCodes[i],400));
                                 displayValue = StringHelper.leftMost(languageDesc, 400);
                                 if (!StringHelper.isEmpty(sortValue) && (!(languageKeys.contains(sortValue))))
                                 {
		                             preparedStatement.setString(2, sortValue);
		                             preparedStatement.setString(3, displayValue);
		                             preparedStatement.setString(8, sortValue);
		                             preparedStatement.setLong(10, headingSiteID);
		                             preparedStatement.addBatch();
		                             foundTag = true;
		                             languageKeys.add(sortValue);
                                 }
                             }
	                    }
                	}
                } 
            }
        }
        
        return foundTag;
    }

    // Adds one heading row for each usable sort-key/display pair of each tag. A pair is skipped
    // when either value is empty. With includeSiteID, a row carries the tag's site-specific ID
    // only when that site is a library site and not a media site; otherwise it carries 0.
    private static boolean insertRepeatableHeading(PreparedStatement preparedStatement, BibMarc marc, int tagnum, Long theBibID, boolean includeSiteID) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, tagnum);
        preparedStatement.setInt(5, MarcHelper.getTagType(tagnum));

        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, tagnum);
        preparedStatement.setInt(11, MarcHelper.getTagType(tagnum));

        List tags = marc.getAllTags(tagnum);

        List tagSortKeyList = null; 
        List tagDisplayList = null; 
        Iterator tagIt = tags.iterator();
        while (tagIt.hasNext())
        {
            SubfieldTag theTag = (SubfieldTag) tagIt.next();
            if (theTag != null)
            {
                long headingSiteID = 0;
                if (includeSiteID)
                {
                    if (theTag instanceof BibSubfieldTag && ((BibSubfieldTag)theTag).getSiteSpecificSiteID() != null)
                    {
                        Long siteSpecificID = ((BibSubfieldTag)theTag).getSiteSpecificSiteID();
                        try
                        {
                            ConfigSite cs = ConfigSite.findByPrimaryKey(siteSpecificID);
                            if (cs.isLibrarySite() && !cs.isMediaSite())
                        	{
                            	headingSiteID = siteSpecificID.longValue();
                        	}
                        }
                        catch (FinderException ex)
                        {
                            // site not found: the heading keeps no site ID
                        }
                    }
                }
                preparedStatement.setLong(6, headingSiteID);

                tagSortKeyList = theTag.getHeadingSortKey();
                tagDisplayList = theTag.getHeadingDisplayable();
                // The two lists are walked in lockstep, so they must be the same length and in the
                // same order. A shorter display list makes next() throw NoSuchElementException.
                Iterator itrSortKey = tagSortKeyList.iterator();
                Iterator itrDisplay = tagDisplayList.iterator();
                
                String tagSortKey = null; 
                String tagDisplay = null; 
                while (itrSortKey.hasNext())
                {
                    tagSortKey = (String)itrSortKey.next();
                    tagDisplay = (String)itrDisplay.next();
                    if ( !StringHelper.isEmpty(tagSortKey) && !StringHelper.isEmpty(tagDisplay) )
                    {
	                    preparedStatement.setString(2, StringHelper.leftMost(tagSortKey, 400));
	                    preparedStatement.setString(3, StringHelper.leftMost(tagDisplay, 400));
	                    preparedStatement.setString(8, StringHelper.leftMost(tagSortKey, 400));
	                    preparedStatement.setLong(10, headingSiteID);
	                    preparedStatement.addBatch();
	                    foundTag = true;
                    }
                }
            }
        }
        
        return foundTag;
    }
    
    // Adds an author heading for each tag with a non-empty subfield a. The sort key and display
    // are built from subfield a alone. The tag type is fixed at 7, not looked up per tag, and the
    // site ID is always 0.
    private static boolean insertVopacAuthorHeading(PreparedStatement preparedStatement, BibMarc marc, int tagnum, Long theBibID) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, tagnum);
        preparedStatement.setInt(5, 7);

        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, tagnum);
        preparedStatement.setInt(11, 7);

        List tags = marc.getAllTags(tagnum);

        Iterator tagIt = tags.iterator();
        while (tagIt.hasNext()) 
        {
            SubfieldTag theTag = (SubfieldTag) tagIt.next();

            if (theTag != null) 
            {    
                String subfieldA = theTag.getSubfieldData('a');
                if (!StringHelper.isEmpty(subfieldA))
                {
                    String tagSortKey =  theTag.buildSortable("a","");
                    String tagDisplay =  theTag.buildDisplayable("a",""); 
                    if ( !StringHelper.isEmpty(tagSortKey) && !StringHelper.isEmpty(tagDisplay) )
                    {
	                    preparedStatement.setString(2, StringHelper.leftMost(tagSortKey, 400));
	                    preparedStatement.setString(3, StringHelper.leftMost(tagDisplay, 400));
	                    preparedStatement.setString(8, StringHelper.leftMost(tagSortKey, 400));
	                    preparedStatement.setLong(10, 0);
	                    preparedStatement.addBatch();
	                    foundTag = true;
                    }
                }
            }
        }
        
        return foundTag;
    }

    // Returns a copy because Timestamp is mutable, so callers cannot change the entity's field
    // through the result. A null value is returned as null.
    public Timestamp getDateUpdated()
    {
        if(dateUpdated != null)
        {
            return new Timestamp(dateUpdated.getTime());
        }
        return dateUpdated;
    }

    private void setDateUpdated(Timestamp ts)
    {
        this.dateUpdated = ts;
    }

    // The only public way to set dateUpdated, since setDateUpdated is private.
    public void TESTONLY_setDateUpdated(Timestamp ts)
    {
        setDateUpdated(ts);
    }

    public int getBibType()
    {
        return bibType;
    }

    private void setBibType(int bibType)
    {
        this.bibType = bibType;
    }

    public String getTitle()
    {
        return title;
    }

    private void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitleSortKey()
    {
        return titleSortKey;
    }

    private void setTitleSortKey(String titleSortKey)
    {
        this.titleSortKey = titleSortKey;
    }

    public String getTitlePeekISBN()
    {
        return titlePeekISBN;
    }

    private void setTitlePeekISBN(String isbn)
    {
        this.titlePeekISBN = isbn;
    }

    public String getMultiTitlePeekISBN()
    {
        return multiTitlePeekISBN;
    }

    private void setMultiTitlePeekISBN(String commaSepSortableIsbns)
    {
        this.multiTitlePeekISBN = commaSepSortableIsbns;
    }

    public String getAuthor()
    {
        return author;
    }

    private void setAuthor(String author)
    {
        this.author = author;
    }

    public String getAuthorSortKey()
    {
        return authorSortKey;
    }

    private void setAuthorSortKey(String authorSortKey)
    {
        this.authorSortKey = authorSortKey;
    }

    private void setRecModified(boolean newFlag)
    {
        recModified = newFlag;
    }

    private boolean isRecModified()
    {
        return recModified;
    }

    public Integer getPublicationYear()
    {
        return publicationYear;
    }

    private void setPublicationYear(Integer publicationYear)
    {
        this.publicationYear = publicationYear;
    }

    public String getEdition()
    {
        return edition;
    }

    private void setEdition(String edition)
    {
        this.edition = edition;
    }

    public String getEditionSortKey()
    {
        return editionSortKey;
    }

    private void setEditionSortKey(String editionSortKey)
    {
        this.editionSortKey = editionSortKey;
    }

    public String getPublisher()
    {
        return publisher;
    }

}
