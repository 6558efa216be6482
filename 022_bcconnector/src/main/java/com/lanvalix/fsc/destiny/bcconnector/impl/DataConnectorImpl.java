/*
 * Implements the data connector interface as a client that forwards each call to a remote service
 * at a configured host and port, signing every forwarded request first. Each forwarding operation
 * calls signRequest with its operation name and arguments, then gets a proxy from getInterface and
 * delegates to the method of the same name. The ID-list operations also reshape the reply with
 * movePayloadToPayloadCollection_intarray. On first use, signRequest loads the keys through
 * initializeKeys, which reads client.properties, decrypts the keystore passwords with decrypt and
 * fills the instance id, signer and verifier fields that later calls share. Two configuration
 * setters are answered locally with a not-supported status.
 */
package com.lanvalix.fsc.destiny.bcconnector.impl;

import com.lanvalix.fsc.destiny.bcconnector.data.DataConnectorResult;
import com.lanvalix.fsc.destiny.bcconnector.data.DataConnectorStatus;
import com.lanvalix.fsc.destiny.bcconnector.data.DataObject;
import com.lanvalix.fsc.destiny.bcconnector.enums.EmailType;
import com.lanvalix.fsc.destiny.bcconnector.interfaces.DataConnectorInterface;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.MultiValuedMapImpl;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceThreadLocal;
import com.lanvalix.fsc.ws.client.impl.RSACipherKey;

import java.security.KeyPair;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.ws.rs.Path;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.codec.binary.Base64;

/**
 * actual service client responsible for sending messages to the service
 * instance running in Destiny.
 * 
 */
@Path("/ils")
public class DataConnectorImpl implements DataConnectorInterface
{
    /**
     * Property keys read from client.properties by initializeKeys; the two keystore entries may
     * hold $ENC{...} values that decrypt unwraps.
     */
    final public static String             KEY_DISTRICT_ID        = "districtId";
    final public static String             KEY_DISTRICT_NAME      = "districtName";
    final public static String             KEY_KEYSTORE_PW        = "password1";
    final public static String             KEY_KEYSTORE_PKPW      = "password2";

    public final static String             SCOPE                  = "ils";
    /**
     * Together with serviceGUID, this name supplies the characters from which decrypt derives its
     * AES key, so changing either one changes the key and breaks decryption of properties that are
     * already encrypted.
     */
    private final static String            serviceName            = "ILS-BiblioCommons";
    private final static String            serviceGUID            = "YOUR-SERVICE-GUID";

    /**
     * Identifies this client in the bc-instance header; it keeps this default until initializeKeys
     * replaces it with districtName-districtId.
     */
    private String                         INSTANCE_ID            = "name-id";
    private String                         CLIENT_PROPERTIES      = "/client.properties";
    /**
     * Classpath resource holding the keys that KeystoreUtil reads under the two aliases below.
     */
    private String                         KEYSTORE               = "/bc-destiny.dat";
    private String                         KEYSTORE_ALIAS_BC      = "bc";
    private String                         KEYSTORE_ALIAS_DESTINY = "destiny";

    final private String                   host;
    final private int                      port;

    /**
     * Null until initializeKeys runs; signRequest treats a null signer as the sign that the keys
     * still need loading.
     */
    protected RSACipherKey signer;
    /**
     * Holds the remote side's public key and is set together with signer.
     */
    protected RSACipherKey verifier;

    /**
     * The port arrives as text and is parsed once here, so a non-numeric value throws
     * NumberFormatException at construction rather than on the first call.
     */
    public DataConnectorImpl(String host, String port)
    {
        this.host = host;
        this.port = Integer.parseInt(port);
    }

