/*
 * Holds the numeric codes, message keys and static helpers that classify fines and work out what a
 * fine on a copy should cost. Fine type ids 0 to 2 are built in, and higher ids are user-defined.
 * The description helpers either format a localized message through MessageHelper or load the
 * FineType row by id. getAdjustedPriceAndCurrencyUnitID picks a full price from the copy or from
 * its BibTextbook or BibAsset record, chosen by collection type and ConfigSite settings. It then
 * scales that price by copy condition and an optional percentage and returns a Long[4] indexed by
 * the ADJUSTED_PRICE_INDEX constants.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.destiny.util.BaseException;

import java.util.Arrays;
import java.util.List;

import javax.ejb.FinderException;

public class FineSpecs {

    /**
     * Built-in fine type codes. getFineTypeFromFineTypeID passes ids below INT_FINE_USERDEFINED
     * through as themselves and treats any id at or above it as user-defined; -1 marks no type.
     */
    public static final int INT_FINE_UNDEFINED   = -1;
    public static final int INT_FINE_OVERDUE     = 0;
    public static final int INT_FINE_DAMAGED     = 1;
    public static final int INT_FINE_LOST        = 2;
    /** It is not supported to create a refund with refundTypeID equals to this value. This exists only to support old fines where origin was
     * core and type was refund. */
    public static final int INT_FINE_REFUND_DO_NOT_USED_UNLESS_FOR_LEGACY     = 3;
    public static final int INT_FINE_USERDEFINED = 4;

    /**
     * Boxed forms of the type codes, for comparing with and returning the Long ids held by
     * entities and value objects.
     */
    public final static Long FINE_UNDEFINED   = Long.valueOf(INT_FINE_UNDEFINED);
    public final static Long FINE_OVERDUE     = Long.valueOf(INT_FINE_OVERDUE);
    public final static Long FINE_DAMAGED     = Long.valueOf(INT_FINE_DAMAGED);
    public final static Long FINE_LOST        = Long.valueOf(INT_FINE_LOST);
    public final static Long FINE_REFUND_DO_NOT_USED_UNLESS_FOR_LEGACY     = Long.valueOf(INT_FINE_REFUND_DO_NOT_USED_UNLESS_FOR_LEGACY);
    public final static Long FINE_USERDEFINED = Long.valueOf(INT_FINE_USERDEFINED);

    /**
     * Origin codes accepted by getFineTypeOriginDescription; any other value makes it throw.
     */
    public final static int FINE_TYPE_ORIGIN_LIBRARY = 0;
    public final static int FINE_TYPE_ORIGIN_TEXTBOOK = 1;
    public final static int FINE_TYPE_ORIGIN_USER_DEFINED = 2;
    public final static int FINE_TYPE_ORIGIN_ASSET = 3;
    
    public final static int MAX_LENGTH_NOTE = 2000;
    
    /**
     * Suffixes chosen by copy collection type in getFineTypeDescriptionSuffix; the bare codes
     * below are the labels returned for fine type origins.
     */
    public final static String FINE_TYPE_ORIGIN_DESCRIPTION_LIBRARY_SUFFIX = " - LM";
    public final static String FINE_TYPE_ORIGIN_DESCRIPTION_TEXTBOOK_SUFFIX = " - TB";
    public final static String FINE_TYPE_ORIGIN_DESCRIPTION_ASSET_SUFFIX = " - RM";
    
    public final static String FINE_TYPE_ORIGIN_DESCRIPTION_LIBRARY = "LM";
    public final static String FINE_TYPE_ORIGIN_DESCRIPTION_TEXTBOOK = "TB";
    public final static String FINE_TYPE_ORIGIN_DESCRIPTION_ASSET = "RM";
    public final static String FINE_TYPE_ORIGIN_DESCRIPTION_USER_DEFINED = "";

    public static final int FINE_GROUP_PATRON_ONLY = 0;
    public static final int FINE_GROUP_COPY_SPECIFIC = 1;

    /**Lost Fine Status values: */
    public static final int LOST_FINE_STATUS_FINE_SATISFIED = 1;
    /**
     * Lost-fine status codes; formatLostFineStatus treats 0 as no status.
     */
    public static final int LOST_FINE_STATUS_PAYMENT_PENDING = 2;

    public static final String FINE_TYPE_FROM_CORE_OVERDUE = "OVERDUE";
    public static final String FINE_TYPE_FROM_CORE_DAMAGED = "DAMAGED";
    public static final String FINE_TYPE_FROM_CORE_LOST = "LOST";
    public static final String FINE_TYPE_FROM_CORE_REFUND = "REFUND";
    /**
     * Type names as they arrive from the core side. Arrays.asList gives a fixed-size list backed
     * by the array, so add and remove throw UnsupportedOperationException.
     */
    public static List fineTypesFromCore = Arrays.asList(new String[]{FINE_TYPE_FROM_CORE_OVERDUE, FINE_TYPE_FROM_CORE_DAMAGED, FINE_TYPE_FROM_CORE_LOST, FINE_TYPE_FROM_CORE_REFUND});

    /** Used when createFinesUsing is not filled in for this siteID */
    public static final int CREATE_FINES_USING_UNDEFINED = -1;
    /**
     * Compared with ConfigSite.getCreateFinesUsing and getAssetCreateFinesUsing. Any other value,
     * including -1, leaves the textbook or asset price unset, and the final step then reports zero
     * with PRICE_BASED_ON_UNDEFINED.
     */
    public static final int CREATE_FINES_USING_REPLACEMENT_PRICE_FROM_RESOURCE = 0;
    public static final int CREATE_FINES_USING_PURCHASE_PRICE_FROM_ITEM= 1;

    /**
     * Stored in the PRICE_BASED_ON slot of the adjusted price array to record which source
     * supplied the full price.
     */
    public final static Long PRICE_BASED_ON_UNDEFINED = Long.valueOf(CREATE_FINES_USING_UNDEFINED);
    public final static Long PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE = Long.valueOf(CREATE_FINES_USING_REPLACEMENT_PRICE_FROM_RESOURCE);
    public final static Long PRICE_BASED_ON_ITEM_PURCHASE_PRICE = Long.valueOf(CREATE_FINES_USING_PURCHASE_PRICE_FROM_ITEM);

    /**
     * Slot positions in the Long[4] returned by getAdjustedPriceAndCurrencyUnitID.
     */
    public static final int ADJUSTED_PRICE_INDEX_OF_FULL_PRICE = 0;
    public static final int ADJUSTED_PRICE_INDEX_OF_ADJUSTED_PRICE = 1;
    public static final int ADJUSTED_PRICE_INDEX_OF_CURRENCY_UNIT_ID = 2;
    public static final int ADJUSTED_PRICE_INDEX_OF_PRICE_BASED_ON = 3;

    private FineSpecs() { }

    /**
     * Collapses any id of 4 or more to FINE_USERDEFINED and passes smaller ids through unchanged,
     * e.g. 2 stays 2 and 17 becomes 4. The comparison unboxes, so fineTypeID must not be null.
     */
    public static Long getFineTypeFromFineTypeID(Long fineTypeID) {
        Long result = FINE_USERDEFINED;

        if (fineTypeID < FINE_USERDEFINED) {
            //not a user-defined fine type
            result = fineTypeID;
        }

        return result;
    }

    /**
     * Maps an origin code to its label, e.g. FINE_TYPE_ORIGIN_TEXTBOOK gives TB. User-defined
     * gives an empty string, and unknown codes throw RuntimeException instead of returning a
     * default.
     */
    public static String getFineTypeOriginDescription(int fineTypeOrigin){
        String fineTypeOriginDescription = "";

        switch (fineTypeOrigin) {
            case FINE_TYPE_ORIGIN_LIBRARY:
                fineTypeOriginDescription = FineSpecs.FINE_TYPE_ORIGIN_DESCRIPTION_LIBRARY;
                break;
            case FINE_TYPE_ORIGIN_TEXTBOOK:
                fineTypeOriginDescription = FineSpecs.FINE_TYPE_ORIGIN_DESCRIPTION_TEXTBOOK;
                break;
            case FINE_TYPE_ORIGIN_USER_DEFINED: 
                fineTypeOriginDescription = FineSpecs.FINE_TYPE_ORIGIN_DESCRIPTION_USER_DEFINED;
                break;
            case FINE_TYPE_ORIGIN_ASSET:
                fineTypeOriginDescription = FineSpecs.FINE_TYPE_ORIGIN_DESCRIPTION_ASSET;
                break;
            default:
                throw new RuntimeException("Invalid fineTypeOrigin specified");
        }
        return fineTypeOriginDescription;
    }

    /**
     * Only the overdue, damaged, lost and user-defined ids have a message. The legacy refund id 3,
     * the undefined id -1 and any other value throw RuntimeException, and a null id fails on
     * intValue.
     */
    public static String getFineTypeDescriptionFromFineTypeID(Long fineTypeID) {

        String result = null;
        int ft = fineTypeID.intValue();

        switch (ft) {
            case INT_FINE_OVERDUE:
                result = MessageHelper.formatMessage("FineSpecs_Overdue");
                break;
            case INT_FINE_DAMAGED:
                result = MessageHelper.formatMessage("FineSpecs_Damaged");
                break;
            case INT_FINE_LOST:
                result = MessageHelper.formatMessage("FineSpecs_Lost");
                break;
            case INT_FINE_USERDEFINED:
                result = MessageHelper.formatMessage("FineSpecs_UserDefined");
                break;
            default:
                throw new RuntimeException("Invalid fineTypeID specified");
        }

        return result;
    }

    /**
     * Chooses by copy collection type, not by fine origin: 0 gives the library suffix, and the
     * CopySpecs textbook and asset types give theirs. Any other type yields an empty string.
     */
    public static String getFineTypeDescriptionSuffix(int collectionType) {
        String result = "";

        if (collectionType == 0) {
            result = FineSpecs.FINE_TYPE_ORIGIN_DESCRIPTION_LIBRARY_SUFFIX;
        } else if (collectionType == CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK) {
            result = FineSpecs.FINE_TYPE_ORIGIN_DESCRIPTION_TEXTBOOK_SUFFIX;
        } else if (collectionType == CopySpecs.COPY_COLLECTION_TYPE_ASSET) {
            result = FineSpecs.FINE_TYPE_ORIGIN_DESCRIPTION_ASSET_SUFFIX;
        }

        return result;
    }

    /** Returns the description of the fine type. If amountDue is negative, it is a refund and the refund text is returned */
    public static String getFineTypeDescriptionFromFineTypeID(Long fineType, Long fineTypeID, long amountDue) throws FinderException {

        String result = null;

        // A negative amountDue takes priority over fineType, so a fine of any type with a negative
        // amount is described as a refund.
        if (amountDue < 0) {
            result = MessageHelper.formatMessage("FineSpecs_Refund");
        } else {
            switch (fineType.intValue()) {
                case FineSpecs.INT_FINE_OVERDUE:
                    result = MessageHelper.formatMessage("FineSpecs_Overdue");
                    break;
                case FineSpecs.INT_FINE_DAMAGED:
                    result = MessageHelper.formatMessage("FineSpecs_Damaged");
                    break;
                case FineSpecs.INT_FINE_LOST:
                    result = MessageHelper.formatMessage("FineSpecs_Lost");
                    break;
                default:
                    // User-defined types, the legacy refund type 3 and -1 all land here. They take
                    // the description stored in the FineType row keyed by fineTypeID rather than
                    // fineType, and a FinderException from that lookup propagates to the caller.
                    result = FineType.findByPrimaryKey(fineTypeID).getDescription();
                    break;
            }
        }
        return result;
    }

    /**
     * Status 0 gives an empty string. Any other value is appended to the message key, so 1 looks
     * up FineSpecs_LostFineStatus1. status must not be null, since equals is called on it.
     */
    public static String formatLostFineStatus(Integer status) {
        String result = "";
        if (!status.equals(new Integer(0))) {
            result = MessageHelper.formatMessage("FineSpecs_LostFineStatus" + status);
        }
        return result;
    }

    public static String getFineGroupsText(boolean copySpecific) {
        return copySpecific? MessageHelper.formatMessage("FineSpecs_CopySpecific") :
                            MessageHelper.formatMessage("FineSpecs_PatronOnly");
    }

    /**
     * Localized names of the three built-in types in code order: overdue, damaged, lost.
     */
    public static String[] getFineTypeDefaults() {
        return new String[]{ MessageHelper.formatMessage("FineSpecs_Overdue"),
                            MessageHelper.formatMessage("FineSpecs_Damaged"),
                            MessageHelper.formatMessage("FineSpecs_Lost")
        };
    }

    /**
     * Default value objects for damaged and then overdue only; lost is not included, and the
     * returned list is fixed-size.
     */
    public static List getFineTypeVOs_Defaults() {
        return Arrays.asList(new FineTypeVO[]{ FineTypeVO.getInstance(FINE_DAMAGED, null, true, MessageHelper.formatMessage("FineSpecs_Damaged"),
                                                                                              null, 0),
                                               FineTypeVO.getInstance(FINE_OVERDUE, null, true, MessageHelper.formatMessage("FineSpecs_Overdue"),
                                                                                                null, 0)
        });
    }

    public static String getFineRefundText() {
        return MessageHelper.formatMessage("FineSpecs_Refund");
    }
    
    /**
     * Resolves the BibTextbook attached to a bib record. A missing BibMaster, a missing
     * BibTextbook or a FinderException all become BaseException with the bibID in the message, and
     * the FinderException is kept as the cause.
     */
    private static BibTextbook gimmeBibTextbook(Long bibID) throws BaseException    {
        BibTextbook bt = null;

        try {
            BibMaster bm = BibMaster.findByPrimaryKey(bibID);
            if (bm == null)
                throw new BaseException("Failed to locate bibmaster record. bibID: "+bibID);
            
            bt = bm.getBibTextbook();
            if (bt == null)
                throw new BaseException("Failed to locate bibtextbook for bibmaster record. bibID: "+bibID);

            return bt;
        }
        catch (FinderException ex) {
            throw new BaseException("Failed to locate bibmaster record. bibID: "+bibID, ex);
        }
    }

    /**
     * Same lookup and error handling as gimmeBibTextbook, but for the BibAsset attached to the bib
     * record.
     */
    private static BibAsset gimmeBibAsset(Long bibID) throws BaseException    {
        BibAsset ba = null;

        try {
            BibMaster bm = BibMaster.findByPrimaryKey(bibID);
            if (bm == null)
                throw new BaseException("Failed to locate bibmaster record. bibID: "+bibID);
            
            ba = bm.getBibAsset();
            if (ba == null)
                throw new BaseException("Failed to locate bibasset for bibmaster record. bibID: "+bibID);

            return ba;
        }
        catch (FinderException ex) {
            throw new BaseException("Failed to locate bibmaster record. bibID: "+bibID, ex);
        }
    }

    /**
     * Applies no percentage. cs may be null and is then looked up from the copy's site, but only
     * for textbook and asset copies.
     */
    public static Long[] getAdjustedPriceAndCurrencyUnitID(ConfigSite cs, Copy copy) throws BaseException {
        return FineSpecs.getAdjustedPriceAndCurrencyUnitID(cs, copy, null);

    }
    /**
     * Returns the price to be charged for a fine using its fine value and site configuration information.
     *
     * @param cs can be set to null, then retrieved from the copySiteID record.
     * @param copy must have all data preloaded
     * @param percentageToApply the percentage of the adjusted value to apply. Can be null to not apply a percentage.
     * @return the adjusted price as Long[4] with values within {FULL_PRICE,ADJUSTED_PRICE,CURRENCY_UNIT_ID,PRICE_BASED_ON} of FineSpecs
     */
    public static Long[] getAdjustedPriceAndCurrencyUnitID(ConfigSite cs, Copy copy, Long percentageToApply) throws BaseException {
        Long fullPrice = null;
        Long adjustedPrice = null;
        Long currencyUnitID = null;
        // Starts undefined, so a path that never finds a price reports PRICE_BASED_ON_UNDEFINED.
        Long priceBasedOn = PRICE_BASED_ON_UNDEFINED;
        
        // A null copy is rejected before any of its fields is read.
        if (copy == null)
            throw new BaseException("Copy cannot be null.");
        
        // For Library cpies
        if (copy.getCollectionType()!=CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK && copy.getCollectionType()!=CopySpecs.COPY_COLLECTION_TYPE_ASSET ) {

            // Any collection type other than textbook or asset is priced from the copy alone,
            // ignoring cs and condition. If the copy has no price, both prices stay null rather
            // than becoming zero, and the basis stays undefined.
            fullPrice = adjustedPrice = copy.getPrice();
            currencyUnitID = copy.getCurrencyUnitID();
            if (fullPrice != null) {
                priceBasedOn = PRICE_BASED_ON_ITEM_PURCHASE_PRICE;
                // price may have been included and a percentage then applied.
                if (percentageToApply!=null) {
                    // Rounds half up to the nearest unit: fullPrice 1999 at 50 percent gives
                    // (99950 + 50) / 100 = 1000.
                    adjustedPrice = (fullPrice*percentageToApply+50)/100;
                }
            }

            return new Long[]  {fullPrice, adjustedPrice, currencyUnitID, priceBasedOn};
        }


        // The site configuration is only needed from here on, so the lookup is deferred. A copy
        // without a siteID, or one whose ConfigSite cannot be found, raises BaseException.
        if (cs == null)   {
            Long siteID = copy.getSiteID();

            if (siteID == null)
                throw new BaseException("siteID in copy cannot be null. copyID: "+copy.getCopyID());

            try {cs = ConfigSite.findByPrimaryKey(siteID);}
            catch (FinderException ex) {
                throw new BaseException("Failed to locate config site record. siteID: "+siteID, ex);
            }
        }

        // for textbook
        if (copy.getCollectionType()==CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK)    {
            // Textbook copies follow the site's general setting. Each branch tries its preferred
            // source and falls back to the other when that price is null or 0, taking currency and
            // basis from whichever source supplied the price.
            switch (cs.getCreateFinesUsing())  {
                case  CREATE_FINES_USING_REPLACEMENT_PRICE_FROM_RESOURCE:
                    {
                        BibTextbook bt = gimmeBibTextbook(copy.getBibID());

                        fullPrice = bt.getReplacementPrice();
                        currencyUnitID = bt.getCurrencyUnitID();
                        priceBasedOn = PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE;

                        // If invalid price, use the copy's price.
                        if ((fullPrice == null) || (fullPrice.longValue() == 0L)) {
                            fullPrice = copy.getPrice();
                            currencyUnitID = copy.getCurrencyUnitID();
                            priceBasedOn = PRICE_BASED_ON_ITEM_PURCHASE_PRICE;
                        }
                        break;
                    }

                case CREATE_FINES_USING_PURCHASE_PRICE_FROM_ITEM:
                    {
                        fullPrice = copy.getPrice();
                        currencyUnitID = copy.getCurrencyUnitID();
                        priceBasedOn = PRICE_BASED_ON_ITEM_PURCHASE_PRICE;

                        // If invalid price, use the resource price.
                        if ((fullPrice == null) || (fullPrice.longValue() == 0L)) {
                            BibTextbook bt = gimmeBibTextbook(copy.getBibID());

                            fullPrice = bt.getReplacementPrice();
                            currencyUnitID = bt.getCurrencyUnitID();
                            priceBasedOn = PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE;
                        }
                        break;
                    }

                // An unrecognized setting, such as CREATE_FINES_USING_UNDEFINED, leaves fullPrice
                // null, which the final step turns into zero.
                default: // no-op
            }
        } else {
            // For Asset copies
            switch (cs.getAssetCreateFinesUsing())  {
                // Asset copies read the separate getAssetCreateFinesUsing setting but follow the
                // same preferred-source and fallback rule as textbooks.
                case  CREATE_FINES_USING_REPLACEMENT_PRICE_FROM_RESOURCE:
                    {
                        BibAsset ba = gimmeBibAsset(copy.getBibID());

                        fullPrice = ba.getReplacementPrice();
                        currencyUnitID = ba.getCurrencyUnitID();
                        priceBasedOn = PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE;

                        // If invalid price, use the copy's price.
                        if ((fullPrice == null) || (fullPrice.longValue() == 0L)) {
                            fullPrice = copy.getPrice();
                            currencyUnitID = copy.getCurrencyUnitID();
                            priceBasedOn = PRICE_BASED_ON_ITEM_PURCHASE_PRICE;
                        }
                        break;
                    }

                case CREATE_FINES_USING_PURCHASE_PRICE_FROM_ITEM:
                    {
                        fullPrice = copy.getPrice();
                        currencyUnitID = copy.getCurrencyUnitID();
                        priceBasedOn = PRICE_BASED_ON_ITEM_PURCHASE_PRICE;

                        // If invalid price, use the resource price.
                        if ((fullPrice == null) || (fullPrice.longValue() == 0L)) {
                            BibAsset ba = gimmeBibAsset(copy.getBibID());

                            fullPrice = ba.getReplacementPrice();
                            currencyUnitID = ba.getCurrencyUnitID();
                            priceBasedOn = PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE;
                        }
                        break;
                    }

                default: // no-op
            }
        }

        // final adjustment steps
        if (fullPrice == null)    {
            // With no price found, both prices become zero with an undefined basis. currencyUnitID
            // keeps whatever the chosen source returned.
            adjustedPrice = 0L; // Prevent numbers crunching errors.
            fullPrice = 0L;
            priceBasedOn = PRICE_BASED_ON_UNDEFINED;
        }
        else    {
            adjustedPrice = fullPrice;
            
            // Condition prorating applies to textbooks when the site enables
            // isProrateFineAmtBasedOnCpyCond, and to assets only when prorateTextbookResource
            // agrees. Otherwise only the optional percentage is applied.
            if ((copy.getCollectionType()==CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK && cs.isProrateFineAmtBasedOnCpyCond()) || (copy.getCollectionType()==CopySpecs.COPY_COLLECTION_TYPE_ASSET && prorateTextbookResource(cs, copy))) {
                // use a rounded percentage
                int condition = 0;
                if ( copy.getCollectionType()==CopySpecs.COPY_COLLECTION_TYPE_ASSET )
                {
                    condition = copy.getCopyAssetValue().getCondition(); 
                    // Asset conditions are first translated through the textbook-resource mapping
                    // so that one multiplier table serves both collection types; the mapped value
                    // is unboxed into condition.
                    condition = CopySpecs.TEXTBOOK_RESOURCE_CONDITIONS_MAPPING_FOR_FINES.get(new Integer(condition)); 
                }
                else if ( copy.getCollectionType()==CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK )
                {
                    condition = copy.getCopyTextbookValue().getCondition();
                }

                if (condition < CopySpecs.COPY_CONDITION_PRICE_MULTIPLIER.length) {
                    // Scales the multiplier to a whole percentage, and the cast truncates rather
                    // than rounds, so an entry of 0.75 gives 75.
                    long copyConditionPriceMultiplier = (long)(CopySpecs.COPY_CONDITION_PRICE_MULTIPLIER[condition] * 100);

                    if (percentageToApply!=null) {
                        // Both percentages are combined so the result is rounded only once:
                        // fullPrice 2000 at 50 percent with multiplier 75 gives (7500000 + 5000) /
                        // 10000 = 750.
                        adjustedPrice = (fullPrice*percentageToApply*copyConditionPriceMultiplier+5000)/10000;
                    }
                    else {
                        // Without a percentage, fullPrice 2000 with multiplier 75 gives (150000 +
                        // 50) / 100 = 1500.
                        adjustedPrice = (fullPrice*copyConditionPriceMultiplier+50)/100;
                    }
                }
                else if (percentageToApply!=null) {
                    // A condition beyond the multiplier table skips condition prorating. Only the
                    // plain percentage is applied, or the full price is kept when no percentage is
                    // given.
                    adjustedPrice = (fullPrice*percentageToApply+50)/100;
                }
            }
            else if (percentageToApply!=null) {
                // use the percentage to adjust the price as is
                adjustedPrice = (fullPrice*percentageToApply+50)/100;
            }
        }

        return new Long[]  {fullPrice, adjustedPrice, currencyUnitID, priceBasedOn};
    }
    
    /**
     * Returns the flag indicating whether to check the textbook/resource condition before charging fines.
     * 
     * @param cs
     *            ConfigSite instance in use
     * @param copy
     *            Copy instance for the fine
     * @return true if textbook/resource condition must be checked, false otherwise
     * @throws BaseException
     */
    private static boolean prorateTextbookResource( ConfigSite cs, Copy copy ) throws BaseException {
        // True only when three things hold: the site enables depreciation-based prorating for
        // assets, the copy's asset is flagged as a textbook asset, and its condition is one of the
        // five listed CopySpecs asset conditions. Any other condition leaves the price unprorated.
        boolean proRateTextbookResource = false;
        if ( cs.isAssetProrateFineAmtBasedOnDeprVal() ) {
            if ( ( copy.getCopyAsset().isTextbookAsset() )
                    && ( copy.getCopyAsset().getCondition() == CopySpecs.ASSET_ITEM_CONDITION_NEW
                            || copy.getCopyAsset().getCondition() == CopySpecs.ASSET_ITEM_CONDITION_GOOD
                            || copy.getCopyAsset().getCondition() == CopySpecs.ASSET_ITEM_CONDITION_FAIR
                            || copy.getCopyAsset().getCondition() == CopySpecs.ASSET_ITEM_CONDITION_POOR
                            || copy.getCopyAsset().getCondition() == CopySpecs.ASSET_ITEM_CONDITION_UNUSABLE ) ) {
                proRateTextbookResource = true;
            }
        }
        return proRateTextbookResource;
    }

}
