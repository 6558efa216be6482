/*
 * Turns the context manager's district contexts into an array of names, and builds index names
 * from the calling thread's user context.
 */
package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

public class LuceneWrapperTestHelper
{

    public static String[] buildContextArray()
    {
        // Names are copied in the order the manager returns the contexts.
        DistrictContext [] ctx = ContextManager.getContextManager()
           .getDistrictContextArray(true, false);
        String [] contextNames = new String[ctx.length];
        for (int i = 0; i < ctx.length; i++)
            contextNames[i] = ctx[i].getContextName();
        return contextNames;
    }

    public static String buildIndexFromContext(String indexName)
    {
        // Joins the context name, "_NDX_" and the index name: context "north" with index "docs"
        // gives "north_NDX_docs".
        StringBuilder sb = new StringBuilder();
        sb.append(UserContext.getMyThreadUserContext().getContextName());
        sb.append("_NDX_");
        sb.append(indexName);
        return sb.toString();
    }
}
