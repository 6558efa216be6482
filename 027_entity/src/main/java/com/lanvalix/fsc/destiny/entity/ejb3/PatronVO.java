/*
 * Value object for a Patron, with its field accessors and dirty checks left abstract. It carries
 * the patron's list of SitePatronVO objects and offers lookups over that list by site and by
 * preferred flag. It can also auto-correct the list by picking a preferred site when none is
 * marked. preInitialize and preMerge hand the SitePatron list conversion to a PatronHelperSession
 * looked up on each call. The name pre-setters recompute the combined last/first/middle name from
 * the new part and the two current parts, then return the new part unchanged.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.jbosshelper.vo.annotation.CollectionFieldInitializer;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class PatronVO implements EntityVO, Serializable {

   private static final long serialVersionUID = 1L;

   public PatronVO() {
   }

   /**
    * The key is the patron ID, which can be null before the entity is persisted.
    */
   public Serializable getPK() {
      return getPatronID();
   }

   public abstract void initialize(Patron entity);

   /**
    * Replaces this VO's site list with the one the helper builds from the entity, and returns the
    * entity unchanged.
    */
   public Patron preInitialize(Patron entity) throws BaseException {
      PatronHelperSession phs = (PatronHelperSession) EJBFactory.lookup(PatronHelperSessionBean.class);
      List<SitePatronVO> vos = phs.preInitialize(entity);
      setSitePatronVOs(vos);
      return entity;
   }
   
   public abstract void merge(Patron entity);

   /**
    * Returns whatever the helper returns, so callers should use the result rather than the
    * argument.
    */
   public Patron preMerge(Patron entity) throws BaseException {
      PatronHelperSession phs = (PatronHelperSession) EJBFactory.lookup(PatronHelperSessionBean.class);
      entity = phs.preMerge(entity, this);
      return entity;
   }

   /**
    * The annotation names ArrayList as the list type used to initialize this collection field.
    */
   @CollectionFieldInitializer(ArrayList.class)
   public abstract List<SitePatronVO> getSitePatronVOs();

   public abstract void setSitePatronVOs(List<SitePatronVO> vo);

   /**
    * Appends without checking for a duplicate site, and unlike the lookups below it does not guard
    * against a null list.
    */
   public void addSitePatron(SitePatronVO spvo) {
      getSitePatronVOs().add(spvo);
   }

   /**
    * Returns null when the list is null or empty.
    */
   public SitePatronVO getFirstSitePatronVO() {
      SitePatronVO sitePatron = null;

      if ((getSitePatronVOs() != null) && (!getSitePatronVOs().isEmpty()))
         sitePatron = getSitePatronVOs().get(0);
      return sitePatron;

   }

   /**
    * Acts only when no VO is preferred and the list is non-empty, and returns true exactly when it
    * set a flag. With sites [5, 7] and none preferred, siteID 7 marks the VO for site 7, while
    * siteID 9 or null marks the first VO (site 5). Every VO is expected to have a non-null site
    * ID.
    */
   public boolean autoCorrectPreferredSiteIfNoneFound(Long siteID) {
      boolean result = false;
      SitePatronVO spvo = getPreferredSitePatronVO();

      if ((spvo == null) && (getSitePatronVOs() != null) && (getSitePatronVOs().size() > 0)) {
         if (siteID != null) {
            boolean gotOne = false;
            for (SitePatronVO vo : getSitePatronVOs()) {
               if (vo.getSiteID().equals(siteID)) {
                  vo.setPreferredSite(true);
                  gotOne = true;
                  break;
               }
            }

            if (!gotOne)
               getSitePatronVOs().get(0).setPreferredSite(true);

         } else
            getSitePatronVOs().get(0).setPreferredSite(true);

         result = true;
      }

      return result;
   }

   /**
    * Returns the first preferred VO in list order, or null if none is preferred or the list is
    * null.
    */
   public SitePatronVO getPreferredSitePatronVO() {
      SitePatronVO sp = null;
      if (getSitePatronVOs() != null) {
         for (Iterator<SitePatronVO> iter = getSitePatronVOs().iterator(); iter.hasNext();) {
            SitePatronVO sp1 = iter.next();
            if (sp1.isPreferredSite()) {
               sp = sp1;
               break;
            }
         }
      }

      return sp;
   }

   /**
    * Replaces only the first VO with the same site ID. If no site matches, the list is left
    * unchanged and sp is not added.
    */
   public void updateSitePatronBySiteID(SitePatronVO sp) {
      for (int x = 0; x < getSitePatronVOs().size(); x++) {
         if (sp.getSiteID().equals(getSitePatronVOs().get(x).getSiteID())) {
            getSitePatronVOs().set(x, sp);
            break;
         }
      }
   }

   /**
    * A null siteID skips the search. When nothing matches and the flag is true, the result falls
    * back to the preferred VO, which may itself be null; with sites [5, 7], 7 preferred, and
    * siteID 9, the VO for site 7 is returned.
    */
   public SitePatronVO getSitePatronBySiteIDVO(Long siteID, boolean returnPreferredIfNotFound) {
      SitePatronVO sp = null;

      if ((siteID != null) && (getSitePatronVOs() != null)) {
         for (Iterator<SitePatronVO> iter = getSitePatronVOs().iterator(); iter.hasNext();) {
            SitePatronVO sp1 = iter.next();
            if (siteID.equals(sp1.getSiteID())) {
               sp = sp1;
               break;
            }
         }
      }
      if ((sp == null) && (returnPreferredIfNotFound))
         sp = getPreferredSitePatronVO();
      return sp;

   }

   public abstract void setGender(String gender);

   public abstract String getGender();

   public abstract void setUpdatingSortables(boolean updatingSortables);

   public abstract boolean isUpdatingSortables();

   public abstract void setNickname(String nickName);

   public abstract String getNickname();

   public abstract void setBirthDate(Timestamp birthDate);

   public abstract Timestamp getBirthDate();

   /**
    * Rebuilds the combined name from the current first and middle names plus the new last name,
    * before the last name itself is stored.
    */
   public String preSetLastName(String newLastName) {
      setLastFirstMiddleName(Patron.buildFirstLastMiddle(getFirstName(), getMiddleName(), newLastName, true));
      return newLastName;
   }

   public abstract void setLastName(String lastName);

   public abstract String getLastName();

   /**
    * Same rebuild, using the new first name with the current middle and last names.
    */
   public String preSetFirstName(String newFirstName) {
      setLastFirstMiddleName(Patron.buildFirstLastMiddle(newFirstName, getMiddleName(), getLastName(), true));
      return newFirstName;
   }

   public abstract void setFirstName(String firstName);

   public abstract String getFirstName();

   /**
    * Same rebuild, using the new middle name with the current first and last names.
    */
   public String preSetMiddleName(String newMiddleName) {
      setLastFirstMiddleName(Patron.buildFirstLastMiddle(getFirstName(), newMiddleName, getLastName(), true));
      return newMiddleName;
   }

   public abstract void setMiddleName(String middleName);

   public abstract String getMiddleName();

   public abstract String getSortableLastName();

   public abstract String getSortableMiddleName();

   public abstract String getSortableFirstName();

   public abstract String getSortableNickName();

   public abstract String getLastFirstMiddleName();

   public abstract void setLastFirstMiddleName(String lastFirstMiddleName);

   public abstract void setEmailAddress1(String emailAddress1);

   public abstract String getEmailAddress1();

   public abstract void setEmailAddress2(String emailAddress2);

   public abstract String getEmailAddress2();

   public abstract Long getPatronID();

   public abstract void setPatronID(Long patronID);

   public abstract void setPictureName(String pictureName);

   public abstract String getPictureName();

   public abstract Timestamp getCreated();

   public abstract void setCreated(Timestamp created);

   public abstract Timestamp getUpdated();

   public abstract void setUpdated(Timestamp updated);

   public abstract String getDistrictID();

   public abstract void setDistrictID(String districtID);

   public abstract Long getUserID();

   public abstract void setUserID(Long userID);

   public abstract void setGradeLevel(String gradeLevel);

   public abstract String getGradeLevel();

   public abstract String getGradeLevelSortable();

   public abstract void setGraduationYear(Integer graduationYear);

   public abstract Integer getGraduationYear();

   public abstract Long getManageReadingPaths();

   public abstract void setManageReadingPaths(Long manageReadingPaths);

   public abstract boolean isDirty();

   public abstract boolean isDistrictIDDirty();

   public abstract boolean isBirthDateDirty();

   public abstract boolean isFirstNameDirty();

   public abstract boolean isMiddleNameDirty();

   public abstract boolean isLastNameDirty();

   public abstract boolean isUpdatedDirty();

   public abstract boolean isGenderDirty();

   public abstract boolean isSitePatronVOsDirty();

   public abstract boolean isGraduationYearDirty();

   public abstract boolean isGradeLevelDirty();

   /**
    * Expects a non-null site list. Each site VO is written on its own line, prefixed with its list
    * index. The builder is returned so callers can append further text.
    */
   public static StringBuilder toStringFormatter(PatronVO value) {
      StringBuilder buffer = new StringBuilder();
      buffer.append("PatronVO[");
      ObjectHelper.appendToStringIfNotEmpty(buffer, "distID", value.getDistrictID());
      ObjectHelper.appendToStringIfNotEmpty(buffer, "name", value.getLastFirstMiddleName());
      ObjectHelper.appendToStringIfNotEmpty(buffer, "patronID", value.getPatronID());

      List<SitePatronVO> l = value.getSitePatronVOs();
      for (int i = 0; i < l.size(); i++) {
         SitePatronVO vo = l.get(i);
         buffer.append("\n  ").append(i).append("=").append(SitePatronVO.toStringFormatter(vo));
      }

      buffer.append("]");
      return buffer;
   }

   /**
    * Instance form of the static formatter.
    */
   public String toStringFormatter() {
      return toStringFormatter(this).toString();
   }

}
