/*
 * Creates, reads and deletes customer groups on the server over REST for the current default user.
 * All three calls share one setup: a connectivity check, the default user, that user's stored last
 * sync time, a gzip Accept-Encoding header, and token, lastSyncTime and defaultDeviceId query
 * parameters. save posts to /customerGroup and delete sends DELETE to /customerGroup/{id}; both
 * hand the SyncDataV2 reply to the inherited saveSyncData and return true. get reads
 * /customerGroup/{id} and returns the group without storing it. A Spring RestClientException is
 * rethrown as ServiceException, with localized text for connection errors.
 */
package com.dravevo.android.financemanager.client;

import android.content.Context;

import com.dravevo.android.financemanager.DravevoApplication;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.constants.RestServiceConstants;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.db.SyncStatusHelper;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.CustomerGroupV2;
import com.dravevo.android.financemanager.ws.model.SyncDataV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class CustomerGroupClient extends AbstractClient {

	public CustomerGroupClient(Context applicationContext) {
		super(applicationContext);
	}
	
	/**
	 * Returns true only after saveSyncData has run on the reply; any earlier failure throws
	 * ServiceException.
	 */
	public boolean save(CustomerGroupV2 data) throws ServiceException {
		try {
			if (!AndroidUtil.isNetworkConnected()) {
				throw new ServiceException(context.getString(
						R.string.no_internet));
			}
			RestTemplate restTemplate = getRestTemplate();
			
			UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
			// Null means no logged-in default user; the message asks the user to sign in again.
			if (oAuth == null) {
				throw new ServiceException("Credentials expired; Please try loggin in again");
			}
			SyncStatusHelper helper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
			// The sync time belongs to the same user whose token is sent.
			long lastSyncTime = helper.getLastSyncTime();
			//setup header and header entity
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
		    // The group travels as the POST body together with the gzip Accept-Encoding header.
		    HttpEntity<CustomerGroupV2> requestEntity = new HttpEntity<CustomerGroupV2>(data,requestHeaders);
		    //get default device id
		    String deviceId = AndroidUtil.getDeviceId();
		    //build rest url
		    String url = RestServiceConstants.URL + "/customerGroup";
		    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
		            .queryParam("token",oAuth.getToken())
		            .queryParam("lastSyncTime",lastSyncTime)
		            .queryParam("defaultDeviceId", deviceId);
		    //execute request
		    ResponseEntity<SyncDataV2> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, SyncDataV2.class);
		    // The reply is handed to saveSyncData before true is returned.
		    SyncDataV2 model = response.getBody();
		    //save ws data
		    saveSyncData(model);
		    return true;
		} catch (RestClientException e) {
			// Connection problems are recognized from the exception message; other errors keep
			// their raw message.
			if (AndroidUtil.isInternetConnectionError(e.getMessage())) {
				throw new ServiceException(context.getString(
						R.string.internet_error));
			} else {
				throw new ServiceException(e.getMessage());
			}
		}
	}

	
	/**
	 * The id forms the last path segment, so get(7) reads /customerGroup/7; the group is returned
	 * without being stored.
	 */
	public CustomerGroupV2 get(long id) throws ServiceException {
		try {
			if (!AndroidUtil.isNetworkConnected()) {
				throw new ServiceException(context.getString(
						R.string.no_internet));
			}
			RestTemplate restTemplate = getRestTemplate(); 

			UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
			if (oAuth == null) {
				throw new ServiceException("Credentials expired; Please try loggin in again");
			}
			SyncStatusHelper helper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
			long lastSyncTime = helper.getLastSyncTime();
			//setup header and header entity
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
		    // The GET sends headers only, no body.
		    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
		    //get default device id
		    String deviceId = AndroidUtil.getDeviceId();
		    //build rest url
		    String url = RestServiceConstants.URL + "/customerGroup/"+id;
		    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
		            .queryParam("token",oAuth.getToken())
		            .queryParam("lastSyncTime",lastSyncTime)
		            .queryParam("defaultDeviceId", deviceId);
		    //execute request
		    ResponseEntity<CustomerGroupV2> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, requestEntity, CustomerGroupV2.class);
		    // Returns the body as parsed from the response.
		    return response.getBody();
		} catch (RestClientException e) {
			if (AndroidUtil.isInternetConnectionError(e.getMessage())) {
				throw new ServiceException(context.getString(
						R.string.internet_error));
			} else {
				throw new ServiceException(e.getMessage());
			}
		}
	}

	/**
	 * Removes a group by id with an HTTP DELETE; unlike get, the reply is a SyncDataV2 that goes
	 * through saveSyncData.
	 */
	public boolean delete(long id) throws ServiceException {
		try {
			if (!AndroidUtil.isNetworkConnected()) {
				throw new ServiceException(context.getString(
						R.string.no_internet));
			}
			RestTemplate restTemplate = getRestTemplate();
			
			UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
			if (oAuth == null) {
				throw new ServiceException("Credentials expired; Please try loggin in again");
			}
			SyncStatusHelper helper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
			long lastSyncTime = helper.getLastSyncTime();
			//setup header and header entity
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
		    // DELETE carries no body; the id is in the path, so delete(7) targets
		    // /customerGroup/7.
		    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
		    //get default device id
		    String deviceId = AndroidUtil.getDeviceId();
		    //build rest url
		    String url = RestServiceConstants.URL + "/customerGroup/"+id;
		    // Query parameters match save and get, so the server receives the same token, sync
		    // time and device id for every call.
		    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
		            .queryParam("token",oAuth.getToken())
		            .queryParam("lastSyncTime",lastSyncTime)
		            .queryParam("defaultDeviceId", deviceId);
		    //execute request
		    ResponseEntity<SyncDataV2> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.DELETE, requestEntity, SyncDataV2.class);
		    // The reply body is handed to saveSyncData, so the result of a delete is processed the
		    // same way as that of a save.
		    SyncDataV2 model = response.getBody();
		    //save ws data
		    saveSyncData(model);
		    return true;
		} catch (RestClientException e) {
			// Same error mapping as save and get.
			if (AndroidUtil.isInternetConnectionError(e.getMessage())) {
				throw new ServiceException(context.getString(
						R.string.internet_error));
			} else {
				throw new ServiceException(e.getMessage());
			}
		}
	}

}
