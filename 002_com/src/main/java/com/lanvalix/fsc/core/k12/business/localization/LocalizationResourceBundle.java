package com.lanvalix.fsc.core.k12.business.localization;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.struts.util.MessageResources;

/**
 * The Class LocalizationResourceBundle.
 */
public class LocalizationResourceBundle extends ResourceBundle {

    /**
     * Package-private so classes in this package can read it; neither constructor assigns it, so
     * it holds null unless set from outside.
     */
    Map<String, String> m_userKeys;
    /**
     * Same as m_userKeys: left null by both constructors.
     */
    MessageResources m_messageResources;

    /**
     * Instantiates a new localization resource bundle.
     *
     * @param baseBean X2BaseBean
     * @param locale Locale
     */
    public LocalizationResourceBundle(X2BaseBean baseBean, Locale locale) {
        // No-op.
    }

    /**
     * Instantiates a new localization resource bundle.
     *
     * @param messageResources MessageResources
     */
    public LocalizationResourceBundle(MessageResources messageResources) {
        // No-op.
    }

    /**
     * (non-Javadoc)
     *
     * @see java.util.ResourceBundle#handleGetObject(java.lang.String)
     *
     * @param key String
     * @return Object
     *
     */
    @Override
    public Object handleGetObject(String key) {
        // Under the ResourceBundle contract, null means "not in this bundle", so getObject falls
        // back to the parent bundle and throws MissingResourceException if none has the key.
        return null;
    }

    /**
     * (non-Javadoc)
     *
     * @see java.util.ResourceBundle#getKeys()
     *
     * @return Enumeration
     *
     */
    @Override
    public Enumeration<String> getKeys() {
        // Yields no enumeration object at all, not an empty one; code iterating the keys must
        // check for null first.
        return null;
    }
}
