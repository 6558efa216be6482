/*
 * Local view of DestinyLoadEJB; declares nothing beyond the remote contract.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import javax.ejb.Local;

@Local
public interface DestinyLoadEJBLocal extends DestinyLoadEJB
{
}
