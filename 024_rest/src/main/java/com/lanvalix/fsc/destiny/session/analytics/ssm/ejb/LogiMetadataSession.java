package com.lanvalix.fsc.destiny.session.analytics.ssm.ejb;

import com.lanvalix.fsc.destiny.session.analytics.ssm.BuilderException;
import com.lanvalix.fsc.destiny.session.analytics.ssm.data.LogiMetadata;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

/**
 * Builds the data analytics metadata. See also {@link LogiMetadataSessionLocal}.
 */
@Remote
public interface LogiMetadataSession extends EJB3SessionInterface
{
    /**
     * @param siteID when not null, only this site
     * @param assetTemplateGroupID when not null, only the asset templates of this template group
     * @param showTextbooksAsAssetTemplateFolder also list the textbook asset templates in a folder of their own
     */
    public LogiMetadata buildMetadata(Long siteID, Long assetTemplateGroupID, boolean showTextbooksAsAssetTemplateFolder)
        throws BuilderException;
}
