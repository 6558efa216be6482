/*
 * Tests exercise LuceneWrapper against real on-disk indexes and against small in-memory Lucene
 * documents. There are three groups of tests. The first builds and ranks "criss-cross" spelling
 * combinations. The second opens per-district indexes and indexes, updates, deletes and searches,
 * both directly and through the offline queue. The third checks hit limits, relevance, result
 * caching, stop words and alternate-term suggestions. setUp installs a mock context manager with
 * two district contexts and makes context A current for the thread; the wrapper resolves index
 * locations through that thread-local context. Each test opens its own wrapper and closes it in a
 * finally block, and tearDown deletes the per-run temp folder.
 */
package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.URLHelperBase;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;

/**
 * JUnit 3 calls setUp and tearDown around every public method whose name starts with "test". The
 * district contexts and the context manager are therefore recreated for each test, while static
 * LuceneWrapper settings and JVM system properties persist unless a test restores them itself.
 */
public class LuceneWrapperTest extends TestCase {
    
    public static final String RUN_REALLY_LONG_TESTS = "RunReallyLongUnitTests";
    
    String tempFolder = null;
    /**
     * The analyzer is built with the same Lucene version constant the wrapper uses, so queries
     * parsed with it are tokenised the way the wrapper's own tests expect. StandardAnalyzer
     * lowercases tokens, which is why upper-case document text below still matches lower-case
     * query words.
     */
    Analyzer analyzer = new StandardAnalyzer(LuceneWrapper.VERSION_IN_USE);
    
    public LuceneWrapperTest(String name) {
        super(name);
    }
    
    DistrictContext contextA = null;
    DistrictContext contextB = null;
    ContextManagerImpl contextManager = null;
    /**
     * The order matters here. The JBoss home directory is pointed into the temp folder before any
     * index path is computed, and the mock manager is installed globally before the contexts are
     * created through it. Context A is then bound to the current thread, so tests that never
     * switch context read and write context A's indexes.
     */
    protected void setUp() throws Exception {
        // The millisecond timestamp gives each run its own folder name, for example
        // "./tmp1700000000000". Leftovers from an earlier run therefore cannot be opened as
        // existing indexes.
        tempFolder = "./tmp" + System.currentTimeMillis();

        // Set all the global stuff up ourselves to make it look like we are running in JBOSS
        com.lanvalix.fsc.common.URLHelperBase.setJBossHomeDir_TEST_ONLY(tempFolder +"/jboss");
        File f = new File(tempFolder);
        f.mkdir();
        // The same manager instance is kept in a field because tearDown must remove the contexts
        // from the object that created them.
        contextManager = new MockConsortiumContextManager();
        ContextManager.setContextManager_TEST_ONLY(contextManager);
        // getOrCreate returns the existing context if one with that database name is already
        // registered, so a context left behind by an aborted run is reused rather than duplicated.
        contextA = contextManager.getOrCreateDistrictContext("YRCFDSGR_A");
        contextB = contextManager.getOrCreateDistrictContext("YRCFDSGR_B");
        UserContext.getMyThreadUserContext().setDistrictContext(contextA);
        // The "destiny" context is removed for the duration of the test and recreated in tearDown.
        // Only contexts A and B are then registered while the wrapper opens.
        contextManager.removeDistrictContext("destiny");        
    }

    /**
     * tearDown undoes setUp in reverse. It restores "destiny", drops the two test contexts by
     * their database names, clears the JBoss home override so later code does not resolve paths
     * into a deleted folder, and finally deletes the temp folder with all index files written
     * under it.
     */
    protected void tearDown() throws Exception {
        contextManager.getOrCreateDistrictContext("destiny");        
        contextManager.removeDistrictContext(contextA.getDbName());
        contextManager.removeDistrictContext(contextB.getDbName());
        com.lanvalix.fsc.common.URLHelperBase.setJBossHomeDir_TEST_ONLY(null);
        File f = new File(tempFolder);
        FileHelper.deleteDirectoryAndContents(f);
    }
   
    
    /**
     * Deletes children before their parent because java.io.File.delete refuses to remove a
     * non-empty directory. A failed delete is only reported on standard output and does not stop
     * the remaining deletions.
     */
    protected void deleteFile(File f)
    {
        if(f.isDirectory())
        {
            File children[] = f.listFiles();
            for(int x=0; x<children.length; x++)
            {
                deleteFile(children[x]);
            }
        }
        if(!f.delete())
        {
            System.out.println("Hey! Couldn't delete "+f.getAbsolutePath());
        }
    }
    

    /**
     * Five groups are built. Element 0 of each group is a misspelled key, and the remaining
     * elements are its alternate spellings. The test checks both the combination list and which
     * combination scores best against three titles.
     */
    public void testBuildCrissCrossTermGivesBestCrossTerms()
    throws Exception
    {
        // Maps each misspelled word to the list of its candidate spellings. For example "hoppy"
        // maps to ["happy", "poppy"].
        HashMap list = new HashMap();
        String Group1[] = new String[] {"hoppy","happy","poppy"};
        String Group2[] = new String[] {"gumping","jumping","dumping"};
        String Group3[] = new String[] {"sedd","seed","said"};
        String Group4[] = new String[] {"triards","triangles","triage"};
        String Group5[] = new String[] {"runing","running","ruining"};
        
        List work = new ArrayList();
        
        // The loop starts at index 1 so the misspelled key itself is not offered as one of its own
        // alternates.
        for(int x=1; x<Group1.length; x++)
        {
            work.add(Group1[x]);
        }
        list.put(Group1[0],work);
        // A fresh list is needed before the next group because put stores the list object itself.
        // Adding the next group's words to the same list would also change the entry already
        // stored under the previous key.
        work = new ArrayList();
        
        for(int x=1; x<Group2.length; x++)
        {
            work.add(Group2[x]);
        }
        list.put(Group2[0],work);
        work = new ArrayList();
        
        for(int x=1; x<Group3.length; x++)
        {
            work.add(Group3[x]);
        }
        list.put(Group3[0],work);
        work = new ArrayList();
        
        
        for(int x=1; x<Group4.length; x++)
        {
            work.add(Group4[x]);
        }
        list.put(Group4[0],work);
        work = new ArrayList();
        
        
        for(int x=1; x<Group5.length; x++)
        {
            work.add(Group5[x]);
        }
        list.put(Group5[0],work);
        
        
        ////////////////////////////////////////////////////
        //TEST BUILDING MAGICAL WEIGHT LIST
        ////////////////////////////////////////////////////
        
        String[] DATA = {
            "HAPPY TRIANGLES SAID JOKES ABOUT RUINING TRIANGLES",
            "DUMPING A POPPY SEED WHILE RUNNING AND JUMPING",
            "HAPPY RUNNING SEED TRIANGLES JUMPING"

        };            
        // Each title goes into an analyzed but unstored TITLE field. Only the indexed tokens
        // matter for scoring the combinations.
        Document[] data = new Document[DATA.length];
        for (int ii=0; ii < DATA.length; ii++) {
            data[ii] = new Document();
            data[ii].add(new Field("TITLE", DATA[ii], Field.Store.NO, Field.Index.ANALYZED));
        }        
        // The order of this array fixes the order of words inside every combination. The best
        // element is therefore read back as happy, jumping, seed, triangles, running, following
        // the key order hoppy, gumping, sedd, triards, runing.
        String[] numkullNameArray = {"hoppy","gumping","sedd","triards","runing"};
        // With two alternates per key, the product rule asserted in
        // testBuildCrissCrossTerms_TwoWords gives 2*2*2*2*2 = 32 combinations in this list.
        CrissCrossList crissCrossList = LuceneWrapper.buildEntireCrissCrossList(numkullNameArray,list);
        assertNotNull(crissCrossList);
        
        // Scores every combination in the list against the three in-memory documents and returns
        // the highest-weighted element. The expected weight of 10 is the value this scoring must
        // produce for these titles.
        CrissCrossElement best = LuceneWrapper.sprinkleMagicFairyDust(data,crissCrossList);
        assertNotNull(best);
        
        assertEquals(10,best.getWeight());
        String eData[] = best.toArray();
        assertEquals(5,eData.length);
        assertEquals("happy",eData[0]);
        assertEquals("jumping",eData[1]);
        assertEquals("seed",eData[2]);
        assertEquals("triangles",eData[3]);
        assertEquals("running",eData[4]);
        
    }

    /**
     * Covers documents that lack the TITLE field used in the other test: their only field is named
     * ALL. With a single group there are just two candidate combinations, "happy" and "poppy", and
     * the test only requires that a best element is still returned instead of null or an
     * exception.
     */
    public void testSprinkleMagicFairyDustDoesntBlowWhenNoAnyTerm()
    throws Exception
    {
        HashMap list = new HashMap();
        String Group1[] = new String[] {"hoppy","happy","poppy"};
        List work = new ArrayList();
        for(int x=1; x<Group1.length; x++)
        {
            work.add(Group1[x]);
        }
        list.put(Group1[0],work);
        
        String[] DATA = {
            "HAPPY TRIANGLES SAID JOKES ABOUT RUINING TRIANGLES"
        };            
        Document[] data = new Document[DATA.length];
        for (int ii=0; ii < DATA.length; ii++) {
            data[ii] = new Document();
            data[ii].add(new Field("ALL", DATA[ii], Field.Store.NO, Field.Index.ANALYZED));
        }        
        String[] numkullNameArray = {"hoppy"};
        CrissCrossList crissCrossList = LuceneWrapper.buildEntireCrissCrossList(numkullNameArray,list);
        assertNotNull(crissCrossList);
        
        CrissCrossElement best = LuceneWrapper.sprinkleMagicFairyDust(data,crissCrossList);
        assertNotNull(best);
    }
    
    
    /**
     * The test expects one list per key, in key order. The word that the given criss-cross element
     * chose for that key comes first, followed by the key's other alternates in their stored
     * order.
     */
    public void testBuildAlternateTermList()
    throws Exception
    {
        HashMap list = new HashMap();
        String Group1[] = new String[] {"hoppy","happy","poppy"};
        String Group2[] = new String[] {"gumping","jumping","dumping"};
        String Group3[] = new String[] {"sedd","seed","said","dead"};
        String Group4[] = new String[] {"triards","triangles","triage"};
        String Group5[] = new String[] {"runing","running","ruining"};
        
        List work = new ArrayList();
        
        for(int x=1; x<Group1.length; x++)
        {
            work.add(Group1[x]);
        }
        list.put(Group1[0],work);
        work = new ArrayList();
        
        for(int x=1; x<Group2.length; x++)
        {
            work.add(Group2[x]);
        }
        list.put(Group2[0],work);
        work = new ArrayList();
        
        for(int x=1; x<Group3.length; x++)
        {
            work.add(Group3[x]);
        }
        list.put(Group3[0],work);
        work = new ArrayList();
        
        
        for(int x=1; x<Group4.length; x++)
        {
            work.add(Group4[x]);
        }
        list.put(Group4[0],work);
        work = new ArrayList();
        
        
        for(int x=1; x<Group5.length; x++)
        {
            work.add(Group5[x]);
        }
        list.put(Group5[0],work);
        
        
        // The element is built from a space-separated phrase, one word per key position, matching
        // the order of the key array on the next line.
        CrissCrossElement crissCross = new CrissCrossElement("happy dumping said triangles ruining");
        String[] numkullNameArray = {Group1[0],Group2[0],Group3[0],Group4[0],Group5[0]};
        List ans = LuceneWrapper.buildAlternateTermList(numkullNameArray, list, crissCross);
        
        assertNotNull(ans);
        assertEquals(5,ans.size());
        
        // Key "hoppy" has alternates [happy, poppy] and the element chose "happy", so the expected
        // list stays [happy, poppy].
        work = (List) ans.get(0);
        assertNotNull(work);
        assertEquals(2,work.size());
        assertEquals("happy",work.get(0));
        assertEquals("poppy",work.get(1));
        
        // Key "gumping" has alternates [jumping, dumping], but the element chose "dumping", so
        // "dumping" moves to the front and yields [dumping, jumping].
        work = (List) ans.get(1);
        assertNotNull(work);
        assertEquals(2,work.size());
        assertEquals("dumping",work.get(0));
        assertEquals("jumping",work.get(1));
        
        // Key "sedd" has three alternates [seed, said, dead]. The chosen "said" moves to the
        // front, and the other two keep their relative order, giving [said, seed, dead].
        work = (List) ans.get(2);
        assertNotNull(work);
        assertEquals(3,work.size());
        assertEquals("said",work.get(0));
        assertEquals("seed",work.get(1));
        assertEquals("dead",work.get(2));
        
        work = (List) ans.get(3);
        assertNotNull(work);
        assertEquals(2,work.size());
        assertEquals("triangles",work.get(0));
        assertEquals("triage",work.get(1));
        
        work = (List) ans.get(4);
        assertNotNull(work);
        assertEquals(2,work.size());
        assertEquals("ruining",work.get(0));
        assertEquals("running",work.get(1));
        
    }
    
