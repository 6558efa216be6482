/*
 * Builds Orders rows for tests. Static factories return an unsaved order wrapper in a chosen
 * status, filled with random contact data. Callers then attach bib lines, notes and optionally a
 * transfer with shipped copies, and add() writes everything to the database. add() reads the
 * thread's user context to decide whether the order is a district order, a state repository order,
 * or a member order. A member order also needs a mirrored state copy, which add() creates by
 * running add() again under the state repository context. After the order row exists, add()
 * persists lines, notes, transfer and shipment against its ID and checks the stored row with
 * validate(), and remove() deletes both the local row and its state copy.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.OrderBib;
import com.lanvalix.fsc.destiny.entity.ejb3.Orders;
import com.lanvalix.fsc.destiny.entity.ejb3.OrdersSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.OrdersVO;
import com.lanvalix.fsc.destiny.entity.ejb3.PreorderConfig;
import com.lanvalix.fsc.destiny.entity.ejb3.PreorderConfigVO;
import com.lanvalix.fsc.destiny.entity.ejb3.StateParticipatingSite;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * Extends the Orders value object, so the inherited getters and setters hold the order fields,
 * while the lists and references below hold the related test objects that add() persists once the
 * order row exists.
 */
public abstract class TestOrder extends OrdersVO implements ITestWrapper
{
    /**
     * Order lines that add() writes after the order row is created, each stamped with the new
     * order ID; cloneForState shares this same list with the state copy.
     */
    protected List<TestOrderBib> orderBibs = new ArrayList<TestOrderBib>();
    /**
     * add() writes notes only in its state repository and district branches; the member branch
     * writes none itself.
     */
    protected List<TestOrderNote> notes = new ArrayList<TestOrderNote>();
    /**
     * Copies carried by the transfer; their count becomes the quantity of the bib line that add()
     * creates and the shipped count in the shipment.
     */
    protected List<ITestCopy> orderCopies = new ArrayList <ITestCopy>();
    protected ITestBib bib = null;
    /**
     * Built by add() after the transfer has been added, so it stays null until then unless set by
     * a caller.
     */
    protected TestShipment shipment = null;
    protected TestTransfer transfer = null;
    /**
     * Decides whether all shipped copies count as received without barcodes or as received with
     * barcodes.
     */
    protected boolean receiveUnBarcodedCopies = false;
    
    /**
     * Common defaults for every factory: random name, phone and fax numbers, unsent status, hidden
     * from the archive, collection type 1. The instance comes from EJBHelper.getVO because this
     * class is abstract and cannot be created with new.
     */
    protected static TestOrder getOrderInstance()
    {
        TestOrder o = (TestOrder)EJBHelper.getVO(TestOrder.class);
        o.setName(RandomHelper.getFirstName() + ' ' + RandomHelper.getLastName());
        o.setPhoneNumber(RandomHelper.getPhoneNumber());
        o.setFaxNumber(RandomHelper.getPhoneNumber());
        o.setVisibleInArchive(false);
        o.setStatus(OrdersSpecs.STATUS_UNSENT);
        o.setCollectionType(1);
        return o;
    }

    public static TestOrder makeUnsent()
    {
        return makeUnsent(1);
    }

    /**
     * Status and archive flag repeat what getOrderInstance set; the status date is then stamped
     * with the current time and the collection type overridden.
     */
    public static TestOrder makeUnsent(int collectionType)
    {
        TestOrder order = getOrderInstance();
        order.setStatus(OrdersSpecs.STATUS_UNSENT);
        order.setVisibleInArchive(false);
        order.setCurrentStatusDate(TimestampHelper.getNow());
        order.setCollectionType(collectionType);
        return order;
    }
    
    public static TestOrder makeSubmitted()
    {
        return makeSubmitted(1);
    }
    
    public static TestOrder makeSubmitted(int collectionType)
    {
        TestOrder order = getOrderInstance();
        order.setStatus(OrdersSpecs.STATUS_SUBMITTED);
        order.setVisibleInArchive(false);
        order.setCurrentStatusDate(TimestampHelper.getNow());
        order.setCollectionType(collectionType);
        return order;
    }
    
