package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizData;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Holds convenience functions for interacting with quiz data in tests
 */
public class TestQuizHelper
{

	/**
	 * Removes all quizzes attached to a given biblioID in a given site
	 * 
	 * @param siteID
	 * @param bibID
	 * @throws Exception
	 */
	public static void removeQuizzesForSiteAndBibID( Long siteID, Long bibID )
			throws Exception
	{
		// A null site or bib ID makes this a no-op, with no lookup.
		if( ( siteID != null ) && ( bibID != null ) )
		{
			// The finder's result is cast to ArrayList, so it must return that type. An empty list
			// removes nothing.
			ArrayList quizList = ( ArrayList ) QuizData.findBySiteAndBib( siteID, bibID );
			Iterator itr = quizList.iterator();
			
			while( itr.hasNext() )
			{
				QuizData quiz = ( QuizData ) itr.next();
				quiz.remove();
			}//end while
		}//end if
	}
	
	/**
	 * Removes a quiz from the database
	 * 
	 * @param quizID
	 * @throws Exception
	 */
	public static void removeQuiz( Long quizID )
			throws Exception
	{
		if( quizID != null )
		{
			try
			{
				// A quiz that is missing (FinderException) or cannot be removed is ignored, so
				// cleanup never fails on an absent quiz. Other exceptions still propagate.
				QuizData quiz = QuizData.findByPrimaryKey( quizID );
				quiz.remove();
			}
			catch( RemoveException ex )
			{
				//ignore - just want to clean up quiz
			}
			catch( FinderException ex )
			{
				//ignore quiz - just want to cleanup
			}
		}//end if
	}

	/**
	 * Removes all quizzes in a quick fashion with a direct SQL delete,
	 * bypassing the entity layer
	 *
	 * @throws BaseException
	 */
	public static void removeAllQuizes()
			throws BaseException
	{
		Connection con = null;
		Statement stmt = null;
		// Has no WHERE clause, so it deletes every quiz in every site.
		String remove = "DELETE From QuizData";
	
		try
		{
			con = new PooledConnection();
			stmt = con.createStatement();
			stmt.execute( remove );
			// The delete bypasses the entity layer, so cached QuizData entities must be dropped
			// afterwards or later finders could still return deleted rows.
			EJBHelper.invalidateEntityCache( QuizData.class.getName() );
		}
		catch( SQLException ex )
		{
			throw new BaseException( "Could not remove quizes", ex );
		}
		finally
		{
			// The statement is closed before the connection it came from.
			DbUtilCommon.closeNoThrow( stmt );
			DbUtilCommon.closeNoThrow( con );
		}
	}


	/**
	 * Removes the quizzes represented by the given object ids
	 * 
	 * @param quizIDs
	 * @throws Exception
	 */
	public static void removeQuizzes( Long[] quizIDs )
			throws Exception
	{
		//unlike removeQuiz, this requires a non-null array so that bad test data shows up
		
		for( int i = 0; i < quizIDs.length; i++ )
		{
			// Null entries are skipped, but a null array throws NullPointerException.
			if( quizIDs[ i ] != null )
			{
				removeQuiz( quizIDs[ i ] );
			}//end if
		}//end for
	}
	

	/**
	 * Attaches a quiz to some site.  Note that the quiz must be alreay in the database.
	 * 
	 * @param quizID
	 * @param siteID
	 * @throws Exception
	 */
	public static void attachQuizToSite( Connection conn, Long quizID, Long siteID )
			throws Exception
	{
		// The quiz row must already exist. The join row is written on the caller's connection,
		// within that connection's transaction.
		QuizDataSpecs.addQuizSiteJoinForFABQuiz( conn, quizID, siteID );
	}
	
	/**
	 * Attaches a quiz to some site.  Note that the quiz must be alreay in the database.
	 * 
	 * @param testQuiz
	 * @param site
	 * @throws Exception
	 */
	public static void attachQuizToSite( Connection conn, TestQuiz testQuiz, ITestSite site )
			throws Exception
	{
		attachQuizToSite( conn, testQuiz.getQuizID(), site.getSiteID() );
	}

	/**
	 * Attaches a quiz to some site.  We're attaching quizzes based on FAB quizzes only (applicationData won't make sense)
	 *
	 * @param conn
	 * @param serviceType
	 * @param quizNumber
	 * @param site
	 */
	public static void attachQuizToSite( Connection conn, int serviceType, String quizNumber, ITestSite site )
		throws Exception
	{
		// Only non-local quizzes are looked up by service type and quiz number.
		QuizData qd = QuizData.findNonLocalQuizByServiceAndQuizNum( serviceType, quizNumber );
		attachQuizToSite( conn, qd.getQuizID(), site.getSiteID() );
	}

	/**
	 * Updates the date of attachment for a quiz attached to some site
	 * 
	 * @param quizID
	 * @param siteID
	 * @throws Exception
	 */
	public static void updateDateQuizAttachedToSite( Connection conn, Long quizID, Long siteID, Timestamp gimmeAWeekAgo )
			throws Exception
	{
		// The timestamp is rendered as a database literal and the IDs are concatenated. A null ID
		// becomes "= null", which matches no row.
		String sql = "UPDATE QuizSiteJoin SET Updated = " + TimestampHelper.makeLiteralForDatabase( gimmeAWeekAgo )
		             + " WHERE siteID = " + siteID + " AND quizID = " + quizID;
		DbUtil.executeUpdate( conn, sql );
	}
}
