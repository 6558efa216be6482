package com.lanvalix.fsc.destiny.session.analytics.ssm.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateSpecs;
import com.lanvalix.fsc.destiny.session.analytics.ssm.BuilderException;
import com.lanvalix.fsc.destiny.session.analytics.ssm.data.LogiMetadata;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class LogiMetadataSessionBean extends SessionBase implements LogiMetadataSession, LogiMetadataSessionLocal
{
    public static final String ASSET_TEMPLATES_FOLDER = "Asset Templates";

    @Override
    public LogiMetadata buildMetadata(Long siteID, Long assetTemplateGroupID, boolean showTextbooksAsAssetTemplateFolder)
        throws BuilderException
    {
        LogiMetadata metadata = new LogiMetadata();
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT SiteID, SiteName FROM ConfigSite"
                + (siteID != null ? " WHERE SiteID = ?" : "") + " ORDER BY SiteName");
            if (siteID != null) {
                stmt.setLong(1, siteID.longValue());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                metadata.getSites().add(new LogiMetadata.Item(Long.valueOf(rs.getLong(1)), rs.getString(2)));
            }
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);

            // every template, for the parents of a group's templates; the fourth column says whether it is the group's
            stmt = conn.prepareStatement("SELECT AssetTemplateID, Name, ParentID"
                + (assetTemplateGroupID != null
                    ? ", CASE WHEN AssetTemplateID IN (SELECT AssetTemplateID FROM AssetTemplateGroupJoin WHERE AssetTemplateGroupID = ?)"
                    + " THEN 1 ELSE 0 END" : ", 1")
                + " FROM AssetTemplate ORDER BY NameSortKey");
            if (assetTemplateGroupID != null) {
                stmt.setLong(1, assetTemplateGroupID.longValue());
            }
            rs = stmt.executeQuery();
            LogiMetadata.Folder all = new LogiMetadata.Folder(ASSET_TEMPLATES_FOLDER);
            LogiMetadata.Folder textbooks = new LogiMetadata.Folder(AssetTemplateSpecs.TEXTBOOK_TEMPLATE_NAME);
            Map<Long, Long> parents = new HashMap<Long, Long>();
            Set<Long> textbookRoots = new HashSet<Long>();
            while (rs.next()) {
                LogiMetadata.Item template = new LogiMetadata.Item(Long.valueOf(rs.getLong(1)), rs.getString(2));
                long parentID = rs.getLong(3);
                if (rs.wasNull()) {
                    if (AssetTemplateSpecs.TEXTBOOK_TEMPLATE_NAME.equals(template.getName())) {
                        textbookRoots.add(template.getId());
                    }
                } else {
                    parents.put(template.getId(), Long.valueOf(parentID));
                }
                if (rs.getInt(4) == 1) {
                    all.getTemplates().add(template);
                }
            }
            metadata.getAssetTemplateFolders().add(all);
            if (showTextbooksAsAssetTemplateFolder) {
                for (LogiMetadata.Item template : all.getTemplates()) {
                    Long id = template.getId();
                    while (id != null && !textbookRoots.contains(id)) {
                        id = parents.get(id);
                    }
                    if (id != null) {
                        textbooks.getTemplates().add(template);
                    }
                }
                metadata.getAssetTemplateFolders().add(textbooks);
            }
        } catch (SQLException ex) {
            throw new BuilderException("Failed to read the analytics metadata", ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        return metadata;
    }
}
