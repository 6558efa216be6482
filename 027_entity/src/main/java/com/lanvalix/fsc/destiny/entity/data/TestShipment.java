/*
 * Creates test shipments and their per-bib quantity rows, either for a lone district or for a
 * state repository with member districts. getInstance fills random repository and tracking
 * numbers, a weight and the current time. Callers register bib quantities through
 * addOrderBibShipmentJoin before calling add, which reads bibJoinList. On the state path, add
 * creates the state shipment and a copy in the ordering member's context, and writes
 * OrderBibShipmentJoin rows by direct SQL for both. remove deletes the shipment in the current
 * context and the state copy under a temporarily switched context, then restores the caller's
 * context.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Orders;
import com.lanvalix.fsc.destiny.entity.ejb3.Shipment;
import com.lanvalix.fsc.destiny.entity.ejb3.ShipmentVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Transfer;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;

public abstract class TestShipment extends ShipmentVO implements ITestWrapper {
   /**
    * Holds one bib's quantities until add writes them as an OrderBibShipmentJoin row. The fields
    * are public and mutable.
    */
   static class InnerBibShipJoin {
      public final ITestBib bib;
      public int copiesShipped, copiesCancelled, copiesReceived,
                 copiesIncomplete, copiesIncompleteNoBarcode, copiesShippedNoBarcode;

      public InnerBibShipJoin(ITestBib bibIn, int shippedIn, int cancelledIn, int receivedIn,
            int shippedNoBarcodeIn, int incompleteIn, int incompleteNoBarcodeIn) {
         bib = bibIn;
         copiesShipped = shippedIn;
         copiesCancelled = cancelledIn;
         copiesReceived = receivedIn;
         copiesShippedNoBarcode = shippedNoBarcodeIn;
         copiesIncomplete = incompleteIn;
         copiesIncompleteNoBarcode = incompleteNoBarcodeIn;
      }
   }

   /**
    * Only entries added before add is called are written.
    */
   private List<InnerBibShipJoin> bibJoinList = new ArrayList<>();

   public static TestShipment getInstance(Long stateOrderID, Long transferID) {
      TestShipment shipment =
            (TestShipment) EJBHelper.getVO(TestShipment.class);

      // Copy order and transfer keys
      shipment.setOrderID(stateOrderID);
      shipment.setTransferID(transferID);
      shipment.setRepositoryShipmentNumber(RandomHelper.getChars(10));
      shipment.setTrackingNumber(RandomHelper.getChars(15));

      // set created date to today
      shipment.setCreated(TimestampHelper.getNow());

      // For example, if RandomHelper.getInteger returned 12, the weight would be "12 lbs".
      shipment.setWeight("" + RandomHelper.getInteger() + " lbs");
      return shipment;
   }

   @Override
   public void add(Long siteID, Connection conn) throws Exception {
      // Repository shipment fields are only saved for repository shipments
      boolean inMemberNow = ContextManager.isRunningWithStateRepository() && !UserContext.isMyContextStateRepository();
      // There are three cases: with no state repository, the district path runs; with a state
      // repository and a state-repository context, the state path runs; otherwise the next check
      // throws.
      boolean districtOrder = !ContextManager.isRunningWithStateRepository();

      if (inMemberNow) {
         throw new BaseException("Shipments need to be created at the state repository.");
      }
      
      Shipment shipment = new Shipment();
      shipment.setOrderID(getOrderID());
      shipment.setCreated(getCreated());
      if (!districtOrder) {
         // Carrier, repository number, tracking number and weight are saved only on the state
         // path.
         shipment.setCarrierID(getCarrierID());
         shipment.setRepositoryShipmentNumber(getRepositoryShipmentNumber());
         shipment.setTrackingNumber(getTrackingNumber());
         shipment.setWeight(getWeight());
      }

      shipment.setOrderID(getOrderID());
      shipment.setTransferID(getTransferID());
      // The shipment is created with StateShipmentID 1. On the state path this is overwritten with
      // the shipment's own generated ID, so a created ID of 57 becomes StateShipmentID 57.
      shipment.setStateShipmentID(1L);
      shipment = EJBHelper.create(shipment);
      if (!districtOrder) {
         shipment.setStateShipmentID(shipment.getShipmentID());
         shipment = EJBHelper.update(shipment);
      }
      // This copies the generated ShipmentID back onto this object, so getShipmentID in the SQL
      // below refers to the created row.
      EntityHelper.copyPropertiesForTestingOnly(this, shipment.getShipmentValue());
      
      // Create a shipment that's the copy of this shipment in member site if we're at the state
      if (!districtOrder) {
         // The member is found from the state order, and the context switch below makes the
         // finders and the create run against that member.
         Orders stateOrder = Orders.findByPrimaryKey(getOrderID());
         Long memberID = stateOrder.getMemberID();
         Long stateShipmentID = shipment.getStateShipmentID();
         // The finally block puts the thread back in the state repository context even if a lookup
         // or insert fails.
         try {
            // assign a member context to this thread... 
            UserContext.getMyThreadUserContext().setDistrictContext(
                  ContextManager.getContextManager().getDistrictContextFromMemberID(memberID));
            // The state order ID and state transfer ID are mapped to the member's own order and
            // transfer keys.
            Long siteOrderID = Orders.findStateOrderID(getOrderID()).getOrderID();
            Long siteTransferID = Transfer.findByStateTransferID(getTransferID()).getTransferID();

            shipment = new Shipment();
            shipment.setOrderID(siteOrderID);
            shipment.setTransferID(siteTransferID);
            shipment.setCarrierID(getCarrierID());
            shipment.setCreated(getCreated());
            shipment.setRepositoryShipmentNumber(getRepositoryShipmentNumber());
            shipment.setTrackingNumber(getTrackingNumber());
            shipment.setWeight(getWeight());
            // Links the member copy to the state shipment created above.
            shipment.setStateShipmentID(stateShipmentID);
            shipment = EJBHelper.create(shipment);

            Orders localOrder = Orders.findStateOrderID(getOrderID());
            for (InnerBibShipJoin bsj : bibJoinList) {
               Long localBibID = null;
               // Asset bibs share one ID in both places, but textbooks use their member-local bib
               // ID.
               if (bsj.bib instanceof TestAsset) {
                  localBibID = bsj.bib.getBibID();  //  BibID is local == state
               } else {
                  TestTextbook tb = (TestTextbook) bsj.bib;
                  localBibID = tb.getLocalBibID();  // BibId is local
               }
               // QuantityReceivedNoBarcode is always 0. Every value is concatenated straight into
               // the SQL text.
               DbUtil.executeUpdate(conn, "INSERT INTO OrderBibShipmentJoin(" +
                     "OrderID, BibID, ShipmentID, QuantityShipped, QuantityCancelled, " +
                     "QuantityReceived, QuantityShippedNoBarcode, QuantityReceivedNoBarcode, " +
                     "QuantityIncomplete, QuantityIncompleteNoBarcode) VALUES(" + localOrder.getOrderID() + ", " +
                     localBibID + ", " + shipment.getShipmentID() + ", " +
                     bsj.copiesShipped + ", " + bsj.copiesCancelled + ", " + 0 + ", " + bsj.copiesShippedNoBarcode + ", 0," +
                     bsj.copiesIncomplete + ", " + bsj.copiesIncompleteNoBarcode + ")");
               // QuantityReceived is set in a separate update after the insert
               DbUtil.executeUpdate(conn, "UPDATE OrderBibShipmentJoin SET QuantityReceived = " + bsj.copiesReceived + "\n" +
                     "WHERE orderID = " + localOrder.getOrderID() + " AND bibID = " + localBibID + " AND shipmentID = " + shipment.getShipmentID());   
   
            }            
         } finally {
            // return to default state context for this thread... 
            UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
         }
      }
      
      // create the OrderBibShipmentJoins after the repo order has been shipped.
      // insert without triggering the cache.
      for (InnerBibShipJoin bsj : bibJoinList) {
         // This loop runs on both paths after the context is restored. Textbooks use their bib ID
         // in a lone district, and their state bib ID otherwise.
         Long bibID = null;
         if (bsj.bib instanceof TestAsset) {
            bibID = bsj.bib.getBibID(); // BibId is state
         } else {
            TestTextbook tb = (TestTextbook) bsj.bib;
            bibID = (districtOrder)?tb.getBibID():tb.getStateBibID(); // BibId is state if state else local for member
         }
         // On the state path, shipment now refers to the member copy, whose StateShipmentID equals
         // this shipment's ID. So the WHERE clause of the update matches the row inserted here
         // with getShipmentID(). On the district path, shipment is the row created above.
         DbUtil.executeUpdate(conn, "INSERT INTO OrderBibShipmentJoin(" +
               "OrderID, BibID, ShipmentID, QuantityShipped, QuantityCancelled, " +
               "QuantityReceived, QuantityShippedNoBarcode, QuantityReceivedNoBarcode, " +
               "QuantityIncomplete, QuantityIncompleteNoBarcode) VALUES(" + getOrderID() + ", " +
               bibID + ", " + getShipmentID() + ", " +
               bsj.copiesShipped + ", " + bsj.copiesCancelled + ", " + 0 + ", " + bsj.copiesShippedNoBarcode + ", 0," +
               bsj.copiesIncomplete + ", " + bsj.copiesIncompleteNoBarcode + ")");
         // QuantityReceived is set in a separate update after the insert
         DbUtil.executeUpdate(conn, "UPDATE OrderBibShipmentJoin SET QuantityReceived = " + bsj.copiesReceived + "\n" +
               "WHERE orderID = " + getOrderID() + " AND bibID = " + bibID + " AND shipmentID = " + 
               ((districtOrder)?shipment.getShipmentID():shipment.getStateShipmentID()));   
      }
   }

   public Long getLocalShipmentID () throws FinderException {
      // Looks up the shipment through the current context using this object's StateShipmentID, and
      // throws FinderException when none matches.
      return Shipment.findByStateShipmentID(this.getStateShipmentID()).getShipmentID();
   }
   
   /**
    * Return a TestShipment including only the properties that will be directly replicated
    * when the member repository is created.
    */
   protected TestShipment cloneForState() {
      // Order, transfer, carrier and shipment IDs are not copied, and StateShipmentID starts at 1.
      TestShipment s = (TestShipment) EJBHelper.getVO(TestShipment.class);
      s.setRepositoryShipmentNumber(this.getRepositoryShipmentNumber());
      s.setCreated(this.getCreated());
      s.setTrackingNumber(this.getTrackingNumber());
      s.setWeight(this.getWeight());
      s.setStateShipmentID(new Long(1L));

      return s;
   }

   /** Add a bib shipment join to this state shipment */
   public void addOrderBibShipmentJoin(ITestBib bib, int shippedQty, int cancelledQty,
         int receivedQty, int shippedNoBarcodeQty, int incompleteQty, int incompleteNoBarcodeQty) {
      // Duplicate bibs are not merged; each entry produces its own insert and update in add.
      bibJoinList.add(new InnerBibShipJoin(bib, shippedQty, cancelledQty, receivedQty,
            shippedNoBarcodeQty, incompleteQty, incompleteNoBarcodeQty));
   }

   /** Add a bib shipment join to this state shipment */
   public void addOrderBibShipmentJoin(ITestBib bib, int shippedQty, int cancelledQty, int receivedQty, int shippedNoBarcodeQty) {
      // Incomplete quantities default to zero.
      addOrderBibShipmentJoin(bib, shippedQty, cancelledQty, receivedQty, shippedNoBarcodeQty, 0, 0);
      
   }

   public void addOrderBibShipmentJoin(ITestBib bib, int shippedQty, int cancelledQty, int receivedQty) {
      // Shipped-without-barcode and incomplete quantities default to zero.
      addOrderBibShipmentJoin(bib, shippedQty, cancelledQty, receivedQty, 0, 0, 0);
      
   }

   @Override
   public String getCleanupName() {
      return "Shipment";
   }

   @Override
   public boolean isDistrictObject() {
      return false;  // This object belongs to a state site.
   }

   public void reloadFromEntity() throws Exception {
      throw new UnsupportedOperationException("Implement me");
   }

   public void restoreToEntity() throws Exception {
      throw new UnsupportedOperationException("Implement me");
   }

   @Override
   public void remove() {
      // The state ID is read first, and the local row is deleted in whatever context the caller is
      // in.
      Long stateShipmentID = this.getStateShipmentID();
      EJBHelper.deleteNoThrow(Shipment.class, this.getShipmentID());
      // The caller's own context is saved so that the finally block restores it, rather than
      // always the state context as add does.
      DistrictContext originalContext = UserContext.getMyThreadUserContext().getDistrictContext();
      try {
         UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getContextManager().getStateRepositoryContext());
         EJBHelper.deleteNoThrow(Shipment.class, stateShipmentID);
      } finally {
         UserContext.getMyThreadUserContext().setDistrictContext(originalContext);
      }
   }
}
