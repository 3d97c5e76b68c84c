/*
 * Downloads a sync payload from the /sync endpoint for the user given at construction. getSyncData
 * checks connectivity, takes the last sync time from the request (0 when the request is null),
 * builds the URL with the user's token, that time and the device id, and issues a GET that returns
 * the SyncDataV2 body. A Spring RestClientException is rethrown as ServiceException, with
 * localized text for connection errors.
 */
package com.dravevo.android.financemanager.client;

import android.content.Context;
import android.util.Log;

import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.constants.RestServiceConstants;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.SyncDataV2;
import com.dravevo.android.financemanager.ws.model.SyncStatusV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class SyncClient extends AbstractSyncClient {
	
	
	/**
	 * The user is passed to the superclass, which supplies the oAuth token read in getSyncData.
	 */
	public SyncClient(Context applicationContext,UserAuthV2 oAuth) {
		super(applicationContext,oAuth);
	}
	
	public SyncDataV2 getSyncData(SyncStatusV2 syncReq) throws ServiceException {
		if (!AndroidUtil.isNetworkConnected()) {
			throw new ServiceException(context.getString(
					R.string.no_internet));
		}
		// Logs 0 when there is no request, matching the value sent below.
		Log.d("SYNC", "LAST SYNC TIME : " + (syncReq != null ? syncReq.getLastSyncTime() : 0L));
		//setup header and header entity
		HttpHeaders requestHeaders = new HttpHeaders();
	    HttpEntity<SyncStatusV2> requestEntity = new HttpEntity<SyncStatusV2>(syncReq,requestHeaders);
		//set up rest template;
	    RestTemplate restTemplate = getRestTemplate();
		//set up url
	    long lastSyncTime = 0;
	    // A null request is treated as a first sync with lastSyncTime 0.
	    if (syncReq != null) {
	    	lastSyncTime = syncReq.getLastSyncTime();
	    }
	    
	    //get default device id
	    String deviceId = AndroidUtil.getDeviceId();
	    //build rest url
	    String url = RestServiceConstants.URL + "/sync";
	    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
	            .queryParam("token",oAuth.getToken())
	            .queryParam("lastSyncTime",lastSyncTime)
	            .queryParam("defaultDeviceId", deviceId);
	    try {
		    // The exchange passes a null entity, so only the URL query parameters reach the
		    // server.
		    ResponseEntity<SyncDataV2> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, null, SyncDataV2.class);
		    return response.getBody();
	    } catch (RestClientException e) {
	    	// Connection errors are detected from the message text only.
	    	if (AndroidUtil.isInternetConnectionError(e.getMessage())) {
				throw new ServiceException(context.getString(
						R.string.internet_error));
			} else {
				throw new ServiceException(e.getMessage());
			}
	    }
	    
	}
}