    public static TestOrder makeOnOrder()
    {
        return makeOnOrder(1);
    }
    
    /**
     * Unlike the unsent, submitted, denied and completed factories, this one also assigns a random
     * 10-character order number; makeReceiving does the same.
     */
    public static TestOrder makeOnOrder(int collectionType)
    {
        TestOrder order = getOrderInstance();
        order.setStatus(OrdersSpecs.STATUS_ON_ORDER);
        order.setVisibleInArchive(false);
        order.setCurrentStatusDate(TimestampHelper.getNow());
        order.setOrderNumber(RandomHelper.getChars(10));
        order.setCollectionType(collectionType);
        return order;        
    }
    
    public static TestOrder makeDenied()
    {
        return makeDenied(1);
    }
    
    public static TestOrder makeDenied(int collectionType)
    {
        TestOrder order = getOrderInstance();
        order.setStatus(OrdersSpecs.STATUS_DENIED);
        order.setVisibleInArchive(false);
        order.setCurrentStatusDate(TimestampHelper.getNow());
        order.setCollectionType(collectionType);
        return order;
    }
    
    public static TestOrder makeReceiving()
    {
        return makeReceiving(1);
    }
    
    public static TestOrder makeReceiving(int collectionType)
    {
        TestOrder order = getOrderInstance();
        order.setStatus(OrdersSpecs.STATUS_RECEIVING);
        order.setVisibleInArchive(false);
        order.setCurrentStatusDate(TimestampHelper.getNow());
        order.setCollectionType(collectionType);
        order.setOrderNumber(RandomHelper.getChars(10));
        return order;
    }
    
    /**
     * Builds a receiving order whose add() also persists a transfer between the two sites carrying
     * the given textbook copies, and then a shipment for it. The transfer is created with 1, the
     * same value used here as the collection type; the asset variant below uses 4 for both. No
     * order line is added yet: add() creates one for bib later, e.g. three copies give a line with
     * 3 requested and 3 ordered.
     */
    public static TestOrder makeReceivingWithShipmentAndTransfer(
            Long fromSiteID, Long toSiteID, TestTextbook bib,
            boolean receiveUnbarcodedCopies, TestCopyTextbook ... copiesInShipment)
    {
        TestOrder order = getOrderInstance();
        order.setStatus(OrdersSpecs.STATUS_RECEIVING);
        order.setVisibleInArchive(false);
        order.setCurrentStatusDate(TimestampHelper.getNow());

        order.transfer = TestTransfer.getInstance(1);
        order.transfer.setToSiteID(toSiteID);
        order.transfer.setFromSiteID(fromSiteID);
        
        order.setBib(bib);
        order.receiveUnBarcodedCopies = receiveUnbarcodedCopies;
        order.setCollectionType(1);
        order.setOrderNumber(RandomHelper.getChars(10));
        
        // An empty varargs call leaves orderCopies empty, which gives a bib line of quantity 0 and
        // a transfer with no items.
        for (TestCopyTextbook testCopy : copiesInShipment) {
            order.orderCopies.add(testCopy);
        }

        return order;
    }
    
    /**
     * Asset counterpart of the method above; its copies are TestAssetItem, which add() routes to
     * addTransferAsset rather than addTransferItems.
     */
    public static TestOrder makeReceivingWithShipmentAndTransferAsset(
            Long fromSiteID, Long toSiteID, TestAsset bib,
            boolean receiveUnbarcodedCopies, TestAssetItem ... copiesInShipment)
    {
        TestOrder order = getOrderInstance();
        order.setStatus(OrdersSpecs.STATUS_RECEIVING);
        order.setVisibleInArchive(false);
        order.setCurrentStatusDate(TimestampHelper.getNow());

        order.transfer = TestTransfer.getInstance(4);
        order.transfer.setToSiteID(toSiteID);
        order.transfer.setFromSiteID(fromSiteID);
        
        order.setBib(bib);
        order.receiveUnBarcodedCopies = receiveUnbarcodedCopies;
        order.setCollectionType(4);
        order.setOrderNumber(RandomHelper.getChars(10));
        
        for (TestAssetItem testCopy : copiesInShipment) {
            order.orderCopies.add(testCopy);
        }

        return order;
    }
    
