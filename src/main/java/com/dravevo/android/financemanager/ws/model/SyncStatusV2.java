/*
 * Serializable holder of one long, lastSyncTime, which stays 0 until setLastSyncTime is called.
 */
package com.dravevo.android.financemanager.ws.model;

import java.io.Serializable;

public class SyncStatusV2 implements Serializable {
	
	private long lastSyncTime; 


	public long getLastSyncTime() {
		return lastSyncTime;
	}


	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	
	
}
