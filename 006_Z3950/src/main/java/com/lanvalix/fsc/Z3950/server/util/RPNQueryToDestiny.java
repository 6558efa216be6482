/*
 * Translates a Z39.50 RPN query, given as XML, into a flat list of ConstraintModel terms in prefix
 * order, then evaluates that list against a QueryEngine and returns the matching bib ids. One of
 * the parseFrom methods must run first. It clears terms, walks the XML recursively through
 * dispatch and the and/or/not/constraintModel parsers, and then rewrites each term's semantic and
 * model for completeness, phrase structure and truncation. performQuery then walks its own copy of
 * the list from right to left. It routes each term through responsibleSearchEngine to Lucene or
 * SQL and collapses each operator with its operands into one combined entry until a single entry
 * remains. The terms vector carries the parsed query from parsing to querying.
 */
package com.lanvalix.fsc.Z3950.server.util;

import com.lanvalix.fsc.Z3950.server.Res;
import com.lanvalix.fsc.Z3950.server.interfaces.QueryEngine;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.Offset;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.XML;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jafer.util.JaferException;
import org.jafer.util.xml.XMLSerializer;
import org.w3c.dom.Node;

public class RPNQueryToDestiny {

    private static Logger log = Logger.getLogger(RPNQueryToDestiny.class);

    /**
     * Routing codes returned by responsibleSearchEngine. NONE marks an entry already combined into
     * clause text (a PRODUCTION); UNKNOWN marks a term no engine accepts, which ends in an
     * exception.
     */
    public static final int ENGINE_LUCENE = 1;
    public static final int ENGINE_SQL = 2;
    public static final int ENGINE_NONE = 3;
    public static final int ENGINE_UNKNOWN = 4;

    /**
     * Supplies query properties, escaping, where-clause building and the actual Lucene and SQL
     * searches; set once by the constructor.
     */
    protected QueryEngine queryEngine = null;

    /**
     * Parsed query in prefix order, where an AND, OR or NOT marker precedes the entries of its
     * operands, so <and>A<or>B C</or></and> becomes AND, A, OR, B, C. Refilled by parseFromString
     * and read, not changed, by performQuery.
     */
    protected Vector terms = new Vector();

    public RPNQueryToDestiny(QueryEngine queryEngine) {

        this.queryEngine = queryEngine;
    }

    /**
     * Starts reading at the very beginning of the given fragment.
     */
    private void dispatch(String strXML) throws DatabeanException {

        dispatch(strXML, new Offset());
    }

    /**
     * Reads the next element from the XML and hands it to the parser for its
     * element type.
     */
    private void dispatch(String strXML, Offset offset)
        throws DatabeanException {

        // Reads the name of the element at offset, then that whole element from the same offset,
        // so offset decides which element is handled; each parser then takes the body of its own
        // tag out of the contents.
        StringBuffer sb = new StringBuffer();

        XML.getElementName(strXML, sb, offset);
        String name = sb.toString();

        XML.getElement(strXML, name, sb, offset);
        String contents = sb.toString();

        if (name.equals("constraintModel")) {
        	parseConstraintModel(contents);
        } else if (name.equals("and")) {
            parseAND(contents);
        } else if (name.equals("or")) {
            parseOR(contents);
        } else if (name.equals("not") && terms.size() > 0) {
            parseNOT(contents);
        } else {
            terms.add(new ConstraintModel("INVALID_ELEMENT: " + name));
        }
    }

    /**
     * Turns a list of bib ids into an SQL "in" clause.
     */
    private String expand(long[] ids) {

        // With the default column name, ids {5, 9} become "BibID in ( 5, 9 )"; the column can be
        // renamed through the S_BIBID query property.
        String SQL_BIBID = queryEngine.getQueryProperty("S_BIBID", "BibID");

        StringBuffer sb = new StringBuffer();

        if (ids != null && ids.length > 0) {
            sb.append(SQL_BIBID + " in ( ");
            for (int i = 0; i < ids.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append("" + ids[i]);
            }
            sb.append(" )");
        } else {
            // A null or empty id list yields the always-false SQL condition 1=0, so a clause built
            // around it stays valid and matches no records.
            sb.append("1=0");
        }

        return sb.toString();
    }

