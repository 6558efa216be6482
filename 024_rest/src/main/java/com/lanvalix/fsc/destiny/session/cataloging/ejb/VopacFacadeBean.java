package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.session.cataloging.data.AwardVO;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.cataloging.data.MarcKeywordList;
import com.lanvalix.fsc.destiny.session.cataloging.data.TitleDetailsVopacValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.CatalogSql.BibFacts;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VisualShelfBrowseResult;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiter;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterAuthor;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterAward;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterFormat;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterGenre;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterHistoryElement;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterLanguage;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterMinutes;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterPages;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterSeries;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterSet;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterSubject;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacSearchState;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValueList;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Tag;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class VopacFacadeBean extends SessionBase implements VopacFacade, VopacFacadeLocal
{
    private static final int PAGE_SIZE = 10;
    private static final int NEW_ARRIVALS = 20;
    private static final int SHELF_BROWSE_EACH_SIDE = 5;
    /** sort types: by author, by publication year; any other by title */
    private static final int SORT_AUTHOR = 2;
    private static final int SORT_PUB_YEAR = 15;

    // ---------------------------------------------------------------- title details

    @Override
    public TitleDetailsVopacValue getVopacTitleDetails(SessionStoreProxy store, Long bibID) throws BaseException
    {
        List<BibFacts> bibs = CatalogSql.loadBibs(store, java.util.Collections.singletonList(bibID), null);
        if (bibs.isEmpty()) {
            throw new BaseException("No title " + bibID);
        }
        BibFacts f = bibs.get(0);
        KeywordSearchRecord r = f.record;
        BibMarc marc = f.marc;
        TitleDetailsVopacValue value = new TitleDetailsVopacValue();
        value.setMainTitle(r.getTitle());
        SubfieldTag t245 = marc.getMainTitleTag();
        value.setResponsibility(t245 == null ? null : SubfieldTag.stripTrailingPuncuation(t245.getTagData("c")));
        value.setCallNumber(r.getCallNumber());
        value.setTemporary(r.isTemporary());
        value.setImageFilename(r.getBibImageFilename());
        value.setMultiTitlePeekISBN(r.getMultiTitlePeekISBN());
        value.setShelfKtsid(r.getShelfKtsid());
        value.setShelfBib(r.isShelfBib());
        value.setResoldShelfID(r.getResoldShelfID());
        value.setResoldShelfBib(r.isResoldShelfBib());
        value.setTotalLocal(r.getTotalLocal());
        value.setAvailableLocal(r.getAvailableLocal());
        value.setLostLocal(r.getLostLocal());
        value.setTotalOffsite(r.getTotalOffsite());
        value.setAvailableOffsite(r.getAvailableOffsite());
        value.setTotalHoldableCopies((int) (r.getTotalLocal() - r.getLostLocal()));
        value.setAvailability(r.getElementaryAvailabilityCode());
        for (Tag t : marc.<Tag>getAllTags(520)) {
            if (t instanceof SubfieldTag && !StringHelper.isEmptyOrWhitespace(((SubfieldTag) t).getSubfieldData('a'))) {
                value.getDisplayableSummaryList().add(((SubfieldTag) t).getSubfieldData('a'));
            }
        }
        fillAdditionalInfo(value.getAdditionalInfo(), f);
        for (String award : f.awards) {
            value.getAwardInfo().add(new AwardVO(null, award));
        }
        value.setReviewInfo(new BibReviewValueList(CatalogSql.query(
            "SELECT r.Rating, r.Created, p.FirstName, p.LastName, r.Comments, r.FileName, r.FileDisplayName FROM BibReview r"
                + " LEFT JOIN Patron p ON p.PatronID = r.PatronID WHERE r.BibID = ? AND r.Approved = ? ORDER BY r.Created DESC",
            new CatalogSql.RowMapper<BibReviewValue>() {
                public BibReviewValue map(ResultSet rs) throws SQLException
                {
                    String name = (StringHelper.convertNullToBlank(rs.getString(3)) + " "
                        + StringHelper.convertNullToBlank(rs.getString(4))).trim();
                    return new BibReviewValue(rs.getInt(1), rs.getTimestamp(2), name, rs.getString(5), rs.getString(6),
                        rs.getString(7));
                }
            }, bibID, Boolean.TRUE)));
        Long patronID = store.getLoggedInPatronID();
        if (patronID != null) {
            value.setReviewForPatron(new BibReviewFacadeBean().getPatronReviewedForBib(patronID, bibID));
            List<Object[]> holds = CatalogSql.query("SELECT HoldID, DatePlaced, ExpireDate, IsReady FROM Hold WHERE PatronID = ? AND BibID = ?",
                new CatalogSql.RowMapper<Object[]>() {
                    public Object[] map(ResultSet rs) throws SQLException
                    {
                        return new Object[] {Long.valueOf(rs.getLong(1)), rs.getTimestamp(2), rs.getTimestamp(3), Long.valueOf(rs.getLong(4))};
                    }
                }, patronID, bibID);
            if (!holds.isEmpty()) {
                Object[] h = holds.get(0);
                value.setHoldID((Long) h[0]);
                value.setHoldDatePlaced(formatDate((Timestamp) h[1]));
                value.setHoldDateExpires(formatDate((Timestamp) h[2]));
                value.setHoldDetail(((Long) h[3]).longValue() != 0 ? "Ready" : "Not ready");
            }
            value.setCanPlaceHold(holds.isEmpty() && value.getTotalHoldableCopies() > 0);
        }
        Long listID = store.getStickyListID();
        value.setInUsersBooklist(listID != null
            && !CatalogSql.query("SELECT BibID FROM MyListDetail WHERE ListID = ? AND BibID = ?", rowLong(1), listID, bibID).isEmpty());
        return value;
    }

    private static String formatDate(Timestamp t)
    {
        return t == null ? null : UserContext.getMyContextLocaleHelper().formatDate(t);
    }

    private static void fillAdditionalInfo(TitleDetailsVopacValue.AdditionalInfo info, BibFacts f)
    {
        BibMarc marc = f.marc;
        SubfieldTag t245 = marc.getMainTitleTag();
        info.setTitlesBy(t245 == null ? null : SubfieldTag.stripTrailingPuncuation(t245.getTagData("c")));
        String published = tagData(marc, 264, "abc");
        if (published == null) {
            published = tagData(marc, 260, "abc");
        }
        info.setPublished(published);
        info.setEdition(tagData(marc, 250, "a"));
        info.setFormat(BibType.getBibTypeDescription(f.record.getBibType()));
        addAll(info.getDisplayableLCCNList(), marc, 10, 'a');
        addAll(info.getDisplayableISBNList(), marc, 20, 'a');
        addAll(info.getDisplayableISSNList(), marc, 22, 'a');
        addAll(info.getTargetAudienceTag(), marc, 521, 'a');
        info.getSeries().addAll(f.series);
        if (published != null) {
            info.getPublicationList().add(new String[] {"Published", published});
        }
        String[][] terms = {{"336", "Content Type"}, {"337", "Media Type"}, {"338", "Carrier Type"}};
        for (String[] term : terms) {
            String data = tagData(marc, Integer.parseInt(term[0]), "a");
            if (data != null) {
                info.getTerms33XTagList().add(new String[] {term[1], data});
            }
        }
        for (Tag t : marc.<Tag>getAllTags(856)) {
            if (t instanceof SubfieldTag && ((SubfieldTag) t).getSubfieldData('u') != null) {
                info.getElectronicResources().add(new TitleDetailsVopacValue.AdditionalInfo.ElectronicResourceInfo(
                    ((SubfieldTag) t).getSubfieldData('u'), ((SubfieldTag) t).getSubfieldData('z')));
            }
        }
    }

    private static String tagData(BibMarc marc, int tag, String codes)
    {
        Tag t = marc.getTag(tag);
        if (!(t instanceof SubfieldTag)) {
            return null;
        }
        String s = SubfieldTag.stripTrailingPuncuation(((SubfieldTag) t).getTagData(codes));
        return StringHelper.isEmptyOrWhitespace(s) ? null : s.trim();
    }

    private static void addAll(List<String> list, BibMarc marc, int tag, char code)
    {
        for (Tag t : marc.<Tag>getAllTags(tag)) {
            if (t instanceof SubfieldTag && !StringHelper.isEmptyOrWhitespace(((SubfieldTag) t).getSubfieldData(code))) {
                list.add(((SubfieldTag) t).getSubfieldData(code).trim());
            }
        }
    }

    static CatalogSql.RowMapper<Long> rowLong(final int column)
    {
        return new CatalogSql.RowMapper<Long>() {
            public Long map(ResultSet rs) throws SQLException
            {
                return Long.valueOf(rs.getLong(column));
            }
        };
    }

    // ---------------------------------------------------------------- new arrivals

    @Override
    public MarcKeywordList getNewArrivals(SessionStoreProxy store) throws BaseException
    {
        List<Long> ids = new ArrayList<Long>();
        for (Long id : CatalogSql.query("SELECT BibID, MAX(Created) FROM Copy WHERE SiteID = ? AND HideFromPatron = ?"
            + " GROUP BY BibID ORDER BY MAX(Created) DESC, BibID DESC", rowLong(1), store.getSiteID(), Boolean.FALSE)) {
            if (ids.size() < NEW_ARRIVALS) {
                ids.add(id);
            }
        }
        return page(CatalogSql.loadBibs(store, ids, null), 0, ids.size());
    }

    // ---------------------------------------------------------------- searching

    @Override
    public MarcKeywordList performVopacSearch(SessionStoreProxy store, AdvancedSearchQueryData query, int offset, int pageSize,
        int sortType, boolean descending, boolean keepLimiters) throws BaseException
    {
        List<BibFacts> hits = search(store, query, true);
        sort(hits, sortType, descending);
        List<Long> ids = new ArrayList<Long>();
        for (BibFacts f : hits) {
            ids.add(f.bibID);
        }
        VopacSearchState state = new VopacSearchState(query.search1, ids, sortType, descending);
        state.setVopacLimiters(limiterSet(hits));
        store.setCachedVopacSearchState(state);
        return page(hits, offset, pageSize);
    }

    /**
     * @param withCopies only titles with copies the site's patrons may see (at the site, or at any site when the search
     *            is of all libraries) and e-books
     * @return the titles whose words hold every word searched for
     */
    static List<BibFacts> search(SessionStoreProxy store, AdvancedSearchQueryData query, boolean withCopies) throws BaseException
    {
        List<String> wanted = CatalogSql.words(query.search1);
        List<BibFacts> hits = new ArrayList<BibFacts>();
        if (wanted.isEmpty()) {
            return hits;
        }
        List<BibFacts> candidates = CatalogSql.loadBibs(store, null, "CollectionType = ?", Integer.valueOf(query.limitToCollectionType));
        boolean mySiteOnly = !SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES.equals(query.siteTypeID);
        for (BibFacts f : candidates) {
            if (!f.keywords.containsAll(wanted)) {
                continue;
            }
            KeywordSearchRecord r = f.record;
            boolean eBook = r.isShelfBib() || r.isResoldShelfBib();
            if (withCopies && !eBook && r.getTotalLocal() == 0 && (mySiteOnly || r.getTotalOffsite() == 0)) {
                continue;
            }
            hits.add(f);
        }
        return hits;
    }

    static void sort(List<BibFacts> hits, final int sortType, boolean descending)
    {
        Comparator<BibFacts> order = new Comparator<BibFacts>() {
            public int compare(BibFacts a, BibFacts b)
            {
                String x;
                String y;
                if (sortType == SORT_AUTHOR) {
                    x = a.record.getAuthor();
                    y = b.record.getAuthor();
                } else if (sortType == SORT_PUB_YEAR) {
                    x = a.record.getPubYear();
                    y = b.record.getPubYear();
                } else {
                    x = a.record.getTitle();
                    y = b.record.getTitle();
                }
                int c = String.valueOf(x).toLowerCase(Locale.ROOT).compareTo(String.valueOf(y).toLowerCase(Locale.ROOT));
                return c != 0 ? c : a.bibID.compareTo(b.bibID);
            }
        };
        Collections.sort(hits, descending ? Collections.reverseOrder(order) : order);
    }

    static MarcKeywordList page(List<BibFacts> hits, int offset, int pageSize)
    {
        MarcKeywordList list = new MarcKeywordList();
        list.setTotalCount(hits.size());
        for (int i = Math.max(0, offset); i < hits.size() && i < offset + pageSize; i++) {
            list.getResults().add(hits.get(i).record);
        }
        return list;
    }

    private static VopacSearchState state(SessionStoreProxy store) throws BaseException
    {
        VopacSearchState state = store.getCachedVopacSearchState();
        if (state == null) {
            throw new BaseException("There is no catalog search in this session");
        }
        return state;
    }

    @Override
    public MarcKeywordList performCachedVopacSearchPaging(SessionStoreProxy store, int offset) throws BaseException
    {
        VopacSearchState state = state(store);
        int end = Math.min(state.getBibIDs().size(), Math.max(0, offset) + PAGE_SIZE);
        List<Long> ids = offset >= end ? new ArrayList<Long>() : state.getBibIDs().subList(Math.max(0, offset), end);
        MarcKeywordList list = page(CatalogSql.loadBibs(store, new ArrayList<Long>(ids), null), 0, PAGE_SIZE);
        list.setTotalCount(state.getBibIDs().size());
        return list;
    }

    @Override
    public MarcKeywordList performCachedVopacSearchSorting(SessionStoreProxy store, int sortType, boolean descending)
        throws BaseException
    {
        VopacSearchState state = state(store);
        state.setSort(sortType, descending);
        List<BibFacts> hits = CatalogSql.loadBibs(store, state.getBibIDs(), null);
        sort(hits, sortType, descending);
        List<Long> ids = new ArrayList<Long>();
        for (BibFacts f : hits) {
            ids.add(f.bibID);
        }
        state.setBibIDs(ids);
        return page(hits, 0, PAGE_SIZE);
    }

    @Override
    public MarcKeywordList performCachedVopacSearchNarrowing(SessionStoreProxy store, VopacLimiter limiter) throws BaseException
    {
        VopacSearchState state = state(store);
        state.getAppliedLimiters().add(limiter);
        state.getHistory().getHistoryElements().add(new VopacLimiterHistoryElement(describe(limiter), limiter.getType()));
        return narrow(store, state);
    }

    @Override
    public MarcKeywordList performRemoveNarrowingElement(SessionStoreProxy store, int index) throws BaseException
    {
        VopacSearchState state = state(store);
        List<VopacLimiter> applied = state.getAppliedLimiters();
        List<VopacLimiterHistoryElement> history = state.getHistory().getHistoryElements();
        while (applied.size() > Math.max(0, index)) {
            applied.remove(applied.size() - 1);
            history.remove(history.size() - 1);
        }
        return narrow(store, state);
    }

    /** Keeps the search's hits that every applied limiter lets through, in the search's order. */
    private static MarcKeywordList narrow(SessionStoreProxy store, VopacSearchState state) throws BaseException
    {
        List<BibFacts> hits = new ArrayList<BibFacts>();
        for (BibFacts f : CatalogSql.loadBibs(store, state.getSearchBibIDs(), null)) {
            boolean keep = true;
            for (VopacLimiter limiter : state.getAppliedLimiters()) {
                keep &= matches(limiter, f);
            }
            if (keep) {
                hits.add(f);
            }
        }
        sort(hits, state.getSortType(), state.isDescending());
        List<Long> ids = new ArrayList<Long>();
        for (BibFacts f : hits) {
            ids.add(f.bibID);
        }
        state.setBibIDs(ids);
        state.setVopacLimiters(limiterSet(hits));
        return page(hits, 0, PAGE_SIZE);
    }

    static boolean matches(VopacLimiter limiter, BibFacts f)
    {
        switch (limiter.getType()) {
        case VopacLimiter.TYPE_FORMAT:
            VopacLimiterFormat format = (VopacLimiterFormat) limiter;
            return format.getSelectedFormat() != null && format.getSelectedFormat().longValue() == f.record.getBibType();
        case VopacLimiter.TYPE_AUTHOR:
            return ((VopacLimiterAuthor) limiter).getSelected().getStringCode().equalsIgnoreCase(String.valueOf(f.record.getAuthor()));
        case VopacLimiter.TYPE_SERIES:
            return f.series.contains(((VopacLimiterSeries) limiter).getSelected().getStringCode());
        case VopacLimiter.TYPE_LANGUAGE:
            return ((VopacLimiterLanguage) limiter).getSelected().getStringCode().equals(f.language);
        case VopacLimiter.TYPE_AWARD:
            return containsHeading(f.awards, ((VopacLimiterAward) limiter).getSelected().getLongID());
        case VopacLimiter.TYPE_SUBJECT:
            return containsHeading(f.subjects, ((VopacLimiterSubject) limiter).getSelectedHeadingID());
        case VopacLimiter.TYPE_GENRE:
            return containsHeading(f.genres, ((VopacLimiterGenre) limiter).getSelectedHeadingID());
        case VopacLimiter.TYPE_PAGES:
            VopacLimiterPages pages = (VopacLimiterPages) limiter;
            return within(f.pages, pages.getMinimum(), pages.getMaximum());
        case VopacLimiter.TYPE_MINUTES:
            VopacLimiterMinutes minutes = (VopacLimiterMinutes) limiter;
            return within(f.minutes, minutes.getMinimum(), minutes.getMaximum());
        default:
            return true;
        }
    }

    private static boolean containsHeading(List<String> headings, Long id)
    {
        for (String h : headings) {
            if (CatalogSql.headingID(h).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean within(Integer value, Integer min, Integer max)
    {
        return value != null && (min == null || value.intValue() >= min.intValue())
            && (max == null || value.intValue() <= max.intValue());
    }

    private static String describe(VopacLimiter limiter)
    {
        switch (limiter.getType()) {
        case VopacLimiter.TYPE_FORMAT: return ((VopacLimiterFormat) limiter).getDescription();
        case VopacLimiter.TYPE_AUTHOR: return ((VopacLimiterAuthor) limiter).getSelected().getStringDesc();
        case VopacLimiter.TYPE_SERIES: return ((VopacLimiterSeries) limiter).getSelected().getStringDesc();
        case VopacLimiter.TYPE_LANGUAGE: return ((VopacLimiterLanguage) limiter).getSelected().getStringDesc();
        case VopacLimiter.TYPE_AWARD: return ((VopacLimiterAward) limiter).getSelected().getStringDesc();
        case VopacLimiter.TYPE_SUBJECT: return ((VopacLimiterSubject) limiter).getSelectedDescription();
        case VopacLimiter.TYPE_GENRE: return ((VopacLimiterGenre) limiter).getSelectedDescription();
        case VopacLimiter.TYPE_PAGES:
            return ((VopacLimiterPages) limiter).getMinimum() + "-" + ((VopacLimiterPages) limiter).getMaximum() + " pages";
        case VopacLimiter.TYPE_MINUTES:
            return ((VopacLimiterMinutes) limiter).getMinimum() + "-" + ((VopacLimiterMinutes) limiter).getMaximum() + " minutes";
        default: return VopacLimiter.getVopacLimiterDescription(limiter.getType());
        }
    }

    /** @return the limiters of the hits, each value counted once a title */
    static VopacLimiterSet limiterSet(List<BibFacts> hits)
    {
        VopacLimiterSet set = new VopacLimiterSet();
        for (BibFacts f : hits) {
            KeywordSearchRecord r = f.record;
            set.getFormat().getFormatRange().add(new LongStringLookup(Long.valueOf(r.getBibType()),
                BibType.getBibTypeDescription(r.getBibType())));
            if (!StringHelper.isEmptyOrWhitespace(r.getAuthor())) {
                set.getAuthor().getAuthorRange().add(new StringStringLookup(r.getAuthor(), r.getAuthor()));
            }
            for (String s : f.series) {
                set.getSeries().getSeriesRange().add(new StringStringLookup(s, s));
            }
            if (f.language != null) {
                set.getLanguage().getLanguageRange().add(new StringStringLookup(f.language, f.language));
            }
            for (String a : f.awards) {
                set.getAward().getAwardsRange().add(new LongStringLookup(CatalogSql.headingID(a), a));
            }
            for (String s : f.subjects) {
                set.getSubject().getSubjectRange().add(
                    new com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterSubjectValue(CatalogSql.headingID(s), s));
            }
            for (String s : f.genres) {
                set.getGenre().getSubjectRange().add(
                    new com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterSubjectValue(CatalogSql.headingID(s), s));
            }
            if (f.pages != null) {
                set.getPages().getRange().add(f.pages);
            }
            if (f.minutes != null) {
                set.getMinutes().getRange().add(f.minutes);
            }
        }
        return set;
    }

    @Override
    public VopacLimiterSet getVopacLimiterSet(SessionStoreProxy store, int type) throws BaseException
    {
        VopacLimiterSet set = state(store).getVopacLimiters();
        VopacLimiter limiter = set.getLimiter(type);
        if (limiter instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacBaseLibraryLimiter) {
            ((com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacBaseLibraryLimiter) limiter).setReadyToDisplay(true);
        }
        return set;
    }

    // ---------------------------------------------------------------- shelf browse and suggestions

    @Override
    public VisualShelfBrowseResult performVisualShelfBrowse(SessionStoreProxy store, String callNumber, Long copyID, int bibType)
        throws BaseException
    {
        List<Object[]> shelf = CatalogSql.query("SELECT CopyID, BibID, CallNumber FROM Copy WHERE SiteID = ? AND HideFromPatron = ?"
            + " AND CallNumber IS NOT NULL ORDER BY CallNumber, CopyID", new CatalogSql.RowMapper<Object[]>() {
                public Object[] map(ResultSet rs) throws SQLException
                {
                    return new Object[] {Long.valueOf(rs.getLong(1)), Long.valueOf(rs.getLong(2)), rs.getString(3)};
                }
            }, store.getSiteID(), Boolean.FALSE);
        // one place a title: its first copy on the shelf
        List<Object[]> titles = new ArrayList<Object[]>();
        Map<Long, Integer> placeOfBib = new LinkedHashMap<Long, Integer>();
        int at = -1;
        for (Object[] c : shelf) {
            Integer place = placeOfBib.get(c[1]);
            if (place == null) {
                place = Integer.valueOf(titles.size());
                placeOfBib.put((Long) c[1], place);
                titles.add(c);
            }
            if (at < 0 && (copyID != null ? copyID.equals(c[0]) : callNumber.compareToIgnoreCase((String) c[2]) <= 0)) {
                at = place.intValue();
            }
        }
        if (at < 0) {
            at = Math.max(0, titles.size() - 1);
        }
        int from = Math.max(0, at - SHELF_BROWSE_EACH_SIDE);
        int to = Math.min(titles.size(), at + SHELF_BROWSE_EACH_SIDE + 1);
        List<Long> ids = new ArrayList<Long>();
        for (int i = from; i < to; i++) {
            ids.add((Long) titles.get(i)[1]);
        }
        VisualShelfBrowseResult result = new VisualShelfBrowseResult();
        for (BibFacts f : CatalogSql.loadBibs(store, ids, null)) {
            result.getResults().add(f.record);
        }
        result.setStartingPoint(at - from);
        return result;
    }

    @Override
    public List getAutoSuggestTerms(String text, Long siteID, Long userSiteID) throws BaseException
    {
        List<LongStringLookup> terms = new ArrayList<LongStringLookup>();
        String prefix = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        if (prefix.length() == 0) {
            return terms;
        }
        Map<String, Long> counts = new LinkedHashMap<String, Long>();
        for (String title : CatalogSql.query("SELECT DISTINCT b.BibID, b.Title FROM BibMaster b JOIN Copy c ON c.BibID = b.BibID"
            + " WHERE c.SiteID = ? AND c.HideFromPatron = ? AND LOWER(b.Title) LIKE ?", new CatalogSql.RowMapper<String>() {
                public String map(ResultSet rs) throws SQLException
                {
                    return rs.getString(2);
                }
            }, userSiteID, Boolean.FALSE, "%" + prefix + "%")) {
            for (String w : new java.util.LinkedHashSet<String>(CatalogSql.words(title))) {
                if (w.startsWith(prefix)) {
                    Long n = counts.get(w);
                    counts.put(w, Long.valueOf(n == null ? 1 : n.longValue() + 1));
                }
            }
        }
        for (Map.Entry<String, Long> e : counts.entrySet()) {
            terms.add(new LongStringLookup(e.getValue(), e.getKey()));
        }
        Collections.sort(terms, new Comparator<LongStringLookup>() {
            public int compare(LongStringLookup a, LongStringLookup b)
            {
                int c = b.getLongID().compareTo(a.getLongID());
                return c != 0 ? c : a.getStringDesc().compareTo(b.getStringDesc());
            }
        });
        return terms;
    }
}