    public static TestOrder makeCompleted()
    {
        return makeCompleted(1);
    }
    
    public static TestOrder makeCompleted(int collectionType)
    {
        TestOrder order = getOrderInstance();
        order.setStatus(OrdersSpecs.STATUS_COMPLETED);
        order.setVisibleInArchive(false);
        order.setCurrentStatusDate(TimestampHelper.getNow());
        order.setCollectionType(collectionType);
        return order;
    }
    
    /**
     * Each element gets only the getOrderInstance defaults: unsent status, collection type 1, no
     * status date, nothing saved. A count of 0 yields an empty array, and a negative count throws
     * NegativeArraySizeException.
     */
    public static TestOrder[] createArray(int numberOfOrders)
    {
        TestOrder[] orders = new TestOrder[numberOfOrders];
        
        for(int i = 0; i < numberOfOrders; i++)
        {
            orders[i] = getOrderInstance();
        }
        
        return orders;
    }

    /**
     * The order of steps matters. The member branch must create the state copy first so its ID can
     * be stored here. The entity must exist before lines, notes, transfer and shipment can
     * reference its ID. validate() runs last against the stored row. conn is only passed on to the
     * transfer and shipment, and the state copy is added with null.
     */
    @Override
    public void add(Long siteID, Connection conn) throws Exception
    {
        //create an Orders entity with shared test fields
        Orders o = new Orders();
        
        // Exactly one of the three flags is true. Without a state repository the order is a
        // district order; with one, the thread's own context decides between state and member.
        boolean inStateNow = ContextManager.isRunningWithStateRepository() &&
                UserContext.isMyContextStateRepository();
        
        boolean inMemberNow = ContextManager.isRunningWithStateRepository() &&
                !UserContext.isMyContextStateRepository();
        
        boolean districtOrder = !ContextManager.isRunningWithStateRepository();
        if (inMemberNow)
        {
            // A member order takes its member from the current district context. It then creates a
            // matching order in the state repository and keeps that order's ID as stateOrderID, so
            // the state copy exists before this row is created.
            Long memberID = UserContext.getMyThreadUserContext().getDistrictContext().getMemberID();
            setMemberID(memberID);
            setSiteID(siteID);
            // create State copy
            TestOrder stateOrder = addStateOrder(this);
            setStateOrderID(stateOrder.getOrderID());  
        }
        else if (districtOrder)
        {
            // District orders carry no member or state link; both are cleared in case a caller had
            // set them.
            setMemberID(null);
            setStateOrderID(null);
        }
        else
        {
            // In the state repository the field gets a non-null value for the create; once the row
            // exists, the inStateNow branch below replaces it with the order's own ID.
            setStateOrderID(new Long(1));
        }
        
        o.setDateCreated(getDateCreated());
        o.setCurrentStatusDate(getCurrentStatusDate());
        o.setEmailAddress(getEmailAddress());
        o.setFaxNumber(getFaxNumber());
        o.setMemberID(getMemberID());
        o.setName(getName());
        o.setPhoneNumber(getPhoneNumber());
        // NoteExists is derived from whether any notes were attached, not from a field the caller
        // set.
        o.setNoteExists(!notes.isEmpty());
        o.setShipAfterDate(getShipAfterDate());
        // The siteID argument wins over any site already on the wrapper; only the member branch
        // also writes it back into the wrapper.
        o.setSiteID(siteID);
        o.setOrderNumber(getOrderNumber());
        o.setStateOrderID(getStateOrderID());
        o.setStatus(getStatus());
        
        o.setRemovedAtTextbookRepository(isRemovedAtTextbookRepository());
        o.setRemovedAtDistrict(isRemovedAtDistrict());
        o.setRemovedAtSite(isRemovedAtSite());
        o.setVisibleInArchive(isVisibleInArchive());
        o.setPreorder(isPreorder());
        o.setPreOrderApproved(isPreOrderApproved());
        o.setPreorderConfigID(getPreorderConfigID());
        
        // Any collection type other than 4 is coerced to 1 on both the wrapper and the entity,
        // e.g. 2 becomes 1.
        if(this.getCollectionType() != 4)
        {
            setCollectionType(1);
        }
        o.setCollectionType(getCollectionType());
        
        //add the order's bib with a quantity matching the shipped copies
        if (this.bib != null) {
            // Runs before the line loop below, so this line is persisted with the others.
            // orderCopies.size() is an int, which selects the int overloads that set requested and
            // ordered to the same count. A bib that is neither a TestAsset nor a TestTextbook
            // fails the cast.
            if (this.bib instanceof TestAsset) {
                this.addBib((TestAsset)this.bib, orderCopies.size());
            }
            else {
                this.addBib((TestTextbook)this.bib, orderCopies.size());
            }
        }
        
        //create the order in the database
        o = EJBHelper.create(o);
        
        //copy over specified fields
        EntityHelper.copyPropertiesForTestingOnly(this, o.getOrdersValue());
        
        // Each line is attached to the generated order ID and written. Because cloneForState
        // shares the list, a member order's lines were already written for the state copy and are
        // pointed at this order here.
        for (int index = 0; index < orderBibs.size(); index++) 
        {
        	TestOrderBib tob = orderBibs.get(index);
            tob.setOrderID(o.getOrderID());
            // For submitted orders a missing ordered quantity is filled from the requested one,
            // e.g. requested 3 with ordered null becomes ordered 3; a requested quantity of 0
            // leaves ordered null.
            if (o.getStatus() == OrdersSpecs.STATUS_SUBMITTED && tob.getQuantityOrdered() == null && tob.getQuantityRequested() > 0)
            {
            	tob.setQuantityOrdered(new Long(tob.getQuantityRequested()));
            }
            tob.addObject();
        }
        
        if (inStateNow)
        {
        	// State notes are keyed by the state participating site found from the order's member
        	// and site; this lookup runs even when there are no notes.
        	StateParticipatingSite stateSite = StateParticipatingSite.findByMemberIDAndSiteID(o.getMemberID(), o.getSiteID());
        	for (int index = 0; index < notes.size(); index++)
        	{
        		TestOrderNote note = notes.get(index);
        		note.setStateSiteID(stateSite.getStateSiteID());
        		note.setOrderID(o.getOrderID());
        		note.addObject();
        	}
            // point state order to itself
            o.setStateOrderID(o.getOrderID());
            // The ID is only known after create, so a second update is needed; the wrapper is then
            // set to match, leaving its stateOrderID equal to its orderID.
            o = EJBHelper.update(o);
            setStateOrderID(o.getOrderID());
        }
        else if (districtOrder)
        {
            // add notes for district order
            for (int index = 0; index < notes.size(); index++)
            {
                TestOrderNote note = notes.get(index);
                // District notes store the site ID itself in the state site field.
                note.setStateSiteID(siteID);
                note.setOrderID(o.getOrderID());
                note.addObject();
            }
            // NoteExists was already set before create; this update rewrites it after the notes
            // are written.
            if (notes.size() > 0) {
                o.setNoteExists(true);
                o = EJBHelper.update(o);
            }
        }
        
        // if object has a transfer associated, add it now
        if (null != this.getTransfer())
        {
            // Each shipped copy is attached to the transfer by its type before the transfer is
            // saved; a copy that is not a TestAssetItem must be a TestCopyTextbook or the cast
            // fails.
            for (ITestCopy copy :this.orderCopies)
            {
                if (copy instanceof TestAssetItem) {
                    this.getTransfer().addTransferAsset((TestAssetItem)copy);
                }
                else {
                    this.getTransfer().addTransferItems((TestCopyTextbook)copy);
                }
            }
            
            // The transfer is added with a null site. The shipment is built only after this
            // because it needs both the new order ID and the transfer's ID.
            transfer.add(null, conn);
            // build shipment for transfer
            this.shipment = TestShipment.getInstance(o.getOrderID(), this.transfer.getTransferID());

            int numReceivedWithBacodes = 0; 
            int numReceivedUnbarcoded = 0; 
            int numShipped = this.orderCopies.size();
            
            
            // All shipped copies land in one count, e.g. 3 copies with receiveUnBarcodedCopies
            // true give 0 barcoded and 3 unbarcoded; otherwise they give 3 and 0.
            if (this.isReceiveUnBarcodedCopies()) {
                numReceivedUnbarcoded = numShipped;
            }
            else {
                numReceivedWithBacodes = numShipped;
            }
            
            // The shipment joins the order's single bib; copies for other orders and district
            // loans are always 0 here.
            this.shipment.addOrderBibShipmentJoin(
                    this.bib, // bib joined to order
                    numReceivedWithBacodes,
                    0, // numForOtherOrders
                    0, // numReceivedAsDistrictLoans
                    numReceivedUnbarcoded
                    );
            // The shipment is added under the transfer's source site, not the order's site.
            this.shipment.add(this.transfer.getFromSiteID(), conn);
        }
        
        // validate() reads the order back by the ID copied from the entity, so it must come after
        // that copy and after every write above.
        validate();
    }
    
