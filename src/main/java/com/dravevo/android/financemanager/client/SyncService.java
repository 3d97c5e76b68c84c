/*
 * Runs a sync round: syncData fetches a payload through SyncClient, and saveData writes it into
 * the local helpers for company, customer groups, users, customers and accounts, then stores the
 * new sync status. syncCompanyData starts from the stored status, and syncFirstTime passes null,
 * which syncData turns into a status with time 0. The user given at construction scopes every
 * helper and the client.
 */
package com.dravevo.android.financemanager.client;

import android.content.Context;
import android.util.Log;

import com.dravevo.android.financemanager.DravevoApplication;
import com.dravevo.android.financemanager.db.AccountHelper;
import com.dravevo.android.financemanager.db.CompanyHelper;
import com.dravevo.android.financemanager.db.CustomerGroupHelper;
import com.dravevo.android.financemanager.db.CustomerHelper;
import com.dravevo.android.financemanager.db.SyncStatusHelper;
import com.dravevo.android.financemanager.db.UserHelper;
import com.dravevo.android.financemanager.ws.model.SyncDataV2;
import com.dravevo.android.financemanager.ws.model.SyncStatusV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

public class SyncService {

	/**
	 * Used for every local helper and for the SyncClient, so all reads and writes belong to one
	 * user.
	 */
	private UserAuthV2 oAuth;
	/**
	 * Only passed to SyncClient; the helpers use DravevoApplication.getContext() instead.
	 */
	private Context context;

	public SyncService(Context context, UserAuthV2 oAuth) {
		this.oAuth = oAuth;
		this.context = context;
	}

	/**
	 * A null payload writes nothing, not even the sync status, so the next sync starts again from
	 * the old time.
	 */
	public void saveData(SyncDataV2 data) throws ServiceException {
		SyncStatusHelper syncStatusHelper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);

		if (data != null) {

			// SAVE YOUR DATA TO LOCAL DATABASE
			CompanyHelper companyHelper = new CompanyHelper(DravevoApplication.getContext(), oAuth);
			companyHelper.updateList(data.getCompany());
			CustomerGroupHelper customerGroupHelper = new CustomerGroupHelper(DravevoApplication.getContext(), oAuth);
			customerGroupHelper.updateList(data.getCustomerGroupList(), data.getCustomerGroupDeleteList());
			UserHelper userHelper = new UserHelper(DravevoApplication.getContext(), oAuth);
			userHelper.updateList(data.getUsersList(), data.getUsersDeleteList());
			CustomerHelper customerHelper = new CustomerHelper(DravevoApplication.getContext(), oAuth);
			customerHelper.updateList(data.getCustomerList(), data.getCustomerDeleteList());
			AccountHelper accountHelper = new AccountHelper(DravevoApplication.getContext(), oAuth);
			accountHelper.updateList(data.getAccountList(), data.getAccountDeleteList());
			if (data.getCompany() != null) {
				Log.d("SYNC", "COMPANY: " + data.getCompany().getName());
			}

			// SAVE SYNCTIME TO LOCAL DATABASE
			Log.d("SYNC", "SYNCTABLE: " + data.getSyncStatus().getLastSyncTime());
			// Written after all entity lists, so if an update throws, the stored sync time does
			// not move forward. Non-null data must carry a sync status, since its last sync time
			// is read above without a check.
			syncStatusHelper.updateSyncStatus(data.getSyncStatus());

		}
	}

	public void syncCompanyData() throws ServiceException {
		SyncStatusHelper syncStatusHelper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
		SyncStatusV2 reqModel = syncStatusHelper.getSyncStatus();
		// No stored status means nothing has been synced yet, so the request starts from time 0.
		if (reqModel == null) {
			reqModel = new SyncStatusV2();
			reqModel.setLastSyncTime(0L);
		}
		syncData(reqModel);
	}

	public void syncData(SyncStatusV2 syncStatus) throws ServiceException {

		SyncClient client = new SyncClient(context, oAuth);
		if (syncStatus == null) {
			syncStatus = new SyncStatusV2();
			syncStatus.setLastSyncTime(0L);
		}
		SyncDataV2 data = client.getSyncData(syncStatus);
		saveData(data);

	}

	public void syncFirstTime() throws ServiceException {
		syncData(null);
	}

}
