/*
 * Static helpers that turn fine attributes into display text: the icon path and label for a fine,
 * chosen by whether it is a refund, applies only to the patron, or is tied to a copy, and a
 * description of how a copy-specific fine type computes its amount.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;

import javax.ejb.FinderException;

public class FineTypeSpecs {
	public static final int MAX_SIZE_DESCRIPTION = 30;

	/**
	 * Matched against FineTypeVO.getCalculationMethod() in getCalculationMethodDisplayable.
	 */
	public static final int CALCULATION_METHOD_FIXED = 0;
	public static final int CALCULATION_METHOD_PERCENTAGE = 1;

	private FineTypeSpecs() {
	}

	/**
	 * Returns false only for the four built-in fine constants checked below; any other ID counts
	 * as user-defined.
	 */
	public static boolean isUserDefinedFine(Long fineTypeID) {
		boolean result = true;
		if (FineSpecs.FINE_OVERDUE.equals(fineTypeID) || FineSpecs.FINE_DAMAGED.equals(fineTypeID) || FineSpecs.FINE_UNDEFINED.equals(fineTypeID) || FineSpecs.FINE_LOST.equals(fineTypeID)) {
			result = false;
		}
		return result;
	}

	/**
	 * Refund wins over the copy flag, and a non-copy fine always gets the patron icon; only copy
	 * fines read fineType, which must then be non-null because intValue is called on it.
	 */
	public static String getFineTypeGif(Long fineType, boolean isRefund, boolean isCopyFine) {
		String imageName = null;
		LocaleHelper lh = UserContext.getMyContextLocaleHelper();

		if (isRefund) {
			imageName = lh.getLocalizedImagePath("/icons/general/refund.gif");
		} else {
			if (!isCopyFine) {
				imageName = lh.getLocalizedImagePath("/icons/general/patron_16.gif");
			} else {
				// Only codes 0, 1, 2 and 4 have icons; any other code, such as 3, returns null.
				switch (fineType.intValue()) {
				case 1:
					imageName = lh.getLocalizedImagePath("/icons/general/damaged.gif");
					break;
				case 2:
					imageName = lh.getLocalizedImagePath("/icons/general/lost.gif");
					break;
				case 4:
					imageName = lh.getLocalizedImagePath("/icons/general/userdefined.gif");
					break;
				case 0:
					imageName = lh.getLocalizedImagePath("/icons/general/overdue.gif");
					break;
				}
			}
		}
		return imageName;
	}

	/**
	 * Uses the same precedence as getFineTypeGif; fineTypeID matters only for the user-defined
	 * type, whose own stored description is returned.
	 */
	public static String getFineTypeDescription(Long fineType, boolean isRefund, boolean isCopyFine, Long fineTypeID) {
		String description = null;

		if (isRefund) {
			description = MessageHelper.formatMessage("FineTypeSpecs_Refund");
		} else {
			if (!isCopyFine) {
				description = MessageHelper.formatMessage("FineTypeSpecs_PatronOnly");
			} else {
				if (fineType != null && fineType.compareTo(FineSpecs.FINE_USERDEFINED) == 0 && fineTypeID != null) {
					FineType type = null;
					try {
						type = FineType.findByPrimaryKey(fineTypeID);
						description = type.getDescription();
					} catch (FinderException ex) {
						ex.printStackTrace();
					}
				} else {
					// Also reached when fineType is the user-defined code but fineTypeID is null,
					// giving the generic user-defined label; a null fineType or a code above that
					// constant gets the same label.
					if (fineType != null && fineType.compareTo(FineSpecs.FINE_USERDEFINED) <= 0) {
						description = FineSpecs.getFineTypeDescriptionFromFineTypeID(fineType);
					} else {
						description = FineSpecs.getFineTypeDescriptionFromFineTypeID(FineSpecs.FINE_USERDEFINED);
					}
				}
			}
		}
		return description;
	}

	public static String getCalculationMethodDisplayable(FineTypeVO vo)
			throws BaseException {
			
			String result = "";
			
			// Fine types that are not copy-specific get an empty string.
			if(vo.isCopySpecific())
			{
				switch(vo.getCalculationMethod()){
					case CALCULATION_METHOD_FIXED: 
						CurrencyValue cv = null;
						// A missing amount is shown as zero in the context's fine currency.
						if(vo.getAmount() == null){
							LocaleHelper lh = UserContext.getMyContextLocaleHelper();	
							cv = new CurrencyValue(0L, lh.getFineCurrencyCharacterCode());
						}
						else{
							cv = CurrencyUnitSpecs.buildCurrencyValue(vo.getAmount(),vo.getCurrencyUnitID(),1);
						}
						result = MessageHelper.formatMessage("FineTypeSpecs_FixedAt0",new Object[]{cv});
						break;
					// A null amount shows as 0; an amount of 15 is passed to the message as 15.
					case CALCULATION_METHOD_PERCENTAGE : int amount = vo.getAmount() == null? 0: vo.getAmount().intValue();
					result =  MessageHelper.formatMessage("FineTypeSpecs_0OfCost",new Object[]{Long.valueOf(amount)});
					break;
					default : result = MessageHelper.formatMessage("FineTypeSpecs_Unknown");
				}
			 }
			
			
			return result;

	}

	public static String getFineTypeDeletedMessage() {
		return MessageHelper.formatMessage("FineTypeSpecs_FineTypeDeleted");
	}


}
