/*
 * Holds the outcome of a search: primary keys in first-seen order, a summed relevance score per
 * key, a flag for exceeding the result limit, and optional alternate-term lists. The class is
 * Serializable, so a remote call can return it. Keys are added through add, which keeps the key
 * list and the score map in step.
 */
package com.lanvalix.fsc.lucenehelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchResults
implements Serializable
{
    private static final long serialVersionUID = 1L;
    private List primaryKeys;
    private boolean overMaxResults;
    private Map relevanceByID;
    private List alternateTerms;

    public SearchResults(SearchResults original)
    {
        // Shares the original's list and map objects instead of copying them, so a change made
        // through either instance shows in both.
        primaryKeys = original.primaryKeys;
        relevanceByID = original.relevanceByID;
        overMaxResults = original.overMaxResults;
        alternateTerms = original.alternateTerms;
    }

    public SearchResults(int size)
    {
        this(size, null);
    }

    public SearchResults(int size, List alternateTerms)
    {
        primaryKeys = new ArrayList(size);
        relevanceByID = new HashMap(size);
        this.alternateTerms = alternateTerms;
    }

    public SearchResults(Collection primaryKeysCollection)
    {
        this(primaryKeysCollection, null);
    }

    public SearchResults(Collection primaryKeysCollection, List alternateTerms)
    {
        primaryKeys = new ArrayList(primaryKeysCollection.size());
        relevanceByID = new HashMap(0);
        this.alternateTerms = alternateTerms;
        Iterator iter = primaryKeysCollection.iterator();
        while (iter.hasNext())
        {
            // Each element must be a Long; duplicate elements collapse into one key with score 0.
            Long pk = (Long)iter.next();
            add(pk, 0f);
        }
    }

    public void add(Long primaryKey, float score)
    {
        // A repeated key sums its scores and keeps its first position: add(7,0.5), add(9,0.2),
        // add(7,0.25) give keys [7, 9] and relevance 0.75 for key 7.
        if (relevanceByID.containsKey(primaryKey))
        {
            Float previousRelevance = (Float) relevanceByID.get(primaryKey);
            relevanceByID.put(primaryKey, new Float(previousRelevance.floatValue() + score));
        }
        else{
            relevanceByID.put(primaryKey, new Float(score));
            primaryKeys.add(primaryKey);
        }
    }

    public Float getRelevance(Long id)
    {
        // Returns null for an id that was never added.
        return (Float)relevanceByID.get(id);
    }

    public List getPrimaryKeys()
    {
        return primaryKeys;
    }

    public boolean isOverMaxResults()
    {
        return overMaxResults;
    }

    public void setOverMaxResults(boolean overMaxResults)
    {
        this.overMaxResults = overMaxResults;
    }

    public List getAlternateTerms()
    {
        return alternateTerms;
    }

    public List getAlternateTerms(int index)
    {
        // Each element of alternateTerms is cast to a List, and index must be within the list's
        // range.
        return  (List)this.alternateTerms.get(index);
    }

    public void setAlternateTerms(List alternateTerms)
    {
        this.alternateTerms = alternateTerms;

    }
}
