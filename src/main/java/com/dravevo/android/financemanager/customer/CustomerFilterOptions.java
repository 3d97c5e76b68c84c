/*
 * Filter for the customer list, one group id; 0, the constructor default, is saved for "All".
 */
package com.dravevo.android.financemanager.customer;

import java.io.Serializable;

public class CustomerFilterOptions implements Serializable {

    private long groupId;

    public CustomerFilterOptions() {
        this.groupId = 0;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
