/*
 * Marker type combining EntityVO and Serializable, with no members.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public interface CopyArchiveVO extends EntityVO, Serializable {

}