    /**
     * Expand "specials" into SQL where clauses.
     */
    private String expandSpecials(ConstraintModel term)
        throws DatabeanException {

        // Each branch produces SQL conditions through getNormalizedWhereClause, with every search
        // value passed through escapeSQL first.
        String result;
        String fieldName;
        String recordType;

        // MATERIAL_TYPE only rewrites the value. The model is looked up in Res.b and then mapped
        // through the query properties, and this changes term.model on the passed object. The term
        // then falls to the generic branch below with the field named by S_MATERIAL_TYPE.
        if (term.semantic.equals("MATERIAL_TYPE")) {
            String materialType = Res.b.getString(term.model);
            // the RB key is the same as the real field name to search against
            term.model = queryEngine.getQueryProperty(materialType,
                                                      materialType);
        }

        if (term.semantic.equals("STANDARD_IDENTIFIER")) {
            // Identifier fields come as a comma list, ISBN by default. With "ISBN,ISSN" the result
            // is "( <ISBN condition> OR <ISSN condition> )", each comparing its field with the
            // same value and relation.
            String identifierFields = queryEngine.getQueryProperty(
                                                              "S_STANDARD_IDENTIFIER",
                                                              "ISBN");
            StringTokenizer stok = new StringTokenizer(identifierFields, ",");
            StringBuffer sb = new StringBuffer();
            sb.append("( ");
            // i only tells the first token from later ones, so OR is placed between conditions and
            // never before the first.
            int i = 1;
            while (stok.hasMoreTokens()) {
                if (i > 1) {
                    sb.append(" OR ");
                }
                sb.append(queryEngine.getNormalizedWhereClause(
                        		stok.nextToken().trim(),
                        		term.relation, 
                        		queryEngine.escapeSQL(term.model)));

                i++;
            }
            sb.append(" )");
            result = sb.toString();
        } else if (term.semantic.equals("RECORD_TYPE")) {

            // The record type value is mapped twice, through the resource bundle and then the
            // query properties, and may end up a comma list. Each entry becomes its own condition
            // on the one record-type field, and these are ORed together.
            fieldName = queryEngine.getQueryProperty("S_RECORD_TYPE", "RECORD_TYPE");
            recordType = Res.b.getString(term.model);
            recordType = queryEngine.getQueryProperty(recordType, recordType);
            StringTokenizer stok = new StringTokenizer(recordType, ",");
            StringBuffer sb = new StringBuffer();
            sb.append("( ");
            int i = 1;
            while (stok.hasMoreTokens()) {
                if (i > 1) {
                    sb.append(" OR ");
                }
                String t = stok.nextToken().trim();
                log.debug("Record type token: " + t);
                sb.append(queryEngine.getNormalizedWhereClause(
                		fieldName, 
                		term.relation, 
                		queryEngine.escapeSQL(t)));
                i++;
            }
            sb.append(" )");
            result = sb.toString();
        } else {
            // Any other semantic maps to the column named by the property S_<semantic>, falling
            // back to the semantic itself; for example, ISSN reads S_ISSN and defaults to ISSN.
            fieldName = queryEngine.getQueryProperty("S_" + term.semantic, term.semantic);
            result = queryEngine.getNormalizedWhereClause(
            				fieldName, 
            				term.relation, 
            				queryEngine.escapeSQL(term.model));
        }

        return result;
    }

    /**
     * Adds the AND marker before its operands so terms stays in prefix order, then hands exactly
     * two child elements of the body to dispatch, each of which may recurse into further
     * operators.
     */
    private void parseAND(String strXML) throws DatabeanException {

        StringBuffer sb = new StringBuffer();
        Offset offset = new Offset();
        String contents;
        String name;

        terms.add(new ConstraintModel("AND"));

        // get the body of the <and>
        XML.getElementBody(strXML, "and", sb);
        contents = sb.toString();

        // get element name
        XML.getElementName(contents, sb);
        name = sb.toString();

        // get element body
        XML.getElement(contents, name, sb, offset);
        dispatch(sb.toString());

        // Continues from where offset was left after the first child, so this reads the second
        // operand; further children are not read.
        XML.getElementName(contents, sb, offset);
        name = sb.toString();

        // get element body
        XML.getElement(contents, name, sb, offset);
        dispatch(sb.toString());
    }

