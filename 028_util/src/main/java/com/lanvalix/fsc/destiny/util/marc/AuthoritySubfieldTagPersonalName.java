package com.lanvalix.fsc.destiny.util.marc;

/** A personal name heading of an authority record (100, and its tracings 400, 500). */
public class AuthoritySubfieldTagPersonalName extends AuthoritySubfieldTag {

    private static final long serialVersionUID = 1L;

    public AuthoritySubfieldTagPersonalName(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }
}
