/*
 * Wraps a CircPolicy value object as a test fixture keyed by a circulation type and a patron type.
 * Factories set up a TestCircType with a grace period of 1, a loan period of 12, max renewals of
 * 14 and a fine increment, along with either a TestPatronType wrapper or a bare patron type ID.
 * add() first saves any unsaved circ type and patron type. It then finds the policy row for that
 * pair, overwrites its period, renewal, fine, loan and grace fields from this object, and copies
 * the updated values back. remove(), reloadFromEntity() and restoreToEntity() all find the policy
 * by the same composite key.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicyPK;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicyVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.List;

public abstract class TestCircPolicy
    extends CircPolicyVO
    implements ITestWrapper
{
    public List permissions = null;

    private TestCircType circType = null;
    /**
     * Used only when no patronType wrapper is set; see getPatronTypeID().
     */
    private Long patronTypeID = null;
    private TestPatronType patronType = null;

    public TestCircPolicy()
    {
        super();
    }

    public static TestCircPolicy getInstance()
    {
        TestCircPolicy tcp = (TestCircPolicy) EJBHelper.getVO(TestCircPolicy.class);
        tcp.circType = TestCircType.getInstance();
        // Fine increment 10 here; the overloads take it as an argument.
        tcp.circType.setDefaultFineIncrement(10L);
        tcp.circType.setDefaultGracePeriod(1L);
        tcp.circType.setDefaultLoanPeriod(12L);
        tcp.circType.setDefaultMaxRenewals(14L);
        tcp.patronType = TestPatronType.getInstance();
        return tcp;
    }

    public static TestCircPolicy getInstance(String circPolicyName,
                                             Long patronTypeID,
                                             long fineAmount)
    {
        TestCircPolicy tcp = (TestCircPolicy) EJBHelper.getVO(TestCircPolicy.class);
        tcp.circType = TestCircType.getInstance();
        tcp.circType.setDefaultFineIncrement(fineAmount);
        tcp.circType.setDefaultGracePeriod(1L);
        tcp.circType.setDefaultLoanPeriod(12L);
        tcp.circType.setDefaultMaxRenewals(14L);
        // No patron type wrapper is made, so add() will not create a patron type and relies on
        // this ID.
        tcp.patronTypeID = patronTypeID;
        return tcp;
    }

    public static TestCircPolicy getInstance(String circPolicyName,
                                             TestPatronType patronType,
                                             long fineAmount)
    {
        TestCircPolicy tcp = (TestCircPolicy) EJBHelper.getVO(TestCircPolicy.class);
        // Only this overload sets a period type at construction.
        tcp.setPeriodType(1L);
        tcp.circType = TestCircType.getInstance();
        tcp.circType.setDefaultFineIncrement(fineAmount);
        tcp.circType.setDefaultGracePeriod(1L);
        tcp.circType.setDefaultLoanPeriod(12L);
        tcp.circType.setDefaultMaxRenewals(14L);
        tcp.patronType = patronType;
        return tcp;
    }

    public static TestCircPolicy createHourly()
    {
        TestCircPolicy cp = TestCircPolicy.getInstance();
        // Replaces the circ type and patron type built by getInstance() with fresh ones, so the
        // fixed fine, grace, loan and renewal defaults set there are dropped.
        cp.setPeriodType(1L);
        cp.setPatronType(TestPatronType.getInstance());
        cp.getPatronType().setPatronTypeDescription(RandomHelper.getChars(5) + " cppt");
        cp.setCircType(TestCircType.getInstance());
        cp.getCircType().setCircTypeDescription(RandomHelper.getChars(5) + " cpct");
        return cp;
    }

    public static TestCircPolicy[] createArray(int num)
    {
        TestCircPolicy[] result = new TestCircPolicy[num];
        for (int index = 0; index < num; index++)
        {
            result[index] = TestCircPolicy.getInstance();
        }
        return result;
    }

    public Long getPatronTypeID()
    {
        // The wrapper's ID wins over the stored patronTypeID. It is null while the wrapper is
        // still unsaved.
        if (patronType != null)
        {
            return patronType.getPatronTypeID();
        }
        return patronTypeID;
    }

    public void add(Long siteID, Connection conn) throws Exception
    {
        // A patron type is added only when a wrapper exists and has no ID yet; a bare ID is used
        // as given.
        if (patronType != null && patronType.getPatronTypeID() == null)
        {
            patronType.add(siteID, conn);
        }
        // circType must be non-null; every factory here sets one.
        if (circType.getCircTypeID() == null)
        {
            circType.add(siteID, conn);
        }
        setCircTypeID(circType.getCircTypeID());
        // Writes the resolved IDs into the value fields so that remove() and the reload and
        // restore methods build the same key.
        setPatronTypeID(getPatronTypeID());

        // The row must already exist for this pair, or the find throws and add() fails.
        CircPolicy policy = CircPolicy.findByPrimaryKey(
                new CircPolicyPK(circType.getCircTypeID(), getPatronTypeID()));
        policy.setPeriodType(getPeriodType());
        policy.setMaxRenewals(getMaxRenewals());
        policy.setMaximumFine(getMaximumFine());
        policy.setLoanPeriod(getLoanPeriod());
        policy.setGracePeriod(getGracePeriod());
        policy.setFineIncrement(getFineIncrement());
        // The entity returned by update is the one whose values are copied back.
        policy = EJBHelper.update(policy);
        EntityHelper.copyPropertiesForTestingOnly(this, policy.getCircPolicyValue());
    }

    public void remove()
    {
        try
        {
            // Any failure, including a missing policy, is swallowed so cleanup continues. The circ
            // type and patron type that add() created are left in place.
            CircPolicyPK pk = new CircPolicyPK(getCircTypeID(), getPatronTypeID());
            CircPolicy cp = CircPolicy.findByPrimaryKey(pk);
            EJBHelper.removeNoThrow(cp);
        }
        catch (Exception ex)
        {
            //just return now (for cleanups)
        }

    }

    public void reloadFromEntity() throws Exception
    {
        // Needs both IDs, which add() sets.
        CircPolicyPK pk = new CircPolicyPK(getCircTypeID(), getPatronTypeID());
        CircPolicy cp = CircPolicy.findByPrimaryKey(pk);
        EntityHelper.copyPropertiesForTestingOnly(this, cp.getCircPolicyValue());
    }

    public void restoreToEntity() throws Exception
    {
        CircPolicyPK pk = new CircPolicyPK(getCircTypeID(), getPatronTypeID());
        CircPolicy cp = CircPolicy.findByPrimaryKey(pk);
        // Pushes all of this object's current values into the entity and saves it.
        cp.setCircPolicyValue(this);
        cp = EJBHelper.update(cp);
    }

    public String getCleanupName()
    {
        return "CircPolicy";
    }

    public boolean isDistrictObject()
    {
        return false;
    }

    public TestCircType getCircType()
    {
        return circType;
    }

    public void setCircType(final TestCircType circType)
    {
        this.circType = circType;
    }

    public TestPatronType getPatronType()
    {
        return patronType;
    }

    public void setPatronType(final TestPatronType patronType)
    {
        this.patronType = patronType;
    }
}
