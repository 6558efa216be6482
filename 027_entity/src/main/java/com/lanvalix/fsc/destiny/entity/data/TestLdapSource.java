/*
 * Builds LdapSourceVO test wrappers with a random or copied display name, distinguished name, host
 * name and port, stores them through LdapSource.create, and reads or writes them again by their
 * ID. add must run first, because it sets the ID that remove, reloadFromEntity and restoreToEntity
 * look up. The wrapper reports itself as a district object.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.LdapSource;
import com.lanvalix.fsc.destiny.entity.ejb3.LdapSourceVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.List;

/**
 * Test data wrapper for LdapSource entity object.
 * 
 * 
 */
public abstract class TestLdapSource extends LdapSourceVO implements ITestWrapper {

    public List permissions = null;

    public static TestLdapSource getInstance() {
        return initializeRandom();
    }

    /**
     * Only these five fields are copied from vo, and the ID and any other fields keep their
     * defaults.
     */
    public static TestLdapSource getInstance(LdapSourceVO vo) {
        TestLdapSource tls = (TestLdapSource)EJBHelper.getVO(TestLdapSource.class);
        tls.setDisplayName(vo.getDisplayName());
        tls.setAuthenticationMethod(vo.getAuthenticationMethod());
        tls.setDistinguishedName(vo.getDistinguishedName());
        tls.setHostName(vo.getHostName());
        tls.setPort(vo.getPort());
        return tls;
    }

    /**
     * Create an ldap source vo with random display name, distinguished name, host name and port.
     */
    private static TestLdapSource initializeRandom() {

        TestLdapSource tls = (TestLdapSource)EJBHelper.getVO(TestLdapSource.class);
        tls.setDisplayName(RandomHelper.getChars(10));
        tls.setAuthenticationMethod(0);
        tls.setDistinguishedName(RandomHelper.getChars(30));
        tls.setHostName(RandomHelper.getChars(20));
        // The port is drawn by RandomHelper.getInteger with the bounds 1 and 9999.
        tls.setPort(RandomHelper.getInteger(1, 9999));
        return tls;
    }

    public static TestLdapSource getInstance(String serverDisplayName) {
        // The fields start out random, and then only the display name is replaced.
        TestLdapSource tls = initializeRandom();
        tls.setDisplayName(serverDisplayName);
        return tls;
    }

    public static TestLdapSource[] createArray(int num) {
        TestLdapSource[] result = new TestLdapSource[num];
        for (int index = 0; index < num; ++index) {
            result[index] = TestLdapSource.getInstance();
        }
        return result;
    }

    public static TestLdapSource[] createArray(int numSources, String[] displayNames) {
        TestLdapSource[] sources = createArray(numSources);
        for (int i = 0; i < sources.length; i++) {
            // displayNames needs at least numSources entries. A null entry leaves a null slot, so
            // {"A", null, "C"} gives a source, then null, then a source, and callers must skip the
            // nulls.
            if (displayNames[i] == null) {
                sources[i] = null;
            } else {
                sources[i].setDisplayName(displayNames[i]);
            }
        }
        return sources;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // The whole value goes to create, and siteID and conn are not used. Only the new ID is
        // copied back.
        LdapSource ls = LdapSource.create(this);
        setLdapSourceID(ls.getLdapSourceID());
    }

    @Override
    public void remove() {
        try {
            LdapSource ls = LdapSource.findByPrimaryKey(getLdapSourceID());
            EJBHelper.removeNoThrow(ls);
        } catch (Exception ex) {
        }
    }

    public void reloadFromEntity() throws Exception {
        LdapSource ls = LdapSource.findByPrimaryKey(getLdapSourceID());
        EntityHelper.copyPropertiesForTestingOnly(this, ls.getLdapSourceValue());
    }

    public void restoreToEntity() throws Exception {
        LdapSource ls = LdapSource.findByPrimaryKey(getLdapSourceID());
        // Every field of this wrapper is written over the stored row, so reload first if the test
        // only wants to change a few fields.
        ls.setLdapSourceValue(this);
        ls = EJBHelper.update(ls);
    }

    @Override
    public String getCleanupName() {
        return "LdapSource";
    }

    @Override
    public boolean isDistrictObject() {
        return true;
    }
}
