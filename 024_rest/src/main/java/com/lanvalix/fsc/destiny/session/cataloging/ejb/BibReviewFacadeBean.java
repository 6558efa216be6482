package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.BibReviewVO;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class BibReviewFacadeBean extends SessionBase implements BibReviewFacade, BibReviewFacadeLocal
{
    @Override
    public BibReviewVO getPatronReviewedForBib(Long patronID, Long bibID) throws BaseException
    {
        if (patronID == null || bibID == null) {
            return null;
        }
        List<BibReviewVO> reviews = CatalogSql.query("SELECT ReviewID, SiteID, BibID, PatronID, Rating, Comments, Created, Approved"
            + " FROM BibReview WHERE PatronID = ? AND BibID = ? ORDER BY ReviewID", new CatalogSql.RowMapper<BibReviewVO>() {
                public BibReviewVO map(ResultSet rs) throws SQLException
                {
                    return BibReviewVO.getInstance(Long.valueOf(rs.getLong(2)), Long.valueOf(rs.getLong(1)),
                        Long.valueOf(rs.getLong(3)), Long.valueOf(rs.getLong(4)), null, rs.getInt(5), rs.getString(6), null, null,
                        rs.getTimestamp(7), rs.getBoolean(8), null);
                }
            }, patronID, bibID);
        return reviews.isEmpty() ? null : reviews.get(0);
    }

    @Override
    public BibReviewVO addReview(SessionStoreProxy store, BibReviewVO review) throws BaseException
    {
        if (review.getPatronID() == null) {
            throw new BaseException("Only a logged in patron may review a title");
        }
        if (review.getRating() < 0 || review.getRating() > 5) {
            throw new BaseException("A rating is from 0 to 5 stars, not " + review.getRating());
        }
        if (getPatronReviewedForBib(review.getPatronID(), review.getBibID()) != null) {
            throw new BaseException("Patron " + review.getPatronID() + " has already reviewed " + review.getBibID());
        }
        review.setReviewID(CatalogSql.nextID("sBibReviewID"));
        CatalogSql.update("INSERT INTO BibReview (ReviewID, SiteID, BibID, PatronID, Rating, Comments, Created, Approved)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", review.getReviewID(), review.getSiteID(), review.getBibID(), review.getPatronID(),
            Integer.valueOf(review.getRating()), review.getComments(), review.getCreated(), Boolean.valueOf(review.isApproved()));
        return review;
    }
}
