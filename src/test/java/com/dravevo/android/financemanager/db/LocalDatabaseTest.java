/*
 * Checks the local database helpers directly, with logins built in memory and no UI or server. One
 * test covers which stored login becomes the default. The other feeds each sync helper a record
 * with no dates and expects a NullPointerException from each. It then shows that a valid group
 * batch can still be written and read back.
 */
package com.dravevo.android.financemanager.db;

import android.app.Application;

import com.dravevo.android.financemanager.ws.model.RoleType;
import com.dravevo.android.financemanager.ws.model.SyncAccountV2;
import com.dravevo.android.financemanager.ws.model.SyncCompanyV2;
import com.dravevo.android.financemanager.ws.model.SyncCustomerGroupV2;
import com.dravevo.android.financemanager.ws.model.SyncCustomerV2;
import com.dravevo.android.financemanager.ws.model.SyncUsersV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    /**
     * Robolectric's application context; every helper here opens its database through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savingASecondLoginMakesItTheOnlyDefault() {
        DbHelper db = new DbHelper(app);
        // Each newly saved login becomes the default, so after two saves only the second one is.
        db.saveOAuth(login("owner"));
        db.saveOAuth(login("agent"));
        assertEquals("agent", db.getDefaultOAuth().getUserName());
        // saving a stored login again leaves the flags as they are
        db.saveOAuth(login("owner"));
        assertEquals("agent", db.getDefaultOAuth().getUserName());
    }

    @Test
    public void aSyncBatchThatThrowsLeavesTheDatabaseUsable() {
        UserAuthV2 user = login("owner");
        // records without dates make each batch throw part way through
        assertThrows(NullPointerException.class, () -> new UserHelper(app, user).updateList(Arrays.asList(new SyncUsersV2()), null));
        assertThrows(NullPointerException.class, () -> new AccountHelper(app, user).updateList(Arrays.asList(new SyncAccountV2()), null));
        assertThrows(NullPointerException.class, () -> new CustomerHelper(app, user).updateList(Arrays.asList(new SyncCustomerV2()), null));
        // CompanyHelper takes a single record, not a list.
        assertThrows(NullPointerException.class, () -> new CompanyHelper(app, user).updateList(new SyncCompanyV2()));
        // One helper is kept so that the later write and read use the same instance that saw the
        // failed batch.
        CustomerGroupHelper groups = new CustomerGroupHelper(app, user);
        assertThrows(NullPointerException.class, () -> groups.updateList(Arrays.asList(new SyncCustomerGroupV2()), null));

        SyncCustomerGroupV2 group = new SyncCustomerGroupV2();
        group.setId(111);
        group.setName("Market Road");
        group.setCreatedTime(new Date());
        group.setLastModifiedTime(new Date());
        // Writing and reading after all the failures checks that none of the failed batches
        // stopped the database from taking a new write.
        groups.updateList(Arrays.asList(group), null);
        assertEquals("Market Road", groups.getList().get(0).getName());
    }

    /**
     * Builds a minimal owner login for tenant 1001; only tenant, user name and role are set, and
     * that is all these helpers are given here.
     */
    private static UserAuthV2 login(String userName) {
        UserAuthV2 user = new UserAuthV2();
        user.setTenantId("1001");
        user.setUserName(userName);
        user.setRoleType(RoleType.Owner);
        return user;
    }
}