    /**
     * Builds a term from the attributes of a constraint model, using defaults
     * for missing ones.
     */
    private void parseConstraintModel(String strXML)
        throws DatabeanException {

        // sb is reused for every lookup and is only read after getElementBody reports that the
        // element was found.
        StringBuffer sb = new StringBuffer();
        ConstraintModel c = new ConstraintModel("TERM");

        // Each attribute body goes through translate, which maps it through the resource bundle
        // and throws that attribute's error for an unknown value. semantic and model stay as the
        // constructor left them when absent.
        if (XML.getElementBody(strXML, "semantic", sb)) {
            c.semantic = translate("USE", sb);
        }

        if (XML.getElementBody(strXML, "relation", sb)) {
            c.relation = translate("RELATION", sb);
        } else {
            // Absent attributes get fixed default values, stored as given without going through
            // translate.
            c.relation = "=";
        }

        if (XML.getElementBody(strXML, "position", sb)) {
            c.position = translate("POSITION", sb);
        } else {
            c.position = "1";
        }

        if (XML.getElementBody(strXML, "structure", sb)) {
            c.structure = translate("STRUCTURE", sb);
        } else {
            c.structure = "2";
        }

        if (XML.getElementBody(strXML, "truncation", sb)) {
            c.truncation = translate("TRUNCATION", sb);
        } else {
            c.truncation = "100";
        }

        if (XML.getElementBody(strXML, "completion", sb)) {
            c.completeness = translate("COMPLETENESS", sb);
        } else {
            c.completeness = "1";
        }

        // The model is the search value and is kept verbatim, with no translation or trimming
        // here.
        if (XML.getElementBody(strXML, "model", sb)) {
            c.model = sb.toString();
        }

        terms.add(c);
    }

    /**
     * NOT takes a single operand: after the marker, only the first child element of the body is
     * dispatched.
     */
    private void parseNOT(String strXML) throws DatabeanException {

        StringBuffer sb = new StringBuffer();
        String contents;
        String name;

        terms.add(new ConstraintModel("NOT"));

        // get the body of the <not>
        XML.getElementBody(strXML, "not", sb);
        contents = sb.toString();

        // get element name
        XML.getElementName(contents, sb);
        name = sb.toString();

        // get element body
        XML.getElement(contents, name, sb);
        dispatch(sb.toString());
    }

    /**
     * Same two-operand walk as parseAND, with an OR marker in front.
     */
    private void parseOR(String strXML) throws DatabeanException {

        StringBuffer sb = new StringBuffer();
        Offset offset = new Offset();
        String contents;
        String name;

        terms.add(new ConstraintModel("OR"));

        // get the body of the <or>
        XML.getElementBody(strXML, "or", sb);
        contents = sb.toString();

        // get element name
        XML.getElementName(contents, sb);
        name = sb.toString();

        // get element body
        XML.getElement(contents, name, sb, offset);
        dispatch(sb.toString());

        XML.getElementName(contents, sb, offset);
        name = sb.toString();

        // get element body
        XML.getElement(contents, name, sb, offset);
        dispatch(sb.toString());
    }

    /**
     * <p>Parse the passed-in file containing a Z39.50/XML query.</p>
     */
    public void parseFromFile(String filename)
    	throws IOException, DatabeanException {

    // The file's whole content becomes one string and is parsed exactly as parseFromString would
    // parse it.
    String strXML = new String(FileHelper.readAll(filename));
    parseFromString(strXML);
    }

    /**
     * <p>Parse the passed-in query.</p>
     */
    public void parseFromQuery(Node query) throws DatabeanException {
        // The DOM node is serialized to text with XMLSerializer so the string-based parser can
        // read it.
        String strXML;
        try {
            StringWriter swr = new StringWriter();

            XMLSerializer.out(query, false, swr);
            strXML = swr.getBuffer().toString();
        } catch (JaferException je) {
            // If serialization fails, an empty string is parsed instead of raising an error.
            strXML = "";
        }
        parseFromString(strXML);
    }