    /**
     * @throws Exception
     */
    protected void validate() throws Exception
    {
        // Reloads the stored order by this wrapper's ID and compares it with the wrapper's status
        // using JUnit assertions, so any mismatch fails the calling test.
        Orders o = Orders.findByPrimaryKey(getOrderID());
        Collection<OrderBib> bibs = null;
                
        String errorLeader = "";
        
        // A pre-order without a config ID takes the ID of the PreorderConfig the finder returns;
        // this sets only the wrapper, not the stored row. If no config is found the ID stays null
        // and the assertion fails with the message shown.
        if (isPreorder() == true && getPreorderConfigID() == null) {
            try {
                PreorderConfigVO vo = PreorderConfig.findPreorderConfig().getPreorderConfig();
                setPreorderConfigID(vo.getPreorderConfigID());
            }
            catch (FinderException ex) {
                Assert.assertNotNull("Pre-order must have a PreorderConfigID set", getPreorderConfigID());
            }
        }

        // The cases use the literal codes 1 to 6; any other status reaches the default and throws.
        switch (getStatus())
        {
        // Codes 1 and 2 share these checks: the stored status matches, the order is hidden from
        // the archive, and every line has requested above 0 with nothing cancelled or shipped.
        case 1:
        case 2:
            //verify status
            errorLeader = "Unsent/Submitted";
            Assert.assertEquals(errorLeader + " Order: getStatus", getStatus(), o.getStatus());
            Assert.assertEquals(errorLeader + " Order: isVisibleInArchive", false, o.isVisibleInArchive());
            bibs = OrderBib.findByOrderID(getOrderID());
            for (OrderBib orderBib : bibs)
            {
                Assert.assertEquals(errorLeader + " OrderBib: getQuantityRequested > 0", true, orderBib.getQuantityRequested() > 0);
                Assert.assertEquals(errorLeader + " OrderBib: getQuantityCancelled", 0, orderBib.getQuantityCancelled());
                Assert.assertEquals(errorLeader + " OrderBib: getQuantityShipped", 0, orderBib.getQuantityShipped());
            }
            break;
        // Same line checks as above, but the archive flag is not checked.
        case 3:
            errorLeader = "Denied";
            Assert.assertEquals(errorLeader + " Order: getStatus", getStatus(), o.getStatus());
            bibs = OrderBib.findByOrderID(getOrderID());
            for (OrderBib orderBib : bibs)
            {
                Assert.assertEquals(errorLeader + " OrderBib: getQuantityRequested > 0", true, orderBib.getQuantityRequested() > 0);
                Assert.assertEquals(errorLeader + " OrderBib: getQuantityCancelled", 0, orderBib.getQuantityCancelled());
                Assert.assertEquals(errorLeader + " OrderBib: getQuantityShipped", 0, orderBib.getQuantityShipped());
            }
            break;
        // Only status, archive flag and a positive requested quantity are checked; cancelled and
        // shipped counts may hold any value.
        case 4:
            errorLeader = "OnOrder";
            Assert.assertEquals(errorLeader + " Order: getStatus", getStatus(), o.getStatus());
            Assert.assertEquals(errorLeader + " Order: isVisibleInArchive", false, o.isVisibleInArchive());
            bibs = OrderBib.findByOrderID(getOrderID());
            for (OrderBib orderBib : bibs)
            {
                Assert.assertEquals(errorLeader + " OrderBib: getQuantityRequested > 0", true, orderBib.getQuantityRequested() > 0);
            }
            break;
        // Identical checks to the case above under a different label.
        case 5:
            errorLeader = "Receiving";
            Assert.assertEquals(errorLeader + " Order: getStatus", getStatus(), o.getStatus());
            Assert.assertEquals(errorLeader + " Order: isVisibleInArchive", false, o.isVisibleInArchive());
            bibs = OrderBib.findByOrderID(getOrderID());
            for (OrderBib orderBib : bibs)
            {
                Assert.assertEquals(errorLeader + " OrderBib: getQuantityRequested > 0", true, orderBib.getQuantityRequested() > 0);
            }
            break;
        // Completed lines must balance, e.g. ordered 10 requires cancelled plus received to equal
        // 10, such as 2 and 8. A line with a null ordered quantity throws NullPointerException at
        // the longValue call.
        case 6:
            errorLeader = "Completed";
            Assert.assertEquals(errorLeader + " Order: getStatus", getStatus(), o.getStatus());
            bibs = OrderBib.findByOrderID(getOrderID());
            for (OrderBib orderBib : bibs)
            {
                Assert.assertEquals(errorLeader + " OrderBib: getQuantityRequested > 0", true, orderBib.getQuantityRequested() > 0);
                Assert.assertEquals(errorLeader + " OrderBib: getQuantityOrdered = getQuantityCancelled + getQuantityReceived", orderBib.getQuantityOrdered().longValue(), (orderBib.getQuantityCancelled() + orderBib.getQuantityReceived()));
            }
            break;
        default:
            throw new Exception("TestOrder object state (" + getStatus() + ") not valid. Use STATUS constants from OrdersSpecs.");
        }
    }
    
