package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.CatalogSql.BibFacts;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.MyQuestListObject;
import com.lanvalix.fsc.destiny.session.common.data.MyQuestShelfRecord;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class QuestMyQuestFacadeBean extends SessionBase implements QuestMyQuestFacade, QuestMyQuestFacadeLocal
{
    /** titles a row of the shelf */
    static final int ROW_SIZE = 5;

    private static void checkUser(Long userID) throws BaseException
    {
        if (userID == null) {
            throw new UnauthorizedAccessException("Only a logged in user has shelves");
        }
    }

    @Override
    public MyQuestListObject getShelf(SessionStoreProxy store, Long userID, int shelfNumber) throws BaseException
    {
        checkUser(userID);
        final Map<Long, Timestamp> added = new LinkedHashMap<Long, Timestamp>();
        CatalogSql.query("SELECT BibID, DateAdded FROM QuestShelf WHERE UserID = ? AND ShelfNumber = ? ORDER BY DateAdded DESC, BibID",
            new CatalogSql.RowMapper<Object>() {
                public Object map(ResultSet rs) throws SQLException
                {
                    added.put(Long.valueOf(rs.getLong(1)), rs.getTimestamp(2));
                    return null;
                }
            }, userID, Long.valueOf(shelfNumber));
        MyQuestListObject shelf = new MyQuestListObject();
        List<MyQuestShelfRecord> row = null;
        for (BibFacts f : CatalogSql.loadBibs(store, new ArrayList<Long>(added.keySet()), null)) {
            if (row == null || row.size() == ROW_SIZE) {
                row = new ArrayList<MyQuestShelfRecord>();
                shelf.add(row);
            }
            f.record.setShelfNumber(Integer.valueOf(shelfNumber));
            row.add(new MyQuestShelfRecord(f.record, added.get(f.bibID)));
            shelf.setTotalSize(shelf.getTotalSize() + 1);
        }
        return shelf;
    }

    @Override
    public void addToShelf(SessionStoreProxy store, Long userID, Long bibID, int shelfNumber) throws BaseException
    {
        checkUser(userID);
        if (CatalogSql.query("SELECT BibID FROM BibMaster WHERE BibID = ?", VopacFacadeBean.rowLong(1), bibID).isEmpty()) {
            throw new BaseException("No title " + bibID);
        }
        CatalogSql.update("DELETE FROM QuestShelf WHERE UserID = ? AND BibID = ?", userID, bibID);
        CatalogSql.update("INSERT INTO QuestShelf (UserID, BibID, ShelfNumber, DateAdded) VALUES (?, ?, ?, ?)", userID, bibID,
            Long.valueOf(shelfNumber), new Timestamp(System.currentTimeMillis()));
    }

    @Override
    public void removeFromShelf(SessionStoreProxy store, Long userID, Long bibID) throws BaseException
    {
        checkUser(userID);
        CatalogSql.update("DELETE FROM QuestShelf WHERE UserID = ? AND BibID = ?", userID, bibID);
    }
}