    /**
     * Checks how buildEntireCrissCrossList orders its output. The last key's alternates vary
     * fastest, like the digits of a counter, and keys that are absent from the map are dropped
     * from every combination.
     */
    public void testBuildCrissCrossTerms_TwoWords()
    throws Exception
    {
        HashMap list = new HashMap();
        
        String Group1[] = new String[] {"advenchure","adventure","adventures"};
        String Group2[] = new String[] {"gumpstart","jumpstart","starting"};
        String Group3[] = new String[] {"binkles","bingles","bangles","freckles"};
        String Group4[] = new String[] {"triards","triangles","triage"};
        String Group5[] = new String[] {"numkull","numbskull","nimrod"};
        
        List work = new ArrayList();
        
        for(int x=1; x<Group1.length; x++)
        {
            work.add(Group1[x]);
        }
        list.put(Group1[0],work);
        work = new ArrayList();
        
        for(int x=1; x<Group2.length; x++)
        {
            work.add(Group2[x]);
        }
        list.put(Group2[0],work);
        work = new ArrayList();
        
        for(int x=1; x<Group3.length; x++)
        {
            work.add(Group3[x]);
        }
        list.put(Group3[0],work);
        work = new ArrayList();
        
        
        for(int x=1; x<Group4.length; x++)
        {
            work.add(Group4[x]);
        }
        list.put(Group4[0],work);
        work = new ArrayList();
        
        
        for(int x=1; x<Group5.length; x++)
        {
            work.add(Group5[x]);
        }
        list.put(Group5[0],work);
        
        // Each group contributes its length minus the misspelled key: 2*2*3*2*2 = 48 expected
        // combinations.
        int sizeOfList = (Group1.length-1)*(Group2.length-1)*(Group3.length-1)*(Group4.length-1)*(Group5.length-1);
        
        CrissCrossList ans = LuceneWrapper.buildEntireCrissCrossList(new String[] {"advenchure","gumpstart","binkles","triards","numkull"}, list);
        assertNotNull("List shouldn't be null",ans);
        assertEquals("List size",sizeOfList,ans.size());
        
        int offset = 0;
        // The nested loops rebuild the expected order, with the innermost loop over Group5 varying
        // fastest. Offset 0 is "adventure jumpstart bingles triangles numbskull" and offset 1 is
        // "adventure jumpstart bingles triangles nimrod". Offset 2 moves the Group4 word to
        // "triage".
        for(int x1=1; x1<Group1.length;x1++)
        {
            for(int x2=1; x2<Group2.length;x2++)
            {
                for(int x3=1; x3<Group3.length;x3++)
                {
                    for(int x4=1; x4<Group4.length;x4++)
                    {
                        for(int x5=1; x5<Group5.length;x5++)
                        {
                            // toString of an element is expected to join its words with single
                            // spaces and no trailing space.
                            assertEquals("Mismatch on offset "+offset, Group1[x1]+" "+Group2[x2]+" "+Group3[x3]+" "+Group4[x4]+" "+Group5[x5], ans.get(offset).toString());
                            offset++;
                        }
                    }
                }
            }
        }
        
        //Now test data when a term can't be identified
        sizeOfList = sizeOfList / (Group3.length-1);
        // A key missing from the map removes that position from every combination instead of
        // emptying the list. Without Group3's three choices the count becomes 48 / 3 = 16.
        ans = LuceneWrapper.buildEntireCrissCrossList(new String[] {"advenchure","gumpstart","INTENTIONAL_BAD_DATA","triards","numkull"}, list);
        assertNotNull("List shouldn't be null",ans);
        assertEquals("List size",sizeOfList,ans.size());
        
        offset = 0;
        // The loop variables no longer line up with group numbers: x3 walks Group4 and x4 walks
        // Group5, because Group3 is skipped entirely.
        for(int x1=1; x1<Group1.length;x1++)
        {
            for(int x2=1; x2<Group2.length;x2++)
            {
                for(int x3=1; x3<Group4.length;x3++)
                {
                    for(int x4=1; x4<Group5.length;x4++)
                    {
                        assertEquals("Mismatch on offset "+offset, Group1[x1]+" "+Group2[x2]+" "+Group4[x3]+" "+Group5[x4], ans.get(offset).toString());
                        offset++;
                    }
                }
            }
        }
        
        
        //Now test data when only two terms are given
        ans = LuceneWrapper.buildEntireCrissCrossList(new String[] {"advenchure","gumpstart"}, list);
        assertNotNull("List shouldn't be null",ans);
        // With only the first two keys given, the list holds 2*2 = 4 two-word combinations, in the
        // same counter order.
        assertEquals("List size",(Group1.length-1)*(Group2.length-1),ans.size());
        
        offset = 0;
        for(int x1=1; x1<Group1.length;x1++)
        {
            for(int x2=1; x2<Group2.length;x2++)
            {
                assertEquals("Mismatch on offset "+offset, Group1[x1]+" "+Group2[x2], ans.get(offset).toString());
                offset++;
            }
        }
    }
    
    /**
     * Four candidate phrases are scored against four titles, after lowercasing by the analyzer.
     * "adventure" occurs in the first three titles, "jumpstarts" in the first and third, and
     * "starting" only in the second. "adventures" and "adventuring" are separate tokens from
     * "adventure" because StandardAnalyzer does not stem. "adventure jumpstarts" is the only
     * candidate whose words appear together in two titles.
     */
    public void testBuildMagicalWeightList()
    throws Exception
    {
        
        String[] DATA = {
            "THE ADVENTURE OF JUMPING JIMMY JUMPSTARTS",
            "ADVENTURE STARTING TOMORROW",
            "THE ADVENTURE CONTINUES FOR YOUNG JUMPING JIMMY JUMPSTARTS PART 2",
            "ADVENTURING STAPLER"

        };            
        
        CrissCrossList list = new CrissCrossList();
        list.addElement(new CrissCrossElement("adventure jumpstarts"));
        list.addElement(new CrissCrossElement("adventure starting"));
        list.addElement(new CrissCrossElement("adventures jumpstarts"));
        list.addElement(new CrissCrossElement("adventures starting"));
        
        Document[] data = new Document[DATA.length];
        for (int ii=0; ii < DATA.length; ii++) {
            data[ii] = new Document();
            data[ii].add(new Field("TITLE", DATA[ii], Field.Store.NO, Field.Index.ANALYZED));
        }        
                
        CrissCrossElement e = LuceneWrapper.sprinkleMagicFairyDust(data,list);
        assertNotNull(e);
        
        String[] result = e.toArray();
        assertNotNull(result);
        assertEquals(2,result.length);
        assertEquals("adventure",result[0]);
        assertEquals("jumpstarts",result[1]);
        
    }
    
    
    /**
     * Checks that one open() creates the marc index folder for every district context passed to
     * the constructor, not just for the context that is current on the thread.
     */
    public void testOpenMultiContext()
    throws Exception 
    {
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"},LuceneWrapperTestHelper.buildContextArray());
        try {
            // Enables the startup-optimize path through the global properties before open() runs.
            // It is removed again in the finally block so later tests in the same JVM start
            // without it.
            ContextManager.getGlobalSystemProperties().setProperty("LUCENE_STARTUP_OPTIMIZE_INDEXES", "true");
            
            // Receive the context before the wrapper is open
            UserContext.getMyThreadUserContext().setDistrictContext(contextA);
            //the index folder should not yet be created.  It should be created when the wrapper opens.
            
            assertTrue(!wrapper.isOpen());
            wrapper.open();
            
            String marcIndexA = com.lanvalix.fsc.common.URLHelperBase.getDistrictResourcesPath() + "/indexes/marc";
            
            // Switching the thread's district context changes what getDistrictResourcesPath
            // returns, so the same relative "/indexes/marc" suffix points into context B's folder.
            UserContext.getMyThreadUserContext().setDistrictContext(contextB);
            String marcIndexB = com.lanvalix.fsc.common.URLHelperBase.getDistrictResourcesPath() + "/indexes/marc";
            
            // Both folders are expected to exist after a single open() made while context A was
            // current.
            assertTrue("Marc index NOT created for contextA", new File(marcIndexA).exists());
            assertTrue("Marc index NOT created for contextB", new File(marcIndexB).exists());
        } finally {
            ContextManager.getGlobalSystemProperties().remove("LUCENE_STARTUP_OPTIMIZE_INDEXES");
            closeNoThrow(wrapper);
        }
    }
    
