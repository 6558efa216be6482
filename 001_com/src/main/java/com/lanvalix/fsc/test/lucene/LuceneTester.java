/*
 * Command-line tool that opens a Lucene index on disk and either prints its whole contents or
 * answers queries typed on standard input. main parses the arguments with the Avalon CLI parser
 * into a DumpMarcOptions holder, which builds a filesystem path from a home folder, an index
 * folder and an index choice. That path then goes to dumpIndex, which prints every stored document
 * and then the terms found in each document. Or it goes to searchIndex, which reads query lines
 * and pages through the hits. Help, version and a run with no mode all print text and exit.
 */
package com.lanvalix.fsc.test.lucene;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.avalon.excalibur.cli.CLArgsParser;
import org.apache.avalon.excalibur.cli.CLOption;
import org.apache.avalon.excalibur.cli.CLOptionDescriptor;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class LuceneTester
  {

    String           testType     = null;

    /**
     * Equals the default fscDestinyHome joined by a slash to DEFAULT_INDEX_LOCATION_RELATIVE; it
     * is the starting value of DumpMarcOptions.indexPath.
     */
    public static final String DEFAULT_INDEX_LOCATION_FULLPATH           = "C:/deploy/FSC-Destiny/fsc/districtResources";
    /**
     * Default folder under the home folder that holds the indexes; the --index option replaces it.
     */
    public static final String DEFAULT_INDEX_LOCATION_RELATIVE           = "fsc/districtResources";

    /**
     * Default log4J logger
     */
    protected static Logger    logCat                                     = Logger.getLogger(LuceneTester.class);

    /**
     * Option ids are the character codes of the short flags, so 'h' gives 104 and printUsage can
     * cast an id back to char to show -h. Each id must stay unique among clOptionDescriptors and
     * match a case in main.
     */
    protected static final int OPT_HELP                                   = (int)'h';
    protected static final int OPT_VERSION                                = (int)'v';
    protected static final int OPT_FSC_DESTINY_HOME                       = (int)'f';
    protected static final int OPT_INDEX_LOCATION                         = (int)'i';
    protected static final int OPT_WHICH_MARC                             = (int)'m';
    protected static final int OPT_WHICH_MARC_DICTIONARY                  = (int)'s';
    protected static final int OPT_WHICH_PATRON                           = (int)'p';
    protected static final int OPT_MODE_QUERY                             = (int)'q';
    protected static final int OPT_MODE_DUMP                              = (int)'d';

    /**
     * Builds log4j settings from the classpath resource log4j.dumpindex.properties, looked up
     * through the system class loader. When that resource is absent, a fallback sends ERROR and
     * above to the console with a pattern of level, category, file, method and line, so logging is
     * still configured.
     */
    private static Properties getLog4JProperties() throws Exception
      {
        String PROPERTY_FILE_NAME = "log4j.dumpindex.properties";
        Properties properties = new Properties();
        InputStream propertyFile = LuceneTester.class.getClassLoader().getSystemResourceAsStream(PROPERTY_FILE_NAME);
        if( null != propertyFile )
          {
            properties.load(propertyFile);
            propertyFile.close();
          }
        else
          {
            System.err.println("Could not find log4j configuration file " + PROPERTY_FILE_NAME + " -- Initializing log4j with defaults.");
            properties.setProperty("log4j.rootCategory", "ERROR, A1");
            properties.setProperty("log4j.appender.A1", "org.apache.log4j.ConsoleAppender");
            properties.setProperty("log4j.appender.A1.layout", "org.apache.log4j.PatternLayout");
            properties.setProperty("log4j.appender.A1.layout.ConversionPattern", "[%p][%c{5}] (%F:%M:%L) - %m%n");
          }
        return properties;
      }

    /**
     * Mutable holder for the parsed command line: main writes mode and whichIndex directly, sets
     * the folders through setters, then reads the final path from getIndexPath. mode starts at
     * MODE_NOP, so a run with neither -d nor -q ends in usage. whichIndex starts at the MARC
     * index.
     */
    static class DumpMarcOptions
      {
        public static final int    MODE_NOP             = 0;
        public static final int    MODE_DUMP            = 1;
        public static final int    MODE_QUERY           = 2;
        public static final int    WHICH_NOP            = 0;
        public static final int    WHICH_MARC           = 1;
        public static final int    WHICH_PATRON         = 2;
        public static final int    WHICH_MARC_DICTIONARY = 3;
        int                        mode                 = MODE_NOP;
        int                        whichIndex           = WHICH_MARC;
        private String              indexFolderRelativeToDeployFolder = DEFAULT_INDEX_LOCATION_RELATIVE;
        private String              indexPath            = DEFAULT_INDEX_LOCATION_FULLPATH;
        String             fscDestinyHome       = "C:/deploy/FSC-Destiny";

        /**
         * Names the mode and the index choice, with INVALID for any int outside the defined
         * constants, then adds the folders and the computed path. main prints it before and after
         * it finishes applying the options.
         */
        public String toString()
          {
            StringBuffer sb = new StringBuffer("DumpMarcOptions[");
            sb.append("mode=");
            switch (mode)
              {
                case MODE_NOP:
                  sb.append("MODE_NOP");
                break;
                case MODE_DUMP:
                  sb.append("MODE_DUMP");
                break;
                case MODE_QUERY:
                  sb.append("MODE_QUERY");
                break;
                default:
                  sb.append("INVALID");
                break;
              }
            sb.append(" which=");
            switch (whichIndex)
              {
                case WHICH_NOP:
                  sb.append("WHICH_NOP");
                break;
                case WHICH_MARC:
                  sb.append("WHICH_MARC");
                break;
                case WHICH_PATRON:
                  sb.append("WHICH_PATRON");
                break;
                case WHICH_MARC_DICTIONARY:
                  sb.append("WHICH_MARC_DICTIONARY");
                break;
                default:
                  sb.append("INVALID");
                break;
              }
            sb.append(" indexFolderRelativeToDeployFolder=").append(indexFolderRelativeToDeployFolder);
            sb.append(" fscDestinyHome=").append(fscDestinyHome);
            sb.append(" indexPath=").append(getIndexPath());
            sb.append("]");
            return sb.toString();
          }

        public void setIndexFolderRelativeToDeployFolder(String folder)
          {
            indexFolderRelativeToDeployFolder = folder;
          }

        public void setIndexRootFolder(String folder)
          {
            fscDestinyHome = folder;
          }

        /**
         * Maps the index choice to its subfolder, which carries a leading slash; WHICH_NOP or any
         * other value matches no case and returns null.
         */
        public String getIndexPathRelative()
          {
            String indexPath = null;
            switch (whichIndex)
              {
                case WHICH_MARC:
                  indexPath = "/indexes/marc";
                break;
                case WHICH_PATRON:
                  indexPath = "/indexes/patron";
                break;
                case WHICH_MARC_DICTIONARY:
                  indexPath = "/indexes/marc-dictionary";
                break;
              }
            return indexPath;
          }

        /**
         * Joins home, index folder and subfolder with slashes. With the defaults and WHICH_PATRON
         * it builds C:/deploy/FSC-Destiny + / + fsc/districtResources + / + /indexes/patron, which
         * is C:/deploy/FSC-Destiny/fsc/districtResources//indexes/patron. A null subfolder is
         * appended as the text null.
         */
        public String getIndexPath()
          {
            String indexPath = getIndexPathRelative();
            return fscDestinyHome + "/" + indexFolderRelativeToDeployFolder + "/" + indexPath;
          }

      }

    /*=================================================================*/
    /* CLI Options descriptors                                         */
    /*=================================================================*/
    public static CLOptionDescriptor                   optionHelpDescriptor                       = new CLOptionDescriptor("help",
        CLOptionDescriptor.ARGUMENT_DISALLOWED, OPT_HELP,
        "print this message and exit");

    protected static CLOptionDescriptor                optionVersionDescriptor                    = new CLOptionDescriptor("version",
        CLOptionDescriptor.ARGUMENT_DISALLOWED, OPT_VERSION,
        "print the version information and exit");

    public static CLOptionDescriptor                   optionsIndexLocation                       = new CLOptionDescriptor("index",
                                                                                                      CLOptionDescriptor.ARGUMENT_REQUIRED,
                                                                                                      OPT_INDEX_LOCATION,
                                                                                                      "Specifies the location of the index (typ FSC_DESTINY_HOME/fsc/districtresources/index/...");

    public static CLOptionDescriptor                   optionsModeDump                            = new CLOptionDescriptor("dump",
        CLOptionDescriptor.ARGUMENT_DISALLOWED, OPT_MODE_DUMP,
        "Dump the specified index");

    public static CLOptionDescriptor                   optionsModeQuery                            = new CLOptionDescriptor("query",
        CLOptionDescriptor.ARGUMENT_DISALLOWED, OPT_MODE_QUERY,
        "Run query mode against the specified index");

    public static CLOptionDescriptor                   optionsFscDestinyHome                      = new CLOptionDescriptor("fsc_destiny_home",
        CLOptionDescriptor.ARGUMENT_REQUIRED, OPT_FSC_DESTINY_HOME,
        "Specifies the value of FSC_DESTINY_HOME since java cannot read environments");

    public static CLOptionDescriptor                   optionsSelectMarcIndex                     = new CLOptionDescriptor("marc",
                                                                                                      CLOptionDescriptor.ARGUMENT_DISALLOWED,
                                                                                                      OPT_WHICH_MARC,
                                                                                                      "Select the MARC index");

    public static CLOptionDescriptor                   optionsSelectMarcDictionaryIndex           = new CLOptionDescriptor("marc-dictionary",
                                                                                                      CLOptionDescriptor.ARGUMENT_DISALLOWED,
                                                                                                      OPT_WHICH_MARC_DICTIONARY,
                                                                                                      "Select the MARC dictionary index");

    public static CLOptionDescriptor                   optionsSelectPatronIndex                  = new CLOptionDescriptor("patron",
                                                                                                      CLOptionDescriptor.ARGUMENT_DISALLOWED,
                                                                                                      OPT_WHICH_PATRON,
                                                                                                      "Select the Patron index");

    /**
     * The parser is given only these descriptors, and printUsage lists them in this order, so a
     * new option must be added here as well as handled in main.
     */
    protected static final CLOptionDescriptor[]                    clOptionDescriptors = new CLOptionDescriptor[] { optionsIndexLocation,
      optionsFscDestinyHome, optionsSelectMarcIndex, optionsSelectMarcDictionaryIndex, optionsSelectPatronIndex, optionsModeDump, optionsModeQuery, optionHelpDescriptor,
      optionVersionDescriptor          };


    /**
     * Main entry point for Dump Index functionality
     */
    public static void main(String[] args) throws Exception
      {
        DumpMarcOptions options = new DumpMarcOptions();

        CLArgsParser parser = new CLArgsParser(args, clOptionDescriptors);

        // A non-null error string means the arguments did not parse against the descriptors; the
        // tool prints it and returns without opening any index.
        if ( null != parser.getErrorString() )
          {
            System.err.println("Error: " + parser.getErrorString());
            return;
          }

        // Echoes each raw argument with its position before any option is applied.
        for (int i = 0; i < args.length; i++)
          {
            System.out.println("DumpIndex: arg(" + i + ")=" + args[i]);
          }

        List clOptions = parser.getArguments();
        int size = clOptions.size();
        // Options apply in command-line order, so the last of several conflicting flags wins: -m
        // -p selects the patron index, and -q -d selects dump mode.
        for (int i = 0; i < size; i++)
          {
            CLOption option = (CLOption)clOptions.get(i);

            switch (option.getId())
              {

                case OPT_INDEX_LOCATION:
                  // Specifies the relative index folder
                  options.setIndexFolderRelativeToDeployFolder(option.getArgument().trim());
                break;

                case OPT_FSC_DESTINY_HOME:
                  // Specifies the root of the destiny install folder
                  options.setIndexRootFolder(option.getArgument().trim());
                break;

                case OPT_WHICH_MARC:
                  options.whichIndex = DumpMarcOptions.WHICH_MARC;
                break;

                case OPT_WHICH_MARC_DICTIONARY:
                  options.whichIndex = DumpMarcOptions.WHICH_MARC_DICTIONARY;
                break;

                case OPT_WHICH_PATRON:
                  options.whichIndex = DumpMarcOptions.WHICH_PATRON;
                break;

                case OPT_MODE_DUMP:
                  options.mode = DumpMarcOptions.MODE_DUMP;
                break;

                case OPT_MODE_QUERY:
                  options.mode = DumpMarcOptions.MODE_QUERY;
                break;

                // printUsage and printVersion call System.exit, so options after -h or -v are
                // never applied and no index is opened.
                case OPT_HELP:
                  printUsage();
                break;

                case OPT_VERSION:
                  printVersion();
                break;

              }
          }

        System.out.println("LuceneTester options summary: " + options.toString());

        // log4j is configured only after the options are handled and echoed, so the earlier output
        // goes straight to standard output and error.
        PropertyConfigurator
            .configure(getLog4JProperties());

        LuceneTester tester = new LuceneTester();

        options.indexPath += options.getIndexPathRelative();

        System.out.println("Final LuceneTester options summary: " + options.toString());

        // The mode picks the action. With neither -d nor -q the mode is still MODE_NOP, and the
        // run ends in usage, which exits with status 0.
        if ( options.mode == DumpMarcOptions.MODE_DUMP )
          tester.dumpIndex(options.getIndexPath());
        else
          if ( options.mode == DumpMarcOptions.MODE_QUERY )
            tester.searchIndex(options.getIndexPath());
          else
            {
              System.err.println("No Dump/query option specified (-d --dump -q --query\n\n");
              printUsage();
            }

      }

    /**
     * Prints each descriptor as its short flag, long name and description, then exits the JVM with
     * status 0, also when it is called because no mode was given.
     */
    private static void printUsage()
      {
        System.out.println(LuceneTester.class.getName());
        System.out.println("    Options:");
        for (int i = 0; i < clOptionDescriptors.length; i++)
          {
            System.out.println("        -" + (char)clOptionDescriptors[i].getId() + " or --" + clOptionDescriptors[i].getName() + ": "
                + clOptionDescriptors[i].getDescription());
          }
        System.exit(0);
      }

    private static void printVersion()
      {
        System.out.println("1.0");
        System.exit(0);
      }

    /**
     * Initializes a new instance of the <code>LuceneTester</code> class.
     */
    public LuceneTester()
      {
      }

    /**
     * Opens the index folder at indexPath and prints in two passes. The first pass prints the
     * stored fields of every document number from 0 to maxDoc()-1. The second walks the term
     * dictionary and prints the terms that each document contains. Any exception ends the method
     * and prints its class and message on standard error.
     */
    public void dumpIndex(String indexPath)
      {
        try
          {
            Directory directory = FSDirectory.open(new File(indexPath));
            IndexReader reader = IndexReader.open(directory, false);

            Document doc = null;
            for (int i = 0; i < reader.maxDoc(); i++)
              {
                // When reader.document throws IllegalArgumentException for a document number, the
                // exception is printed and that number skipped, so the loop goes on over the
                // remaining numbers.
                try
                  {
                    doc = reader.document(i);
                  }
                catch (IllegalArgumentException ex)
                  {
                    System.out.println(ex);
                    doc = null;
                  }
                if ( doc != null )
                  {
                    for( Fieldable f : doc.getFields() )
                      {
                        System.out.println(f);
                      }
                  }
              }

            // Maps each document number to a space-separated list of the term texts found in it,
            // built by walking every term and its postings.
            HashMap strings = new HashMap();

            // Walks every term of every field, but only term.text() is printed and stored, so
            // equal texts from different fields show up twice and cannot be told apart.
            TermEnum terms = reader.terms();
            System.out.print("Terms =");
            while (terms.next())
              {
                Term term = terms.term();
                System.out.println("  " + term.text());
                TermDocs td = reader.termDocs(term);
                while (td.next())
                  {
                    Integer docNum = new Integer(td.doc());
                    String oldString = (String)(strings.get(docNum));
                    // Each new term goes in front of the existing text. If doc 4 is found first
                    // under apple and later under pear, its entry becomes pear apple, so terms
                    // appear in reverse order of enumeration.
                    if ( oldString == null )
                      strings.put(docNum, term.text());
                    else
                      strings.put(docNum, term.text() + " " + oldString);
                  }
              }
            terms.close();

            // HashMap iteration has no defined order, so the per-document lines can come out in
            // any order.
            Set keys = strings.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext())
              {
                Integer key = (Integer)iter.next();
                String value = (String)(strings.get(key));
                System.out.println("  " + key.toString() + "=" + value);
              }

            reader.close();
            directory.close();
          }
        catch (Exception e)
          {
            // Errors are reported and not rethrown, so main returns normally after a failed dump.
            StringBuffer exString = new StringBuffer();
            exString.append(" caught a ").append(e.getClass())
                .append("\n with message: ").append(e.getMessage())
                .append("\n");
            System.err.println(exString.toString());
          }
      }

    /**
     * Reads queries from standard input and prints the matching documents of the index, page by page.
     */
    public void searchIndex(String indexPath)
      {
        IndexSearcher searcher = null;
        Analyzer analyzer = null;
        BufferedReader in = null;

        try
          {
            Directory directory = FSDirectory.open(new File(indexPath));

            IndexReader reader = IndexReader.open(directory);

            searcher = new IndexSearcher(reader);

            // Query text is tokenized by this StandardAnalyzer, so words are split and lowercased
            // by its rules before they are matched against the index.
            analyzer = new StandardAnalyzer(Version.LUCENE_31);

            in = new BufferedReader(new InputStreamReader(System.in));

            // Reads one query per line until end of input. A line the parser rejects throws, and
            // the catch below then ends the whole session instead of asking for another query.
            while (true)
              {
                System.out.print("Query: ");
                String line = in.readLine();

                if ( line == null )
                  break;

                // Words without a field name search the field ANY. AND as the default operator
                // makes cat dog match only documents that contain both words. A new parser for
                // each line carries no state between queries.
                QueryParser parser =
                  new QueryParser(Version.LUCENE_31, "ANY", analyzer);

                parser.setDefaultOperator(QueryParser.AND_OPERATOR);

                Query query = parser.parse(line);

                System.out.println("Searching for: " + query.toString("ANY"));

                // Only the top 5000 hits are fetched, so the printed total is the number returned
                // and is never more than 5000.
                TopDocs hits = searcher.search(query, 5000);
                System.out.println(hits.scoreDocs.length + " total matching documents");
                int start = 0;
                final int HITS_PER_PAGE = 10;

                // Hits are shown ten to a page. With 23 hits the pages cover 0-9, 10-19 and 20-22,
                // and the prompt appears after the first two pages only, since nothing follows the
                // third.
                while (start < hits.scoreDocs.length)
                  {
                    int end = Math.min(hits.scoreDocs.length, start + HITS_PER_PAGE);
                    for (int i = start; i < end; i++)
                      {
                        Document doc = searcher.doc(hits.scoreDocs[i].doc);
                        // Prints the stored patronID field by hit position; a document without a
                        // stored patronID gets the placeholder line.
                        String path = doc.get("patronID");
                        if ( path != null )
                          {
                            System.out.println(i + ". " + path);
                          }
                        else
                          {
                            System.out.println(i + ". " + "No path data for this document");
                          }

                      }
                    if ( hits.scoreDocs.length > end )
                      {
                        System.out.print("more (y/n) ? ");
                        line = in.readLine();
                        // End of input, an empty answer or one starting with lowercase n stops
                        // paging and returns to the query prompt. Any other answer, including N,
                        // shows the next page.
                        if ( (line == null) || (line.length() == 0) || (line.charAt(0) == 'n') )
                          break;
                      }
                    start = end;
                  }
              }
          }
        catch (Exception e)
          {
            StringBuffer exString = new StringBuffer();
            exString.append(" caught a ").append(e.getClass())
                .append("\n with message: ").append(e.getMessage())
                .append("\n");
            System.err.println(exString.toString());
          }
        finally
          {
            // Only the searcher is closed here; a failure to close it is reported and not
            // rethrown.
            if ( searcher != null )
              {
                try
                  {
                    searcher.close();
                  }
                catch (IOException ex)
                  {
                    System.err.println("Failed to close searcher...");
                  }
              }
          }
      }
  }
