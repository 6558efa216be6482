package com.lanvalix.fsc.destiny.session.circulation.data;

import com.lanvalix.fsc.destiny.session.backoffice.data.FindSitePatronValue;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * What one step of a circulation conversation (a patron search, a checkout, a checkin) gives back:
 * the messages for the desk, the patron and the copy it dealt with, and how it went.
 */
public class CircConversationReturn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<CircMessage> messages = new ArrayList<CircMessage>();
    private PatronInfoBean patronInfoBean;
    /** the patrons a search found when it found no single patron at the site by barcode */
    private List<FindSitePatronValue> patronList;
    private boolean searchWasInstantHit;
    private CopyInfoBean copyInfoBean;
    /** the due date of the copy before the step (a checkin's copy was due then) */
    private Timestamp dateDue;
    private boolean processCheckoutSuccess;

    public void addMessage(CircMessage message) {
        messages.add(message);
    }

    public List<CircMessage> getMessages() {
        return messages;
    }

    /** @return the texts of all messages, one after the other */
    public String getAllMessages() {
        StringBuilder all = new StringBuilder();
        for (CircMessage message : messages) {
            all.append(message.getMessage());
        }
        return all.toString();
    }

    public PatronInfoBean getPatronInfoBean() {
        return patronInfoBean;
    }

    public void setPatronInfoBean(PatronInfoBean patronInfoBean) {
        this.patronInfoBean = patronInfoBean;
    }

    public List<FindSitePatronValue> getPatronList() {
        return patronList;
    }

    public void setPatronList(List<FindSitePatronValue> patronList) {
        this.patronList = patronList;
    }

    public boolean isSearchWasInstantHit() {
        return searchWasInstantHit;
    }

    public void setSearchWasInstantHit(boolean searchWasInstantHit) {
        this.searchWasInstantHit = searchWasInstantHit;
    }

    public CopyInfoBean getCopyInfoBean() {
        return copyInfoBean;
    }

    public void setCopyInfoBean(CopyInfoBean copyInfoBean) {
        this.copyInfoBean = copyInfoBean;
    }

    public Timestamp getDateDue() {
        return dateDue;
    }

    public void setDateDue(Timestamp dateDue) {
        this.dateDue = dateDue;
    }

    public boolean isProcessCheckoutSuccess() {
        return processCheckoutSuccess;
    }

    public void setProcessCheckoutSuccess(boolean processCheckoutSuccess) {
        this.processCheckoutSuccess = processCheckoutSuccess;
    }
}
