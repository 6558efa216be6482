package com.lanvalix.fss.aasp.api.data;

import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.EncryptionUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the AASP client library, which no registry serves: an object that the AASP server and an
 * application exchange encrypted with the application's signing secret. Here the object is serialized and
 * encrypted with AES under a key made from the secret (the project's {@link EncryptionUtil}).
 */
@XmlRootElement
public class AaspEncryptedPayload implements Serializable {

    private static final long serialVersionUID = 1L;

    private String payload;

    public AaspEncryptedPayload() {
    }

    public AaspEncryptedPayload(Serializable value, String secret) throws EncryptionException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
        } catch (IOException e) {
            throw new EncryptionException(e);
        }
        payload = EncryptionUtil.encryptDataWithAES(Base64.getEncoder().encodeToString(bytes.toByteArray()),
                EncryptionUtil.generateAESKey(secret));
    }

    /**
     * @return the object, decrypted with the secret it was encrypted with
     * @throws EncryptionException when the secret is not that one, or the payload holds no object of the type
     */
    public Object decrypt(Class<?> type, String secret) throws EncryptionException {
        try {
            String text = EncryptionUtil.decryptDataWithAES(payload, EncryptionUtil.generateAESKey(secret));
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
            return type.cast(in.readObject());
        } catch (EncryptionException e) {
            throw e;
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
