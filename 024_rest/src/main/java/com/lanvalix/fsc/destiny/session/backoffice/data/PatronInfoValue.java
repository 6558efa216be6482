package com.lanvalix.fsc.destiny.session.backoffice.data;

import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.session.circulation.data.CopyInfoBean;
import com.lanvalix.fsc.destiny.session.circulation.data.FineInformationValue;
import com.lanvalix.fsc.destiny.session.circulation.data.HoldForPatronValue;
import com.lanvalix.fsc.destiny.session.circulation.data.NoteRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything a patron's status shows at one site: the patron, the copies the patron has out (per
 * collection), holds, fines still owed and the patron's notes.
 */
public class PatronInfoValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The patron and what the site knows of the patron: the barcode and patron type at the site,
     * and the picture.
     */
    public static class SitePatronInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private final PatronVO patronValue;
        private final String barcode;
        private final String pictureName;
        private final String patronTypeDescription;

        public SitePatronInfo(PatronVO patronValue, String barcode, String pictureName, String patronTypeDescription) {
            this.patronValue = patronValue;
            this.barcode = barcode;
            this.pictureName = pictureName;
            this.patronTypeDescription = patronTypeDescription;
        }

        public PatronVO getPatronValue() {
            return patronValue;
        }

        public String getBarcode() {
            return barcode;
        }

        public String getPictureName() {
            return pictureName;
        }

        public String getPatronTypeDescription() {
            return patronTypeDescription;
        }
    }

    private final SitePatronInfo patronInfoValue;
    private final List<CopyInfoBean> libraryCheckouts = new ArrayList<CopyInfoBean>();
    private final List<CopyInfoBean> lanvalixEBookCheckouts = new ArrayList<CopyInfoBean>();
    private final List<CopyInfoBean> textbookCheckouts = new ArrayList<CopyInfoBean>();
    private final List<CopyInfoBean> assetCheckouts = new ArrayList<CopyInfoBean>();
    private final List<HoldForPatronValue> holds = new ArrayList<HoldForPatronValue>();
    private final List<FineInformationValue> fines = new ArrayList<FineInformationValue>();
    private final List<NoteRecord> patronNotes = new ArrayList<NoteRecord>();

    public PatronInfoValue(SitePatronInfo patronInfoValue) {
        this.patronInfoValue = patronInfoValue;
    }

    public SitePatronInfo getPatronInfoValue() {
        return patronInfoValue;
    }

    public List<CopyInfoBean> getLibraryCheckouts() {
        return libraryCheckouts;
    }

    public List<CopyInfoBean> getLanvalixEBookCheckouts() {
        return lanvalixEBookCheckouts;
    }

    public List<CopyInfoBean> getTextbookCheckouts() {
        return textbookCheckouts;
    }

    public List<CopyInfoBean> getAssetCheckouts() {
        return assetCheckouts;
    }

    public List<HoldForPatronValue> getHolds() {
        return holds;
    }

    public List<FineInformationValue> getFines() {
        return fines;
    }

    public List<NoteRecord> getPatronNotes() {
        return patronNotes;
    }
}
