package com.dravevo.android.financemanager.db;

import com.dravevo.android.financemanager.DravevoApplication;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.Iterator;
import java.util.List;

/**
 * Class is just to hide oAuth handling
 */
public class OAuthUtil {

    //holds the default user's oAuth
    private static UserAuthV2 oAuth;

    //this will hold all accessible actions User can perform
    //that is all user permissions that the user has
    private static List<String> permissionList;

    /**
     * To get default user to use application, which otherwise will
     * not be active (not logged in)
     *
     * @return the default user, or null if there is none
     */
    public static UserAuthV2 getDefaultUser() {
        // Only a null cache triggers a read, so while no default user exists every call queries
        // the database again. After setDefaultUser, call refreshUser to see the change.
        if (oAuth == null) {
            loadUser();
        }
        return oAuth;
    }

    public static void refreshUser() {
        loadUser();
        loadPermissionList();
    }

    private static void loadUser() {
        DbHelper db = new DbHelper(DravevoApplication.getContext());
        oAuth = db.getDefaultOAuth();
    }

    // Permissions are not loaded; the list stays as it is
    private static void loadPermissionList() {
    }

    /**
     * Returns true if given permission is permitted else false
     *
     * @param action the action to check
     * @return whether the action is permitted
     */
    public static boolean hasPermission(String action) {
        // Matching is exact and case-sensitive, a null action never matches, and without a list
        // the answer is false.
        if (oAuth != null && permissionList == null) {
            loadPermissionList();
        }
        if (permissionList != null) {
            Iterator<String> iterator = permissionList.iterator();
            while (iterator.hasNext()) {
                String permission = iterator.next();
                if (permission.equals(action)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The next getDefaultUser call reads from the database again.
     */
    public static void clear() {
        oAuth = null;
        permissionList = null;
    }
}