    /**
     * <p>Parse the string containing the Z39.50 XML query into the list of
     * terms.</p>
     */
    public void parseFromString(String strXML) throws DatabeanException {

        log.debug("\n\n\nInput XML = " + strXML + "\n\n");

        Offset offset = new Offset();

        // skip past the xml tag
        offset.offset = strXML.indexOf("?>");

        // Skips an XML declaration by placing offset just past the first "?>". For <?xml
        // version="1.0"?> that is 19 + 2 = 21; with no declaration, reading starts at 0.
        if (offset.offset == -1) {
            offset.offset = 0;
        } else {
            offset.offset += 2;
        }

        // walk the tree and fill up Vector
        terms.clear();
        // terms was emptied just before, so a repeated parse does not mix two queries; dispatch
        // refills it in prefix order.
        dispatch(strXML, offset);

        // These rewrites encode completeness and structure into the semantic suffix, because
        // responsibleSearchEngine routes terms by semantic alone.
        int len = terms.size();
        for (int i = 0; i < len; i++) {
            ConstraintModel term = (ConstraintModel) terms.elementAt(i);

            // A complete-field term gets the EQ suffix; for example, TITLE becomes TITLEEQ, which
            // responsibleSearchEngine sends to SQL.
            if (term.completeness != null &&
                term.completeness.equals("COMPLETE")) {

                term.semantic = term.semantic + "EQ";
            }

            // A phrase term without EQ gets the SW suffix, which routes it to Lucene, plus a
            // wildcard on its model. For example, TITLE with model "gone with" becomes TITLESW
            // with "gone with*" under RIGHT truncation, or "gone with *" otherwise.
            if (term.structure != null && term.structure.equals("PHRASE") &&
                !term.semantic.endsWith("EQ")) {

                String ids = "ISBN.ISSN.LCCN.LOCAL_NUMBER.STANDARD_IDENTIFIER";

                // indexOf is a substring test on the dotted list, so ISBN, ISSN, LCCN,
                // LOCAL_NUMBER, STANDARD_IDENTIFIER and any other semantic found inside that
                // string keep their semantic and model unchanged.
                if (ids.indexOf(term.semantic) == -1) {
                    term.semantic = term.semantic + "SW";
                    if (term.truncation != null &&
                        term.truncation.equals("RIGHT")) {

                        term.model = term.model + "*";
                    } else {
                        term.model = term.model + " *";
                    }
                }
            } else {
                // Non-phrase terms, and phrase terms that already carry EQ, only get a wildcard
                // under RIGHT truncation: "*" right after the model, or " *" after a space for a
                // phrase.
                if (term.truncation != null &&
                    term.truncation.equals("RIGHT")) {

                    if (term.structure.equals("PHRASE")) {
                        term.model = term.model + " *";
                    } else {
                        term.model = term.model + "*";
                    }
                }
            }
        }
    }

