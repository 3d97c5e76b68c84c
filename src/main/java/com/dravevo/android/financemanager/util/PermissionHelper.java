/*
 * Does two things. getTowards lists the Towards values allowed for an account type and transaction
 * type, based on the role of the default user read at construction. The static methods encode
 * Permissions as bit flags in one int: a permission becomes 1 shifted left by its ordinal, a
 * role's set is the sum of those values, and a check masks the set against one value.
 */
package com.dravevo.android.financemanager.util;

import android.content.Context;
import android.util.Log;

import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.RoleType;
import com.dravevo.android.financemanager.ws.model.Towards;
import com.dravevo.android.financemanager.ws.model.TransactionType;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

public class PermissionHelper {
    private Context context;
    /**
     * Read once in the constructor, so a later change of default user is not seen by this
     * instance.
     */
    private UserAuthV2 user;


    public PermissionHelper(Context context) {
        this.context = context;
        this.user = OAuthUtil.getDefaultUser();
    }

    /**
     * Loan credit gives LoanPayment for any role. An agent gets an empty array for any debit.
     * Other account types, transaction types or roles return null, so callers must handle null.
     */
    public Towards[] getTowards(AccountType accountType, TransactionType txType) {
        Towards[] arr = null;
        if(accountType == AccountType.Loan) {
            if( txType == TransactionType.Cr) {
                arr = new Towards[] { Towards.LoanPayment };
            } else if( txType == TransactionType.Dr) {
                if (user.getRoleType() == RoleType.Owner) {
                    arr = new Towards[]{Towards.Principle, Towards.Interest, Towards.Penalty, Towards.Others};
                } else if (user.getRoleType() == RoleType.Agent) {
                    arr = new Towards[0];
                }
            }
        } else if(accountType == AccountType.Pigmy) {
            if( txType == TransactionType.Cr) {
                if (user.getRoleType() == RoleType.Owner) {
                    arr = new Towards[] { Towards.Deposit, Towards.Interest };
                } else if (user.getRoleType() == RoleType.Agent) {
                    arr = new Towards[] { Towards.Deposit };
                }
            } else if( txType == TransactionType.Dr) {
                if (user.getRoleType() == RoleType.Owner) {
                    arr = new Towards[] { Towards.Withdraw, Towards.Penalty };
                } else if (user.getRoleType() == RoleType.Agent) {
                    arr = new Towards[0];
                }
            }
        }
        return arr;
    }

    /**
     * Demo: the ordinals 1, 4, 5, 8, 9 and 7 sum to 2+16+32+256+512+128 = 946, and the IssueLoan
     * check then prints true.
     */
    public static void main(String[] args) {
    int perm = generateRolePermissionConstant(Permissions.Customer_Create,
            Permissions.Account_Create,
            Permissions.Account_Update,
            Permissions.Transaction_IssueLoan,
            Permissions.Transaction_WithdrawPigmy,
            Permissions.Transaction_Delete);

        System.out.println("perm: " + perm);
        System.out.println("CHECK:: " + hasRolePermission(perm, Permissions.Transaction_IssueLoan) );
    }

    public static int generateRolePermissionConstant(Permissions... masks) {
        int res = 0;
        for (Permissions cap : masks)  {
            // Adding matches bitwise OR only for distinct permissions. Passing Customer_Create
            // twice gives 2+2 = 4, which is the Customer_Update bit.
            res += generatePermissionConstant(cap);
        }
        return res;
    }

    public static boolean hasRolePermission(int rolePermissions, Permissions permissions) {
        int perm = generatePermissionConstant(permissions);
        Log.d("ROLE" , rolePermissions + " :: " + perm);
        // True only when every bit of the single permission is set in the role value.
        return (rolePermissions & perm) == perm;
    }

    private static int generatePermissionConstant(Permissions permission) {
        int perm = 1;
        // Ordinal n gives 2^n: Dummy is 1, Customer_Create is 2 and Company (ordinal 12) is 4096.
        // An ordinal of 31 or more would overflow the int.
        for (int i = 0; i < permission.ordinal(); i++) {
            perm = perm << 1;
        }
        return perm;
    }


}
