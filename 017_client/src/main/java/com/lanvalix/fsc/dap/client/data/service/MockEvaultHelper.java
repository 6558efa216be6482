/*
 * Derives mock publisher, withdrawal, download and rejection states from book ID arithmetic. Even
 * IDs belong to publisher 1 and odd IDs to publisher 2. A null ID throws NullPointerException.
 */
package com.lanvalix.fsc.dap.client.data.service;

import java.util.ArrayList;

public class MockEvaultHelper  {

    public static Long mockPublisherID(Long ktsId){
        return (ktsId.intValue()%2 == 0) ? MockEvaultBookConstants.PUBLISHER1_ID : MockEvaultBookConstants.PUBLISHER2_ID;
    }

    public static String mockPublisherName(Long ktsId){
        return (ktsId.intValue()%2 == 0) ? MockEvaultBookConstants.PUBLISHER1_NAME : MockEvaultBookConstants.PUBLISHER2_NAME;
    }

    /**
     * Any ID other than PUBLISHER1_ID gets the odd IDs. For 1 this returns 150, 314, 14, 998 and
     * 987654; for 2 or 3 it returns 213, 281, 373 and 379.
     */
    public static ArrayList<Long> getMockKtsIdForPublisher(Long publisherId){
        ArrayList<Long> mockIds = new ArrayList<>();
        for(Long ktsId : MockEvaultBookConstants.mockKtsIds){
            if(publisherId.equals(MockEvaultBookConstants.PUBLISHER1_ID) &&
                    ktsId.intValue()%2 == 0){
                mockIds.add(ktsId);
            }else if(!publisherId.equals(MockEvaultBookConstants.PUBLISHER1_ID) &&
                    ktsId.intValue()%2 != 0){
                mockIds.add(ktsId);
            }
        }

        return mockIds;
    }

    public static boolean mockWithdrawn(Long ktsId){
        // Of the listed IDs, 150, 213 and 987654 are divisible by three.
        return ktsId.intValue()%3==0;
    }

    public static boolean canDownload(Long ktsId){
        return ktsId.intValue()%2 != 0;
    }

    public static boolean isRejected(Long ktsId){
        return MockEvaultBookConstants.mockKtsId5.equals(ktsId);
    }
}
