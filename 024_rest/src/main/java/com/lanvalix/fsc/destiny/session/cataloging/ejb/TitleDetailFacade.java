package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import java.util.Collection;

import javax.ejb.Remote;

/**
 * The details of one title. See also {@link TitleDetailFacadeLocal}.
 */
@Remote
public interface TitleDetailFacade extends EJB3SessionInterface
{
    /**
     * @return the bib's MARC record with an 852 holdings field for each of its available copies; null when no such bib
     */
    public BibMarc getMarcRecordWithAvailableCopyInfo(Long bibID) throws BaseException;

    /**
     * @return the copy (ID and call number) whose call number shows the bib on the shelf: the first copy at the site
     *         with a call number, else at any site; both null when no copy has one
     */
    public LongStringLookup getBestDisplayableCallNumber(SessionStoreProxy store, Long bibID) throws BaseException;

    /**
     * @return the bib's title and material type
     * @throws BaseException when there is no such bib
     */
    public KeywordSearchRecord getTitleInformation(Long bibID) throws BaseException;

    /** @return at most max other titles at the site that share a subject or the author with the bib */
    public Collection<KeywordSearchRecord> getSuggestedTitlesForQuest(SessionStoreProxy store, Long bibID, int max)
        throws BaseException;
}