    /**
     * @param note
     */
    public void addNote(TestOrderNote note)
    {
        // Notes are only collected here; add() writes them.
        notes.add(note);
    }
    
    /**
     * @param bib
     */
    public void addBib(TestOrderBib bib)
    {
        // The order's collection type follows the most recently added line, so mixing textbook and
        // asset lines leaves whichever type was added last.
        orderBibs.add(bib);
        setCollectionType(bib.getCollectionType());
    }
    
    /**
     * Sets only the requested quantity; the ordered quantity stays unset unless add() fills it for
     * a submitted order.
     */
    public TestOrderBib addBib(TestTextbook bib, long quantityRequested) throws Exception
    {
    	return addBib(bib, quantityRequested, null);
    }
    
    public void addBibs(TestTextbook[] bib, long[] quantityRequested) throws Exception
    {
    	// The arrays are parallel and bib.length drives the loop, so a shorter quantity array
    	// throws ArrayIndexOutOfBoundsException.
    	for(int i = 0; i < bib.length; i++)
    	{
    		addBib(bib[i], quantityRequested[i], null);
    	}
    }

    public TestOrderBib addBib(TestTextbook bib, long quantityRequested, 
            Long quantityOrdered) throws Exception
    {
    	TestOrderBib tob = TestOrderBib.getInstance(bib);
    	tob.setQuantityRequested(quantityRequested);
    	// A null quantityOrdered leaves the line's ordered quantity unset.
    	if (quantityOrdered != null)
    	{
    		tob.setQuantityOrdered(quantityOrdered);
    	}
    	// This setting is then overwritten by addBib(tob) with the line's own collection type.
    	setCollectionType(1);
    	addBib(tob);
    	return tob;
    }
    /**
     * With an int argument Java picks this overload over the long one, so addBib(book, 5) sets
     * requested and ordered to 5, while addBib(book, 5L) sets only requested.
     */
    public TestOrderBib addBib(TestTextbook bib, int quantityOrdered) throws Exception
    {
        TestOrderBib tob = TestOrderBib.getInstance(bib);
        Long ordered = new Long(quantityOrdered);
        tob.setQuantityRequested(ordered);
        tob.setQuantityOrdered(ordered);
        addBib(tob);
        // Set after addBib(tob), so unlike the three-argument overload the order ends with type 1
        // whatever the line reports.
        setCollectionType(1);
        return tob;
    }
    /**
     * Asset overloads force collection type 4 after adding the line. The int version sets
     * requested and ordered equal; the long version below sets them separately, e.g. requested 5
     * and ordered 3.
     */
    public TestOrderBib addBib(TestAsset bib, int quantityOrdered) throws Exception
    {
        TestOrderBib tob = TestOrderBib.getInstance(bib);
        Long ordered = new Long(quantityOrdered);
        tob.setQuantityRequested(ordered);
        tob.setQuantityOrdered(ordered);
        addBib(tob);
        setCollectionType(4);
        return tob;
    }
    public TestOrderBib addBib(TestAsset bib, long quantityRequested, long quantityOrdered) throws Exception
    {
        TestOrderBib tob = TestOrderBib.getInstance(bib);
        Long ordered = new Long(quantityOrdered);
        tob.setQuantityRequested(quantityRequested);
        tob.setQuantityOrdered(ordered);
        addBib(tob);
        setCollectionType(4);
        return tob;
    }
    /**
     * Builds the line from a state bib ID; the collection type comes only from the line, through
     * addBib(tob).
     */
    public TestOrderBib addBib(Long stateBibID, long quantityRequested, 
            Long quantityOrdered) throws Exception
    {
    	TestOrderBib tob = TestOrderBib.getInstance(stateBibID);
    	tob.setQuantityRequested(quantityRequested);
    	if (quantityOrdered != null)
    	{
    		tob.setQuantityOrdered(quantityOrdered);
    	}
    	addBib(tob);
    	return tob;
    }
    