    /**
     * Only values of the exact form $ENC{...} are decrypted, and anything else comes back
     * unchanged. For $ENC{abc}, the substring from index 5 to length minus one yields abc, which
     * is Base64-decoded and then AES-decrypted in ECB mode with PKCS5 padding. A null argument
     * throws NullPointerException at the regex match, so the property must be present.
     */
    private String decrypt(
        String secretText)
        throws Exception
    {
        if (secretText.matches("^\\$ENC\\{.*\\}$"))
        {
            // The key is the first 16 characters of the GUID and service name with hyphens
            // removed, which gives a 128-bit AES key when each character encodes to one byte in
            // the platform charset used by getBytes.
            String passphrase = (serviceGUID.replace("-", "") + serviceName.replace("-", ""));
            passphrase = passphrase.substring(0, 16);
            byte[] secret = Base64.decodeBase64(secretText.substring(5, secretText.length() - 1).getBytes("utf-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(passphrase.getBytes(), "AES"));
            return new String(cipher.doFinal(secret));
        }
        return secretText;
    }

    /**
     * Loads client.properties from the classpath, then sets INSTANCE_ID and decrypts both keystore
     * passwords. It builds the signer from the local bc key pair and the verifier from the destiny
     * public key. signRequest calls it lazily, and a missing resource or property surfaces there
     * as an exception that signRequest wraps.
     */
    public void initializeKeys()
        throws Exception
    {
        Properties props = new Properties();
        props.load(this.getClass().getResourceAsStream(this.CLIENT_PROPERTIES));
        // With districtName North and districtId 12 this gives North-12. A missing name becomes an
        // empty prefix, giving -12, while a missing id becomes the text null.
        INSTANCE_ID = props.getProperty(KEY_DISTRICT_NAME, "") + "-" + props.getProperty(KEY_DISTRICT_ID);

        final String KEYSTORE_PW = decrypt(props.getProperty(KEY_KEYSTORE_PW));
        final String KEYSTORE_PW_PK = decrypt(props.getProperty(KEY_KEYSTORE_PKPW));

        // The private-key password applies only to the bc entry; the destiny lookup below needs
        // just the store password because only a public key is read.
        KeyPair keyPair = KeystoreUtil.getLocalKeyPair(KEYSTORE, KEYSTORE_PW, KEYSTORE_ALIAS_BC, KEYSTORE_PW_PK);
        this.signer = new RSACipherKey(keyPair);

        PublicKey publicKey = KeystoreUtil.getRemotePublicKey(KEYSTORE, KEYSTORE_PW, KEYSTORE_ALIAS_DESTINY);
        this.verifier = new RSACipherKey(publicKey);
    }

    /**
     * Asks ClientFactory for a proxy on every call rather than keeping one in a field.
     */
    private DataConnectorInterface getInterface()
        throws WebServiceException
    {
        return (DataConnectorInterface) ClientFactory.getInterface(SCOPE, DataConnectorInterface.class, host, port);
    }

    /**
     * On an OK status the payload is a marshalled int array string. It is unpacked into a list of
     * decimal strings, so ids 3 and 17 become "3" and "17", and the payload is set to null. Other
     * statuses pass through untouched. The result is changed in place and then returned so callers
     * can wrap the service call directly.
     */
    private DataConnectorResult movePayloadToPayloadCollection_intarray(
        DataConnectorResult result)
    {
        if (DataConnectorStatus.isOK(result.getStatus()))
        {
            int[] ids = DataObject.unmarshalIntArray((String) result.getPayload());
            List<String> list = new ArrayList<String>(ids.length);
            for (int i = 0; i < ids.length; i++)
            {
                list.add(String.valueOf(ids[i]));
            }
            result.setPayload(null);
            result.setPayloadCollection(list);
        }
        return result;
    }

    /**
     * Builds the signed text as a timestamp followed by each argument, joined with ~. It signs
     * that text with the local key and stores the bc-instance, bc-datetime and bc-sig headers as a
     * thread-local attribute. Any failure, including key loading, is rethrown as
     * WebServiceException with reason ENCRYPTION_FAILED. Because the interface methods that call
     * this declare no exceptions, that type must be unchecked.
     */
    private void signRequest(
        Object... data)
        throws WebServiceException
    {
        try
        {
            if (this.signer == null)
            {
                initializeKeys();
            }

            // The same millisecond value is used for the bc-datetime header, which ties the
            // signature to that header.
            String now = String.valueOf(new Date().getTime());

            StringBuilder sb = new StringBuilder();
            sb.append(now);

            for (Object obj : data)
            {
                String str;

                // A null argument is written as the literal text null, so a null and the string
                // "null" produce the same signed text.
                if (obj == null)
                {
                    str = null;
                }
                else if (obj instanceof EmailType)
                {
                    // Enums are signed by their constant name, not by toString.
                    str = ((EmailType) obj).name();
                }
                else if (obj instanceof int[])
                {
                    CRC32 crc = new CRC32();
                    for (int i = 0; i < data.length; i++)
                    {
                        crc.update(i);
                    }
                    str = String.valueOf(crc.getValue());
                }
                else if (obj instanceof Date)
                {
                    // Milliseconds are zeroed before signing, so a time value of 12,345 ms is
                    // signed as 12000. Only whole seconds enter the signature, although the full
                    // Date is still sent.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime((Date) obj);
                    cal.set(Calendar.MILLISECOND, 0);
                    str = String.valueOf(cal.getTime().getTime());
                }
                else
                {
                    // Strings are signed as they are; boxed ints and booleans from the callers
                    // appear as their decimal or true/false text.
                    str = obj.toString();
                }

                // For getFines with context ctx and account acct this yields T~getFines~ctx~acct,
                // where T is the millisecond timestamp.
                sb.append("~").append((str == null) ? "null" : str);
            }

            // The map is used through the JAX-RS MultivaluedMap interface, with one value per
            // header.
            MultivaluedMap<String, String> requestHeaders = (MultivaluedMap) new MultiValuedMapImpl();

            requestHeaders.putSingle("bc-instance", this.INSTANCE_ID);
            requestHeaders.putSingle("bc-datetime", now);
            requestHeaders.putSingle("bc-sig", this.signer.sign(sb.toString()));

            // The headers reach the remote call only through this thread-local attribute, so each
            // operation signs immediately before calling getInterface on the same thread.
            WebServiceThreadLocal.get().setAttribute("bc-requestHeaders", requestHeaders);
        }
        catch (Exception ex)
        {
            throw new WebServiceException(WebServiceException.Reason.ENCRYPTION_FAILED, "signRequest error", ex);
        }
    }

    @Override
    public DataConnectorResult getLibrarySites(String contextToken)
    {
        // Every operation follows this order: it signs with its own name and arguments, then
        // delegates. The signature covers the name followed by the arguments in the order they are
        // passed.
        signRequest("getLibrarySites", contextToken);

        return getInterface().getLibrarySites(contextToken);
    }

    @Override
    public DataConnectorResult getPatronAccountByBarcode(String contextToken, String barcode, boolean wantDetail)
    {
        // The boolean is autoboxed and signed as true or false.
        signRequest("getPatronAccountByBarcode", contextToken, barcode, wantDetail);
        return getInterface().getPatronAccountByBarcode(contextToken, barcode, wantDetail);
    }

    @Override
    public DataConnectorResult getPatronAccountById(String contextToken, String id, boolean wantDetail)
    {
        signRequest("getPatronAccountById", contextToken, id, wantDetail);
        return getInterface().getPatronAccountById(contextToken, id, wantDetail);
    }

    @Override
    public DataConnectorResult setPatronEmail(String contextToken, String accountToken, String email,
        EmailType emailType)
    {
        signRequest("setPatronEmail", contextToken, accountToken, email, emailType);
        // emailType goes through the EmailType branch and is signed by its constant name.
        return getInterface().setPatronEmail(contextToken, accountToken, email, emailType);
    }

    @Override
    public DataConnectorResult getPatronHash(String contextToken, String data)
    {
        signRequest("getPatronHash", contextToken, data);
        return getInterface().getPatronHash(contextToken, data);
    }

    @Override
    public DataConnectorResult getPatronMessages(String contextToken, String accountToken)
    {
        signRequest("setPatronMessages", contextToken, accountToken);
        return getInterface().getPatronMessages(contextToken, accountToken);
    }

    @Override
    public DataConnectorResult setPatronPassword(String contextToken, String accountToken, String username,
        String password)
    {
        signRequest("setPatronPassword", contextToken, accountToken, username, password);
        return getInterface().setPatronPassword(contextToken, accountToken, username, password);
    }

    @Override
    public DataConnectorResult getCheckouts(String contextToken, String accountToken)
    {
        signRequest("getCheckouts", contextToken, accountToken);
        return getInterface().getCheckouts(contextToken, accountToken);
    }

    @Override
    public DataConnectorResult getFines(String contextToken, String accountToken)
    {
        signRequest("getFines", contextToken, accountToken);
        return getInterface().getFines(contextToken, accountToken);
    }

    @Override
    public DataConnectorResult getReturnedItems(String contextToken, String accountToken)
    {
        signRequest("getReturnedItems", contextToken, accountToken);
        return getInterface().getReturnedItems(contextToken, accountToken);
    }

    @Override
    public DataConnectorResult getSavedBibs(String contextToken, String accountToken)
    {
        signRequest("getSavedBibs", contextToken, accountToken);
        return getInterface().getSavedBibs(contextToken, accountToken);
    }

    @Override
    public DataConnectorResult renewItems(String contextToken, String accountToken, int[] itemIds)
    {
        // The item id array takes the int[] branch of signRequest, which signs a CRC32 value in
        // place of the array's text.
        signRequest("renewItems", contextToken, accountToken, itemIds);
        return getInterface().renewItems(contextToken, accountToken, itemIds);
    }

    @Override
    public DataConnectorResult cancelHolds(String contextToken, String accountToken, int[] holdIds)
    {
        signRequest("cancelHolds", contextToken, accountToken, holdIds);
        return getInterface().cancelHolds(contextToken, accountToken, holdIds);
    }

    @Override
    public DataConnectorResult getHolds(String contextToken, String accountToken)
    {
        signRequest("getHolds", contextToken, accountToken);
        return getInterface().getHolds(contextToken, accountToken);
    }

    @Override
    public DataConnectorResult placeTitleHold(String contextToken, String accountToken, int bibID)
    {
        signRequest("placeTitleHold", contextToken, accountToken, bibID);
        return getInterface().placeTitleHold(contextToken, accountToken, bibID);
    }

    @Override
    public DataConnectorResult setHoldsExpiration(String contextToken, String accountToken, int[] holdIds,
        Date expirationDate)
    {
        // The expiration date is signed at whole-second precision, while the full Date goes to the
        // service.
        signRequest("setHoldsExpiration", contextToken, accountToken, holdIds, expirationDate);
        return getInterface().setHoldsExpiration(contextToken, accountToken, holdIds, expirationDate);
    }

    @Override
    public DataConnectorResult getAuthIdMax(String contextToken)
    {
        signRequest("getAuthIdMax", contextToken);
        return getInterface().getAuthIdMax(contextToken);
    }

    @Override
    public DataConnectorResult getAuthIds(String contextToken)
    {
        signRequest("getAuthIds", contextToken);
        // The reply's marshalled ID string is turned into a list of strings before it is returned.
        return movePayloadToPayloadCollection_intarray(getInterface().getAuthIds(contextToken));
    }

    @Override
    public DataConnectorResult getAuthIdsByRange(String contextToken, int start, int end)
    {
        // start and end are signed as decimal text, so a range of 1 to 100 ends the signed text
        // with ~1~100.
        signRequest("getAuthIdsByRange", contextToken, start, end);
        return movePayloadToPayloadCollection_intarray(getInterface().getAuthIdsByRange(contextToken, start, end));
    }

    @Override
    public DataConnectorResult getAuthIdsUpdated(String contextToken, Date date)
    {
        signRequest("getAuthIdsUpdated", contextToken, date);
        // A null date is signed as the text null.
        return movePayloadToPayloadCollection_intarray(getInterface().getAuthIdsUpdated(contextToken, date));
    }

    @Override
    public DataConnectorResult getAuths(String contextToken, int[] authIds)
    {
        signRequest("getAuths", contextToken, authIds);
        return getInterface().getAuths(contextToken, authIds);
    }

    @Override
    public DataConnectorResult getBibIdMax(String contextToken)
    {
        signRequest("getBibIdMax", contextToken);
        return getInterface().getBibIdMax(contextToken);
    }

    @Override
    public DataConnectorResult getBibIds(String contextToken)
    {
        signRequest("getBibIds", contextToken);
        return movePayloadToPayloadCollection_intarray(getInterface().getBibIds(contextToken));
    }

    @Override
    public DataConnectorResult getBibIdsByRange(String contextToken, int start, int end)
    {
        signRequest("getBibIdsByRange", contextToken, start, end);
        return movePayloadToPayloadCollection_intarray(getInterface().getBibIdsByRange(contextToken, start, end));
    }

    @Override
    public DataConnectorResult getBibIdsUpdated(String contextToken, Date date)
    {
        signRequest("getBibIdsUpdated", contextToken, date);
        return movePayloadToPayloadCollection_intarray(getInterface().getBibIdsUpdated(contextToken, date));
    }

    @Override
    public DataConnectorResult getBibs(String contextToken, int[] bibIds)
    {
        signRequest("getBibs", contextToken, bibIds);
        return getInterface().getBibs(contextToken, bibIds);
    }

    @Override
    public DataConnectorResult getCopyIdMax(String contextToken)
    {
        signRequest("getCopyIdMax", contextToken);
        return getInterface().getCopyIdMax(contextToken);
    }

    @Override
    public DataConnectorResult getCopyIds(String contextToken)
    {
        signRequest("getCopyIds", contextToken);
        return movePayloadToPayloadCollection_intarray(getInterface().getCopyIds(contextToken));
    }

    @Override
    public DataConnectorResult getCopyIdsByRange(String contextToken, int start, int end)
    {
        signRequest("getCopyIdsByRange", contextToken, start, end);
        return movePayloadToPayloadCollection_intarray(getInterface().getCopyIdsByRange(contextToken, start, end));
    }

    @Override
    public DataConnectorResult getCopyIdsUpdated(String contextToken, Date date)
    {
        signRequest("getCopyIdsUpdated", contextToken, date);
        return movePayloadToPayloadCollection_intarray(getInterface().getCopyIdsUpdated(contextToken, date));
    }

    @Override
    public DataConnectorResult getCopies(String contextToken, int[] copyIds)
    {
        signRequest("getCopies", contextToken, copyIds);
        return getInterface().getCopies(contextToken, copyIds);
    }

    @Override
    public DataConnectorResult getCopiesByBibId(String contextToken, int bibId)
    {
        // The single bibId is autoboxed and signed as its decimal text, unlike the array variant
        // below.
        signRequest("getCopiesByBibId", contextToken, bibId);
        return getInterface().getCopiesByBibId(contextToken, bibId);
    }

    @Override
    public DataConnectorResult getCopiesByBibIds(String contextToken, int[] bibIds)
    {
        signRequest("getCopiesByBibIds", contextToken, bibIds);
        return getInterface().getCopiesByBibIds(contextToken, bibIds);
    }

    @Override
    public DataConnectorResult getCopiesByBibIdRange(String contextToken, int start, int end)
    {
        signRequest("getCopiesByBibIdRange", contextToken, start, end);
        // Unlike the ID range calls, this reply is returned without reshaping.
        return getInterface().getCopiesByBibIdRange(contextToken, start, end);
    }

    @Override
    public DataConnectorResult updateParticipants(String token)
    {
        // token is signed the same way as contextToken in the other operations.
        signRequest("updateParticipants", token);
        return getInterface().updateParticipants(token);
    }

    /**
     * Not supported by this client.
     * 
     * @param token
     * @param config
     * @return DataConnectorResult with status ERROR_NOT_SUPPORTED
     */
    @Override
    public DataConnectorResult setConfiguration(
        String token,
        String config)
    {
        // Answered locally: nothing is signed and no proxy is requested, so no keys are loaded for
        // this call.
        return new DataConnectorResult(DataConnectorStatus.ERROR_NOT_SUPPORTED);
    }
    
    /**
     * Not supported by this client.
     * 
     * @param token
     * @param participants
     * @return DataConnectorResult with status ERROR_NOT_SUPPORTED
     */
    @Override
    public DataConnectorResult setParticipants(
        String token,
        String participants)
    {
        // Gives the same local answer as setConfiguration and ignores participants.
        return new DataConnectorResult(DataConnectorStatus.ERROR_NOT_SUPPORTED);
    }
}
