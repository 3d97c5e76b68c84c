/*
 * Robolectric tests for the REST clients against a local finance server started before and stopped
 * after each test. Both AuthClient and SyncClient must reject a 204 reply. CustomerGroupClient's
 * get, delete and save must work with the local sync-status table emptied before each call.
 * Sign-in, a password change and an agent login must put no password into any request address,
 * checked through a forwarding HTTP server that records every URI.
 */
package com.dravevo.android.financemanager.client;

import android.database.sqlite.SQLiteDatabase;

import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.MainActivity;
import com.dravevo.android.financemanager.constants.RestServiceConstants;
import com.dravevo.android.financemanager.db.CustomerGroupHelper;
import com.dravevo.android.financemanager.db.DbHelper;
import com.dravevo.android.financemanager.db.TableContract;
import com.dravevo.android.financemanager.ws.model.CustomerGroupV2;
import com.dravevo.android.financemanager.ws.model.SyncCustomerGroupV2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import financeserver.FinanceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    private FinanceServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anAnswerWithNoContentIsAFailureOfItsOwn() {
        // A 204 with no body must raise RestClientException from either client rather than pass as
        // success; each fail() ends the test if no exception is thrown.
        ResponseEntity<Object> noContent = new ResponseEntity<Object>(HttpStatus.NO_CONTENT);
        try {
            new AuthClient(RuntimeEnvironment.getApplication()).processResponse(noContent);
            fail();
        } catch (RestClientException e) {
            assertTrue(e.getMessage().startsWith("204 - No Content"));
        }
        try {
            new SyncClient(RuntimeEnvironment.getApplication(), null).processResponse(noContent);
            fail();
        } catch (RestClientException e) {
            assertTrue(e.getMessage().startsWith("204 - No Content"));
        }
    }

    @Test
    public void groupsAreFetchedDeletedAndSavedBeforeAnySyncTimeIsStored() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        CustomerGroupClient client = new CustomerGroupClient(main);
        // The first group comes from the local database, so get and delete use an ID the app
        // already holds.
        SyncCustomerGroupV2 first = new CustomerGroupHelper(main).getList().get(0);

        // Emptying the sync-status table before every call makes each request run with no sync
        // time stored.
        forgetSyncTime(main);
        assertEquals(first.getName(), client.get(first.getId()).getName());
        forgetSyncTime(main);
        assertTrue(client.delete(first.getId()));
        // Deleting one group leaves a single group locally, and saving a new one brings the count
        // back to 2.
        assertEquals(1, new CustomerGroupHelper(main).getList().size());

        forgetSyncTime(main);
        CustomerGroupV2 group = new CustomerGroupV2();
        group.setName("Market Road");
        assertTrue(client.save(group));
        assertEquals(2, new CustomerGroupHelper(main).getList().size());
    }

    @Test
    public void passwordsTravelInTheRequestBodyNotTheAddress() throws Exception {
        final List<String> addresses = new ArrayList<String>();
        // Port 0 lets the system pick a free port; each request's URI is recorded and then passed
        // to the real server's handler, so the app still gets normal answers.
        HttpServer spy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        spy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                addresses.add(exchange.getRequestURI().toString());
                server.handle(exchange);
            }
        });
        spy.start();
        try {
            // Pointing the app's base URL at the forwarding server routes sign-in through it as
            // well as the later calls.
            RestServiceConstants.URL = "http://127.0.0.1:" + spy.getAddress().getPort() + "/finance-mgmt/v2";
            MainActivity main = AppHost.signIn("1001", "owner", "owner123");
            assertTrue(new UsersClient(main).saveNewPassword("agent", "agent123", "fresh1"));
            assertEquals("agent", new AuthClient(main).agentLogin("1001", "agent", "fresh1").getUserName());
        } finally {
            spy.stop(0);
        }
        // The first recorded request is sign-in's login call, which shows the forwarding server
        // saw the traffic.
        assertTrue(addresses.toString(), addresses.get(0).contains("/auth/login"));
        // None of the three passwords may appear in any recorded address, neither the old ones nor
        // the new one.
        assertFalse(addresses.toString(), addresses.toString().contains("owner123") || addresses.toString().contains("agent123") || addresses.toString().contains("fresh1"));
    }

    /**
     * Deleting with a null where clause removes every sync-status row, and the database is closed
     * again afterwards.
     */
    private static void forgetSyncTime(MainActivity main) {
        SQLiteDatabase db = new DbHelper(main).getWritableDatabase();
        db.delete(TableContract.SyncStatus.TABLE_NAME, null, null);
        db.close();
    }
}
