package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.Map;

/**
 * Per app primary key, its document ID and whether the user may see the title.
 */
public class UniversalDiscoveryRetrieveDocumentIdsAndTitleStatusVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private Map<String, UniversalDiscoveryDocumentIdsAndTitleStatusVO> docAndStatusList;

    public UniversalDiscoveryRetrieveDocumentIdsAndTitleStatusVO()
    {
    }

    public Map<String, UniversalDiscoveryDocumentIdsAndTitleStatusVO> getDocAndStatusList()
    {
        return docAndStatusList;
    }

    public void setDocAndStatusList(Map<String, UniversalDiscoveryDocumentIdsAndTitleStatusVO> docAndStatusList)
    {
        this.docAndStatusList = docAndStatusList;
    }
}