    public void addBibs(TestTextbook[] bib, long[] quantityRequested, Long[] quantityOrdered) throws Exception
    {
    	// Elements of quantityOrdered may be null, which leaves that line's ordered quantity
    	// unset.
    	for(int i = 0; i < bib.length; i++)
    	{
    		addBib(bib[i], quantityRequested[i], quantityOrdered[i]);
    	}
    }
    
    /**
     * Creates the mirrored order by running add() on a clone while the thread's district context
     * is switched to the state repository context. The finally block restores the original context
     * even if add() throws, so later work on this thread returns to the member context. The clone
     * is added with no connection.
     */
    private TestOrder addStateOrder(TestOrder o) throws Exception
    {
    	DistrictContext dc = null;
    	TestOrder stateOrder = o.cloneForState();
        try
        {
            dc = UserContext.getMyThreadUserContext().getDistrictContext();
            DistrictContext sc = ContextManager.getCurrentStateRepositoryContext();
            UserContext.getMyThreadUserContext().setDistrictContext(sc);
            stateOrder.add(o.getSiteID(), null);
        }
        finally
        {
            UserContext.getMyThreadUserContext().setDistrictContext(dc);
        }
		return stateOrder;
    }
    
    /**
     * Copies the order fields but not the order ID, collection type, bib, transfer or copies.
     * notes and orderBibs are assigned by reference, so both orders work on the same lists and
     * line objects.
     */
    protected TestOrder cloneForState()
    {
    	TestOrder o = (TestOrder)EJBHelper.getVO(TestOrder.class);
    	o.setDateCreated(getDateCreated());
    	o.setCurrentStatusDate(getCurrentStatusDate());
    	o.setEmailAddress(getEmailAddress());
        o.setFaxNumber(getFaxNumber());
        o.setMemberID(getMemberID());
        o.setName(getName());
        o.setPhoneNumber(getPhoneNumber());
        o.setShipAfterDate(getShipAfterDate());
        o.setSiteID(getSiteID());
        o.setStateOrderID(getStateOrderID());
        o.setOrderNumber(getOrderNumber());
        o.setStatus(getStatus());
        o.setRemovedAtTextbookRepository(isRemovedAtTextbookRepository());
        o.setRemovedAtDistrict(isRemovedAtDistrict());
        o.setRemovedAtSite(isRemovedAtSite());
        o.setVisibleInArchive(isVisibleInArchive());
        o.setPreorder(isPreorder());
        o.setPreOrderApproved(isPreOrderApproved());
        o.setPreorderConfigID(getPreorderConfigID());
        o.notes = notes;
        o.orderBibs = orderBibs;
		return o;
    }

