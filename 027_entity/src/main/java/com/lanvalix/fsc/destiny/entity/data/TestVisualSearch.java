package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.VisualSearch;
import com.lanvalix.fsc.destiny.entity.ejb3.VisualSearchVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.Assert;

/**
 * Test wrapper for a visual search node. It is built either from description, type and parent, or
 * from a pipe-delimited path such as "Fiction | Mystery | Button". For a path, add creates any
 * missing groups and remove deletes them again.
 */
public abstract class TestVisualSearch extends VisualSearchVO implements ITestWrapper
{

   private static final long serialVersionUID = 1L;

   protected abstract VisualSearchVO getRestoreVSNode();
   protected abstract void setRestoreVSNode(VisualSearchVO restoreVSNode);
   protected abstract String getVsPathDescription();
   protected abstract void setVsPathDescription(String vsPathDescription);
   protected abstract List<Long> getAddedGroups();
   protected abstract void setAddedGroups(List<Long> addedGroups);

   public static TestVisualSearch getInstance(String description, int visualSearchSpecs_nodeType, Long parentID)
   {
      TestVisualSearch vs = getInstance();
      vs.setDescription(description);
      vs.setNodeType(visualSearchSpecs_nodeType);
      vs.setParentID(parentID);
      vs.setDisplayImage(true);
      return vs;
   }

   /**
    * Every instance starts with an empty added-groups list, which add appends to and remove
    * iterates.
    */
   private static TestVisualSearch getInstance()
   {
      TestVisualSearch vs = (TestVisualSearch)EJBHelper.getVO(TestVisualSearch.class);
      vs.setAddedGroups(new ArrayList<Long>());
      return vs;
   }

   public static TestVisualSearch getInstance(String description, int visualSearchSpecs_nodeType)
   {
      return getInstance(description, visualSearchSpecs_nodeType, null);
   }

   /**
    * getInstance
    * @param buttonPathPipeDelimited pipe-delimited path of group descriptions ending with the target node
    * @return the unsaved test wrapper
    */
   public static TestVisualSearch getInstance(String buttonPathPipeDelimited) throws Exception
   {
      TestVisualSearch vs = getInstance();
      vs.setVsPathDescription(buttonPathPipeDelimited);
      return vs;
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
    */
   public void add(Long siteID, Connection conn) throws Exception
   {
      // Path mode walks down from the site's root. It matches each segment case-insensitively
      // against the children of the current parent.
      if (!StringHelper.isEmptyOrWhitespace(getVsPathDescription())) // full path (don't need to know the IDs) 
      {
         String[] path = getVsPathDescription().split("\\|");
         // The walk always starts at the root, whatever parent was set earlier.
         setParentID(null);
         for (int i = 0; i < path.length; i++)
         {
            // Segments are trimmed, so spaces around the pipes are allowed.
            String node = StringHelper.trimEnds(path[i]);

            // set currentGroup
            Collection<VisualSearch> currentGroup = null;
            if (getParentID() == null)
               currentGroup = VisualSearch.findByRoot(siteID);
            else
               currentGroup = VisualSearch.findByParentID(siteID, getParentID());

            // For the last segment, a matching existing node is reused and later restored on
            // remove. Otherwise the node is created below under the last group.
            if (i + 1 == path.length) // path ends with a non-group ... (i.e., showVisualSearchButton)
            {
               // does it exist?
               for (VisualSearch visualSearch : currentGroup)
               {
                  if (visualSearch.getDescription().equalsIgnoreCase(node))
                  {
                     setNodeID(visualSearch.getNodeID());
                     break;
                  }
               }
               if (getNodeID() == null) // leaf doesn't exist...
               {
                  // we don't have enough information to create the node... will happen in our normal code below
                  setDescription(node);
               }
            }
            else // group level -- add as need be and loop
            {
               boolean foundNextLevel = false;
               // does it exist?
               for (VisualSearch visualSearch : currentGroup)
               {
                  if (visualSearch.getDescription().equalsIgnoreCase(node))
                  {
                     // Node type 0 marks a group. A matching node of any other type fails the
                     // test, since it cannot take children.
                     if (visualSearch.getNodeType() == 0)
                     {
                        setParentID(visualSearch.getNodeID());
                        foundNextLevel = true;
                        break;
                     }
                     else
                     {
                        Assert.fail("Unable to convert leaf nodes to groups, sorry");
                     }
                  }
               }
               if (!foundNextLevel)
               {
                  // A missing group is created under the current parent and recorded so that
                  // remove deletes it.
                  VisualSearch vsGroup = VisualSearch.create(siteID, getParentID());
                  vsGroup.setDescription(node);
                  vsGroup.setNodeType(0);
                  vsGroup = EJBHelper.update(vsGroup);
                  getAddedGroups().add(vsGroup.getNodeID());
                  setParentID(vsGroup.getNodeID());
               }
            }

         }
      }

      // Now, just add : )
      VisualSearch vs = null;
      // For an existing node, its current values are snapshotted so that remove restores them
      // instead of deleting the node.
      if (getNodeID() != null)
      {
         vs = VisualSearch.findByPrimaryKey(getNodeID());
         setRestoreVSNode(vs.getVisualSearchValue());
         getRestoreVSNode().resetDirtyFlags(true); // keep value but get rid of dirty field names
      }
      else
      {
         vs = VisualSearch.create(siteID, getParentID());
      }
      // The site is set on this bean before it is copied onto the entity.
      setSiteID(siteID);
      vs.setVisualSearchValue(this); // copy our bean onto the entity bean
      vs = EJBHelper.update(vs);
      // Copying back picks up the node ID of a newly created node.
      EntityHelper.copyPropertiesForTestingOnly(this, vs.getVisualSearchValue());
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
    */
   public void remove()
   {
      try
      {
         // a node that existed before add() is reverted to its saved values instead of deleted
         if (getRestoreVSNode() != null)
         {
            VisualSearch vs = VisualSearch.findByPrimaryKey(getNodeID());
            vs.setVisualSearchValue(getRestoreVSNode()); // copy bean onto the entity bean
            vs = EJBHelper.update(vs);
         }
         else // truly remove
         {
            VisualSearch.findByPrimaryKey(getNodeID()).remove();
         }

         // Now remove any added groups
         if (!getAddedGroups().isEmpty())
         {
            for (Long nodeID : getAddedGroups())
            {
               VisualSearch.findByPrimaryKey(nodeID).remove();
            }
         }
      }
      catch (Exception ex)
      {
         // Swallow
      }
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#reloadFromEntity()
    */
   public void reloadFromEntity() throws Exception
   {
      VisualSearch vs = VisualSearch.findByPrimaryKey(getPrimaryKey());
      EntityHelper.copyPropertiesForTestingOnly(this, vs.getVisualSearchValue());
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
    */
   public String getCleanupName()
   {
      return "Visual Search";
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
    */
   public boolean isDistrictObject()
   {
      return false;
   }


}
