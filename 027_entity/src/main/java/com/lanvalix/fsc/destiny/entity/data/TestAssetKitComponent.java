/*
 * Represents one row in AssetKitJoin, linking a kit's copy to a component's copy. Both copy IDs
 * are read when the object is built. add inserts the row and keeps the connection, and remove
 * deletes the row through that stored connection, so add has to run before remove. Both methods
 * ignore SQL errors and close their statement.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Statement;

public class TestAssetKitComponent implements ITestWrapper {

    /**
     * The Connection that the join was created with; remove() reuses it.
     */
    private Connection conn = null;
    
    /**
     * Taken from the items when this object is built, so a copy ID assigned later is not seen.
     */
    private Long kitCopyID = null;
    private Long componentCopyID = null;
    
    public TestAssetKitComponent(TestAssetItem kit, TestAssetItem component) {
        this.kitCopyID = kit.getCopyID();
        this.componentCopyID = component.getCopyID();
    }
    
    /**
     * The TestAssetAndItem and TestAssetKit overloads both join their items' copies.
     */
    public TestAssetKitComponent(TestAssetAndItem kit, TestAssetAndItem component) {
        this(kit.item, component.item); 
      }
    
    public TestAssetKitComponent(TestAssetKit kit, TestAssetAndItem component) {
        this(kit.item, component.item); 
      }
    
    public void reloadFromEntity() throws Exception {
    // nothing to do -- no entity backing this.
    }

    @Override
    public String getCleanupName() {
        return "TestAssetKitComponent";
    }

    /**
     * Add a component to a kit.
     */
    @Override
    public void add(Long SiteID, Connection conn) {
        this.conn = conn;
        Statement stmt = null;
        try {
            // Any exception is caught and ignored, so a failed insert leaves nothing behind and
            // raises no error.
            String sql = "INSERT INTO AssetKitJoin (kitCopyID, componentCopyID) VALUES( " + this.kitCopyID + " , " + this.componentCopyID + ")";
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
            
        }
        catch (Exception ex) {
            // failures are ignored
        }
        finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    /**
     * Remove the component from the kit.
     */
    @Override
    public void remove() {
        // Uses the connection stored by add; if add never ran, conn is null and the resulting
        // exception is caught and ignored.
        Statement stmt = null;
        try {
            
            String sql = "DELETE FROM AssetKitJoin WHERE kitCopyID = " + this.kitCopyID + " AND componentCopyID = " + this.componentCopyID;
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
        }
        catch (Exception ex) {
            // failures are ignored
        }
        finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("TestAssetItem["); 
        buffer.append(super.toString());
        buffer.append("]");
        return buffer.toString();
    }

    @Override
    public boolean isDistrictObject() {
        // Returns true, while TestAssetItem and TestAssetKit return false.
        return true;
    }

}
