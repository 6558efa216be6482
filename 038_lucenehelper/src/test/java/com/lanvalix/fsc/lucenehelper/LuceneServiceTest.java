package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.URLHelperBase;
import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;

import junit.framework.TestCase;

/**
 * The README's Lucene example: the Lucene service, registered and started in an MBean server as
 * JBoss does it, indexes documents under the district resources folder and finds them by keyword;
 * the SimpleTextIndex bean reaches it through JMX.
 */
public class LuceneServiceTest extends TestCase {

    private static final String STRING = String.class.getName();
    private static final String[] UPDATE = { STRING, Document.class.getName(), Term.class.getName() };
    private static final String[] SEARCH = { STRING, Query.class.getName(), STRING, int.class.getName(), Collection.class.getName() };

    private File resources;
    private MBeanServer server;
    private ObjectName name;

    private static Document book(long id, String title) {
        Document doc = new Document();
        doc.add(LuceneWrapper.FieldKeyword("ID", Long.toString(id)));
        doc.add(LuceneWrapper.FieldText("TITLE", title));
        return doc;
    }

    private Object invoke(String operation, Object[] params, String[] signature) throws Exception {
        return server.invoke(name, operation, params, signature);
    }

    private SearchResults search(String words) throws Exception {
        Query query = LuceneWrapper.queryParse(words, "TITLE", StandardDestinyAnalyzer.getInstance("marc"));
        return (SearchResults) invoke("search", new Object[] { "marc", query, "ID", 10, null }, SEARCH);
    }

    @Override
    protected void setUp() throws Exception {
        resources = Files.createTempDirectory("districtResources").toFile();
        System.setProperty(URLHelperBase.PROPERTY_DISTRICT_RESOURCES_PATH_OVERRIDE, resources.getPath());
        // one district, as a stand-alone keyword server runs
        DefaultDistrictContextManager.useAsContextManager();
        server = MBeanServerFactory.createMBeanServer("jboss");
        name = new ObjectName(LuceneServiceMBean.OBJECT_NAME);
        server.registerMBean(new LuceneService(new String[] { "marc", "SimpleText" }, new String[0]), name);
        // the lifecycle calls of JBoss's service controller
        invoke("jbossInternalLifecycle", new Object[] { "create" }, new String[] { STRING });
        invoke("jbossInternalLifecycle", new Object[] { "start" }, new String[] { STRING });
    }

    @Override
    protected void tearDown() throws Exception {
        invoke("jbossInternalLifecycle", new Object[] { "stop" }, new String[] { STRING });
        MBeanServerFactory.releaseMBeanServer(server);
        System.clearProperty("INSIDE_JBOSS");
        FileHelper.deleteDirectoryAndContents(resources);
    }

    public void testIndexedBooksAreFoundByKeyword() throws Exception {
        invoke("indexDocument", new Object[] { "marc", book(1, "The Adventures of Huckleberry Finn") }, new String[] { STRING, UPDATE[1] });
        invoke("updateDocument", new Object[] { "marc", book(2, "Moby Dick"), new Term("ID", "2") }, UPDATE);
        invoke("updateDocument", new Object[] { "marc", book(3, "Adventures in the Desert"), new Term("ID", "3") }, UPDATE);
        assertEquals(3, invoke("getNumDocs", new Object[] { "marc" }, new String[] { STRING }));

        SearchResults found = search("adventures");
        assertEquals(2, found.getPrimaryKeys().size());
        assertTrue(found.getPrimaryKeys().contains(Long.valueOf(1)));
        assertTrue(found.getPrimaryKeys().contains(Long.valueOf(3)));

        invoke("updateDocument", new Object[] { "marc", book(3, "Desert Solitaire"), new Term("ID", "3") }, UPDATE);
        assertEquals(3, invoke("getNumDocs", new Object[] { "marc" }, new String[] { STRING }));
        // results are cached per query for a while, so ask in other words
        assertEquals(0, search("adventures desert").getPrimaryKeys().size());
        assertEquals(Arrays.asList(Long.valueOf(3)), search("solitaire").getPrimaryKeys());
    }

