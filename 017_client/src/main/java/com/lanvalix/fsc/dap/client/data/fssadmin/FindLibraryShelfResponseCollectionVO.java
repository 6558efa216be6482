/*
 * Holds the library shelves returned by a find, marshalled under a LibraryShelves root. Each shelf
 * is a repeated LibraryShelf element, with no wrapper element around them.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.BaseVO;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="LibraryShelves")
public class FindLibraryShelfResponseCollectionVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    private List<LibraryShelfResponseVO> libraryShelfResponseVOs;

    public FindLibraryShelfResponseCollectionVO() {
        // Empty by default, so a caller reading a result with no shelves gets an empty list
        // instead of null, until the setter swaps in another list.
        libraryShelfResponseVOs = new ArrayList<>();
    }

    @XmlElement(name = "LibraryShelf")
    public List<LibraryShelfResponseVO> getLibraryShelfResponseVOs() {
        return libraryShelfResponseVOs;
    }

    public void setLibraryShelfResponseVOs(List<LibraryShelfResponseVO> libraryShelfResponseVOs) {
        this.libraryShelfResponseVOs = libraryShelfResponseVOs;
    }
}
