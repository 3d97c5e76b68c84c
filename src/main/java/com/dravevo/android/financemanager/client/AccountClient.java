/*
 * Calls the account and transaction endpoints of the REST service. Each method runs the same steps
 * in order: check connectivity, take the shared RestTemplate, load the default user, and read the
 * last sync time. It then builds a gzip-accepting request whose URL carries token, lastSyncTime
 * and defaultDeviceId, and performs the exchange. Methods that change data pass the returned
 * SyncDataV2 to saveSyncData so local sync state follows the server. A RestClientException becomes
 * a ServiceException, with a localized message when AndroidUtil reads it as a connection failure.
 * None of these methods call processResponse; status handling is left to the template's error
 * handler.
 */
package com.dravevo.android.financemanager.client;

import android.content.Context;

import com.dravevo.android.financemanager.DravevoApplication;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.constants.RestServiceConstants;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.db.SyncStatusHelper;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.AccountV2;
import com.dravevo.android.financemanager.ws.model.CreditTransactionV2;
import com.dravevo.android.financemanager.ws.model.SyncDataV2;
import com.dravevo.android.financemanager.ws.model.TransactionV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class AccountClient extends AbstractClient {
	
	public AccountClient(Context context) {
		super(context);
	}

	/**
	 * Either returns true or throws: success is set only after the exchange succeeds, and every
	 * failure leaves by an exception. False is therefore never returned.
	 */
	public boolean save(AccountV2 data) throws ServiceException {
		boolean success = false;
        try {
        	// This ServiceException is raised inside the try but is not a RestClientException, so
        	// it reaches the caller unchanged.
        	if (!AndroidUtil.isNetworkConnected()) {
                throw new ServiceException(context.getString(R.string.no_internet));
            }
            RestTemplate restTemplate = getRestTemplate();
            UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
            // Without a default user there is no token to send, so the request is not attempted.
            if (oAuth == null) {
            	throw new ServiceException("Credentials expired; Please try loggin in again");
            }
            
            // Built with the application context rather than the client's own, and keyed to this
            // user, so the sync time comes from the user's stored state.
            SyncStatusHelper syncStatusHelper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
            long lastSyncTime = syncStatusHelper.getLastSyncTime();
            HttpHeaders requestHeaders = new HttpHeaders();
	        // Advertises gzip support so the server may compress the response body.
	        requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
	        HttpEntity<AccountV2> requestEntity = new HttpEntity<AccountV2>(data, requestHeaders);
	        
	        String defaultDeviceId = AndroidUtil.getDeviceId();
	        String url = RestServiceConstants.URL+"/account";
	        // Produces a URL such as base +
	        // "/account?token=T&lastSyncTime=1700&defaultDeviceId=D". build().encode() escapes any
	        // special characters in these values before they become a URI.
	        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
	        		.queryParam("token", oAuth.getToken())
	        		.queryParam("lastSyncTime", lastSyncTime)
	        		.queryParam("defaultDeviceId", defaultDeviceId);
	        
            ResponseEntity<SyncDataV2> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, SyncDataV2.class);
            SyncDataV2 model = response.getBody();
            // Marked true before the sync data is stored; if storing throws, the exception
            // propagates and this value is never returned.
            success = true;
            // The body is passed on as received; an empty response hands null to saveSyncData.
            saveSyncData(model);
        } 
        catch (RestClientException e) {
            // The decision rests only on the exception's message text. Anything AndroidUtil does
            // not recognise keeps the original message.
            if (AndroidUtil.isInternetConnectionError(e.getMessage())) {
            	throw new ServiceException(context.getString(R.string.internet_error));
            }
            else {
            	throw new ServiceException(e.getMessage());
            }
        }
        return success;
    }
	
	/**
	 * Reads one account by id and returns the body as received, which may be null. Nothing is
	 * written to sync state.
	 */
	public AccountV2 get(long id) throws ServiceException {
		AccountV2 accountData = null;
        try {
	        if (!AndroidUtil.isNetworkConnected()) {
	            throw new ServiceException(context.getString(R.string.no_internet));
	        }
	        
	        RestTemplate restTemplate = getRestTemplate();
            UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
            if (oAuth == null) {
            	throw new ServiceException("Credentials expired; Please try loggin in again");
            }
            
            SyncStatusHelper syncStatusHelper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
            long lastSyncTime = syncStatusHelper.getLastSyncTime();
            HttpHeaders requestHeaders = new HttpHeaders();
	        requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
	        // A GET carries no body, so the entity holds only the headers.
	        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
	        
	        String defaultDeviceId = AndroidUtil.getDeviceId();
	        String url = RestServiceConstants.URL + "/account/" + id;
	        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
	        		.queryParam("token", oAuth.getToken())
	        		.queryParam("lastSyncTime", lastSyncTime)
	        		.queryParam("defaultDeviceId", defaultDeviceId);
            
            ResponseEntity<AccountV2> response = restTemplate.exchange(builder
                    .build()
                    .encode()
                    .toUri(), HttpMethod.GET, requestEntity, AccountV2.class);
            accountData = response.getBody();
        } 
        catch (RestClientException e) {
            if (AndroidUtil.isInternetConnectionError(e.getMessage())) {
                throw new ServiceException(context.getString(R.string.internet_error));
            }
            else {
            	throw new ServiceException(e.getMessage());
            }
        }
        return accountData;
    }
	
	/**
	 * Sends an HTTP DELETE for the account id. Like save, it returns true or throws, and stores
	 * the SyncDataV2 the server sends back.
	 */
	public boolean delete(long id) throws ServiceException {
        boolean success = false;
        try {
        	if (!AndroidUtil.isNetworkConnected()) {
                throw new ServiceException(context.getString(R.string.no_internet));
            }
            RestTemplate restTemplate = getRestTemplate();
            UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
            if (oAuth == null) {
            	throw new ServiceException("Credentials expired; Please try loggin in again");
            }
            
            SyncStatusHelper syncStatusHelper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
            long lastSyncTime = syncStatusHelper.getLastSyncTime();
            HttpHeaders requestHeaders = new HttpHeaders();
	        requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
	        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
	        
	        String defaultDeviceId = AndroidUtil.getDeviceId();
	        String url = RestServiceConstants.URL+"/account/" + id;
	        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
	        		.queryParam("token", oAuth.getToken())
	        		.queryParam("lastSyncTime", lastSyncTime)
	        		.queryParam("defaultDeviceId", defaultDeviceId);
	        
            ResponseEntity<SyncDataV2> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.DELETE, requestEntity, SyncDataV2.class);
            SyncDataV2 model = response.getBody();
            success = true;
            saveSyncData(model);
        } 
        catch (RestClientException e) {
            if (AndroidUtil.isInternetConnectionError(e.getMessage())) {
            	throw new ServiceException(context.getString(R.string.internet_error));
            }
            else {
            	throw new ServiceException(e.getMessage());
            }
        }
        return success;
    }
	
	/**
	 * Sends a POST, not a DELETE, to /account/{accountId}/transaction/{transactionId}, with the
	 * full transaction as the body. data must be non-null because its id is read while building
	 * the URL.
	 */
	public boolean deleteTransaction(long accountId, TransactionV2 data) throws ServiceException {
        boolean success = false;
        try {
        	if (!AndroidUtil.isNetworkConnected()) {
                throw new ServiceException(context.getString(R.string.no_internet));
            }
            RestTemplate restTemplate = getRestTemplate();
            UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
            if (oAuth == null) {
            	throw new ServiceException("Credentials expired; Please try loggin in again");
            }
            
            SyncStatusHelper syncStatusHelper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
            long lastSyncTime = syncStatusHelper.getLastSyncTime();
            HttpHeaders requestHeaders = new HttpHeaders();
	        requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
	        HttpEntity<TransactionV2> requestEntity = new HttpEntity<TransactionV2>(data, requestHeaders);
	        
	        String defaultDeviceId = AndroidUtil.getDeviceId();
	        // The account id comes from the parameter and the transaction id from data. For
	        // example, accountId 5 and a transaction id of 42 give "/account/5/transaction/42".
	        String url = RestServiceConstants.URL+"/account/" + accountId + "/transaction/" + data.getId();
	        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
	        		.queryParam("token", oAuth.getToken())
	        		.queryParam("lastSyncTime", lastSyncTime)
	        		.queryParam("defaultDeviceId", defaultDeviceId);
	        
            ResponseEntity<SyncDataV2> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, SyncDataV2.class);
            SyncDataV2 model = response.getBody();
            success = true;
            saveSyncData(model);
        } 
        catch (RestClientException e) {
            if (AndroidUtil.isInternetConnectionError(e.getMessage())) {
            	throw new ServiceException(context.getString(R.string.internet_error));
            }
            else {
            	throw new ServiceException(e.getMessage());
            }
        }
        return success;
    }
	
	/**
	 * The target account comes from data.getAccountId(), not from a separate parameter. The
	 * response wraps both sync data and the stored transaction.
	 */
	public TransactionV2 saveTransaction(TransactionV2 data) throws ServiceException {
		TransactionV2 transactionData = null;
        try {
        	if (!AndroidUtil.isNetworkConnected()) {
                throw new ServiceException(context.getString(R.string.no_internet));
            }
            RestTemplate restTemplate = getRestTemplate();
            UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
            if (oAuth == null) {
            	throw new ServiceException("Credentials expired; Please try loggin in again");
            }
            
            SyncStatusHelper syncStatusHelper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
            long lastSyncTime = syncStatusHelper.getLastSyncTime();
            HttpHeaders requestHeaders = new HttpHeaders();
	        requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
	        HttpEntity<TransactionV2> requestEntity = new HttpEntity<TransactionV2>(data, requestHeaders);
	        
	        String defaultDeviceId = AndroidUtil.getDeviceId();
	        String url = RestServiceConstants.URL+"/account/" + data.getAccountId() + "/transaction";
	        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
	        		.queryParam("token", oAuth.getToken())
	        		.queryParam("lastSyncTime", lastSyncTime)
	        		.queryParam("defaultDeviceId", defaultDeviceId);
	        
            ResponseEntity<CreditTransactionV2> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, CreditTransactionV2.class);
            CreditTransactionV2 model = response.getBody();
            // An empty body skips both steps, so the method returns null without touching sync
            // state.
            if(model != null) {
            	// Sync data is stored before the transaction is taken out, so a failure while
            	// saving means no transaction is returned.
            	saveSyncData(model.getSyncData());
            	transactionData = model.getTransaction();
            }
        } 
        catch (RestClientException e) {
            if (AndroidUtil.isInternetConnectionError(e.getMessage())) {
            	throw new ServiceException(context.getString(R.string.internet_error));
            }
            else {
            	throw new ServiceException(e.getMessage());
            }
        }
        return transactionData;
    }
	
	/**
	 * Fetches one page of an account's transactions; start and size are passed straight to the
	 * server as query parameters. For example, start=20 and size=10 append "&start=20&size=10".
	 */
	public List<TransactionV2> getAllTransactions(long accountId, int start, int size) throws ServiceException {
        try {
        	if (!AndroidUtil.isNetworkConnected()) {
                throw new ServiceException(context.getString(R.string.no_internet));
            }
            RestTemplate restTemplate = getRestTemplate();
            UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
            if (oAuth == null) {
            	throw new ServiceException("Credentials expired; Please try loggin in again");
            }
            
            SyncStatusHelper syncStatusHelper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
            long lastSyncTime = syncStatusHelper.getLastSyncTime();
            HttpHeaders requestHeaders = new HttpHeaders();
	        requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
	        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
	        
	        String defaultDeviceId = AndroidUtil.getDeviceId();
	        String url = RestServiceConstants.URL+"/account/" + accountId + "/transaction/list";
	        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
	        		.queryParam("token", oAuth.getToken())
	        		.queryParam("lastSyncTime", lastSyncTime)
	        		.queryParam("defaultDeviceId", defaultDeviceId)
	        		.queryParam("start", start)
	        		.queryParam("size", size);
            
            // Typed as an array; with the shared mapper's single-value setting, a lone transaction
            // object still arrives as a one-element array.
            ResponseEntity<TransactionV2[]> response = restTemplate.exchange(builder
                    .build()
                    .encode()
                    .toUri(), HttpMethod.GET, requestEntity, TransactionV2[].class);
            TransactionV2[] transactionArray = response.getBody();
            // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
            // remove items. An empty body yields null rather than an empty list.
            return transactionArray != null ? Arrays.asList(transactionArray) : null;
        } 
        catch (RestClientException e) {
            if (AndroidUtil.isInternetConnectionError(e.getMessage())) {
                throw new ServiceException(context.getString(R.string.internet_error));
            }
            else {
            	throw new ServiceException(e.getMessage());
            }
        }
    }
}
