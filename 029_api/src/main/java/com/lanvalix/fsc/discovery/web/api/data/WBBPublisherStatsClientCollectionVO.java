package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A container object for the per-user WBB Publisher Statistics.
 * 
 * Herein, we do our own JAXB Processing. Note that JAXB will not, by default,
 * render a JAXB annotated class list contained within another JAXB class.
 * 
 * interface WBBPublisherStatsForClientCollectionVO {
 * 		List<WBBPublisherStatsForClientVO> list;
 *  
 * 
 * will output:
 * 
 * 		<WBBPublisherStatsForClientCollectionVO>
 * 			<List.0>
 * 				<siteUserID></siteUserID>
 * 				...
 * 			</List.0>
 * 			<List.1>
 * 			</List.1>
 * 			...
 * 		</WBBPublisherStatsForClientCollectionVO>
 * 
 * 
 * The following is more useful:
 * 
 * 		<WBBPublisherStats>
 * 			<WBBPublisherStats>
 *      	</WBBPublisherStats>
 *      	<WBBPublisherStats>
 *      	</WBBPublisherStats>
 *      	...
 *      </WBBPublisherStats>
 *
 */
@XmlRootElement(name = "WBBPublisherStatsList")
public class WBBPublisherStatsClientCollectionVO implements Serializable {
	/**
	 * Package-private field. JAXB binds it through the public getStats and setStats pair, so each
	 * entry is written as a stats element under WBBPublisherStatsList.
	 */
	List<WBBPublisherStatsClientVO> stats = new ArrayList<WBBPublisherStatsClientVO>(); 

	public List<WBBPublisherStatsClientVO> getStats() {
		return stats;
	}

	public void setStats(List<WBBPublisherStatsClientVO> stats) {
		this.stats = stats;
	}	
}
