/*
 * Supplies a fresh PatronVO from EJBHelper.getVO as the initial value, whatever type is requested.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DynamicInitializer;

public class PatronVOInitializer implements DynamicInitializer {

   @SuppressWarnings("unchecked")
   public Object initialValue(Class typeToInitialize) {      
      return EJBHelper.getVO(PatronVO.class);
   }

}
