/*
 * Three publisher IDs held as distinct boxed Longs, compared elsewhere with equals.
 */
package com.lanvalix.fsc.dap.client.data.service;

public interface MockEvaultPublisherConstants {
    final Long ID1 = new Long(1L);
    final Long ID2 = new Long(2L);
    final Long ID3 = new Long(3L);
}
