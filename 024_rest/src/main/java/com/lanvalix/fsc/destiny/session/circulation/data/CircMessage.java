package com.lanvalix.fsc.destiny.session.circulation.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One message of a circulation conversation (checkout, checkin, patron scan): a message code and
 * its text, which may hold HTML.
 */
@XmlRootElement(name = "circMessage")
public class CircMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String message;

    public CircMessage() {
    }

    public CircMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