    @Override
    public String getCleanupName()
    {
        return "Orders";
    }

    @Override
    public boolean isDistrictObject()
    {
        return false;
    }
    
    /**
     * This can be called after changes are made to the entity
     * to bring the entity data into the test object
     * 
     * @throws Exception
     */
    public void reloadFromEntity() throws Exception
    {
        // Reads the stored row by this wrapper's order ID; values changed since add() replace
        // those in the wrapper.
        Orders order = Orders.findByPrimaryKey(this.getOrderID()); 
        EntityHelper.copyPropertiesForTestingOnly(this, order.getOrdersValue());
    }
    
    public void restoreToEntity() throws Exception
    {
        throw new UnsupportedOperationException("Implement me");
    }
    
    /**
     * Overrides method in ITestWrapper.
     * 
     * Cleanup in state repository, too.
     */
    @Override
    public void remove()
    {
        // Read before anything is deleted. For a state order it equals the order's own ID, and for
        // a district order add() set it to null.
        Long stateOrderID = getStateOrderID();
        
        EJBHelper.deleteNoThrow(Orders.class, getOrderID());
        
        DistrictContext originalContext = UserContext.getMyThreadUserContext().getDistrictContext();
        
        try
        {
            // The state copy lives in the state repository, so the context is switched before the
            // second delete and restored in finally whatever the outcome.
            UserContext.getMyThreadUserContext().setDistrictContext(
                    ContextManager.getContextManager().getStateRepositoryContext());
            EJBHelper.deleteNoThrow(Orders.class, stateOrderID);
        }
        finally
        {
            UserContext.getMyThreadUserContext().setDistrictContext(originalContext);
        }
    }

    /** @return order bibs associated to the order */  
    public List<TestOrderBib> getOrderBibs() {
        // Returns the live list, not a copy, so changes through it alter what add() writes.
        return this.orderBibs;
    }

    /** Test shipment associated to the order */
    public TestShipment getShipment() {
        return shipment;
    }

    /** Test shipment associated to the order */
    public void setShipment(TestShipment shipment) {
        this.shipment = shipment;
    }

    public TestTransfer getTransfer() {
        return transfer;
    }

    public void setTransfer(TestTransfer transfer) {
        this.transfer = transfer;
    }

    /** Bib that the transfer is for */
    public ITestBib getBib() {
        return bib;
    }

    /** Bib that the transfer is for */
    public void setBib(ITestBib bib) {
        this.bib = bib;
    }

    /** @return true if transfer receives un-barcoded copies */
    public boolean isReceiveUnBarcodedCopies() {
        return receiveUnBarcodedCopies;
    }

    /** @param receiveUnBarcodedCopies  true if transfer receives un-barcoded copies */
    public void setReceiveUnBarcodedCopies(boolean receiveUnBarcodedCopies) {
        this.receiveUnBarcodedCopies = receiveUnBarcodedCopies;
    }
}
