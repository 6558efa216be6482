/*
 * Serializable value for one fine history transaction. It holds the audit and fine IDs, the
 * transaction amount and fine balance, the transaction time and type, a modifier, an optional note
 * and originating user, a collection type and a currency unit. The copy constructor duplicates the
 * fields. isRefund derives its answer from the modifier, and toString reports it along with the
 * main fields.
 */
package com.lanvalix.fsc.destiny.entity.data;

import java.io.Serializable;
import java.sql.Timestamp;

public class FineHistoryVO
implements Serializable
{
    private static final long serialVersionUID = 1L;
	private Long auditID;
	private Long fineID;
	/**
	 * Amount and balance are primitive longs, so they default to 0 and can never be null, unlike
	 * the Long IDs.
	 */
	private long transactionAmount;
	private long fineBalance;
	private Timestamp transactionTime;
	private int transactionType;
    private int transactionModifier;
	private String noteText = null;
	private Long originatorUserID = null;
	
	
    /**
     * Defaults to -1, not 0; the copy constructor carries it over like the other fields.
     */
    private int collectionType = -1;	
	
	private Long currencyUnitID;


	public FineHistoryVO()
	{
		super();
	}
	
	/**
	 * Copies every field, including collectionType. The Timestamp object is shared, so changing it
	 * through one instance changes the other. A null argument throws NullPointerException.
	 */
	public FineHistoryVO( FineHistoryVO otherValue )
	{
		this.auditID = otherValue.auditID;
		this.fineID = otherValue.fineID;
		this.transactionAmount = otherValue.transactionAmount;
		this.fineBalance = otherValue.fineBalance;
		this.transactionTime = otherValue.transactionTime;
		this.transactionType = otherValue.transactionType;
		this.transactionModifier = otherValue.transactionModifier;
		this.noteText = otherValue.noteText;
		this.originatorUserID = otherValue.originatorUserID;
		this.currencyUnitID = otherValue.currencyUnitID;
		this.collectionType = otherValue.collectionType;
	}
		
	
	public String toString()
	{
		final StringBuffer sb = new StringBuffer( "{" );
		sb.append( "auditID=" ).append( getAuditID() ).append( " " );
		sb.append( "fineID=" ).append( getFineID() ).append( " " );
		sb.append( "transactionAmount=" ).append( getTransactionAmount() ).append( " " );
		sb.append( "fineBalance=" ).append( getFineBalance() ).append( " " );
		sb.append( "transactionTime=" ).append( getTransactionTime() ).append( " " );
		sb.append( "transactionType=" ).append( getTransactionType() );
        sb.append( " isRefund=" ).append( isRefund() );
        sb.append( " collectionType=" ).append( getCollectionType() );
		// The note is appended right after collectionType with no label or separator, e.g.
		// collectionType=-1Paid at desk}.
		if( noteText != null )
		{
			sb.append( getNoteText() );
		}
		sb.append( '}' );
		return sb.toString();
	}
	
	public long getFineBalance()
	{
		return fineBalance;
	}
	
	public void setFineBalance( long fineBalance )
	{
		this.fineBalance = fineBalance;
	}
	
	public Long getAuditID()
	{
		return auditID;
	}

	/**
	 * The parameter is named fineHistoryID but sets auditID.
	 */
	public void setAuditID(Long fineHistoryID)
	{
		this.auditID = fineHistoryID;
	}

	public Long getFineID()
	{
		return fineID;
	}

	public void setFineID(Long fineID)
	{
		this.fineID = fineID;
	}

	public long getTransactionAmount()
	{
		return transactionAmount;
	}

	public void setTransactionAmount(long transactionAmount)
	{
		this.transactionAmount = transactionAmount;
	}

	public Timestamp getTransactionTime()
	{
		return transactionTime;
	}

	public void setTransactionTime(Timestamp transactionTime)
	{
		this.transactionTime = transactionTime;
	}

	public int getTransactionType()
	{
		return transactionType;
	}

	public void setTransactionType(int transactionType)
	{
		this.transactionType = transactionType;
	}		

    /**
     * True only when the modifier equals exactly 131072; a modifier that combines that value with
     * any other bits returns false.
     */
    public boolean isRefund()
    {
        // refund transaction modifier
        return transactionModifier == 131072;
    }
    
    public int getTransactionModifier()
    { 
        return transactionModifier;
    }

    public void setTransactionModifier( int transactionModifier )
    {
        this.transactionModifier = transactionModifier;
    }
    
    public String getNoteText()
    {
		return noteText;
	}
	public void setNoteText( String noteText )
    {
		this.noteText = noteText;
	}

	public Long getOriginatorUserID()
	{
		return originatorUserID;
	}
	
	/** Represents the id of the user who originated the Fine History transaction.
	 * 
	 * @param originatorUserID
	 */
	public void setOriginatorUserID( Long originatorUserID )
	{
		this.originatorUserID = originatorUserID;
	}

    public Long getCurrencyUnitID()
    {
        return currencyUnitID;
    }

    public void setCurrencyUnitID( Long currencyUnitID )
    {
        this.currencyUnitID = currencyUnitID;
    }

    public int getCollectionType()
    {
        return collectionType;
    }

    public void setCollectionType( int collectionType )
    {
        this.collectionType = collectionType;
    }
	
}
