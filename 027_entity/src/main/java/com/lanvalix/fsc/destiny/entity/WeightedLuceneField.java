package com.lanvalix.fsc.destiny.entity;

/**
 * Holds info about a weighted field in a weighted query
 *
 */
public class WeightedLuceneField {
   /**
    * The weight is a Long and may be null, because both constructors accept any value.
    */
   protected Long weight;
   protected String name;
   protected int type;
   protected String startsWithNotExclusionFieldName;

   //Regular field, nothing special.
   public static final int TYPE_NORMAL = 0;
   //Field that is an 'exact' index, so data must match exactly.
   public static final int TYPE_EXACT = 1;
   //Field for which the query string must be a prefix. This query uses the specified exclude field.
   public static final int TYPE_STARTS_WITH = 2;

   /**
    * For fields with no exclusion field; getStartsWithNotExclusionFieldName then returns null.
    */
   public WeightedLuceneField(String name, Long weight, int type) {
      this.name = name;
      this.startsWithNotExclusionFieldName = null;
      this.weight = weight;
      this.type = type;
   }

   /**
    * alternateFieldName becomes the exclusion field used by TYPE_STARTS_WITH queries. The type is
    * not checked against it.
    */
   public WeightedLuceneField(String name, String alternateFieldName, Long weight, int type) {
      this.name = name;
      this.startsWithNotExclusionFieldName = alternateFieldName;
      this.weight = weight;
      this.type = type;
   }


   public Long getWeight() {
      return weight;
   }

   public String getName() {
      return name;
   }

   public int getType() {
      return type;
   }

   public String getStartsWithNotExclusionFieldName() {
      return startsWithNotExclusionFieldName;
   }
}
