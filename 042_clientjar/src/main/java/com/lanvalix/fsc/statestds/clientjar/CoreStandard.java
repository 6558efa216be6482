/*
 * Base for one node in the standards tree (state, subject, grade or topic), known by its own URL
 * and its parent's URL and tied to a StandardsManager and a customer number. Description, level
 * and label are loaded lazily: the first getter to find loaded false calls loadData, which asks
 * the manager for the node's document and caches those three fields. reLoad only clears the flag,
 * so the next getter fetches fresh data. Subclasses give the type code and the children.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.util.List;

/**
 * Abstract class that represents a standard level. It can represent a state, a
 * subject, a grade or a topic. Partial data may be loaded.
 * 
 */
public abstract class CoreStandard

{
      private static final long serialVersionUID = 1L;

      public abstract int getType();

      /**
       * The raw List type lets each subclass return its own kind of children.
       */
      public abstract List getChildren();

      protected StandardsManager getStandardsManager()
      {
            return standardsManager;
      }

      /**
       * Every lookup here, for the node's own data or its parent, goes through this manager, so it
       * must be set before any getter runs.
       */
      protected StandardsManager standardsManager;

      protected OidURLVO selfUrl;

      protected OidURLVO parentUrl;

      protected String description;

      /**
       * False until loadData has run; the three lazy getters check it before they return their
       * cached fields.
       */
      protected boolean loaded;

      protected int level;

      protected String customerNumber;
      
      protected String label;

      /**
       * Resolves the parent through the manager by its oid and the same customer number, so a null
       * parentUrl here raises an exception.
       */
      public CoreStandard getParent()
      {
            return standardsManager.getCoreStandard(getParentUrl().getOid(), customerNumber);
      }

      /**
       * Package-private, so nodes are built only within this package, with the manager and
       * customer number they will use for every later lookup.
       */
      CoreStandard(OidURLVO self, OidURLVO parentUrl, StandardsManager ssm, String customerNumber)
      {
            selfUrl = self;
            this.parentUrl=parentUrl;
            standardsManager = ssm;
            this.customerNumber=customerNumber;
      }

      public Long getOid()
      {
            return selfUrl.getOid();
      }

      public OidURLVO getSelfUrl()
      {
            return selfUrl;
      }

      protected void setSelfUrl(OidURLVO url)
      {
            selfUrl = url;
      }

      public String getDescription()
      {
            if (!loaded)
            {
                  // The first call fetches the data; later calls use the cached value until reLoad
                  // is called.
                  loadData();
            }
            return description;
      }

      protected SSDocVO loadData()
      {
            // Fetches this node's document by its own oid and customer number, and then copies
            // description, level and label from it.
            SSDocVO vo = standardsManager.getStandard(getSelfUrl().getOid(), getCustomerNumber());
            description=vo.getDescription();
            level=vo.getLevel();
            label=vo.getLabel();
            // The flag is set only after all three fields are assigned, so an exception from the
            // manager leaves the node unloaded and the next getter tries again.
            loaded=true;
            return vo;
      }

      protected void setDescription(String description)
      {
            this.description = description;
      }

      protected boolean isLoaded()
      {
            return loaded;
      }

      protected void setLoaded(boolean loaded)
      {
            this.loaded = loaded;
      }

      /**
       * Does not fetch anything; it only marks the cached fields stale so the next getter triggers
       * loadData.
       */
      public void reLoad()
      {
            this.loaded=false;
      }

      public OidURLVO getParentUrl()
      {
            return parentUrl;
      }

      protected void setParentUrl(OidURLVO parentUrl)
      {
            this.parentUrl = parentUrl;
      }

      public int getLevel()
      {
            if (!loaded)
            {
                  loadData();
            }
            return level;
      }

      protected void setLevel(int level)
      {
            this.level = level;
      }

      protected String getCustomerNumber()
      {
            return customerNumber;
      }

      protected void setCustomerNumber(String customerNumber)
      {
            this.customerNumber = customerNumber;
      }
      
      public String getLabel()
      {
          // Uses the same lazy-load check as getDescription and getLevel, through isLoaded.
          if(! isLoaded()){
              loadData();
          }
          return label;
      }

     protected void setLabel(String label) 
     {
        this.label=label;
    }
}