    /**
     * <p>Build up and run the query for the Z39.50 Server, based on the Z39.50
     * definition of the type of query that is being requested, and return the
     * matching bib ids. Results of already combined clauses are kept with
     * their terms so they can be merged further.</p>
     */
    public long[] performQuery(String context) throws DatabeanException {

        // An empty context, or "main" in consortium mode when main is not a valid context name, is
        // replaced by the DEFAULT_Z3950_DATABASE system property; without that property the query
        // fails with error 235.
        boolean getDefaultContext = false;
        if (StringHelper.isEmpty(context)) {
            getDefaultContext = true;
        } else if (ContextManager.getContextManager().isInConsortiumMode() == true) {
            // make sure the Z39.50 default context "main" is recognized as a default
            if ("main".equals(context)) {
                if (ContextManager.isValidContextName(context, true) == false) {
                    getDefaultContext = true;
                }
            }
        }
        if (getDefaultContext == true) {
            context = System.getProperty("DEFAULT_Z3950_DATABASE");
            if (StringHelper.isEmpty(context) == true) {
                throw new DatabeanException(235);
            }
        }

        // The caller's context name is saved and restored in the finally block, so the switch made
        // in consortium mode does not outlive this call, even when a search throws.
        String originalContext = UserContext.getMyContextName();
        try {
        
            if ( ContextManager.getContextManager().isInConsortiumMode() )
                UserContext.setMyContextName(context);
          
	        String clause = null;

	        // make a copy of the terms
	        Vector termsLocal = new Vector(terms.size());
	        // New ConstraintModel objects are built from each term, so the field rewrites and
	        // removals below act on termsLocal only, and terms stays as parsed for another call.
	        Iterator iter = terms.iterator();
	        while (iter.hasNext()) {
	            ConstraintModel cm = (ConstraintModel) iter.next();
	            cm = new ConstraintModel(cm);
	            if (log.isDebugEnabled()) {
	                log.debug(cm.toString(true));
	            }
	            termsLocal.add(cm);
	        }
	
	        // Walking the prefix list from the end means each operand of an operator has already
	        // been collapsed into one entry when the operator is reached, so its operands sit at
	        // i+1 and i+2. For AND, A, OR, B, C: at i=2 OR, B, C become one PRODUCTION P, leaving
	        // AND, A, P, and at i=0 A and P are combined.
	        int len = termsLocal.size();
	        for (int i = len - 1; i >= 0; i--) {
	
	            // bibSet stays null unless a branch computes ids; a null bibSet on the final root
	            // entry makes the method run a search on its semantic.
	            long[] bibSet = null;
	
	            ConstraintModel term = (ConstraintModel) termsLocal.elementAt(i);
	
	            if (term.type.equals("AND") || term.type.equals("OR")) {
	
	                ConstraintModel term1 = (ConstraintModel) termsLocal.elementAt(i + 1);
	                ConstraintModel term2 = (ConstraintModel) termsLocal.elementAt(i + 2);
	                String operand1 = term1.semantic;
	                String operand2 = term2.semantic;
	
	                int engine1 = responsibleSearchEngine(term1);
	                int engine2 = responsibleSearchEngine(term2);
	
	                // Two Lucene terms are joined into one Lucene query such as "field:value AND
	                // field:value" and run once. The resulting ids are kept as bibSet and also
	                // turned into an in-clause, so the combined entry can serve as SQL text too.
	                if (engine1 == engine2 && engine1 == ENGINE_LUCENE) {
	
	                    if (term1.model != null) {
	                        operand1 = operand1 
	                        		+ ":" 
	                        		+ queryEngine.escapeLucene(
	                        				term1.model,
	                        				term1.semantic);
	                    }
	
	                    if (term2.model != null) {
	                        operand2 = operand2 
	                        		+ ":" 
	                        		+ queryEngine.escapeLucene(
	                        				term2.model, 
	                        				term2.semantic);
	                    }
	
	                    clause = operand1 + " " + term.type + " " + operand2;
	
	                    // rewrite AND NOT as a plain NOT for Lucene
	                    if (clause.indexOf(" AND NOT ") != -1) {
	                        // A PRODUCTION_L operand from a NOT already begins with NOT, so "a:x
	                        // AND NOT b:y" becomes "a:x NOT b:y".
	                        clause = StringHelper.replaceAll(
	                        		clause, 
	                        		" AND NOT ", 
	                        		" NOT ");
	                    }
	
	                    bibSet = queryEngine.performLuceneSearch(context, clause);
	                    clause = expand(bibSet);
	
	                } else if (engine1 == engine2 && engine1 == ENGINE_SQL) {
	
	                    // Two SQL terms just become one SQL condition; no search runs here, and
	                    // bibSet stays null.
	                    operand1 = expandSpecials(term1);
	                    operand2 = expandSpecials(term2);
	
	                    clause = operand1 + " " + term.type + " " + operand2;
	
	                } else if (engine1 == ENGINE_NONE && engine2 == ENGINE_NONE) {
	
	                    // Both operands are earlier combined entries whose semantic is already
	                    // clause text, so the clause is joined as text and, when both carry id
	                    // sets, the sets are merged in memory as well.
	                    clause = operand1 + " " + term.type + " " + operand2;
	
	                    // combine the bibsets
	                    long[] set1 = term1.bibSet;
	                    long[] set2 = term2.bibSet;
	                    if (set1 != null && set2 != null) {
	
	                        long[] lrgResults;
	                        long[] smlResults;
	
	                        // The larger set goes into the TreeSet. For AND, members missing from
	                        // the smaller set are removed (intersection); for OR, the smaller
	                        // set's ids are added (union). {3,7,9} AND {7,2} gives {7}, and OR
	                        // gives {2,3,7,9}.
	                        if (set1.length > set2.length) {
	                            lrgResults = set1;
	                            smlResults = set2;
	                        } else {
	                            lrgResults = set2;
	                            smlResults = set1;
	                        }
	
	                        // place elements of larger set in a TreeSet for
	                        // easy computation
	                        SortedSet set = new TreeSet();
	                        for (int j = 0; j < lrgResults.length; j++) {
	                            set.add(new Long(lrgResults[j]));
	                        }
	
	                        // if we're and'ing, take elements from smaller set
	                        // that are also in the larger set. If we're
	                        // or'ing,
	                        // just make sure each element from smaller is
	                        // added
	                        if (term.type.equals("AND")) {
	                            // place elements from smaller into TreeSet
	                            SortedSet smlSet = new TreeSet();
	                            for (int j = 0; j < smlResults.length; j++) {
	                                smlSet.add(new Long(smlResults[j]));
	                            }
	
	                            // remove elements that aren't in smaller
	                            Iterator it = set.iterator();
	                            while (it.hasNext()) {
	                                Long oObj =  (Long) it.next();
	                                if (!smlSet.contains(oObj)) {
	                                    it.remove();
	                                }
	                            }
	                        } else {
	                            for (int j = 0; j < smlResults.length; j++) {
	                                // add only if not already added
	                                Long oObj = new Long(smlResults[j]);
	                                if (!set.contains(oObj)) {
	                                    set.add(oObj);
	                                }
	                            }
	                        }
	
	                        // convert to long[] for use later
	                        if (set.size() > 0) {
	                            // Ids come out of the TreeSet in ascending order. An empty result
	                            // leaves bibSet null, so the entry is later treated as having no
	                            // stored ids and its clause text is used.
	                            int j = 0;
	                            bibSet = new long[set.size()];
	                            Iterator it = set.iterator();
	                            while (it.hasNext()) {
	                                Long oObj = (Long) it.next();
	                                bibSet[j++] = oObj.longValue();
	                            }
	                        }
	                    }
	
	                } else {
	
	                    // With mixed engines, each operand is turned into SQL text. Lucene
	                    // operands are searched at once and expanded into an id in-clause,
	                    // combined entries keep their text, and SQL terms go through
	                    // expandSpecials.
	                    if (engine1 == ENGINE_UNKNOWN ||
	                            engine2 == ENGINE_UNKNOWN) {

	                        throw new DatabeanException(3);
	                    } else {
	
	                        if (engine1 == ENGINE_LUCENE) {
	                            if (term1.model != null) {
	                                operand1 = operand1 
	                                		+ ":" 
	                                		+ queryEngine.escapeLucene(
	                                				term1.model, 
	                                				term1.semantic);
	                            }
	
	                            operand1 = expand(queryEngine.performLuceneSearch(
	                            			context, 
	                            			operand1));
	
	                        } else if (engine1 == ENGINE_NONE) {
	                            // already a combined clause
	                        } else if (engine1 == ENGINE_SQL) {

	                            operand1 = expandSpecials(term1);
	                        }
	
	                        if (engine2 == ENGINE_LUCENE) {
	                            if (term2.model != null) {
	                                operand2 = operand2 
	                                		+ ":" 
	                                		+ queryEngine.escapeLucene(
	                                				term2.model, 
	                                				term2.semantic);
	                            }
	
	                            operand2 = expand(queryEngine.performLuceneSearch(
	                            			context, 
	                            			operand2));
	
	                        } else if (engine2 == ENGINE_NONE) {
	                            // already a combined clause
	                        } else {
	
	                            // Only SQL can reach here, since UNKNOWN, LUCENE and NONE were
	                            // handled above.
	                            operand2 = expandSpecials(term2);
	                        }
	
	                        clause = operand1 + " " + term.type + " " + operand2;
	                    }
	                }
	
	                // The operator and its two operands at i, i+1 and i+2 are replaced by one
	                // PRODUCTION entry at i; removing i+1 twice drops both operands because the
	                // second shifts down after the first removal.
	                termsLocal.removeElementAt(i + 1);
	                termsLocal.removeElementAt(i + 1);
	                termsLocal.removeElementAt(i);
	
	                term = new ConstraintModel("PRODUCTION");
	                term.semantic = "( " + clause + " )";
	                term.bibSet = bibSet;
	
	                termsLocal.insertElementAt(term, i);
	            } else if (term.type.equals("NOT")) {
	
	                // NOT over a Lucene term keeps Lucene syntax in a PRODUCTION_L entry so an
	                // enclosing Lucene AND or OR can join it. Over SQL or a combined entry, it
	                // becomes a negated SQL clause in a PRODUCTION entry.
	                ConstraintModel term1 = (ConstraintModel) termsLocal.elementAt(i + 1);
	                String operand1 = term1.semantic;
	
	                int engine1 = responsibleSearchEngine(term1);
	
	                if (engine1 == ENGINE_LUCENE) {
	
	                    operand1 = term1.semantic 
	                    		+ ":" 
	                    		+ queryEngine.escapeLucene(
	                    				term1.model, 
	                    				term1.semantic);
	                    clause = "NOT " + operand1;
	                    term = new ConstraintModel("PRODUCTION_L");
	
	                } else if (engine1 == ENGINE_SQL) {
	
	                    operand1 = expandSpecials(term1);
	                    clause = "( NOT " + operand1 + " )";
	                    term = new ConstraintModel("PRODUCTION");
	
	                } else if (engine1 == ENGINE_NONE) {
	
	                    // already a combined clause: negate its SQL text, as AND and OR join it
	                    clause = "( NOT " + operand1 + " )";
	                    term = new ConstraintModel("PRODUCTION");
	
	                } else if (engine1 == ENGINE_UNKNOWN) {
	
	                    throw new DatabeanException(3);
	                }
	
	                termsLocal.removeElementAt(i + 1);
	                termsLocal.removeElementAt(i);
	
	                // Setting relation to = lets a PRODUCTION_L entry pass the Lucene relation
	                // check in responsibleSearchEngine when an operator above it is handled.
	                term.relation = "=";
	                term.semantic = clause;
	
	                termsLocal.insertElementAt(term, i);
	
	            } else // plain term
	            {
	                // a term at the root is searched directly
	                if (i == 0) {
	                    // determine if it is Lucene or SQL
	                    int engine1 = responsibleSearchEngine(term);
	                    // A plain term below the root waits for its operator. A term at index 0 is
	                    // the whole query, so it is searched here and its ids stored, which lets
	                    // the final step skip another search.
	                    if (term.semantic.equals("PRODUCTION") == false) {
	
	                        String operand1 = term.semantic;
	
	                        if (engine1 == ENGINE_LUCENE) {
	                            if (term.model != null) {
	                                operand1 = operand1 
	                                		+ ":" 
	                                		+ queryEngine.escapeLucene(
	                                				term.model, 
	                                				term.semantic);
	                            }
	                            bibSet = queryEngine.performLuceneSearch(
	                            			context, 
	                            			operand1);
	
	                        } else if (engine1 == ENGINE_SQL) {
	                            operand1 = expandSpecials(term);
	                            bibSet = queryEngine.performSQLSearch(
	                            			context, 
	                            			operand1);
	
	                        } else {
	                            throw new DatabeanException(3);
	                        }
	                        term.bibSet = bibSet;
	                        term.semantic = operand1;
	                    }
	                }
	            }
	        }
	
	        // Only the collapsed root entry remains. If no ids were computed along the way, its
	        // semantic is passed to performSQLSearch.
	        ConstraintModel term = (ConstraintModel) termsLocal.elementAt(0);
	
	        if (term.bibSet == null) {
	            term.bibSet = queryEngine.performSQLSearch(context, term.semantic);
	        }
	
	        return term.bibSet;
	    } finally {
	        UserContext.setMyContextName(originalContext);
	    }
    }

