/*
 * Builds a consortium data set once around a wrapped JUnit test, removes it afterwards, and
 * exposes the created members, sites, authorities and bibs through getters. setUp must keep its
 * order: consortium scope for the two members, then member1's scope for its site types, sites,
 * authorities, bibs, patron and holds. Later objects refer to ones added earlier. tearDown returns
 * to consortium scope, removes every member found there and the two test members, and finishes
 * with the base teardown.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAuthority;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;

import java.util.Collection;

import junit.framework.Test;

/**
 * A test setup class for setup of ILS Rest Service tests.
 * Creates 2 consortium members; member 1 gets 4 sites:
 *      Site 1: Library, Bronx, 12 bibs, one patron with a ready and a pending hold
 *      Site 2: Library/Textbook, Bronx, 2 bibs
 *      Site 3: Library, Public, 5 bibs
 *      Site 4: Textbook, 7 textbook bibs
 * plus 5 authorities.
 */
public class ILSServiceTestSetup extends BaseTestSetup{
    private TestConsortiumMember member1, member2;
    
    private TestSite site1;
    private TestSite site2;
    private TestSite site3;
    private TestSite site4;
    
    private TestAuthority[] auths;

    private TestBibAndCopies[] bibs1;
    private TestBibAndCopies[] bibs2;
    private TestBibAndCopies[] bibs3;
    private TestTextbookBibAndCopies[] bibs4;
    


    /**
     * Constructor.
     */
    public ILSServiceTestSetup(Test test){
        super(test);
    }

    @Override
    protected void setUp() throws Exception{
        // The base setup runs before any data is added here.
        super.setUp();

        // Members are created at consortium scope, before switching into member1.
        useConsortium();
        
        //setup 2 consortium members
        member1 = TestConsortiumMember.getInstance();
        member1.setConsortiumContextName("destinybc");
        member1.setDatabaseName("destinybc");
        member1.setDistrictCustomerNumber("9876543");
        member1.setDistrictName("District 1");
        member1.setTimeZone("America/Chicago");
        member1.setStateRepository(false);
        member1.setAllowSIF(false);
        member1.setAdminContactName("Dana");
        member1.setAdminContactName("contact1@mail.example");
        member1.setStateIdentifier("IL15-123");
        add(member1);
        // member2 starts from the factory that makes it a district with a default site, then is
        // given its own settings and marked disabled.
        member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        member2.setDistrictCustomerNumber("1236543");
        member2.setDistrictName("District 2");
        member2.setTimeZone("Europe/Rome");
        member2.setAllowSIF(false);
        member2.setMemberDisabled(true);
        member2.setAdminContactName("Lee");
        member2.setAdminContactName("contact2@mail.example");
        member2.setStateIdentifier("IL15-987");
        add(member2);
        
        //4 Sites in Member 1
        useConsortiumMember(member1);

        // Both site types are created inside member1, and their returned IDs are assigned to sites
        // 1 to 3 below.
        Long bronxID = TestSiteType.addSiteType("Bronx", 1);
        Long publicID = TestSiteType.addSiteType("Public", 2);

        site1 = TestSite.getInstance(true, false, false);
        site1.setName("Site Z (library)");
        site1.setSiteShortName("Site1");
        site1.setSiteTypeID(bronxID);
        add(site1);
        site2 = TestSite.getInstance(true, true, false);
        site2.setName("Site Y (library/textbook)");
        site2.setSiteShortName("Site2");
        site2.setSiteTypeID(bronxID);
        add(site2);
        site3 = TestSite.getInstance(true, false, false);
        site3.setName("Site X (library)");
        site3.setSiteShortName("Site3");
        site3.setSiteTypeID(publicID);
        add(site3);
        // site4 gets no site type, unlike the other three.
        site4 = TestSite.getInstance(false, true, false);
        site4.setName("Site A (textbook)");
        site4.setSiteShortName("Site4");
        add(site4);

        auths = new TestAuthority[5];
        // Each authority gets a 100 and a 400 tag, both with a random author in subfield a.
        for(int i = 0; i < auths.length; i++){
            auths[i] = new TestAuthority();
            auths[i].addTagsWithSubfields(new String[][]{{"100", "a", RandomHelper.getAuthor()},{"400", "a", RandomHelper.getAuthor()}});
            add(auths[i]);
        }


        // The int array has one entry per bib, 12 here; every entry is at least 1, which the holds
        // below rely on when they read copies[0] of bibs1[0] and bibs1[2].
        bibs1 = TestBibAndCopies.createArray(12, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 5, 7});
        // The cast picks the add overload that attaches a whole array to a given site.
        add((ITestWrapper[]) bibs1, site1);
        bibs2 = TestBibAndCopies.createArray(2, new int[]{2, 1});
        add((ITestWrapper[]) bibs2, site2);
        bibs3 = TestBibAndCopies.createArray(5, new int[]{5, 4, 3, 2, 1});
        add((ITestWrapper[]) bibs3, site3);
        
        //place a ready and a pending hold for the patron
        TestPatron patron =  TestPatron.getInstance(false);
        // The patron is added to site1 before the holds that reference it.
        add(patron, site1);

        // The ready hold is on the third bib's first copy and the pending hold on the first bib's
        // first copy, both in site1.
        add(TestHoldCopy.createReady(patron, bibs1[2].bib, bibs1[2].copies[0]), site1);
        add(TestHoldCopy.createPending(patron, bibs1[0].bib, bibs1[0].copies[0]), site1);


        // Textbook bibs go only to site4, the textbook-only site.
        bibs4 = TestTextbookBibAndCopies.createArray(7, new int[]{1, 2, 3, 4, 5, 6, 7});
        add((ITestWrapper[]) bibs4, site4);    
    }

    @Override
    protected void tearDown() throws Exception{
        useConsortium();
        // The raw Collection cast turns findAll's result into ConsortiumMember entries so each can
        // be removed.
        Collection<ConsortiumMember> members = (Collection<ConsortiumMember>) (Collection) ConsortiumMember.findAll();
        for(ConsortiumMember member : members){
            member.remove();
        }
        member1.remove();
        member2.remove();
        // Base teardown runs last, after all member data is removed.
        super.tearDown();
    }
    /**
     * These getters return the objects built in setUp and give null before it has run.
     */
    public TestConsortiumMember getMember1(){
        return member1;
    }

    public TestConsortiumMember getMember2(){
        return member2;
    }
    
    public TestSite getSite1(){
        return site1;
    }

    public TestSite getSite2(){
        return site2;
    }

    public TestSite getSite3(){
        return site3;
    }

    public TestSite getSite4(){
        return site4;
    }


    public TestAuthority[] getAuths(){
        return auths;
    }

    public TestBibAndCopies[] getBibs1(){
        return bibs1;
    }

    public TestBibAndCopies[] getBibs2(){
        return bibs2;
    }

    public TestBibAndCopies[] getBibs3(){
        return bibs3;
    }

    public TestTextbookBibAndCopies[] getBibs4(){
        return bibs4;
    }

}