    /**
     * Any exception from close() is printed instead of thrown. In Java an exception thrown from a
     * finally block replaces the one already propagating, so throwing here would hide the real
     * assertion failure from the try block.
     */
    private void closeNoThrow(LuceneWrapper wrapper)
    {
        if (wrapper != null) {
            try {
                wrapper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
    }
    /**
     * Checks the open-state flag before and after open() and counts the index elements the wrapper
     * holds. It also checks that opening the marc index does not leave a "-dictionary" file beside
     * it.
     */
    public void testOpen() 
    throws Exception 
    {
       LuceneWrapper wrapper = null;
       try {
    	   wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
           //the index folder should not yet be created.  It should be created when the wrapper opens.
           assertTrue(!wrapper.isOpen());
           wrapper.open();
           assertTrue(wrapper.isOpen());
           
           // With one index name, one element is expected per district context returned by the
           // helper. testStressThreads expects twice that count for two names.
           assertEquals("Expected 1 element",LuceneWrapperTestHelper.buildContextArray().length, wrapper.elements.size());
           // getElement is keyed by the value buildIndexFromContext returns for the current
           // thread's context, here context A.
           LuceneWrapper.IndexElement ele = wrapper.getElement(LuceneWrapperTestHelper.buildIndexFromContext("marc"));
           
           //make sure the dictionary file doesn't exist
           String dictionaryPath = ele.getIndexPath() + "-dictionary";
           File f = new File(dictionaryPath);
           assertFalse("Marc dictionary file should not exist", f.exists());
       } finally {
    	   closeNoThrow(wrapper);
       }
    }
        
    /**
     * Same checks as testOpen, repeated for the patron index, which must also come up open without
     * a dictionary file beside it.
     */
    public void testOpenPatronHasNoDictionary() 
    throws Exception 
    {
        LuceneWrapper wrapper = null;
        try {
            wrapper = new LuceneWrapper(new String[] {"patron"}, LuceneWrapperTestHelper.buildContextArray());
            assertTrue(!wrapper.isOpen());
            wrapper.open();
            assertTrue(wrapper.isOpen());
            
            assertEquals("Expected 1 element",LuceneWrapperTestHelper.buildContextArray().length, wrapper.elements.size());
            LuceneWrapper.IndexElement ele = wrapper.getElement(LuceneWrapperTestHelper.buildIndexFromContext("patron"));
            
            //make sure the dictionary file doesn't exist
            String dictionaryPath = ele.getIndexPath() + "-dictionary";
            File f = new File(dictionaryPath);
            assertFalse("Patron dictionary file should not exist", f.exists());
        } finally {
            closeNoThrow(wrapper);
        }
     }
    
    
    
    /**
     * Three documents are queued offline with replace-by-term. The first two share docid 1, so the
     * second is expected to replace the first.
     */
    public void testDuplicateIndex()
    throws Exception
    {
        // Only titles containing all of mary, lamb and dan match. The first document lacks "dan",
        // while the second and third contain all three words.
        Query lamb = LuceneWrapper.queryParse("+mary +lamb +dan", "title", analyzer);
        
        String INDEX_NAME = "abc";
        
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"abc"}, LuceneWrapperTestHelper.buildContextArray());
        try {
            wrapper.open();
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            
            Document doc2 = new Document();
            doc2.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc2.add(LuceneWrapper.FieldText("title", "dan had a lamb named mary"));
            
            Document doc3 = new Document();
            doc3.add(LuceneWrapper.FieldKeyword("docid", "2"));
            doc3.add(LuceneWrapper.FieldText("title", "dan owns mary the big lamb"));
            
            // The first two terms have equal field and value. Both updates under docid 1 therefore
            // target the same key, and only the last document queued for it is expected to remain.
            Term mary = new Term("docid", "1");
            Term dan = new Term("docid", "1");
            Term darrel = new Term("docid", "2");
            
            // Documents and terms are paired by array position. Each document replaces whatever
            // the term at the same index matches.
            wrapper.offlineUpdateDocuments(LuceneWrapperTestHelper.buildIndexFromContext("abc"), 
                    new Document[] { doc, doc2, doc3 },
                    new Term[] {
                        mary, dan, darrel
                        });
            
            // Waits, with no upper bound, until the background queue for this index reports zero
            // pending jobs. A stalled queue therefore hangs this test rather than failing it.
            while (wrapper.getOfflineJobCount(LuceneWrapperTestHelper.buildIndexFromContext("abc")) > 0) {
                Thread.currentThread().sleep(10);
            }
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("abc"), lamb, "docid", 1000, null);
            // The two surviving documents carry docid 1 and docid 2, so two distinct primary keys
            // are expected.
            assertEquals("Number of hits", 2, results.getPrimaryKeys().size());
            
        } finally {
            wrapper.close();
        }
    }
    
    
    /**
     * Lowers the optimize thresholds so that optimization triggers while documents are being
     * added, then checks that none of the 88 documents are lost by it.
     */
    public void testForceOptimize()
    throws Exception
    {
        String indexName = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[]{"marc"},LuceneWrapperTestHelper.buildContextArray());
        // These are static fields shared by every wrapper in the JVM. Their original values are
        // saved here and restored in the finally block so the lowered limits do not carry into
        // later tests.
        int origFrequency = LuceneWrapper.optimizeEveryXDocuments;
        long origTime = LuceneWrapper.OPTIMIZE_INDEX_MINIMUM_MILLIS;
        
        try {
            LuceneWrapper.optimizeEveryXDocuments = 10;
            LuceneWrapper.OPTIMIZE_INDEX_MINIMUM_MILLIS = 10;
            
            
            wrapper.open();
            
            // The loop index is appended straight onto "lamb", giving tokens like "lamb0" to
            // "lamb87". The words "mary" and "little" stay separate tokens in every title, so the
            // later query can match all 88 documents.
            for (int ii=0; ii < 88; ii++) {
                Document doc = new Document();
                doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb" + ii));
                doc.add(LuceneWrapper.FieldText("id", "" + ii));
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            LuceneWrapper.IndexElement ele = wrapper.getElement(LuceneWrapperTestHelper.buildIndexFromContext("marc"));
            // documentsAdded is read directly from the element and is expected to count all 88
            // adds.
            assertEquals(88, ele.documentsAdded);
            // Sleeps for the offline indexer interval plus 5000 ms, giving background work
            // triggered by the adds time to finish before the index is searched.
            Thread.currentThread().sleep(LuceneWrapper.OFFLINE_INDEXER_SLEEP_TIME + 5000);
            Query little = LuceneWrapper.queryParse("+mary +little", "title", analyzer);
            wrapper.open();
            // Integer.MAX_VALUE as the hit limit means no result cap, so the full count of 88 can
            // be asserted.
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), little, "id", Integer.MAX_VALUE, null);
            assertEquals("Wrong number of hits", 88, results.getPrimaryKeys().size());
        } finally {
            wrapper.close();
            LuceneWrapper.optimizeEveryXDocuments = origFrequency;
            LuceneWrapper.OPTIMIZE_INDEX_MINIMUM_MILLIS = origTime;
        }
    }
    
    /**
     * Checks that a search on a fresh, empty index returns no keys rather than failing, and that a
     * document indexed directly is visible to the next search.
     */
    public void testIndexAndSearchOld()
        throws Exception
    {
        String indexName = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        // Setting the cached-query limit to 0 makes every search go to the index. Otherwise the
        // empty first result for the same query could be served again after the document is added.
        wrapper.setMaxLuceneCachedQueries(0);  //turn off any possible caching while running this test
        
        try {
            Query lamb = LuceneWrapper.queryParse("+mary +lamb", "title", analyzer);
    
            wrapper.open();
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "id", Integer.MAX_VALUE, null);
            assertEquals("No hits expected", 0, results.getPrimaryKeys().size());
    
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            doc.add(LuceneWrapper.FieldText("id", "1"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "id", Integer.MAX_VALUE, null);
            assertEquals("1 hit expected", 1, results.getPrimaryKeys().size());
            
            Query littleQuery = LuceneWrapper.queryParse("litt?e", "title", analyzer);
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "id", Integer.MAX_VALUE, null);
            assertEquals("1 hit expected", 1, results.getPrimaryKeys().size());

            
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * Indexes one document, deletes it by its docid term and checks both the returned delete count
     * and that the document no longer matches.
     */
    public void testDeleteDocument()
        throws Exception
    {
        String INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        wrapper.setMaxLuceneCachedQueries(0);  //turn off any possible caching while running this test
    
        try {
            Query lamb = LuceneWrapper.queryParse("+mary +lamb", "title", analyzer);
            
            wrapper.open();
    
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "docid", Integer.MAX_VALUE, null);
            assertEquals("1 hit expected", 1, results.getPrimaryKeys().size());
            
            // deleteDocument is expected to return how many documents matched the term, here 1.
            int numDeleted = wrapper.deleteDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), new Term("docid", "1"));
            assertEquals(1, numDeleted);
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "docid", Integer.MAX_VALUE, null);
             assertEquals("0 hits expected", 0, results.getPrimaryKeys().size());
            
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * Three titles share the word "little", and a batch delete by two docid terms must remove
     * exactly those two documents.
     */
    public void testDeleteDocuments()
        throws Exception
    {
        String INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        wrapper.setMaxLuceneCachedQueries(0);  //turn off any possible caching while running this test
    
        try {
            // All three titles contain "little", so the search before the delete expects 3 keys.
            Query lamb = LuceneWrapper.queryParse("+little", "title", analyzer);
            
            wrapper.open();
    
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "2"));
            doc.add(LuceneWrapper.FieldText("title", "little bear"));
            
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "3"));
            doc.add(LuceneWrapper.FieldText("title", "little women"));
            
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            
            
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "docid", Integer.MAX_VALUE, null);
            assertEquals("3 hit expected", 3, results.getPrimaryKeys().size());
            
            ArrayList list = new ArrayList();
            list.add(new Term("docid", "1"));
            list.add(new Term("docid", "2"));
            
            // toArray with a zero-length Term array yields a Term[] of the list's size. The cast
            // on a plain Object[] would fail at run time.
            int numDeleted = wrapper.deleteDocuments(LuceneWrapperTestHelper.buildIndexFromContext("marc"), (Term[]) list.toArray(new Term[0]));
            assertEquals(2, numDeleted);
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "docid", Integer.MAX_VALUE, null);
            // After deleting docid 1 and 2, only the "little women" document with docid 3 remains.
            assertEquals("1 hit expected", 1, results.getPrimaryKeys().size());
            
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * Checks that emptyIndex removes every document and leaves the index usable: the same three
     * documents can be indexed again and found again.
     */
    public void testEmptyIndex()
        throws Exception
    {
        String INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        wrapper.setMaxLuceneCachedQueries(0);  //turn off any possible caching while running this test
    
        try {
            Query lamb = LuceneWrapper.queryParse("+little", "title", analyzer);
            
            wrapper.open();
    
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "2"));
            doc.add(LuceneWrapper.FieldText("title", "little bear"));
            
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "3"));
            doc.add(LuceneWrapper.FieldText("title", "little women"));
            
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            
            
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "docid", Integer.MAX_VALUE, null);
            assertEquals("3 hit expected", 3, results.getPrimaryKeys().size());
            
            // After this call the same query is expected to find nothing, although the wrapper
            // stays open.
            wrapper.emptyIndex(LuceneWrapperTestHelper.buildIndexFromContext("marc"));
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "docid", Integer.MAX_VALUE, null);
            assertEquals("after empty index, shouldn't find any", 0, results.getPrimaryKeys().size());
            
            
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "2"));
            doc.add(LuceneWrapper.FieldText("title", "little bear"));
            
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "3"));
            doc.add(LuceneWrapper.FieldText("title", "little women"));
            
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            
            
            // Re-adding the three documents after emptying must bring the count back to 3, so the
            // index is still writable after being emptied.
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "docid", Integer.MAX_VALUE, null);
            assertEquals("3 hit expected", 3, results.getPrimaryKeys().size());
            
            
            
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * updateDocument is expected to replace the document matched by the term rather than add a
     * second one. The old title stops matching and the new one starts matching.
     */
    public void testUpdateDocument()
    throws Exception
    {
        String INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        wrapper.setMaxLuceneCachedQueries(0);  //turn off any possible caching while running this test
        
        try {
            Query lamb = LuceneWrapper.queryParse("+mary +lamb", "title", analyzer);
            Query dog = LuceneWrapper.queryParse("+duck", "title", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "docid", Integer.MAX_VALUE, null);
            assertEquals("1 hit expected", 1, results.getPrimaryKeys().size());
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc.add(LuceneWrapper.FieldText("title", "duck duck goose"));
            
            // The replacement keeps docid 1 but changes the title, so the lamb query should drop
            // to 0 hits and the "+duck" query should rise to 1.
            wrapper.updateDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc, new Term("docid", "1"));
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "docid", Integer.MAX_VALUE, null);
            assertEquals("0 hits expected", 0, results.getPrimaryKeys().size());
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, "docid", Integer.MAX_VALUE, null);
            assertEquals("1 hit expected", 1, results.getPrimaryKeys().size());
            
        } finally {
            wrapper.close();
        }
    }
    
    
    
    /**
     * Queues 110 documents in one offline batch and checks that the whole batch is indexed. The
     * document numbered 100 serves as the probe.
     */
    public void testOfflineLongListGetsIndexed() 
    throws Exception
    {
        int count = 110;
        int mary = 100;
        
        // StandardAnalyzer keeps letters followed by digits as one token, so "mary100" matches
        // only the title "mary100" and not "mary10" or "mary1".
        Query maryQuery = LuceneWrapper.queryParse("mary" + mary, "title", analyzer);
        
        String INDEX_NAME = "abc";
        
        LuceneWrapper wrapper = new LuceneWrapper(new String[]{"abc"}, LuceneWrapperTestHelper.buildContextArray());
        try {
            Document[] docs = new Document[count];
            Term[] terms = new Term[count];
            
            wrapper.open();
            
            // Each document gets a unique docid and a one-word title, and each has a matching
            // replace term at the same array index.
            for (int ii=0; ii < count; ii++) {
                docs[ii] = new Document();
                docs[ii].add(LuceneWrapper.FieldKeyword("docid", "" + ii));
                docs[ii].add(LuceneWrapper.FieldText("title", "mary" + ii));
                
                terms[ii] = new Term("docid", "" + ii);
            }
            wrapper.offlineUpdateDocuments(LuceneWrapperTestHelper.buildIndexFromContext("abc"), docs, terms);
            
            while (wrapper.getOfflineJobCount(LuceneWrapperTestHelper.buildIndexFromContext("abc")) > 0) {
                // Polls every 500 ms without a timeout until the offline queue for this index is
                // empty.
                Thread.currentThread().sleep(500);
            }
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("abc"), maryQuery, "docid", Integer.MAX_VALUE, null);
            // Exactly one hit means the 101st document of the batch was indexed and none of the
            // others share its token.
            assertEquals("1 hit expected", 1, results.getPrimaryKeys().size());

        } finally {
            wrapper.close();
        }
    }    
    
    //Offline updates queued from two district contexts must each end up only in their own context's index
    public void testOfflineUpdateDocumentForMultipleContexts()
    throws Exception
    {
        // Both offline updates below use docid 1 with different titles. The only thing separating
        // them is which district context is current when each is queued.
        String INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {INDEX_NAME}, LuceneWrapperTestHelper.buildContextArray());
        ContextManagerImpl contextManager = this.contextManager;
        // A threshold of 0 is written into the global system properties for the duration of this
        // test.
        ContextManagerImpl.getGlobalSystemProperties().setProperty("THRESHOLD_FOR_RAM_WRITER", "" + 0);
        try {
            Query lamb = LuceneWrapper.queryParse("+mary +lamb", "title", analyzer);
            Query dog = LuceneWrapper.queryParse("+mary +cow", "title", analyzer);
            
            Document doc = null;
            
            wrapper.open();
            
            
            // The first update is queued while context A is current, so it is expected to land in
            // context A's marc index.
            UserContext.getMyThreadUserContext().setDistrictContext(contextA);
            doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            wrapper.offlineUpdateDocuments(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME), new Document[] {doc}, new Term[] {
                        new Term("docid", "1")
                });
            
            // The second update has the same docid but is queued while context B is current. It
            // must not replace context A's document.
            UserContext.getMyThreadUserContext().setDistrictContext(contextB);
            doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc.add(LuceneWrapper.FieldText("title", "mary had a little cow"));
            wrapper.offlineUpdateDocuments(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME), new Document[] {doc}, new Term[] {
                        new Term("docid", "1")
                });
            
            //now let's verify the data from context B
            int ii=0;
            // Gives the offline indexer a bounded wait. The counter is checked after each 250 ms
            // sleep and the test fails once it has already reached 6, so the wait lasts at most
            // seven sleeps, 7 * 250 = 1750 ms.
            while (wrapper.getOfflineJobCount(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME)) > 0) {
                Thread.currentThread().sleep(250);
                if (ii++ > 5) {
                    fail("Does not appear offline indexer is working");
                }
            }
            // While context B is current, only its "cow" title is expected: 0 lamb hits and 1 cow
            // hit.
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME), lamb, "docid", Integer.MAX_VALUE, null);
            assertEquals("number of hits expected" , 0, results.getPrimaryKeys().size());
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME), dog, "docid", Integer.MAX_VALUE, null);
            assertEquals("number of hits expected" , 1, results.getPrimaryKeys().size());   
            
            
            //now verify the data from context A
            UserContext.getMyThreadUserContext().setDistrictContext(contextA);
            
            // The queue is polled again after switching back to A, because the index argument is
            // rebuilt from the now-current context and may name a different queue.
            ii = 0;
            while (wrapper.getOfflineJobCount(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME)) > 0) {
                Thread.currentThread().sleep(250);
                if (ii++ > 5) {
                    fail("Does not appear offline indexer is working");
                }
            }
            // Context A is expected to show the reverse of context B: 1 lamb hit and 0 cow hits.
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME), lamb, "docid", Integer.MAX_VALUE, null);
            assertEquals("number of hits expected" , 1, results.getPrimaryKeys().size());   
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME), dog, "docid", Integer.MAX_VALUE, null);
            assertEquals("number of hits expected" , 0, results.getPrimaryKeys().size());     
        } finally {
            wrapper.close();
        }
        
    }
    
    
    /**
     * Runs the same direct-index then offline-replace sequence across five index names on one
     * wrapper. Offline updates to several indexes must not interfere with each other.
     */
    public void testOfflineUpdateDocument()
        throws Exception
    {
        // This threshold is written into the JVM system properties, unlike the multi-context test,
        // which writes it into the context manager's global properties.
        System.setProperty("THRESHOLD_FOR_RAM_WRITER", "" + 0);
        Query lamb = LuceneWrapper.queryParse("+mary +lamb", "title", analyzer);
        Query dog = LuceneWrapper.queryParse("+mary +cow", "title", analyzer);
        
        //test with multiple indexes
        String[] INDEX_NAME = new String[] { "abc", "patron", "marc", "ray", "bs" };
        
        LuceneWrapper wrapper = new LuceneWrapper(INDEX_NAME, LuceneWrapperTestHelper.buildContextArray());
        
        wrapper.setMaxLuceneCachedQueries(0);  //turn off any possible caching while running this test
        try {
            Document doc = null;
            
            wrapper.open();
            
            // Do this for all the indexes...
            for (int ii=0; ii < INDEX_NAME.length; ii++) {
                // Two documents are indexed directly in each index, and both titles contain mary
                // and lamb. The direct path is verified first, so a later failure can be pinned on
                // the offline path.
                doc = new Document();
                doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
                doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME[ii]), doc);

                doc = new Document();
                doc.add(LuceneWrapper.FieldKeyword("docid", "2"));
                doc.add(LuceneWrapper.FieldText("title", "dan had a lamb named mary"));
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME[ii]), doc);


                SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME[ii]), lamb, "docid", Integer.MAX_VALUE, null);
                assertEquals("2 hit expected", 2, results.getPrimaryKeys().size());
                results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME[ii]), dog, "docid", Integer.MAX_VALUE, null);
                assertEquals("0 hits expected", 0, results.getPrimaryKeys().size());
            }
            // All five offline batches are queued before any waiting, so the queues for different
            // indexes can be pending at the same time.
            for (int ii=0; ii < INDEX_NAME.length; ii++) {
                Document[] documents = new Document[] {
                    new Document(), new Document()
                };
                Term[] terms = new Term[] {
                    new Term("docid", "1"), new Term("docid", "2")
                };
                
                
                
                // Both documents in the batch are replaced by docid, changing "lamb" to "cow". A
                // successful replace turns the counts from 2 lamb and 0 cow into 0 lamb and 2 cow.
                doc = documents[0];
                doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
                doc.add(LuceneWrapper.FieldText("title", "mary had a little cow"));
                doc = documents[1];
                doc.add(LuceneWrapper.FieldKeyword("docid", "2"));
                doc.add(LuceneWrapper.FieldText("title", "dan had a cow named mary"));

                wrapper.offlineUpdateDocuments(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME[ii]), documents, terms);
            }
    
            // Waits for every index's queue, polling each in turn every 250 ms with no timeout,
            // before any result is checked.
            for (int ii=0; ii < INDEX_NAME.length; ii++) {
                while (wrapper.getOfflineJobCount(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME[ii])) > 0) {
                    Thread.currentThread().sleep(250);
                }
            }
            for (int ii=0; ii < INDEX_NAME.length; ii++) {
                SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME[ii]), lamb, "docid", Integer.MAX_VALUE, null);
                // Zero lamb hits confirms the old documents were replaced rather than kept next to
                // the new ones.
                assertEquals("0 hits expected", 0, results.getPrimaryKeys().size());
                results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext(INDEX_NAME[ii]), dog, "docid", Integer.MAX_VALUE, null);
                assertEquals("2 hits expected", 2, results.getPrimaryKeys().size());
                
            }
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * With offline indexing disabled, a queued update is expected never to reach the index, so the
     * lamb query finds nothing.
     */
    public void testDisableOfflineUpdateDocument()
    throws Exception
    {
        LuceneWrapper wrapper = new LuceneWrapper(new String[] { "patron" }, LuceneWrapperTestHelper.buildContextArray());
        wrapper.setDisabledOfflineIndexing(true);
        System.setProperty("THRESHOLD_FOR_RAM_WRITER", "" + 0);
        try {
            Document doc = null;
            
            wrapper.open();
            doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            
            // The term array is empty, so no existing document is targeted for replacement. The
            // document would only ever be added.
            wrapper.offlineUpdateDocuments(LuceneWrapperTestHelper.buildIndexFromContext("patron"), new Document[] {doc}, new Term[] { });
            // An empty busy loop that spins until the queue reports no jobs. It relies on the
            // disabled queue reporting zero.
            while (wrapper.getOfflineJobCount(LuceneWrapperTestHelper.buildIndexFromContext("patron")) > 0) {
                
            }
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("patron"), 
                            LuceneWrapper.queryParse("+mary +lamb", "title", analyzer), "docid", Integer.MAX_VALUE, null);
            assertEquals("0 hit expected", 0, results.getPrimaryKeys().size());
            
        } finally {
            wrapper.close();
        }
    }
    
    
    /**
     * Runs six writer and six reader tasks against two indexes for 30 seconds. The test fails if
     * any task recorded an exception.
     */
    public void testStressThreads()
    throws Exception
    {
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc","patron"}, LuceneWrapperTestHelper.buildContextArray());
        try {
            
            wrapper.open();
            
            // Two index names times the number of contexts from the helper. The wrapper is
            // expected to hold one element per index name per context.
            assertEquals("Expected 2 element",2 * LuceneWrapperTestHelper.buildContextArray().length, wrapper.elements.size());
            
            int i = 0;
            // Both arrays have six slots. The loops below fill slots 0 to 2 with tasks on the marc
            // index and slots 3 to 5 with tasks on the patron index.
            WriteStresser[] stressers = new WriteStresser[] {
                    null,null,null,null,null,null
            };
            ReadStresser[] readStressers = new ReadStresser[] {
                    null,null,null,null,null,null
            };
            for (i=0; i < 3; i++) {
                // The three boolean flags are passed as true to every writer. Their meaning lives
                // in WriteStresser, but the task name, index, key field and shared wrapper are
                // given explicitly here.
                stressers[i] = new WriteStresser("wr" + i, LuceneWrapperTestHelper.buildIndexFromContext("marc"), "DOC_ID", wrapper, true, true, true);
            }
            for (i=3; i < 6; i++) {
                stressers[i] = new WriteStresser("wr" + i, LuceneWrapperTestHelper.buildIndexFromContext("patron"), "DOC_ID", wrapper, true, true, true);
            }
            for (i=0; i < 3; i++) {
                readStressers[i] = new ReadStresser("read" + i, LuceneWrapperTestHelper.buildIndexFromContext("marc"), "DOC_ID", wrapper);
            }
            for (i=3; i < 6; i++) {
                readStressers[i] = new ReadStresser("read" + i, LuceneWrapperTestHelper.buildIndexFromContext("patron"), "DOC_ID", wrapper);
            }
            // The stress window. All twelve tasks run concurrently against the single wrapper for
            // 30 * 1000 = 30000 ms.
            Thread.currentThread().sleep(30 * 1000);
            
            // Writers are told to stop before readers.
            for (i=0; i < 6; i++) {
                stressers[i].setStop(true);
            }
            for (i=0; i < 6; i++) {
                readStressers[i].setStop(true);
            }
            // Each task records its failure instead of throwing on its own thread. The main thread
            // must inspect every task, since an exception on another thread would not fail the
            // JUnit test.
            for (i=0; i < 6; i++) {
                if ((stressers[i].getException() != null)) {
                    fail("stress test writer task: " + stressers[i].getTaskDescription() + " Exception: " + stressers[i].getException().toString());
                }
            }
            for (i=0; i < 6; i++) {
                if (readStressers[i].getException() != null) {
                    fail("stress test reader exception: " + readStressers[i].getException().toString());
                }
            }
        } finally {
            wrapper.close();
        }
        
    }
    
    /**
     * Indexes a document under context A and checks that the same index name searched under
     * context B finds nothing. Each district keeps its own index data.
     */
    public void testIndexAndSearchAcrossContext()
        throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        try {
            Query lamb = LuceneWrapper.queryParse("+mary +lamb", "title", analyzer);
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            // Context A is current from setUp, so this hit count covers context A's "ray" index.
            Collection hits = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 50, null).getPrimaryKeys();
            assertEquals("Expected hits on default context",1,hits.size());
            
            // Only the thread's district context changes. The wrapper, query and index name stay
            // the same.
            UserContext.getMyThreadUserContext().setDistrictContext(contextB);
            
            hits = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 50, null).getPrimaryKeys();
            assertEquals("Expected hit count on contextB",0,hits.size());
    
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * Two documents match "mary". The test then varies the hit limit to pin down when
     * isOverMaxResults is set and how many keys come back.
     */
    public void testSearchMaxHits()
        throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        wrapper.setMaxLuceneCachedQueries(0);
        try {
    
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary didn't have a big lamb"));
            doc.add(LuceneWrapper.FieldText("id", "2837"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            Query lamb = LuceneWrapper.queryParse("mary", "title", analyzer);
            
            
            // Limit 3 with 2 matches: both keys are returned and the result is not over the limit.
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 3, null);
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());
            
            assertTrue("over max...", !results.isOverMaxResults());
            

            // Limit 2 with 2 matches: the limit is reached but not exceeded, so the over-max flag
            // stays false.
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 2, null);
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());

            assertTrue("over max...", !results.isOverMaxResults());

            // Limit 1 with 2 matches: one key is returned and the flag is set because a match was
            // cut off.
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 1, null);
            assertEquals("hits expected", 1, results.getPrimaryKeys().size());

            assertTrue("over max...", results.isOverMaxResults());
            
            // Limit 0 is accepted. No keys are returned, and the flag is set because both matches
            // were cut off.
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 0, null);
            assertEquals("hits expected", 0, results.getPrimaryKeys().size());

            assertTrue("over max...", results.isOverMaxResults());
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", Integer.MAX_VALUE, null);
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());

            assertTrue("over max...", !results.isOverMaxResults());
            
            
            // A third "mary" document is added with id 1, so the query now has three matches.
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary without a lamb"));
            doc.add(LuceneWrapper.FieldText("id", "1"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            // Restricting to all three ids with limit 2 still finds three candidates. Two keys are
            // returned and the over-max flag is expected to be true.
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 2, Arrays.asList( new Long[] { new Long(100), new Long(1), new Long(2837) } ));
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());
            assertTrue("over max...", results.isOverMaxResults());
            
            
        } finally {
            wrapper.close();
        }
    }
    
    
    
    
    
    
    
    /**
     * Deletes the index folder from disk before each kind of operation: add, search, update,
     * delete one and delete many. The test passes only if none of these calls throws.
     */
    public void testRecoverFromDeletedIndexDirectory()
    throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        // The path is computed once while context A is current, so every delete below removes
        // context A's "ray" folder.
        String indexPath = URLHelperBase.getDistrictResourcesPath()+"/indexes/" + "ray";
        try {
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            doc.add(LuceneWrapper.FieldText("docid", "100"));
            // The folder is removed after open() but before the first write, so indexDocument has
            // to cope with an index directory that disappeared under an open wrapper.
            FileHelper.deleteDirectoryAndContents(new File(indexPath));

            
            //delete an entire search tree and keep indexing
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            
            //we should not get an exception here
            FileHelper.deleteDirectoryAndContents(new File(indexPath));
            Query lamb = LuceneWrapper.queryParse("mary", "title", analyzer);
            // The search is expected not to throw. Its result is not checked because the index was
            // deleted again just before.
            wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "docid", 2, null);
            
            
            //we should not get an exception here
            Term myterm = new Term("docid", "100");
            FileHelper.deleteDirectoryAndContents(new File(indexPath));
            wrapper.updateDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc, myterm);
            
            //we should not get an exception here
            FileHelper.deleteDirectoryAndContents(new File(indexPath));
            wrapper.deleteDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), myterm);
            
            //we should not get an exception here
            FileHelper.deleteDirectoryAndContents(new File(indexPath));
            wrapper.deleteDocuments(LuceneWrapperTestHelper.buildIndexFromContext("ray"), new Term[] { myterm } );
        } finally {
            wrapper.close();
        }
    }
    
    
    /**
     * Three identical titles with ids 100, 101 and 102 all match. Passing a key list is expected
     * to restrict the results to those keys.
     */
    public void testSearchWithLimitToGivenPrimaryKeys()
    throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        try {
    
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            doc.add(LuceneWrapper.FieldText("id", "102"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            Query lamb = LuceneWrapper.queryParse("mary", "title", analyzer);
            
            
            // Only key 101 is allowed, so 1 of 3 matches is returned. The limit of 3 is not
            // exceeded, so the over-max flag stays false.
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 3, Arrays.asList(new Long[] { new Long(101) }));
            assertEquals("hits expected", 1, results.getPrimaryKeys().size());
            
            assertTrue("over max...", !results.isOverMaxResults());
            
            Iterator itr = results.getPrimaryKeys().iterator();
            // Keys come back as Long values parsed from the "id" field text.
            assertEquals(101, ((Long) itr.next()).longValue());
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * Three titles overlap differently with the query "aa OR bb OR cc". The expected relevance
     * scores show that keys are returned in falling score order.
     */
    public void testSearchReturnsRelevance()
        throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        try {
    
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "aa"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "aa bb cc"));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "bb cc"));
            doc.add(LuceneWrapper.FieldText("id", "102"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            // "aa bb cc" is the only title that matches all three OR clauses. "bb cc" matches two
            // and "aa" matches one.
            Query lamb = LuceneWrapper.queryParse("aa OR bb OR cc", "title", analyzer);
            
            
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 3, null);
            assertEquals("hits expected", 3, results.getPrimaryKeys().size());
            
             
            Iterator itr = results.getPrimaryKeys().iterator();
            // Keys are read in iteration order and their scores are expected near 1.7, 0.76 and
            // 0.19 within a 0.1 tolerance. The first key is therefore the best match.
            assertEquals(1.7f, results.getRelevance(((Long)itr.next())).floatValue(), 0.1);
            assertEquals(0.76f, results.getRelevance(((Long)itr.next())).floatValue(), 0.1);
            assertEquals(0.19f, results.getRelevance(((Long)itr.next())).floatValue(), 0.1);
            

            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "cc"));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            assertEquals("hits expected - should dedup the 2 101's", 3, results.getPrimaryKeys().size());
            
            itr = results.getPrimaryKeys().iterator();
            assertEquals(1.7f, results.getRelevance(((Long)itr.next())).floatValue(), 0.1);
            assertEquals(0.76f, results.getRelevance(((Long)itr.next())).floatValue(), 0.1);
            assertEquals(0.19f, results.getRelevance(((Long)itr.next())).floatValue(), 0.1);
            
        } finally {
            wrapper.close();
        }
    }
    
    
   /**
    * Returns 1 if the better document's key comes first in the results, -1 if it does not, and 0
    * if the two scores differ by less than 0.0001. For that last case key order is not compared.
    * It adds an ID field to both documents passed in and leaves the "dave" index empty when it
    * returns.
    */
   private int compareRelevenceOrder(Document docBetterMatch, Document docWorseMatch, String fieldName, String searchTerm)
        throws Exception
    {
        String indexName = "dave";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"dave"}, LuceneWrapperTestHelper.buildContextArray());
        String ID_FIELD_NAME = "MyIDName";
        Long bestID = new Long(100L);
        Long worseID = new Long(101L);
        try {
    
            
            wrapper.open();
            
            // Fixed ids 100 and 101 identify which document is which in the results, whatever
            // their scores are.
            docBetterMatch.add(LuceneWrapper.FieldText(ID_FIELD_NAME, bestID.toString()));
            docWorseMatch.add(LuceneWrapper.FieldText(ID_FIELD_NAME, worseID.toString()));
            
            
            // The worse document is indexed first, so a tie broken by insertion order would not
            // put the better one in front.
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("dave"), docWorseMatch);
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("dave"), docBetterMatch);
            
            Query lamb = LuceneWrapper.queryParse(searchTerm, fieldName, analyzer);
            
            
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("dave"), lamb, ID_FIELD_NAME, 2, null);
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());
            
            
            // A near-equal score is reported as 0 before key order is looked at, because tied
            // documents may come back in either order.
            if (Math.abs(results.getRelevance(bestID).floatValue() - results.getRelevance(worseID).floatValue()) < 0.0001) {
                return 0;
            }
            Iterator itr = results.getPrimaryKeys().iterator();
            return (bestID.equals(itr.next()) ? 1 : -1);
            
            
        } finally {
            // The index is emptied before the wrapper closes. Each call builds a new wrapper on
            // the same "dave" index, and leftovers would make the next call's two-hit assertion
            // fail.
            wrapper.emptyIndex(LuceneWrapperTestHelper.buildIndexFromContext("dave"));
            wrapper.close();
        }        
    }
    
    
    /**
     * Each pair feeds compareRelevenceOrder with a field, query word and expected ordering.
     */
    public void testPredictableRelavence()
        throws Exception
    {
        Document docBetter = null;
        Document docWorse = null;
        
        
        docBetter = new Document();
        docBetter.add(LuceneWrapper.FieldText("title", "dog dog dog dog dog dog dog dog"));
        docWorse = new Document();
        docWorse.add(LuceneWrapper.FieldText("title", "dog"));
        // Eight occurrences of "dog" are expected to outrank a single occurrence.
        assertEquals("More terms should be better than 1 term", 1, compareRelevenceOrder(docBetter, docWorse, "title", "dog"));
        
        
        docBetter = new Document();
        docBetter.add(LuceneWrapper.FieldText("title", "dog dog dog dog dog dog dog dog"));
        docWorse = new Document();
        docWorse.add(LuceneWrapper.FieldText("title", "dog dog dog dog"));
        // Eight occurrences are also expected to outrank four, so the ranking keeps following term
        // frequency above one.
        assertEquals("More terms should be better than less terms", 1, compareRelevenceOrder(docBetter, docWorse, "title", "dog"));
        
        docBetter = new Document();
        docBetter.add(LuceneWrapper.FieldText("title", "Abraham Lincoln"));
        docWorse = new Document();
        docWorse.add(LuceneWrapper.FieldText("title", "Lincoln Abraham"));
        // The same two words in swapped order are expected to score within 0.0001 of each other,
        // so the helper returns 0.
        assertEquals("Lucene does not weight based on order of terms...", 0, compareRelevenceOrder(docBetter, docWorse, "title", "Abraham Lincoln"));

        
        
    }
    
    
    /**
     * With caching set to one second, this checks that a search restricted to a key list gets its
     * own limit and score handling and does not reuse the earlier unrestricted result.
     */
    public void testSearchCachedLimitPrimaryKeys()
        throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        
        //cache for one second
        wrapper.setLuceneCachedElapsedMillis(1000);
        // The cache window is set before open(); searches within 1000 ms of an identical earlier
        // search may be answered from the cache.
        try {
    
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary didn't have a big lamb"));
            doc.add(LuceneWrapper.FieldText("id", "2837"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            Query lamb = LuceneWrapper.queryParse("mary", "title", analyzer);
            
            
            // Limit 1 with two "mary" matches: one key and the over-max flag set.
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 1, null);
            assertEquals("hits expected", 1, results.getPrimaryKeys().size());
            
            assertTrue("over max...", results.isOverMaxResults());
            
           
            // Restricting to key 2837 leaves one candidate for the limit of 1. One key comes back
            // and the flag is clear, which differs from the previous search, so this result was
            // not simply the cached one.
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 1, Arrays.asList(new Long[] { new Long(2837) }));
            assertEquals("hits expected", 1, results.getPrimaryKeys().size());
            
            assertTrue("over max...", !results.isOverMaxResults());
            
            Iterator ii = results.getPrimaryKeys().iterator();
            Long primaryKey = (Long) ii.next();
            
            // A real relevance score is expected for the returned key, not 0.0f.
            assertFalse("Score is wrong",
                    new Float(0.0f).equals(results.getRelevance(primaryKey)));
            
        } finally {
            wrapper.close();
        }
    }
    
    
    
    
    
    /**
     * Repeats the hit-limit checks of testSearchMaxHits with the one-second cache on, then shows a
     * cached answer going stale once the window has passed.
     */
    public void testSearchCachedMaxHits()
        throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        
        //cache for one second
        wrapper.setLuceneCachedElapsedMillis(1000);
        try {
    
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary didn't have a big lamb"));
            doc.add(LuceneWrapper.FieldText("id", "2837"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            Query lamb = LuceneWrapper.queryParse("mary", "title", analyzer);
            
            
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 3, null);
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());
            
            assertTrue("over max...", !results.isOverMaxResults());
            

            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 2, null);
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());

            assertTrue("over max...", !results.isOverMaxResults());

            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 1, null);
            assertEquals("hits expected", 1, results.getPrimaryKeys().size());

            assertTrue("over max...", results.isOverMaxResults());
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 0, null);
            assertEquals("hits expected", 0, results.getPrimaryKeys().size());

            assertTrue("over max...", results.isOverMaxResults());
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", Integer.MAX_VALUE, null);
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());

            assertTrue("over max...", !results.isOverMaxResults());
            
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "mary without a lamb"));
            doc.add(LuceneWrapper.FieldText("id", "1"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            // A third "mary" document was just added, yet with the cache on the result is still
            // expected to be 2 keys and not over the limit, matching the earlier two-document
            // state.
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 2, Arrays.asList( new Long[] { new Long(100), new Long(1), new Long(2837) } ));
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());
            assertTrue("over max...", !results.isOverMaxResults());
            
            //time to max out the cached elapsed time and see the term change
            Thread.currentThread().sleep(1100);
            
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), lamb, "id", 2, Arrays.asList( new Long[] { new Long(100), new Long(1), new Long(2837) } ));
            // After sleeping 1100 ms, past the 1000 ms window, the same search is expected to see
            // all three matches. Two keys come back and the over-max flag is set.
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());
            assertTrue("over max...", results.isOverMaxResults());
            
        } finally {
            wrapper.close();
        }
    }
    
    
    
    
    /**
     * Checks that repeated identical searches are answered from the cache until the configured
     * 1000 ms have passed.
     */
    public void testCacheManagerReturnsResult()
        throws Exception
    {
        String indexName = "ng1";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ng1"}, LuceneWrapperTestHelper.buildContextArray());
        
        //cache for one second
        wrapper.setLuceneCachedElapsedMillis(1000);
        
        try {

            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "bb"));
            doc.add(LuceneWrapper.FieldText("id", "102"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ng1"), doc);            
            
            Query q = LuceneWrapper.queryParse("bb", "title", analyzer);
            
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ng1"), q, "id", 3, null);
            
            assertEquals("hits expected", 1, results.getPrimaryKeys().size());
            
            
            Document doc2 = new Document();
            doc2.add(LuceneWrapper.FieldText("title", "bb"));
            doc2.add(LuceneWrapper.FieldText("id", "103"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ng1"), doc2);     
            
            // The second document was just indexed, but this identical search within the window is
            // still expected to return only the first key.
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ng1"), q, "id", 3, null);
            assertEquals("hits expected", 1, results.getPrimaryKeys().size());
            
            
            
            //still within the cached time
            Thread.currentThread().sleep(400);
            
            
           
            // About 400 ms after caching, still inside the 1000 ms window, so still one key.
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ng1"), q, "id", 3, null);
            assertEquals("hits expected", 1, results.getPrimaryKeys().size());
            

            
            //now past the cached time
            Thread.currentThread().sleep(700);
           
           
            // After a further 700 ms, about 1100 ms in total, the entry has expired and both
            // documents are found.
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ng1"), q, "id", 3, null);
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());
            
        } finally {
            wrapper.close();
        }
    }
    
    
    /**
     * With zero cached queries allowed, search must still work without a cache and return the
     * single matching key.
     */
    public void testCacheManagerIsNull()
        throws Exception
    {
        String indexName = "ng1";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ng1"}, LuceneWrapperTestHelper.buildContextArray());
        
        //cache for zero max queries
        wrapper.setMaxLuceneCachedQueries(0);
        try {

            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "bb"));
            doc.add(LuceneWrapper.FieldText("id", "102"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ng1"), doc);            
            
            Query q = LuceneWrapper.queryParse("bb", "title", analyzer);
            
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ng1"), q, "id", 3, null);
            
            assertEquals("hits expected", 1, results.getPrimaryKeys().size());
            
        } finally {
            wrapper.close();
        }
    }
    
    
    /**
     * The same query object is run against two indexes that hold different data. A cached answer
     * for one index must not be returned for the other.
     */
    public void testCacheManagerRespectsIndex()
        throws Exception
    {
        String MARC_INDEX_NAME = "marc";
        String PATRON_INDEX_NAME = "patron";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc","patron"}, LuceneWrapperTestHelper.buildContextArray());
        
        //cache for one second
        wrapper.setLuceneCachedElapsedMillis(1000);
        try {

            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "bb"));
            doc.add(LuceneWrapper.FieldText("id", "102"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);            
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "bb"));
            doc.add(LuceneWrapper.FieldText("id", "103"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("patron"), doc);            
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "bb"));
            doc.add(LuceneWrapper.FieldText("id", "104"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("patron"), doc);            
            
            
            Query q = LuceneWrapper.queryParse("bb", "title", analyzer);
            
            // The marc index has one "bb" document, so the first search gives one key and caches
            // that result.
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), q, "id", 3, null);
            
            assertEquals("hits expected", 1, results.getPrimaryKeys().size());
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("patron"), q, "id", 3, null);
            // The patron index has two "bb" documents, so two keys are expected despite the cached
            // marc result for an equal query.
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());
            
        } finally {
            wrapper.close();
        }
    }
    
    
    
    /**
     * Both contexts get a document with id 102, and context B also gets id 103. Cached results
     * must be kept apart by district context as well as by index.
     */
    public void testCacheManagerRespectsContext()
        throws Exception
    {
        String MARC_INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        
        //cache for one second
        wrapper.setLuceneCachedElapsedMillis(1000);
        try {

            
            wrapper.open();
            
            UserContext.getMyThreadUserContext().setDistrictContext(contextA);
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "bb"));
            doc.add(LuceneWrapper.FieldText("id", "102"));
            // Written while context A is current, so it goes only into context A's marc index.
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);            
            
            
            UserContext.getMyThreadUserContext().setDistrictContext(contextB);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "bb"));
            doc.add(LuceneWrapper.FieldText("id", "102"));
            // Same id and title as in context A, so only the district separates this document from
            // the one indexed before.
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);            
            
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "bb"));
            doc.add(LuceneWrapper.FieldText("id", "103"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);            
            
            
            
            Query q = LuceneWrapper.queryParse("bb", "title", analyzer);
            
            
            UserContext.getMyThreadUserContext().setDistrictContext(contextA);
            // Context A holds one "bb" document, and this first search caches its result.
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), q, "id", 3, null);
            
            assertEquals("hits expected", 1, results.getPrimaryKeys().size());
            
            UserContext.getMyThreadUserContext().setDistrictContext(contextB);
            
            
            
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), q, "id", 3, null);
            // Context B holds two "bb" documents. A cache keyed without the context would return
            // the single key from context A.
            assertEquals("hits expected", 2, results.getPrimaryKeys().size());
        } finally {
            wrapper.close();
        }
    }
    
    
    /**
     * The three calls share the query object and, for the first two, the hit limit. Whether a
     * cached answer is reused is shown by the suggestions returned for unrelated words.
     */
    public void testVerifyAlternateTermsAreCached()
        throws Exception
    {
        String MARC_INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        try {
    
            // The parsed query is a dummy. The words checked for spelling come from the string
            // array passed to searchAndReturnAlternateTerm.
            Query dog = LuceneWrapper.queryParse("+misspelling", "TITLE", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "napoleon dynamite"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            
            // Indexing the same document six times raises the document count for "napoleon" and
            // "dynamite".
            for (int ii=0; ii < 6;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            
            doc = new Document();
            // The misspelling sits in the AUTHOR field. Suggestions for "napoleun" are expected to
            // include it, so suggestions are drawn from more than the TITLE field.
            doc.add(LuceneWrapper.FieldText("AUTHOR", "napoleam spelled wrong"));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            
            for (int ii=0; ii < 5;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            SearchResults results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napoleun" }, "id", 50, null);
            
            assertEquals("Should get 'napoleon'",true, results.getAlternateTerms(0).contains("napoleon"));
            assertEquals("Should get 'napoleon'",true, results.getAlternateTerms(0).contains("napoleam"));
            
            // "bob" resembles neither indexed word, yet the same suggestions are expected. The
            // cached answer for this query and limit of 50 is returned again.
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "bob" }, "id", 50, null);
            
            assertEquals("Should get 'napoleon'",true, results.getAlternateTerms(0).contains("napoleon"));
            assertEquals("Should get 'napoleon'",true, results.getAlternateTerms(0).contains("napoleam"));
            
            // Changing only the hit limit to 51 misses the cache, and a fresh lookup for "bob"
            // yields no alternate-term lists at all.
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "bob" }, "id", 51, null);
            assertNull("Should have no alternate results since we avoided the cache", results.getAlternateTerms());
        } finally {
            wrapper.close();
        }
    }
    
    
    /**
     * Each call passes maxHits++, so the limit becomes 50, 51, 52 and so on. The cache seen in
     * testVerifyAlternateTermsAreCached is keyed on query and limit, not on the word array, so
     * each call here gets a fresh lookup.
     */
    public void testSearchAndReturnAlternateTerm()
        throws Exception
    {
        String MARC_INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        int maxHits = 50;
        try {
    
            Query dog = LuceneWrapper.queryParse("+misspelling", "TITLE", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "napoleon dynamite"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            
            for (int ii=0; ii < 6;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("AUTHOR", "napoleam spelled wrong"));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            
            for (int ii=0; ii < 5;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            // Post-increment: this call uses 50 and leaves maxHits at 51 for the next call.
            SearchResults results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napoleun" }, "id", maxHits++, null);
            
            assertEquals("Should get 'napoleon'",true, results.getAlternateTerms(0).contains("napoleon"));
            assertEquals("Should get 'napoleon'",true, results.getAlternateTerms(0).contains("napoleam"));
            
            // One list is expected per input word, in input order, including the operator "AND".
            // That gives three lists for three words.
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napoleon", "AND", "dynamight" }, "id", maxHits++, null);
            
            assertEquals("alternate term lists", 3, results.getAlternateTerms().size());
            assertEquals("This should at least not blow up", 2, results.getAlternateTerms(0).size());
            assertEquals("This should at least not blow up", "napoleon", results.getAlternateTerms(0).get(0));
            // The boolean operator is passed through as a one-element list holding itself.
            assertEquals("This should at least not blow up", 1, results.getAlternateTerms(1).size()); //this isn't actually miss spelled!
            assertEquals("This should at least not blow up", "AND", results.getAlternateTerms(1).get(0));
            // "dynamight" gets a single suggestion, "dynamite", the only close indexed word.
            assertEquals("This should at least not blow up", 1, results.getAlternateTerms(2).size());  //this is miss spelled
            assertEquals("This should at least not blow up", "dynamite", results.getAlternateTerms(2).get(0));
            
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napolein", "dynanite" }, "id", maxHits++, null);
            
            assertEquals("This should still suggest 'napoleon' as the first word", "napoleon",(results.getAlternateTerms(0).get(0)));
            assertEquals("This should still suggest 'dynamite' as the second word", "dynamite",(results.getAlternateTerms(1).get(0)));
            
            
            // Short words with no close indexed term, "i" and "am", come back unchanged as
            // one-element lists. Only "napolein" gets two candidates.
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "i", "am", "napolein", "dynamite" }, "id", maxHits++, null);
            
            assertEquals("alternate term lists", 4, results.getAlternateTerms().size());
            assertEquals("This should at least not blow up", 1, results.getAlternateTerms(0).size()); 
            assertEquals("This should at least not blow up", "i", results.getAlternateTerms(0).get(0)); 
            assertEquals("This should at least not blow up", 1, results.getAlternateTerms(1).size()); 
            assertEquals("This should at least not blow up", "am", results.getAlternateTerms(1).get(0));
            assertEquals("This should at least not blow up", 2, results.getAlternateTerms(2).size());
            assertEquals("This should at least not blow up", "napoleon", results.getAlternateTerms(2).get(0));
            assertEquals("This should at least not blow up", 1, results.getAlternateTerms(3).size());
            assertEquals("This should at least not blow up", "dynamite", results.getAlternateTerms(3).get(0));
        } finally {
            wrapper.close();
        }
        
    }
    
    /**
     * Stop words are expected to pass through unchanged and not trigger spelling lookups. A query
     * of only stop words yields no alternate-term lists.
     */
    public void testSearchAndReturnAlternateTermIgnoresStopWords()
        throws Exception
    {
        String MARC_INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        int maxHits = 50;
        try {
            Query dog = LuceneWrapper.queryParse("+misspelling", "TITLE", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            // The extra words "and", "of", "the" and "them" surround the real terms, so stop words
            // are present in the indexed titles as well.
            doc.add(LuceneWrapper.FieldText("TITLE", "napoleon and of the them dynamite"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            
            for (int ii=0; ii < 10;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "napolean and their spelled them wrong"));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            
            for (int ii=0; ii < 5;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            // A single stop word gives a null list of alternate terms rather than a list holding
            // "of".
            SearchResults results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "of" }, "id",  maxHits++, null);
            assertEquals("bad",null, results.getAlternateTerms());
             
            
            // "napolein" gets both close spellings from the index, and the stop word keeps its
            // slot as a one-element list holding itself.
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napolein", "the" }, "id", maxHits++, null);
            assertNotNull("alternate terms list", results.getAlternateTerms());
            assertEquals("Should have two results", 2, results.getAlternateTerms(0).size());
            assertEquals("bad",true, results.getAlternateTerms(0).contains("napoleon"));
            assertEquals("bad", true, results.getAlternateTerms(0).contains("napolean"));
            assertEquals("bad", "the", results.getAlternateTerms(1).get(0));
            
            // Same as the previous call with "of" in place of "the", confirming more than one stop
            // word is passed through.
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napolein", "of" }, "id", maxHits++, null);
            assertEquals("Should have two results", 2, results.getAlternateTerms(0).size());
            assertEquals("bad",true, results.getAlternateTerms(0).contains("napoleon"));
            assertEquals("bad", true, results.getAlternateTerms(0).contains("napolean"));
            assertEquals("bad", "of", results.getAlternateTerms(1).get(0));
            
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * Expected suggestion order for "napoleon" and "napolexn" against a set of near-spellings. The
     * variants differ in document frequency, field and boost, and the test fixes the resulting
     * order and a limit of five suggestions.
     */
    public void testSearchAndReturnAlternateTermWeightedByNumberOfOccurances()
        throws Exception
    {
        String indexName = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        int maxHits = 50;
        try {
            Query dog = LuceneWrapper.queryParse("+misspelling", "TITLE", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            // The first document has TITLE "napolezn" and is indexed twice with boost 5.
            doc.add(LuceneWrapper.FieldText("TITLE", "napolezn"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            doc.setBoost(5.0F);
            for (int ii=0; ii < 2; ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            // The same document object gets AUTHOR "napolexn" and a second id added and is indexed
            // twice more. "napolezn" then appears in four indexed documents and "napolexn" in two
            // so far.
            doc.add(LuceneWrapper.FieldText("AUTHOR", "napolexn"));
            doc.add(LuceneWrapper.FieldText("id", "200"));
            doc.setBoost(5.0f);
            for (int ii=0; ii < 2; ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("AUTHOR", "napoleyn"));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            doc.setBoost(4.0f);
            for (int ii=0; ii < 2;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            doc = new Document();
            // Two more documents add "napolexn" in SUBJECT, bringing it to four documents in
            // total, level with "napolezn".
            doc.add(LuceneWrapper.FieldText("SUBJECT", "napolexn"));
            doc.add(LuceneWrapper.FieldText("id", "102"));
            doc.setBoost(3.0f);
            for (int ii=0; ii < 2; ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            // Builds seven SERIES words by placing each of the letters a to g at the same
            // position: "napolean", "napolebn", up to "napolegn", with ids 105 to 111, each
            // indexed twice.
            final String TMP = "abcdefg";
            for (int ii=0; ii < TMP.length(); ii++) {
                doc = new Document();
                doc.add(LuceneWrapper.FieldText("SERIES", "napole" + TMP.charAt(ii) + "n"));
                doc.add(LuceneWrapper.FieldText("id", String.valueOf(ii + 105)));
                for (int jj=0; jj < 2; jj++) {
                    wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
                }
            }
            
            // For "napoleon", the expected top five are the two four-document words, then
            // "napoleyn" (two documents, boost 4), then "napolean" and "napolebn". Suggestion
            // lists are capped at five.
            SearchResults results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napoleon" }, "id", maxHits++, null);
            
            assertEquals("Should have five results", 5, results.getAlternateTerms(0).size());
            assertEquals("bad", "napolezn", results.getAlternateTerms(0).get(0));
            assertEquals("bad", "napolexn", results.getAlternateTerms(0).get(1));
            assertEquals("bad", "napoleyn", results.getAlternateTerms(0).get(2));
            assertEquals("bad", "napolean", results.getAlternateTerms(0).get(3));
            assertEquals("bad", "napolebn", results.getAlternateTerms(0).get(4));
            
            // Searching for the indexed word "napolexn" is expected to exclude it from its own
            // suggestions. "napolecn" moves up to fill the fifth place.
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napolexn" }, "id", maxHits++, null);
            assertEquals("Should have five results", 5, results.getAlternateTerms(0).size());
            assertEquals("bad", "napolezn", results.getAlternateTerms(0).get(0));
            assertEquals("bad", "napoleyn", results.getAlternateTerms(0).get(1));
            assertEquals("bad", "napolean", results.getAlternateTerms(0).get(2));
            assertEquals("bad", "napolebn", results.getAlternateTerms(0).get(3));
            assertEquals("bad", "napolecn", results.getAlternateTerms(0).get(4));
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * All five candidate words are in the same document, indexed ten times, so their document
     * counts are equal. The expected order is therefore decided by closeness of spelling to the
     * input.
     */
    public void testSearchAndReturnAlternateTermWeightedBySimilarity()
        throws Exception
    {
        String MARC_INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        try {
    
            Query misspelledQuery = LuceneWrapper.queryParse("+misspelling", "TITLE", analyzer);
            wrapper.open();
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "knapholleir noppeleir nappolion napoleon napolion"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            
            for (int ii=0; ii < 10; ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            // "napolein" is one substitution away from "napoleon" (i to o) and two away from
            // "napolion" (e to i, i to o), which matches the first two expected positions.
            SearchResults results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), misspelledQuery, new String[] { "napolein" }, "id", 50, null);
            assertEquals("Should have five results", 5, results.getAlternateTerms(0).size());
            assertEquals("bad", "napoleon", results.getAlternateTerms(0).get(0));
            assertEquals("bad", "napolion", results.getAlternateTerms(0).get(1));
            assertEquals("bad", "nappolion", results.getAlternateTerms(0).get(2));
            assertEquals("bad", "knapholleir", results.getAlternateTerms(0).get(3));
            assertEquals("bad", "noppeleir", results.getAlternateTerms(0).get(4));
        } finally {
            wrapper.close();
        }
    }
    
    public void testSearchAndReturnAlternateTermAllowsMixedCaseForOperators()
        throws Exception
    {
        String MARC_INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        int maxHits = 50;
        try {
            Query dog = LuceneWrapper.queryParse("+misspelling", "TITLE", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "napoleon dynamite"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            
            for (int ii=0; ii < 10;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Napoleon Bonaparte"));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            
            for (int ii=0; ii < 5;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            
            // "AND" between two words comes back unchanged in its own slot. The misspelled
            // "bonafart" gets the lower-case indexed form "bonaparte", since the analyzer
            // lowercased "Napoleon Bonaparte" when indexing.
            SearchResults results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napoleon", "AND", "bonafart" }, "id", maxHits++, null);
            assertEquals("bad", "napoleon", results.getAlternateTerms(0).get(0));
            assertEquals("bad", "AND", results.getAlternateTerms(1).get(0));
            assertEquals("bad", "bonaparte", results.getAlternateTerms(2).get(0));
            
            
            // A mixed-case "aNd" is still recognised as the operator and is returned exactly as
            // typed, not lowercased.
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napoleon", "aNd", "bonafart" }, "id", maxHits++, null);
            assertEquals("bad", "napoleon", results.getAlternateTerms(0).get(0));
            assertEquals("bad", "aNd", results.getAlternateTerms(1).get(0));
            assertEquals("bad", "bonaparte", results.getAlternateTerms(2).get(0));
            
            
            // "OR" and the mixed-case "oR" are handled the same way as AND: returned verbatim,
            // while the words on either side are still corrected.
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napoleon", "OR", "bonafart" }, "id", maxHits++, null);
            assertEquals("bad", "napoleon", results.getAlternateTerms(0).get(0));
            assertEquals("bad", "OR", results.getAlternateTerms(1).get(0));
            assertEquals("bad", "bonaparte", results.getAlternateTerms(2).get(0));
            
            
            
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "napoleon", "oR", "bonafart" }, "id", maxHits++, null);
            assertEquals("bad", "napoleon", results.getAlternateTerms(0).get(0));
            assertEquals("bad", "oR", results.getAlternateTerms(1).get(0));
            assertEquals("bad", "bonaparte", results.getAlternateTerms(2).get(0));
            
            
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * Misspelled words in any letter case are expected to get lower-case suggestions from the
     * index. Stop words are expected to come back in the case they were typed.
     */
    public void testSearchAndReturnAlternateTermAllowsMixedCaseForKeywords()
        throws Exception
    {
        String MARC_INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        int maxHits = 50;
        try {
            Query dog = LuceneWrapper.queryParse("+misspelling", "TITLE", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            // The upper-case title is lowercased by the analyzer, so the indexed terms are
            // "napoleon" and "dynamite".
            doc.add(LuceneWrapper.FieldText("TITLE", "NAPOLEON THE DYNAMITE"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            
            for (int ii=0; ii < 10;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "napoleon an bonaparte"));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            
            for (int ii=0; ii < 5;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            
            
            // "NapoleaN" is matched case-insensitively and corrected to "napoleon". "BONAfart"
            // becomes "bonaparte", and the stop word "the" is returned as given.
            SearchResults results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "NapoleaN", "the", "BONAfart" }, "id", maxHits++, null);
            assertEquals("bad", "napoleon", results.getAlternateTerms(0).get(0));
            assertEquals("bad", "the", results.getAlternateTerms(1).get(0));
            assertEquals("bad", "bonaparte", results.getAlternateTerms(2).get(0));
            
            
            // In an all-upper-case input, the stop word comes back as "THE" while the two
            // misspelled words still get lower-case suggestions.
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "NAPOLEAN", "THE", "BONAFART" }, "id", maxHits++, null);
            assertEquals("bad", "napoleon", results.getAlternateTerms(0).get(0));
            assertEquals("bad", "THE", results.getAlternateTerms(1).get(0));
            assertEquals("bad", "bonaparte", results.getAlternateTerms(2).get(0));
            
            
            // "an" is indexed in one title, yet it is returned unchanged in its slot.
            results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "nepolean", "an", "bonafart" }, "id", maxHits++, null);
            assertEquals("bad", "napoleon", results.getAlternateTerms(0).get(0));
            assertEquals("bad", "an", results.getAlternateTerms(1).get(0));
            assertEquals("bad", "bonaparte", results.getAlternateTerms(2).get(0));
            
            
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * When two misspelled words have no hits, each is corrected independently. The second word can
     * get more than one candidate.
     */
    public void testSearchAndReturnAlternateTermSuggestsPhraseWithNoHits()
        throws Exception
    {
        String MARC_INDEX_NAME = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        try {
    
            Query dog = LuceneWrapper.queryParse("+misspelling", "TITLE", analyzer);
            
            wrapper.open();
            
            //index titles that are all spelled correctly
            Document doc = new Document();
            // Ten copies of the first title and five of the second give "amelia" and "bedelia" a
            // higher document count than "badger".
            doc.add(LuceneWrapper.FieldText("TITLE", "amelia bedelia and the monks"));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            
            for (int ii=0; ii < 10;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "who shot the wisconsin badger"));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            
            for (int ii=0; ii < 5;ii++) {
                wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            }
    
    
            //misspell 'amelia' and 'bedelia'
            SearchResults results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("marc"), dog, new String[] { "ameila", "badili" }, "id", 50, null);
    
            // "ameila" has a single close candidate, "amelia".
            assertEquals("bad", "amelia", results.getAlternateTerms(0).get(0));
            // "badili" is close to both "bedelia" and "badger", so both are expected and only
            // membership is checked, not order.
            assertEquals("Should have two results", 2, results.getAlternateTerms(1).size());
            assertEquals("bad", true, results.getAlternateTerms(1).contains("bedelia"));
            assertEquals("bad", true, results.getAlternateTerms(1).contains("badger"));
        } finally {
            try {
                wrapper.close();
            } catch (Exception e) {
                // A failure in close is rethrown wrapped with a message and the original exception
                // as its cause, keeping the stack trace.
                throw new Exception("Failed in stopGlobal",e);
            }
        }
    }
    
    
    /**
     * Checks the bookkeeping of an explicit optimize: the added-document counter is reset and the
     * last-optimize timestamp moves forward.
     */
    public void testOptimizeIndex()
        throws Exception
    {
        String indexName = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        try {
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldKeyword("docid", "1"));
            doc.add(LuceneWrapper.FieldText("title", "mary had a little lamb"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            LuceneWrapper.IndexElement ele = wrapper.getElement(LuceneWrapperTestHelper.buildIndexFromContext("marc"));
            // One direct add since open() is expected to count as one document since the last
            // optimize.
            assertEquals("We've added one document since the last optimize", 1, ele.documentsAdded);
            long assignedOptimizeTime = ele.lastOptimizeTime;
            
            // The 200 ms pause makes sure the clock has advanced, so the strict greater-than check
            // on lastOptimizeTime cannot fail because two timestamps fell in the same millisecond.
            Thread.currentThread().sleep(200);
            wrapper.optimizeIndex(LuceneWrapperTestHelper.buildIndexFromContext("marc"));
            ele = wrapper.getElement(LuceneWrapperTestHelper.buildIndexFromContext("marc"));
            assertEquals("We've added zero document since the last optimize", 0, ele.documentsAdded);
            // The field is read again from a fresh getElement call, after optimizeIndex, to see
            // the updated value.
            assertTrue("Should have reset the lastOptimizeTime", ele.lastOptimizeTime > assignedOptimizeTime);
            
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * Replaces the marc index's stop words and reindexes. The four words become optional in
     * queries, so only the required "eye" narrows the result.
     */
    public void testIndexAndSearchWithAddedStopWords()
        throws Exception
    {
        String indexName = "marc";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"marc"}, LuceneWrapperTestHelper.buildContextArray());
        wrapper.setMaxLuceneCachedQueries(0);  //turn off any possible caching while running this test
        
        try {
            // The query is parsed with the marc analyzer instead of the class's StandardAnalyzer,
            // so the marc stop-word list applies at query time.
            Query lamb = LuceneWrapper.queryParse("+a +is +for +apple", "title", StandardMarcAnalyzer.getInstance());
            
            wrapper.open();
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "id", Integer.MAX_VALUE, null);
            assertEquals("No hits expected", 0, results.getPrimaryKeys().size());
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "a is for apple"));
            doc.add(LuceneWrapper.FieldText("id", "1"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "apple of my eye"));
            doc.add(LuceneWrapper.FieldText("id", "2"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "id", Integer.MAX_VALUE, null);
            // Both titles share only "apple", so the expected 2 hits mean "a", "is" and "for" are
            // not required terms under the default marc stop list.
            assertEquals("2 hits expected", 2, results.getPrimaryKeys().size());
            
            String[] newStopWords = new String[] {
                    "a", "is", "for", "apple"
            };
            
            // The index is emptied and documents are re-added after the change, because terms
            // already in the index were analyzed with the old stop-word list.
            StopWordsHelper.setStopWordsNow(LuceneWrapperTestHelper.buildIndexFromContext("marc"), newStopWords);
    
            wrapper.emptyIndex(LuceneWrapperTestHelper.buildIndexFromContext("marc"));
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "a is for apple"));
            doc.add(LuceneWrapper.FieldText("id", "1"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("title", "apple of my eye"));
            doc.add(LuceneWrapper.FieldText("id", "2"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("marc"), doc);
            
            
            
            // The query is parsed again after the change so the new list applies. With all four
            // words removed, only "+eye" remains required, matching just id 2.
            lamb = LuceneWrapper.queryParse("+a +is +for +apple +eye", "title", StandardMarcAnalyzer.getInstance());
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("marc"), lamb, "id", Integer.MAX_VALUE, null);
            assertEquals("1 hit expected", 1, results.getPrimaryKeys().size());
            assertEquals(new Long(2), results.getPrimaryKeys().get(0));
            
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * The patron index uses its own analyzer and stop-word settings. The test replaces the list
     * with one that lacks "will", so "will" becomes a required term.
     */
    public void testIndexAndSearchWithRemovedStopWords()
        throws Exception
    {
        String indexName = "patron";
        //we need to make sure we get into the patron searcher config
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"patron"}, LuceneWrapperTestHelper.buildContextArray());
        wrapper.setMaxLuceneCachedQueries(0);  //turn off any possible caching while running this test
        
        try {
            // Parsed with the patron analyzer so the patron stop-word handling applies to the
            // query.
            Query full = LuceneWrapper.queryParse("+will +smith", "FIRST", StandardPatronAnalyzer.getInstance());
            
            wrapper.open();
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("patron"), full, "id", Integer.MAX_VALUE, null);
            assertEquals("No hits expected", 0, results.getPrimaryKeys().size());
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("FIRST", "will smith"));
            doc.add(LuceneWrapper.FieldText("id", "1"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("patron"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("FIRST", "brian smith"));
            doc.add(LuceneWrapper.FieldText("id", "2"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("patron"), doc);
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("patron"), full, "id", Integer.MAX_VALUE, null);
            // "brian smith" lacks "will" yet is expected to match, so under the default patron
            // settings "will" is not a required term.
            assertEquals("2 hits expected", 2, results.getPrimaryKeys().size());
            
            //now replace the stop word list
            String[] newStopWords = new String[] {
                    "a","an","and","are","as","at","be","but","by","for","if","in","into","is","it","no","not","of","on","or","such","that","the",
                    "their","then","there","these","they","this","to","was","with"
            };
            
            // The replacement list is a set of common English stop words that does not contain
            // "will".
            StopWordsHelper.setStopWordsNow(LuceneWrapperTestHelper.buildIndexFromContext("patron"), newStopWords);
    
            wrapper.emptyIndex(LuceneWrapperTestHelper.buildIndexFromContext("patron"));
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("FIRST", "will smith"));
            doc.add(LuceneWrapper.FieldText("id", "1"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("patron"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("FIRST", "brian smith"));
            doc.add(LuceneWrapper.FieldText("id", "2"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("patron"), doc);
            
            // The query must be parsed again after the stop-word change. The previously parsed
            // query object still reflects the old list.
            full = LuceneWrapper.queryParse("+will +smith", "FIRST", StandardPatronAnalyzer.getInstance());
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("patron"), full, "id", Integer.MAX_VALUE, null);
            assertEquals("1 hit expected", 1, results.getPrimaryKeys().size());
            // Only "will smith" now contains both required words, so the single key is 1.
            assertEquals(new Long(1), results.getPrimaryKeys().get(0));
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * Misspelled words on both sides of an OR get corrected, and the operator keeps its slot
     * unchanged.
     */
    public void testBooleanOROperator()
        throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        try {
            Query query = LuceneWrapper.queryParse("+misspelling", "TITLE", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Jungle Book".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "King of Jungle".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Jungle Kingdom".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "102"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Wise King".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "103"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Book of Animation".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "104"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            // One list per input word is expected: "Boak" becomes "book", "OR" stays, and "Kini"
            // becomes "king".
            SearchResults results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("ray"), query, new String[] { "Boak","OR","Kini" }, "id", 50, null);
            
            assertEquals("alternate term lists", 3, results.getAlternateTerms().size());
            assertEquals("This should at least not blow up", 1, results.getAlternateTerms(0).size()); //this is miss spelled
            assertEquals("This should at least not blow up", "book", results.getAlternateTerms(0).get(0));
            assertEquals("This should at least not blow up", 1, results.getAlternateTerms(1).size()); //this is not miss spelled
            assertEquals("This should at least not blow up", "OR", results.getAlternateTerms(1).get(0));
            assertEquals("This should at least not blow up", 1, results.getAlternateTerms(2).size());  //this is miss spelled
            assertEquals("This should at least not blow up", "king", results.getAlternateTerms(2).get(0));
            
        } finally {
            wrapper.close();
        }
    }
    
    
    /**
     * A stop word before OR is returned unchanged. The misspelled word after it is still
     * corrected.
     */
    public void testBooleanOROperatorWithLeadingStopWord()
        throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        try {
            Query query = LuceneWrapper.queryParse("+misspelling", "TITLE", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "dogs".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            
            // "be" is passed through as a stop word, "OR" as the operator, and "dgs" becomes
            // "dogs", the only indexed word.
            SearchResults results = wrapper.searchAndReturnAlternateTerm(LuceneWrapperTestHelper.buildIndexFromContext("ray"), query, new String[] { "be","OR","dgs" }, "id", 50, null);
            
            assertEquals("alternate term lists", 3, results.getAlternateTerms().size());
            assertEquals("This should at least not blow up", 1, results.getAlternateTerms(0).size()); //this is a stop word
            assertEquals("This should at least not blow up", "be", results.getAlternateTerms(0).get(0));
            assertEquals("This should at least not blow up", 1, results.getAlternateTerms(1).size()); //this is not miss spelled
            assertEquals("This should at least not blow up", "OR", results.getAlternateTerms(1).get(0));
            assertEquals("This should at least not blow up", 1, results.getAlternateTerms(2).size());  //this is miss spelled
            assertEquals("This should at least not blow up", "dogs", results.getAlternateTerms(2).get(0));
            
        } finally {
            wrapper.close();
        }
    }
    
    
    
    
    /**
     * First confirms all "dogs" titles are found with default settings. It then sets system
     * properties that make hit conversion stop early and checks that the minimum number of results
     * still comes back.
     */
    public void testMinimumHitsReturnedAfterTimeout()
        throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        try {
            Query query = LuceneWrapper.queryParse("+dogs", "TITLE", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Dogs Book".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Dogs Bacon".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Time of Dogs".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "102"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Dogs of Wrath".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "103"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), query, "id", 50, null);
            
            List primaryKeys = results.getPrimaryKeys();
            // All four titles contain "dogs" after lowercasing, so 4 keys are expected.
            assertEquals("Hits expected", 4, primaryKeys.size());
            
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "This is the worst dogs story".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "104"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Dogs: The great escape".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "105"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            // A new query is parsed after two more documents are added. The "-apple" clause
            // excludes nothing here, so all six "dogs" titles are expected.
            query = LuceneWrapper.queryParse("+dogs -apple", "TITLE", analyzer);
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), query, "id", 50, null);
            
            primaryKeys = results.getPrimaryKeys();
            assertEquals("Hits expected", 6, primaryKeys.size());
            
            // Sets a minimum of 2 results, a timeout of 0 and 1 hit per iteration. A conversion
            // that runs out of time at once is expected to return exactly the minimum, 2 keys.
            System.setProperty("Lucene.ConvertHitsToSearchResultsMinResults","2");
            System.setProperty("Lucene.ConvertHitsToSearchResultsTimeout","0");
            System.setProperty("LuceneWrapper.hitRunner.hitsPerIteration", "1");
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), query, "id", 50, null);
            
            primaryKeys = results.getPrimaryKeys();
            assertEquals("Hits expected", 2, primaryKeys.size());
        } finally {
            // These are JVM-wide properties and are cleared in finally so they cannot shorten
            // searches in later tests.
            System.clearProperty("LuceneWrapper.hitRunner.hitsPerIteration");
            System.clearProperty("Lucene.ConvertHitsToSearchResultsMinResults");
            System.clearProperty("Lucene.ConvertHitsToSearchResultsTimeout");
            wrapper.close();
        }
    }
    
    
    /**
     * Adds a document through a writer taken straight from the index element, bypassing the
     * wrapper's index path. Pooled searchers do not see it until resetSearcherPool is called.
     */
    public void testResetSearcherPool()
        throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        try {
            Query query = LuceneWrapper.queryParse("+dogs", "TITLE", analyzer);
            
            wrapper.open();
            
            // This first search opens a searcher on the still-empty index. The later searches
            // check whether that searcher is reused.
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), query, "id", 50, null);
            
            List primaryKeys = results.getPrimaryKeys();
            assertEquals("Hits expected", 0, primaryKeys.size());
            
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Dogs Book".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            
            LuceneWrapper.IndexElement element = wrapper.getElement(LuceneWrapperTestHelper.buildIndexFromContext("ray"));
            IndexWriter writer = null;
            try {
                // The writer is closed in finally so the index lock is released even if
                // addDocument throws. The other wrapper calls on this index would otherwise fail
                // on the held lock.
                writer = element.createWriter(new Integer(Integer.MAX_VALUE), new Integer(10));
                writer.addDocument(doc);
                // The counter is raised by hand, since this add bypasses the wrapper code that
                // normally does it.
                element.documentsAdded++;
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
            
            
            query = LuceneWrapper.queryParse("+book", "TITLE", analyzer);
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), query, "id", 50, null);
            
            primaryKeys = results.getPrimaryKeys();
            // Zero hits although "book" was just written: the pooled searcher still shows the
            // index as it was when opened.
            assertEquals("Hits expected", 0, primaryKeys.size());
            
            // Discards the pooled searchers for this index so the next search opens a new one that
            // includes the direct write.
            wrapper.resetSearcherPool(LuceneWrapperTestHelper.buildIndexFromContext("ray"));
            
            query = LuceneWrapper.queryParse("+dogs +book", "TITLE", analyzer);
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), query, "id", 50, null);
            
            primaryKeys = results.getPrimaryKeys();
            assertEquals("Hits expected", 1, primaryKeys.size());
            
            
        } finally {
            wrapper.close();
        }
    }
    
    
    
    /**
     * Checks that a reset of the searcher pool does not break a search whose result came from
     * before the reset. The same query must still return its one key afterwards.
     */
    public void testCachedHitsSurviveSearcherPoolReset()
        throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        try {
            Query query = LuceneWrapper.queryParse("dogs", "TITLE", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Dogs Book".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            
            SearchResults results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), query, "id", 50, null);
            
            List primaryKeys = results.getPrimaryKeys();
            assertEquals("Hits expected", 1, primaryKeys.size());
             
            
            // Resetting between two identical searches must not turn a cached or repeated result
            // into an error or an empty result.
            wrapper.resetSearcherPool(LuceneWrapperTestHelper.buildIndexFromContext("ray"));
            
            results = wrapper.search(LuceneWrapperTestHelper.buildIndexFromContext("ray"), query, "id", 50, null);
            
            primaryKeys = results.getPrimaryKeys();
            assertEquals("Hits expected", 1, primaryKeys.size());
            
            
        } finally {
            wrapper.close();
        }
    }
    
    
    
    /**
     * Hits are converted twice from the same wrapper object, before and after the searcher is
     * closed and the pool reset. The second conversion must not return more documents than the
     * first one retrieved.
     */
    public void testWhenReadingFromCacheWeAreLimitedToOriginalDocsRetrieved()
        throws Exception
    {
        String indexName = "ray";
        LuceneWrapper wrapper = new LuceneWrapper(new String[] {"ray"}, LuceneWrapperTestHelper.buildContextArray());
        try {
            Query query = LuceneWrapper.queryParse("dogs", "TITLE", analyzer);
            
            wrapper.open();
            
            Document doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Dogs Book".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "100"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            doc = new Document();
            doc.add(LuceneWrapper.FieldText("TITLE", "Training Dogs".toLowerCase()));
            doc.add(LuceneWrapper.FieldText("id", "101"));
            wrapper.indexDocument(LuceneWrapperTestHelper.buildIndexFromContext("ray"), doc);
            
            // A searcher is taken from the wrapper directly, so the test controls when it is
            // closed.
            LuceneWrapper.LuceneSearcher searcher = wrapper.openIndexSearcher(LuceneWrapperTestHelper.buildIndexFromContext("ray"));
            
            ThreadSafeHitWrapper hits;
            try {
                // The raw Lucene search asks for up to 5000 documents and the wrapper is built
                // around them. Both "dogs" titles match.
                hits = new ThreadSafeHitWrapper(
                                                searcher.getIndexSearcher().search(query, 5000),
                                                searcher.getIndexSearcher(), true);
                // Converting with a limit of 1 returns one key out of the two matches.
                SearchResults results = wrapper.convertHitsToSearchResults(hits, null, 1, "id");
                assertEquals("results.getPrimaryKeys().size()", 1, results.getPrimaryKeys().size());
            } finally {
                // The searcher is closed before the second conversion, so that conversion cannot
                // read more documents through it.
                searcher.close();
            }
            
            wrapper.resetSearcherPool(LuceneWrapperTestHelper.buildIndexFromContext("ray"));
            
            // Even with a limit of 100, the conversion is expected to yield only the one key the
            // first conversion took, not both matches.
            SearchResults results = wrapper.convertHitsToSearchResults(hits, null, 100, "id");
            assertEquals("results.getPrimaryKeys().size()", 1, results.getPrimaryKeys().size());
            
            
        } finally {
            wrapper.close();
        }
    }
    
    /**
     * Lets the class run from the command line. It configures log4j to print to the console at
     * INFO level and then runs this class with JUnit's text runner.
     */
    public static void main(String[] args) {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);

        // The runner is given a flag followed by this class's fully qualified name as the test to
        // run.
        String[] tmp = new String[] { "-noloading", LuceneWrapperTest.class.getName() };
        TestRunner.main(tmp);
    }
    
    
    /**
     * A freshly built TestSuite holds no tests, so the count check falls through every time. The
     * returned suite contains every public test method of this class, found by reflection.
     */
    public static Test suite() {
        TestSuite newSuite = null;
        
        newSuite = new TestSuite();
        if (newSuite == null || newSuite.countTestCases() == 0) {
            newSuite = new TestSuite(LuceneWrapperTest.class);
        }
        
        return newSuite;
    }
}
