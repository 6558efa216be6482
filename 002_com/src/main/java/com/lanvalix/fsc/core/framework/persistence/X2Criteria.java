package com.lanvalix.fsc.core.framework.persistence;

import org.apache.ojb.broker.query.Criteria;

/**
 * Query criteria of the host's persistence layer.
 */
public class X2Criteria extends Criteria {
}
