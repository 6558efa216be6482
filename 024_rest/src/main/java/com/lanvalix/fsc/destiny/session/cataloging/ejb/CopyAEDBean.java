package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.CopyVO;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class CopyAEDBean extends SessionBase implements CopyAED, CopyAEDLocal
{
    @Override
    public CopyVO lookupCopyClientValue(SessionStoreProxy store, Long copyID) throws BaseException, FinderException
    {
        List<CopyVO> copies = CatalogSql.query("SELECT CopyID, BibID, SiteID, CopyBarcode, CallNumber, Status FROM Copy WHERE CopyID = ?",
            new CatalogSql.RowMapper<CopyVO>() {
                public CopyVO map(ResultSet rs) throws SQLException
                {
                    CopyVO vo = CopyVO.getInstance();
                    vo.setCopyID(Long.valueOf(rs.getLong(1)));
                    vo.setBibID(Long.valueOf(rs.getLong(2)));
                    vo.setSiteID(Long.valueOf(rs.getLong(3)));
                    vo.setCopyBarcode(rs.getString(4));
                    vo.setCallNumber(rs.getString(5));
                    vo.setStatus(rs.getLong(6));
                    return vo;
                }
            }, copyID);
        if (copies.isEmpty()) {
            throw new FinderException("No copy " + copyID);
        }
        return copies.get(0);
    }
}
