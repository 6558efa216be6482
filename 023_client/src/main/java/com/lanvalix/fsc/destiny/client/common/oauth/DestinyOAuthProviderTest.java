/*
 * Checks the OAuth provider's request-token and access-token life cycle against consumers, patrons
 * and OAuth users stored through the shared test setup. Each test registers its fixture rows
 * through the static setup between trackAdds and removeAdds. It then calls provider methods with
 * good and bad consumer keys, tokens and verifiers, and checks the HTTP code and message of each
 * OAuthException. The tests follow the order the provider needs: makeRequestToken,
 * getRequestToken, authoriseRequestToken after a user ID is put on the token, then
 * makeAccessToken. getAccessToken and checkTimestamp are also tested against stored access tokens.
 * suite() must run first, because every test reads the static setup it assigns.
 */
package com.lanvalix.fsc.destiny.client.common.oauth;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.data.TestOAuthConsumer;
import com.lanvalix.fsc.destiny.entity.data.TestOAuthUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthUser;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthUserPK;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jboss.resteasy.auth.oauth.OAuthConsumer;
import org.jboss.resteasy.auth.oauth.OAuthException;
import org.jboss.resteasy.auth.oauth.OAuthToken;

public class DestinyOAuthProviderTest extends DestinyTestCase
{
    public final static String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Shared fixture store, assigned only in suite(); it stays null until then, so each test needs
     * suite() to have run before its first setup call.
     */
    public static BaseTestSetup setup = null;

    /**
     * Within one test method every call goes through this single instance, and later calls rely on
     * it to hand back request tokens made by earlier calls.
     */
    private DestinyOAuthProvider provider;
    
