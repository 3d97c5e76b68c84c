/*
 * Sends the company record to the server and reads it back over REST for the current default user.
 * Both methods follow the same steps: check connectivity, load the user and that user's stored
 * last sync time, then call the /company URL with token, lastSyncTime and defaultDeviceId query
 * parameters. save posts the record and passes the returned SyncDataV2 to saveSyncData inherited
 * from AbstractClient, while get only returns the server's copy. A Spring RestClientException
 * becomes a ServiceException, with a localized message when its text looks like a connection
 * problem.
 */
package com.dravevo.android.financemanager.client;

import android.content.Context;

import com.dravevo.android.financemanager.DravevoApplication;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.constants.RestServiceConstants;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.db.SyncStatusHelper;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.CompanyV2;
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

public class CompanyClient extends AbstractClient {

	public CompanyClient(Context applicationContext) {
		super(applicationContext);
	}
	
	/**
	 * Returns true on success; every failure is reported by throwing ServiceException, so callers
	 * never see false.
	 */
	public boolean save(CompanyV2 data) throws ServiceException {
		try {
			// Checked first so that no template, user lookup or request is built while offline.
			if (!AndroidUtil.isNetworkConnected()) {
				throw new ServiceException(context.getString(
						R.string.no_internet));
			}
			RestTemplate restTemplate = getRestTemplate();
			
			UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
			// A null default user means no stored login, so the request would have no token to
			// carry.
			if (oAuth == null) {
				throw new ServiceException("Credentials expired; Please try loggin in again");
			}
			SyncStatusHelper helper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
			// The user's stored sync time goes out as the lastSyncTime query parameter alongside
			// the posted record.
			long lastSyncTime = helper.getLastSyncTime();
			//setup header and header entity
			HttpHeaders requestHeaders = new HttpHeaders();
			// Only asks the server for a gzip-compressed response; the request body itself is not
			// compressed by this header.
			requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
		    HttpEntity<CompanyV2> requestEntity = new HttpEntity<CompanyV2>(data,requestHeaders);
		    //get default device id
		    String deviceId = AndroidUtil.getDeviceId();
		    //build rest url
		    String url = RestServiceConstants.URL + "/company";
		    // encode() percent-encodes the query values, so a token with reserved characters still
		    // yields a valid URI.
		    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
		            .queryParam("token",oAuth.getToken())
		            .queryParam("lastSyncTime",lastSyncTime)
		            .queryParam("defaultDeviceId", deviceId);
		    //execute request
		    ResponseEntity<SyncDataV2> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, SyncDataV2.class);
		    // The body is handed to saveSyncData before true is returned.
		    SyncDataV2 model = response.getBody();
		    //save ws data
		    saveSyncData(model);
		    return true;
		} catch (RestClientException e) {
			// Connection failures are recognized only from the exception message text; any other
			// REST error passes its raw message through.
			if (AndroidUtil.isInternetConnectionError(e.getMessage())) {
				throw new ServiceException(context.getString(
						R.string.internet_error));
			} else {
				throw new ServiceException(e.getMessage());
			}
		}
	}

	/**
	 * Same request setup as save, but a GET with headers only; the returned company is not written
	 * locally.
	 */
	public CompanyV2 get() throws ServiceException {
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
		    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
		    //get default device id
		    String deviceId = AndroidUtil.getDeviceId();
		    //build rest url
		    String url = RestServiceConstants.URL + "/company";
		    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
		            .queryParam("token",oAuth.getToken())
		            .queryParam("lastSyncTime",lastSyncTime)
		            .queryParam("defaultDeviceId", deviceId);
		    //execute request
		    ResponseEntity<CompanyV2> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, requestEntity, CompanyV2.class);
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

}
