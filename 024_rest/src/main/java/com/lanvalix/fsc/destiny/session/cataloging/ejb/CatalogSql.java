package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataVO;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Tag;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SQL of the catalog beans: parameterized queries, and the titles of a hit list read from BibMaster and their
 * copies.
 */
final class CatalogSql
{
    interface RowMapper<T>
    {
        T map(ResultSet rs) throws SQLException, BaseException;
    }

    private CatalogSql()
    {}

    static <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) throws BaseException
    {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            rs = stmt.executeQuery();
            List<T> list = new ArrayList<T>();
            while (rs.next()) {
                list.add(mapper.map(rs));
            }
            return list;
        } catch (SQLException ex) {
            throw new BaseException("Catalog query failed: " + sql, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    static int update(String sql, Object... params) throws BaseException
    {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            return stmt.executeUpdate();
        } catch (SQLException ex) {
            throw new BaseException("Catalog update failed: " + sql, ex);
        } finally {
            DbUtilCommon.closeNoThrow(null, stmt, conn);
        }
    }

    /**
     * @return the next number of the sequence in SeqTable, taken on the bean's own connection so that a number is
     *         used up only with the row that takes it
     */
    static Long nextID(String seqName) throws BaseException
    {
        if (update("UPDATE SeqTable SET CurrentValue = CurrentValue + 1 WHERE SeqName = ?", seqName) != 1) {
            throw new BaseException("No sequence " + seqName + " in SeqTable");
        }
        List<Long> value = query("SELECT CurrentValue FROM SeqTable WHERE SeqName = ?", new RowMapper<Long>() {
            public Long map(ResultSet rs) throws SQLException
            {
                return Long.valueOf(rs.getLong(1));
            }
        }, seqName);
        return Long.valueOf(value.get(0).longValue() - 1);
    }

    /** What the catalog reads of one bib's MARC record: its keywords and the values its limiters offer. */
    static class BibFacts
    {
        final Long bibID;
        final KeywordSearchRecord record;
        final BibMarc marc;
        final Set<String> keywords = new LinkedHashSet<String>();
        final List<String> subjects = new ArrayList<String>();
        final List<String> genres = new ArrayList<String>();
        final List<String> series = new ArrayList<String>();
        final List<String> awards = new ArrayList<String>();
        String language;
        Integer pages;
        Integer minutes;

        BibFacts(Long bibID, KeywordSearchRecord record, BibMarc marc)
        {
            this.bibID = bibID;
            this.record = record;
            this.marc = marc;
        }
    }

    /** the most IDs one IN list takes */
    private static final int IN_CHUNK = 1000;

    private static String marks(int n)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    private static final Pattern PAGES = Pattern.compile("(\\d+)\\s*p");
    private static final Pattern MINUTES = Pattern.compile("(\\d+)\\s*min");
    private static final Pattern YEAR = Pattern.compile("(\\d{4})");

    /**
     * @param bibIDs the titles, in the order wanted; null for the titles that match the where clause
     * @return the titles with what the store's site knows of their copies, in order
     */
    static List<BibFacts> loadBibs(final SessionStoreProxy store, List<Long> bibIDs, String where, Object... params)
        throws BaseException
    {
        final Map<Long, BibFacts> facts = new LinkedHashMap<Long, BibFacts>();
        String select = "SELECT BibID, Title, Author, BibType, MarcData, ImageFilename, TitlePeekISBN,"
            + " MultiTitlePeekISBN, ShelfKtsid, ResoldShelfID FROM BibMaster";
        RowMapper<BibFacts> mapper = new RowMapper<BibFacts>() {
            public BibFacts map(ResultSet rs) throws SQLException
            {
                return bibFacts(rs);
            }
        };
        List<BibFacts> read = new ArrayList<BibFacts>();
        if (bibIDs != null) {
            // a statement takes a limited number of parameters: the IDs go in chunks
            for (int from = 0; from < bibIDs.size(); from += IN_CHUNK) {
                List<Long> chunk = bibIDs.subList(from, Math.min(bibIDs.size(), from + IN_CHUNK));
                read.addAll(query(select + " WHERE BibID IN (" + marks(chunk.size()) + ")", mapper, chunk.toArray()));
            }
        } else {
            read.addAll(query(where == null ? select : select + " WHERE " + where, mapper, params));
        }
        for (BibFacts f : read) {
            facts.put(f.bibID, f);
        }
        if (facts.isEmpty()) {
            return new ArrayList<BibFacts>();
        }
        // the copies patrons see, at this site (local) and at the others
        List<Long> ids = new ArrayList<Long>(facts.keySet());
        final long siteID = store.getSiteID().longValue();
        RowMapper<Object> copyCounter = new RowMapper<Object>() {
            public Object map(ResultSet rs) throws SQLException
            {
                KeywordSearchRecord r = facts.get(Long.valueOf(rs.getLong(1))).record;
                long status = rs.getLong(3);
                boolean available = status == CopySpecs.STATUS_AVAILABLE;
                if (rs.getLong(2) == siteID) {
                    r.setTotalLocal(r.getTotalLocal() + 1);
                    r.setAvailableLocal(r.getAvailableLocal() + (available ? 1 : 0));
                    r.setLostLocal(r.getLostLocal() + (status == CopySpecs.STATUS_LOST ? 1 : 0));
                    if (r.getCallNumber() == null && !StringHelper.isEmptyOrWhitespace(rs.getString(4))) {
                        r.setCallNumber(rs.getString(4));
                    }
                    r.setTemporary(r.isTemporary() || rs.getBoolean(6));
                } else {
                    r.setTotalOffsite(r.getTotalOffsite() + 1);
                    r.setAvailableOffsite(r.getAvailableOffsite() + (available ? 1 : 0));
                }
                return null;
            }
        };
        // the titles' reading program quizzes
        RowMapper<Object> quizReader = new RowMapper<Object>() {
            public Object map(ResultSet rs) throws SQLException
            {
                QuizDataVO quiz = EJBHelper.getVO(QuizDataVO.class);
                quiz.setQuizID(Long.valueOf(rs.getLong(2)));
                quiz.setServiceType(rs.getLong(3));
                quiz.setPoints(rs.getLong(4));
                quiz.setReadingLevel(rs.getLong(5));
                quiz.setInterestLevel(rs.getString(6));
                quiz.setQuizNumber(rs.getString(7));
                quiz.setTitle(rs.getString(8));
                quiz.setAuthor(rs.getString(9));
                facts.get(Long.valueOf(rs.getLong(1))).record.getQuizList().add(quiz);
                return null;
            }
        };
        for (int from = 0; from < ids.size(); from += IN_CHUNK) {
            List<Object> args = new ArrayList<Object>();
            args.add(Boolean.FALSE);
            args.addAll(ids.subList(from, Math.min(ids.size(), from + IN_CHUNK)));
            query("SELECT BibID, SiteID, Status, CallNumber, CopyID, Temporary FROM Copy WHERE HideFromPatron = ? AND BibID IN ("
                + marks(args.size() - 1) + ") ORDER BY CopyID", copyCounter, args.toArray());
            query("SELECT j.BibID, q.QuizID, q.ServiceType, q.Points, q.ReadingLevel, q.InterestLevel, q.QuizNumber, q.Title, q.Author"
                + " FROM QuizData q JOIN QuizBibMasterJoin j ON j.QuizID = q.QuizID WHERE j.BibID IN (" + marks(args.size() - 1)
                + ") ORDER BY q.ServiceType, q.QuizNumber", quizReader, args.subList(1, args.size()).toArray());
        }
        List<BibFacts> ordered = new ArrayList<BibFacts>();
        if (bibIDs != null) {
            for (Long id : bibIDs) {
                if (facts.containsKey(id)) {
                    ordered.add(facts.get(id));
                }
            }
        } else {
            ordered.addAll(facts.values());
        }
        for (BibFacts f : ordered) {
            f.record.setElementaryAvailabilityCode(availability(f.record));
        }
        return ordered;
    }

    /** 1 on the shelf here, 2 all out here, 3 on the shelf at another site, 5 an e-book, 0 no copy */
    static int availability(KeywordSearchRecord r)
    {
        if (r.isShelfBib() || r.isResoldShelfBib()) {
            return 5;
        }
        if (r.getAvailableLocal() > 0) {
            return 1;
        }
        if (r.getAvailableOffsite() > 0) {
            return 3;
        }
        return r.getTotalLocal() - r.getLostLocal() > 0 ? 2 : 0;
    }

    private static BibFacts bibFacts(ResultSet rs) throws SQLException
    {
        Long bibID = Long.valueOf(rs.getLong("BibID"));
        KeywordSearchRecord r = new KeywordSearchRecord(bibID, rs.getString("Title"), rs.getInt("BibType"));
        r.setAuthor(rs.getString("Author"));
        r.setBibImageFilename(rs.getString("ImageFilename"));
        r.setTitlePeekISBN(rs.getString("TitlePeekISBN"));
        r.setMultiTitlePeekISBN(rs.getString("MultiTitlePeekISBN"));
        long ktsid = rs.getLong("ShelfKtsid");
        r.setShelfKtsid(rs.wasNull() ? null : Long.valueOf(ktsid));
        r.setResoldShelfID(rs.getString("ResoldShelfID"));
        BibMarc marc;
        try {
            String serialized = DbUtilCommon.getNTextFromResultSet(rs, "MarcData");
            marc = StringHelper.isEmpty(serialized) ? new BibMarc() : new BibMarc(serialized);
        } catch (IOException ex) {
            marc = new BibMarc();
        }
        BibFacts f = new BibFacts(bibID, r, marc);
        if (StringHelper.isEmpty(r.getTitle())) {
            r.setTitle(marc.getTitle());
        }
        if (StringHelper.isEmpty(r.getAuthor())) {
            r.setAuthor(marc.getAuthor());
        }
        f.keywords.addAll(words(r.getTitle()));
        f.keywords.addAll(words(r.getAuthor()));
        for (List<String> k : new List[] {marc.getTitleKeywords(), marc.getAuthorKeywords(), marc.getSeriesKeywords(),
            marc.getSubjectKeywords(), marc.getNoteKeywords()}) {
            for (String s : k) {
                f.keywords.addAll(words(s));
            }
        }
        for (Tag t : marc.<Tag>getAllTags(new int[] {600, 610, 650, 651})) {
            add(f.subjects, t, "a");
        }
        for (Tag t : marc.<Tag>getAllTags(655)) {
            add(f.genres, t, "a");
        }
        for (Tag t : marc.<Tag>getAllTags(new int[] {440, 490, 800, 830})) {
            add(f.series, t, "a");
        }
        for (Tag t : marc.<Tag>getAllTags(586)) {
            add(f.awards, t, "a");
        }
        Tag t008 = marc.getTag(8);
        String fixed = t008 == null ? null : t008.getTagData();
        if (fixed != null && fixed.length() >= 38 && fixed.substring(35, 38).trim().length() == 3) {
            f.language = fixed.substring(35, 38);
        }
        String extent = marc.getSubfieldData(300, 'a');
        r.setExtent(extent);
        if (extent != null) {
            Matcher m = PAGES.matcher(extent);
            if (m.find()) {
                f.pages = Integer.valueOf(m.group(1));
            }
            m = MINUTES.matcher(extent);
            if (m.find()) {
                f.minutes = Integer.valueOf(m.group(1));
            }
        }
        Integer year = marc.getPublishingYear();
        if (year != null) {
            r.setPubYear(year.toString());
        } else {
            String c = marc.getSubfieldData(260, 'c');
            Matcher m = c == null ? null : YEAR.matcher(c);
            r.setPubYear(m != null && m.find() ? m.group(1) : null);
        }
        r.setSummary(marc.getSubfieldData(520, 'a'));
        r.setElectronicResource(marc.getSubfieldData(856, 'u'));
        r.setElectronicResourceDisplayable(marc.getSubfieldData(856, 'z'));
        return f;
    }

    private static void add(List<String> list, Tag t, String codes)
    {
        if (t instanceof SubfieldTag) {
            String s = SubfieldTag.stripTrailingPuncuation(((SubfieldTag) t).getTagData(codes));
            if (!StringHelper.isEmptyOrWhitespace(s) && !list.contains(s.trim())) {
                list.add(s.trim());
            }
        }
    }

    /** @return the lower case words of the text */
    static List<String> words(String text)
    {
        List<String> words = new ArrayList<String>();
        if (text != null) {
            for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                if (w.length() > 0) {
                    words.add(w);
                }
            }
        }
        return words;
    }

    /** @return a stable ID of a heading's text, by which a limiter names it */
    static Long headingID(String heading)
    {
        return Long.valueOf(Math.abs((long) heading.toLowerCase(Locale.ROOT).hashCode()));
    }
}