    /**
     * Decides which search engine handles the given term.
     */
    protected int responsibleSearchEngine(ConstraintModel term)
        throws DatabeanException {

        // Checks run in order: the SW suffix, then named Lucene fields, then the EQ suffix, then
        // named SQL fields. So TITLESW and TITLE go to Lucene, TITLEEQ goes to SQL, and NOTESEQ is
        // UNKNOWN.
        int result;

        // see if USE is lucene'd
        if (term.semantic.endsWith("SW")) {
            result = ENGINE_LUCENE;
        } else if (term.semantic.equals("ANY")) {
            result = ENGINE_LUCENE;
        } else if (term.semantic.equals("ANYWHERE")) {
            result = ENGINE_LUCENE;
        } else if (term.semantic.equals("AUTHOR")) {
            result = ENGINE_LUCENE;
        } else if (term.semantic.equals("NOTE")) {
            result = ENGINE_LUCENE;
        } else if (term.semantic.equals("SERIES")) {
            result = ENGINE_LUCENE;
        } else if (term.semantic.equals("SUBJECT")) {
            result = ENGINE_LUCENE;
        } else if (term.semantic.equals("TITLE")) {
            result = ENGINE_LUCENE;
        } else if (term.semantic.endsWith("EQ")) {
            if (term.semantic.equals("NOTESEQ")) {
                result = ENGINE_UNKNOWN;
            } else {
                result = ENGINE_SQL;
            }
        } else if (term.semantic.equals("ISBN")) {
            result = ENGINE_SQL;
        } else if (term.semantic.equals("ISSN")) {
            result = ENGINE_SQL;
        } else if (term.semantic.equals("LCCN")) {
            result = ENGINE_SQL;
        } else if (term.semantic.equals("LOCAL_NUMBER")) {
            result = ENGINE_SQL;
        } else if (term.semantic.equals("STANDARD_IDENTIFIER")) {
            result = ENGINE_SQL;
        } else if (term.semantic.equals("PUBLICATION_DATE")) {
            result = ENGINE_SQL;
        } else if (term.semantic.equals("CODE_LANGUAGE")) {
            result = ENGINE_SQL;
        } else if (term.semantic.equals("MATERIAL_TYPE")) {
            result = ENGINE_SQL;
        } else if (term.semantic.equals("RECORD_TYPE")) {
            result = ENGINE_SQL;
        } else {
            result = ENGINE_UNKNOWN;
        }

        // see if it was flagged as a prefix query
        if (term.type.equals("PRODUCTION")) {
            // The entry type overrides the semantic test: a PRODUCTION needs no engine and a
            // PRODUCTION_L is Lucene. This has to come before the UNKNOWN check, since their
            // semantics hold clause text that matches no field name.
            result = ENGINE_NONE;
        } else if (term.type.equals("PRODUCTION_L")) {
            result = ENGINE_LUCENE;
        }

        // An unknown field fails with error 114, with the semantic in the message.
        if (result == ENGINE_UNKNOWN) {
            throw new DatabeanException(114, 
            		"USE: " + term.semantic);
        }

        // if Lucene, just test if relation is EQ
        if (result == ENGINE_LUCENE && term.relation.equals("=") == false) {
            // Lucene terms accept only the = relation; any other relation fails with error 117,
            // naming both the semantic and the relation.
            throw new DatabeanException(117, 
            		"USE: " + term.semantic + " RELATION: " + term.relation);
        }

        return result;
    }

