/*
 * A StopWordsVO whose constructor is given a null argument.
 */
package com.lanvalix.fsc.lucenehelper;

public class NullStopWordsVO extends StopWordsVO
{
    public NullStopWordsVO()
    {
        super(null);
    }
}
