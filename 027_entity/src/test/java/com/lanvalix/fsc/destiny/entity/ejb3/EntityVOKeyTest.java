package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.data.TestOAuthConsumer;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import junit.framework.TestCase;

/**
 * Value objects and their keys: a value that declares a setter of its key (AddressVO) is built and
 * takes its key; a value whose key is read-only takes its entity's properties, as the test data's
 * add copies them back (TestOAuthConsumer).
 */
public class EntityVOKeyTest extends TestCase {

    public void testWritableAndReadOnlyKeys() throws Exception {
        AddressVO address = EJBHelper.getVO(AddressVO.class);
        address.setPK(Long.valueOf(5));
        assertEquals(Long.valueOf(5), address.getPK());

        OAuthConsumerVO stored = EJBHelper.getVO(OAuthConsumerVO.class);
        stored.setConsumerID(Long.valueOf(7));
        stored.setName("Reading app");
        TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
        EntityHelper.copyPropertiesForTestingOnly(consumer, stored);
        assertEquals(Long.valueOf(7), consumer.getConsumerID());
        assertEquals("Reading app", consumer.getName());
    }
}