    @Override
    public String toString() {

        // Lists each parsed term in prefix order, or <empty> when nothing has been parsed yet.
        StringBuffer sb = new StringBuffer();

        sb.append("\n" + getClass().getName() + "\n");
        if (terms.size() == 0) {
            sb.append("  <empty>\n");
        } else {
            for (int i = 0; i < terms.size(); i++) {
                ConstraintModel c = (ConstraintModel) terms.elementAt(i);
                sb.append(c.toString());
            }
        }

        return sb.toString();
    }

    /**
     * Looks up the resource value for an attribute; unknown values raise the
     * matching Z39.50 error.
     */
    private String translate(String key, StringBuffer value)
        throws DatabeanException {
        
        // The value is flattened to one line and trimmed before the key is built, so "\n 7 \n"
        // under RELATION looks up RELATION_7.
        String result = "";
        try {
            String normalized = value.toString();
            normalized = normalized.replace('\r', ' ');
            normalized = normalized.replace('\n', ' ');
            normalized = normalized.trim();
            result = Res.b.getString(key + "_" + normalized);
        } catch (MissingResourceException mre) {
            // A missing key maps to an error number chosen by attribute kind, or 1024 for any
            // other key, and the raw untrimmed value is carried in the exception.
            int err;
            if (key.equals("COMPLETENESS")) {
                err = 122;
            } else if (key.equals("POSITION")) {
                err = 119;
            } else if (key.equals("RELATION")) {
                err = 117;
            } else if (key.equals("STRUCTURE")) {
                err = 118;
            } else if (key.equals("TRUNCATION")) {
                err = 120;
            } else if (key.equals("USE")) {
                err = 114;
            } else {
                err = 1024;
            }
            throw new DatabeanException(err, value.toString());
        }
        return result;
    }
}