    public DestinyOAuthProviderTest(String name)
    {
        super(name);
    }

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        // A new provider is built before each test method, so each test starts by making its own
        // request tokens instead of reusing another test's.
        this.provider = new DestinyOAuthProvider();
    }

    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Test method for {@link com.lanvalix.fsc.destiny.client.common.oauth.DestinyOAuthProvider#getConsumer(java.lang.String)}.
     */
    public void testGetConsumer() throws Exception
    {
        try
        {
            // Starts recording what the test adds; the matching removeAdds sits in finally so it
            // runs even when an assertion or fail() throws.
            setup.trackAdds();
            
            try
            {
                // Called before any consumer is added, so this key cannot match a fixture row and
                // the lookup must fail with 401 consumer_key_unknown.
                this.provider.getConsumer("invalidKey");
                fail("Should have thrown exception on invalid key");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "consumer_key_unknown", ex.getMessage());
            }
            
            // Two consumers are created, but only the first is looked up in this test.
            TestOAuthConsumer[] consumers = TestOAuthConsumer.createArray(2);
            setup.add(consumers);
            
            // The returned consumer must carry the same key and secret that were stored for the
            // fixture row.
            OAuthConsumer consumer = this.provider.getConsumer(consumers[0].getConsumerKey());
            assertEquals("wrong key", consumers[0].getConsumerKey(), consumer.getKey());
            assertEquals("wrong secret", consumers[0].getSecret(), consumer.getSecret());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Test method for {@link com.lanvalix.fsc.destiny.client.common.oauth.DestinyOAuthProvider#makeRequestToken(java.lang.String, java.lang.String)}.
     */
    public void testMakeRequestToken() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            try
            {
                // An unknown consumer key is refused before any token is made, with the same 401
                // consumer_key_unknown as getConsumer.
                this.provider.makeRequestToken("invalidKey", "callback");
                fail("Should have thrown exception on invalid key");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "consumer_key_unknown", ex.getMessage());
            }
            
            TestOAuthConsumer[] consumers = TestOAuthConsumer.createArray(2);
            setup.add(consumers);
            
            // No assertion reads the callback argument; only the consumer, key and secret of the
            // new token are checked.
            OAuthToken t = this.provider.makeRequestToken(consumers[0].getConsumerKey(), "not important");
            // Written as assertEquals(true, ...) on an instanceof test, so the failure message
            // names the expected type.
            assertEquals("should be a request token object", true,  t instanceof RequestToken);
            assertEquals("wrong consumer key", t.getConsumer().getKey(), consumers[0].getConsumerKey());
            assertEquals("wrong consumer secret", t.getConsumer().getSecret(), consumers[0].getSecret());
            // A new request token must get both a non-blank token key and a non-blank secret.
            assertEquals("should have a request key", false, StringHelper.isEmptyOrWhitespace(t.getToken()));
            assertEquals("should have a request secret", false, StringHelper.isEmptyOrWhitespace(t.getSecret()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Test method for {@link com.lanvalix.fsc.destiny.client.common.oauth.DestinyOAuthProvider#getRequestToken(java.lang.String, java.lang.String)}.
     */
    public void testGetRequestToken() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestOAuthConsumer[] consumers = TestOAuthConsumer.createArray(2);
            setup.add(consumers);
            
            // A real request token for consumers[0], used below to probe each wrong input in turn.
            OAuthToken t = this.provider.makeRequestToken(consumers[0].getConsumerKey(), "not important");
            
            try
            {
                // The consumer key is checked before the token, so a real token with a bad key
                // still gives consumer_key_unknown.
                this.provider.getRequestToken("invalidKey", t.getToken());
                fail("Should have thrown exception on invalid key, but valid token");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "consumer_key_unknown", ex.getMessage());
            }
            
            try
            {
                // With a valid key but a token the provider never issued, the message becomes
                // token_rejected.
                this.provider.getRequestToken(consumers[0].getConsumerKey(), "invalidToken");
                fail("Should have thrown exception on valid key, but invalid token");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "token_rejected", ex.getMessage());
            }
            
            try
            {
                // The key of consumers[1] is valid, yet the token belongs to consumers[0], so the
                // provider ties each request token to the consumer that made it and answers
                // token_rejected, not consumer_key_unknown.
                this.provider.getRequestToken(consumers[1].getConsumerKey(), t.getToken());
                fail("Should have thrown exception on request token for wrong consumer");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "token_rejected", ex.getMessage());
            }
            
            // A correct key and token pair fetches back a token with the same key and secret that
            // makeRequestToken returned.
            OAuthToken rt = this.provider.getRequestToken(consumers[0].getConsumerKey(), t.getToken());
            assertEquals("should be a request token object", true,  rt instanceof RequestToken);
            assertEquals("wrong consumer key", rt.getConsumer().getKey(), consumers[0].getConsumerKey());
            assertEquals("wrong consumer secret", rt.getConsumer().getSecret(), consumers[0].getSecret());
            assertEquals("should have a request key", t.getToken(), rt.getToken());
            assertEquals("should have a request secret", t.getSecret(), rt.getSecret());
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testAuthoriseRequestToken() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestOAuthConsumer[] consumers = TestOAuthConsumer.createArray(2);
            setup.add(consumers);
            
            // This patron's user ID is attached to the request token before it can be authorised.
            TestPatron p = TestPatron.getInstance();
            setup.add(p);
            
            OAuthToken t = this.provider.makeRequestToken(consumers[0].getConsumerKey(), "not important");
            
            try
            {
                // The refusals come in a fixed order: unknown key, then unknown token, then wrong
                // consumer for the token, then a token with no user set.
                this.provider.authoriseRequestToken("invalidKey", t.getToken());
                fail("Should have thrown exception on invalid key, but valid token");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "consumer_key_unknown", ex.getMessage());
            }
            
            try
            {
                this.provider.authoriseRequestToken(consumers[0].getConsumerKey(), "invalid token");
                fail("Should have thrown exception on valid key, but invalid token");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "token_rejected", ex.getMessage());
            }
            
            try
            {
                this.provider.authoriseRequestToken(consumers[1].getConsumerKey(), t.getToken());
                fail("Should have thrown exception on request token for wrong consumer");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "token_rejected", ex.getMessage());
            }
            
            try
            {
                // Key and token both match here, but no user ID has been set on the token yet, so
                // authorising fails with permission_unknown.
                this.provider.authoriseRequestToken(consumers[0].getConsumerKey(), t.getToken());
                fail("Should have thrown exception on request token with no principl");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "permission_unknown", ex.getMessage());
            }
            
            // The token is fetched back from the provider and given a user ID. The next authorise
            // call then succeeds, which shows the provider keeps and reads this same object.
            RequestToken requestToken = this.provider.getRequestToken(consumers[0].getConsumerKey(), t.getToken());
            requestToken.setUserID(p.getUserID());
            // A successful authorise returns a verifier string, which must not be blank.
            String verifier = this.provider.authoriseRequestToken(consumers[0].getConsumerKey(), t.getToken());
            assertEquals("should have a verifier", false, StringHelper.isEmptyOrWhitespace(verifier));
            
            try
            {
                // A second authorise of the same token is refused with token_used, so each request
                // token yields only one verifier.
                this.provider.authoriseRequestToken(consumers[0].getConsumerKey(), t.getToken());
                fail("Should have thrown exception on double authorization for request token");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "token_used", ex.getMessage());
            }
            
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Test method for {@link com.lanvalix.fsc.destiny.client.common.oauth.DestinyOAuthProvider#makeAccessToken(java.lang.String, java.lang.String, java.lang.String)}.
     */
    public void testMakeAccessToken() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestOAuthConsumer[] consumers = TestOAuthConsumer.createArray(2);
            setup.add(consumers);
            
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            
            TestPatron otherPat = TestPatron.getInstance();
            setup.add(otherPat);
            
            // Typed here as RequestToken, so setUserID can be called on the returned object later
            // in the test.
            RequestToken requestToken = this.provider.makeRequestToken(consumers[0].getConsumerKey(), "not important");

            try
            {
                // Before the token is authorised, any verifier is refused with verifier_invalid.
                this.provider.makeAccessToken(consumers[0].getConsumerKey(), requestToken.getToken(), "invalid verifier");
                fail("Should have thrown an exception for unknown verifier");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "verifier_invalid", ex.getMessage());
            }
            
            requestToken.setUserID(pat.getUserID());
            String verifier = this.provider.authoriseRequestToken(consumers[0].getConsumerKey(), requestToken.getToken());
            
            try
            {
                // With a real verifier in hand, each bad input is swapped in alone: consumer key,
                // then token, then the consumer the token belongs to, then the verifier.
                this.provider.makeAccessToken("invalid key", requestToken.getToken(), verifier);
                fail("Should have thrown an exception for invalid consumer");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "consumer_key_unknown", ex.getMessage());
            }
            
            try
            {
                this.provider.makeAccessToken(consumers[0].getConsumerKey(), "invalid token", verifier);
                fail("Should have thrown an exception for invalid request token");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "token_rejected", ex.getMessage());
            }
            
            try
            {
                this.provider.makeAccessToken(consumers[1].getConsumerKey(), requestToken.getToken(), verifier);
                fail("Should have thrown an exception for wrong consumer");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "token_rejected", ex.getMessage());
            }
            
            try
            {
                // Even after authorising, a verifier other than the one issued is still refused
                // with verifier_invalid.
                this.provider.makeAccessToken(consumers[0].getConsumerKey(), requestToken.getToken(), "invalid verifier");
                fail("Should have thrown an exception for unknown verifier");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "verifier_invalid", ex.getMessage());
            }
            
            // With the right key, token and verifier, an access token is made whose principal name
            // is the patron's user ID as a string.
            AccessToken accessToken = this.provider.makeAccessToken(consumers[0].getConsumerKey(), requestToken.getToken(), verifier);
            assertNotNull("Should have an access token", accessToken);
            assertEquals("Token should have a key", false, StringHelper.isEmptyOrWhitespace(accessToken.getToken()));
            assertEquals("Token should have a secret", false, StringHelper.isEmptyOrWhitespace(accessToken.getSecret()));
            assertEquals("Token should be associated with user", pat.getUserID().toString(), accessToken.getPrincipal().getName());
            
            // The access token must also be stored: the row found by its access key holds the same
            // secret, user ID and consumers[0]'s ID, plus a non-null expiry.
            OAuthUser user = OAuthUser.findByAccessKey(accessToken.getToken());
            assertNotNull("Should have persisted an access token", user);
            assertEquals("Access key should match", accessToken.getToken(), user.getAccessKey());
            assertEquals("Secret should match", accessToken.getSecret(), user.getSecret());
            assertEquals("User ID should match", accessToken.getPrincipal().getName(), user.getUserID().toString());
            assertEquals("Wrong consumer", consumers[0].getConsumerID(), user.getConsumerID());
            assertNotNull("Token should have an expires", user.getExpires());
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testMakeAccessToken_InvalidUserIDInAuthorise() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestOAuthConsumer[] consumers = TestOAuthConsumer.createArray(2);
            setup.add(consumers);
            
            RequestToken requestToken = this.provider.makeRequestToken(consumers[0].getConsumerKey(), "not important");
            // A random user ID with no patron added for it. authoriseRequestToken still returns a
            // verifier here, so this user ID only fails later, in makeAccessToken.
            requestToken.setUserID((long)RandomHelper.getInteger());
            String verifier = this.provider.authoriseRequestToken(consumers[0].getConsumerKey(), requestToken.getToken());
            
            try
            {
                this.provider.makeAccessToken(consumers[0].getConsumerKey(), requestToken.getToken(), verifier);
                fail("Expected error on invalid user in principal on request token");
            }
            catch (OAuthException ex)
            {
                // That failure is reported as 500 unexpected_error, not as one of the 401 codes.
                assertEquals("wrong http code", 500, ex.getHttpCode());
                assertEquals("wrong message", "unexpected_error", ex.getMessage());
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Test method for {@link com.lanvalix.fsc.destiny.client.common.oauth.DestinyOAuthProvider#getAccessToken(java.lang.String, java.lang.String)}.
     */
    public void testGetAccessToken() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestOAuthConsumer[] consumers = TestOAuthConsumer.createArray(2);
            setup.add(consumers);
            
            TestPatron[] patrons = TestPatron.createArray(2);
            setup.add(patrons);
            
            // Two stored OAuth users, both under consumers[0], one per patron, each keyed by a
            // consumer ID and user ID pair.
            TestOAuthUser[] users = TestOAuthUser.createArray(
                new OAuthUserPK[] {
                    new OAuthUserPK(consumers[0].getConsumerID(), patrons[0].getUserID()),
                    new OAuthUserPK(consumers[0].getConsumerID(), patrons[1].getUserID())
                });
            setup.add(users);
            
            try
            {
                // A stored access key paired with an unknown consumer key still fails with
                // consumer_key_unknown.
                this.provider.getAccessToken("invalid key", users[0].getAccessKey());
                fail("should have failed on invalid consumer");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "consumer_key_unknown", ex.getMessage());
            }
            
            try
            {
                // A known consumer with an access key that matches no stored user gives
                // token_rejected.
                this.provider.getAccessToken(consumers[0].getConsumerKey(), "bogus key");
                fail("should have failed on invalid access key");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "token_rejected", ex.getMessage());
            }
            
            // The token is built from the stored row: consumer key, the user ID as principal name,
            // the secret and the access key all come back unchanged.
            AccessToken access = this.provider.getAccessToken(consumers[0].getConsumerKey(), users[0].getAccessKey());
            assertEquals("wrong consumer returned", consumers[0].getConsumerKey(), access.getConsumer().getKey());
            assertEquals("wrong user returned", users[0].getUserID().toString(), access.getPrincipal().getName());
            assertEquals("wrong secret returned", users[0].getSecret(), access.getSecret());
            assertEquals("wrong access key returned", users[0].getAccessKey(), access.getToken());
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testGetAccessToken_Expired() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestOAuthConsumer[] consumers = TestOAuthConsumer.createArray(2);
            setup.add(consumers);
            
            TestPatron[] patrons = TestPatron.createArray(2);
            setup.add(patrons);
            
            TestOAuthUser[] users = TestOAuthUser.createArray(
                new OAuthUserPK[] {
                    new OAuthUserPK(consumers[0].getConsumerID(), patrons[0].getUserID()),
                    new OAuthUserPK(consumers[0].getConsumerID(), patrons[1].getUserID())
                });
            
            // The expiry is set one day in the past before the row is stored, so the user saved in
            // the fixture is already expired.
            users[0].setExpires(TimestampHelper.addDays(-1));
            
            setup.add(users);
            
            try
            {
                // A key and consumer that otherwise match are refused with token_expired, so
                // getAccessToken checks the stored expiry.
                this.provider.getAccessToken(consumers[0].getConsumerKey(), users[0].getAccessKey());
                fail("should have failed with expired access token");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 401, ex.getHttpCode());
                assertEquals("wrong message", "token_expired", ex.getMessage());
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Test method for {@link com.lanvalix.fsc.destiny.client.common.oauth.DestinyOAuthProvider#checkTimestamp(org.jboss.resteasy.auth.oauth.OAuthToken, long)}.
     */
    public void testCheckTimestamps_RequestToken() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            TestOAuthConsumer[] consumers = TestOAuthConsumer.createArray(2);
            setup.add(consumers);
            
            // A fresh request token with no timestamp recorded against it yet.
            RequestToken requestToken = this.provider.makeRequestToken(consumers[0].getConsumerKey(), "not important");
            
            // The current time as returned by getTime; the same value is passed to both checks
            // below.
            long time = TimestampHelper.getNow().getTime();
            
            // The first check with this value must pass without an exception.
            this.provider.checkTimestamp(requestToken, time);
            
            try
            {
                // Repeating the exact same timestamp on a request token is refused with 400
                // timestamp_refused.
                this.provider.checkTimestamp(requestToken, time);
                fail("Should have bombed out after the second check with the same timestamp");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 400, ex.getHttpCode());
                assertEquals("wrong message", "timestamp_refused", ex.getMessage());
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testCheckTimestamps_AccessToken() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            TestOAuthConsumer[] consumers = TestOAuthConsumer.createArray(2);
            setup.add(consumers);
            
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            
            // One stored OAuth user linking this patron to consumers[0].
            TestOAuthUser user = TestOAuthUser.getInstance(pat, consumers[0]);
            setup.add(user);
            
            // The token comes from getAccessToken, so checkTimestamp receives an access token
            // built from the stored row, not a request token.
            OAuthToken accessToken = this.provider.getAccessToken(consumers[0].getConsumerKey(), user.getAccessKey());
            
            // Divide by 1000 to get the seconds
            long time = TimestampHelper.getNow().getTime() / 1000;
            
            // The first check at time T must pass.
            this.provider.checkTimestamp(accessToken, time);

            // Should never throw an exception on the SAME timestamp
            try
            {
                // For access tokens a repeated timestamp T is accepted, unlike request tokens,
                // which refuse the repeat.
                this.provider.checkTimestamp(accessToken, time);
            }
            catch (OAuthException ex)
            {
                fail("Should NOT bomb out on an timestamp");
            }
            
            // Should never throw an exception on a GREATER timestamp
            try
            {
                // T+1 is also accepted.
                this.provider.checkTimestamp(accessToken, time + 1);
            }
            catch (OAuthException ex)
            {
                fail("Should NOT bomb out on a greater timestamp");
            }
            
            // Should always throw an exception on a LESSER timestamp
            try
            {
                // T-1 comes after checks at T and T+1 and is below both, so it is refused with 400
                // timestamp_refused.
                this.provider.checkTimestamp(accessToken, time - 1);
                fail("Should have bombed out after the second check with the same timestamp");
            }
            catch (OAuthException ex)
            {
                assertEquals("wrong http code", 400, ex.getHttpCode());
                assertEquals("wrong message", "timestamp_refused", ex.getMessage());
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    // Runner
    public static void main(String[] args)
    {
        // Runs this class through DestinyTestRunner by its class name.
        DestinyTestRunner
            .main(new String[]{DestinyOAuthProviderTest.class.getName()});
    }
    
    public static Test suite()
    {
        // Any non-null test_type system property sends the build through getSpecificTestMethods.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A TestSuite built the line before holds no tests, so countTestCases() is 0 and the
        // branch is taken whatever test_type holds.
        if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(DestinyOAuthProviderTest.class);
        }
        
        // Wraps the suite and stores the wrapper in the static field that every test method reads.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
