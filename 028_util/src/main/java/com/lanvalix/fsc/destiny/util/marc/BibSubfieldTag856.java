package com.lanvalix.fsc.destiny.util.marc;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;

/**
 * 856 Electronic Location and Access. $u is the URL, $3 the materials specified, $z a public note;
 * second indicator 0 marks the resource itself (a digital resource), 1 a version, 2 a related resource.
 * Digital resources the server hosts keep their file name in $f and the uploading user in $x.
 */
public class BibSubfieldTag856 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    public BibSubfieldTag856(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public String getUrl() {
        return getSubfieldData('u');
    }

    public boolean isDigitalResource() {
        return secondIndicator == '0';
    }

    public void setDigitalResource(boolean digital) {
        secondIndicator = digital ? '0' : '2';
    }

    public String getFileName() {
        return getSubfieldData('f');
    }

    public void setFileName(String name) {
        setSubfieldData('f', name);
    }

    public Long getUserID() {
        String x = getSubfieldData('x');
        if (x == null) {
            return null;
        }
        try {
            return Long.valueOf(x.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setUserID(Long userID) {
        if (userID == null) {
            removeSubfields('x');
        } else {
            setSubfieldData('x', userID.toString());
        }
    }

    /** @return whether $u points at the maker's e-book service. */
    public boolean isLanvalixEBook() {
        String u = getUrl();
        if (u == null) {
            return false;
        }
        for (String s : BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS) {
            if (u.toLowerCase().contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes this the link to a digital resource that the server hosts: $u
     * &lt;DIGITAL_RESOURCE_URL or protocol://server:port&gt;/digitalresource/[context/]fileName,
     * $y the link text, $x the expiration date.
     * @param userID the uploading user, kept with the digital resource row, not in the tag
     */
    public void createFromGUI(String fileName, Long userID, int port, String protocol, String serverName,
            String linkText, Timestamp expiration) {
        String base = DestinySystemProperties.getStringSystemProperty("DIGITAL_RESOURCE_URL");
        if (base == null || base.trim().length() == 0) {
            base = protocol + "://" + serverName + ":" + port;
        }
        StringBuilder url = new StringBuilder(base.trim());
        url.append("/digitalresource/");
        if (ContextManager.getContextManager().isInConsortiumMode()) {
            url.append(UserContext.getMyContextName()).append('/');
        }
        url.append(fileName);
        setDigitalResource(true);
        setSubfieldData('u', url.toString());
        setSubfieldData('y', linkText);
        setSubfieldData('x', format856ExpirationDate(expiration));
    }

    /** @return the expiration date of a digital resource as its 856 $x holds it (yyyyMMdd). */
    public static String format856ExpirationDate(Timestamp expiration) {
        return expiration == null ? null : new SimpleDateFormat("yyyyMMdd").format(expiration);
    }

    /**
     * @return the expiration date that an 856 $x text such as "20120531" or "Expires 2012-05-31"
     *         holds; null for no text
     * @throws ParseException when the text holds no date
     */
    public static Timestamp parse856ExpirationDate(String data) throws ParseException {
        if (data == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{4})-?(\\d{2})-?(\\d{2})").matcher(data);
        if (!m.find()) {
            throw new ParseException(data, 0);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        return new Timestamp(f.parse(m.group(1) + m.group(2) + m.group(3)).getTime());
    }
}