    public void testSimpleTextIndexBeanWritesThroughTheService() throws Exception {
        System.setProperty("INSIDE_JBOSS", "true");
        SimpleTextIndexBean bean = new SimpleTextIndexBean();
        bean.ejbCreate();
        bean.indexDocument("/notes/a.txt", "first note");
        bean.updateDocument("/notes/b.txt", "second note");
        bean.updateDocument("/notes/b.txt", "second note, revised");
        assertEquals(2, invoke("getNumDocs", new Object[] { "SimpleText" }, new String[] { STRING }));
        assertEquals(1, bean.deleteDocument("/notes/a.txt"));
        assertEquals(1, invoke("getNumDocs", new Object[] { "SimpleText" }, new String[] { STRING }));
        bean.ejbRemove();
    }

    public void testQueuedOfflineUpdatesAreIndexedWhenTheWrapperCloses() throws Exception {
        System.setProperty(URLHelperBase.PROPERTY_DISTRICT_RESOURCES_PATH_OVERRIDE, new File(resources, "keyword").getPath());
        LuceneWrapper wrapper = new RemoteLuceneService.LuceneWrapperForRemote("patron", null);
        wrapper.open();
        // the offline indexer finds nothing to do and goes to sleep
        Thread.sleep(1000);
        wrapper.offlineUpdateDocuments("patron", new Document[] { book(5, "Ann Smith") }, new Term[] { new Term("ID", "5") });
        wrapper.close();
        wrapper.open();
        try {
            assertEquals(1, wrapper.getNumDocs("patron"));
        } finally {
            wrapper.close();
        }
    }

    public void testKeywordServerPublishesTheWrapperOperations() throws Exception {
        System.setProperty(URLHelperBase.PROPERTY_DISTRICT_RESOURCES_PATH_OVERRIDE, new File(resources, "keyword").getPath());
        MBeanServer keywordServer = MBeanServerFactory.newMBeanServer();
        ObjectName service = new ObjectName(LuceneWrapper.OBJECT_NAME);
        keywordServer.registerMBean(new RemoteLuceneService("marc,patron"), service);
        keywordServer.invoke(service, "open", new Object[0], new String[0]);

        keywordServer.invoke(service, "updateDocument", new Object[] { "patron", book(5, "Ann Smith"), new Term("ID", "5") }, UPDATE);
        assertEquals(1, keywordServer.invoke(service, "getNumDocs", new Object[] { "patron" }, new String[] { STRING }));
        assertEquals(0, keywordServer.invoke(service, "getNumDocs", new Object[] { "marc" }, new String[] { STRING }));
        try {
            keywordServer.invoke(service, "getIntFromSysProps", new Object[] { "x", 1 }, new String[] { STRING, int.class.getName() });
            fail("only consortium- and context-specific methods are published");
        } catch (javax.management.MBeanException expected) {
        }
        keywordServer.invoke(service, "close", new Object[0], new String[0]);
    }

    /** A stop word file that cannot be written is logged with the error that stopped it. */
    public void testFailedStopWordsWriteIsLoggedWithItsCause() throws Exception {
        final List<LoggingEvent> errors = new ArrayList<LoggingEvent>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (event.getLevel() == Level.ERROR) errors.add(event);
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(StopWordsHelper.class).addAppender(appender);
        System.setProperty(URLHelperBase.PROPERTY_DISTRICT_RESOURCES_PATH_OVERRIDE, new File(resources, "missing").getPath());
        try {
            StopWordsHelper.setStopWordsNow("marc", new String[] { "moby" });
        } finally {
            System.setProperty(URLHelperBase.PROPERTY_DISTRICT_RESOURCES_PATH_OVERRIDE, resources.getPath());
            Logger.getLogger(StopWordsHelper.class).removeAppender(appender);
        }
        assertFalse(errors.isEmpty());
        assertNotNull(errors.get(0).getThrowableInformation());
    }
}
