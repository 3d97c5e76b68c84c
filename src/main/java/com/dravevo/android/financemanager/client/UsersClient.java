/*
 * Runs user operations against the web service: save, password change, lookup by id, deletion, and
 * a paged per-user transaction summary. Every method repeats the same steps. It fails fast when
 * offline, loads the default signed-in user or fails, reads that user's last sync time, and puts
 * the token, sync time and device id on the query string with gzip accepted. The three writing
 * calls pass the SyncDataV2 reply to the inherited saveSyncData and then return true, while get
 * and getSummary return the body to the caller. Library RestClientException failures become
 * ServiceException, localized when the cause looks like a connection problem.
 */
package com.dravevo.android.financemanager.client;

import android.content.Context;

import com.dravevo.android.financemanager.DravevoApplication;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.constants.RestServiceConstants;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.db.SyncStatusHelper;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.SyncDataV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;
import com.dravevo.android.financemanager.ws.model.UserTransactionSummaryV2;
import com.dravevo.android.financemanager.ws.model.UserV2;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class UsersClient extends AbstractClient
{
    public UsersClient(final Context _context)
    {
        super(_context);
    }

    /**
     * POSTs the whole user object as the request body to /user. It returns true on every normal
     * path, so a failure shows up only as a ServiceException and never as false.
     */
    public boolean save(final UserV2 _data) throws ServiceException
    {
        try
        {
            // The offline check runs first, so no user lookup or sync-time read happens without a
            // network.
            if (!AndroidUtil.isNetworkConnected())
            {
                throw new ServiceException(context.getString(R.string.no_internet));
            }
            final RestTemplate restTemplate = getRestTemplate();
            final UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
            if (oAuth == null)
            {
                // Without a stored default user there is no token to send, so the call stops here
                // before building any request.
                throw new ServiceException("Credentials expired; Please try loggin in again");
            }
            // The last sync time belongs to the signed-in user, which is why the helper is built
            // from oAuth rather than shared across users.
            final SyncStatusHelper helper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
            final long lastSyncTime = helper.getLastSyncTime();
            final HttpHeaders requestHeaders = new HttpHeaders();

            requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
            final HttpEntity<UserV2> requestEntity = new HttpEntity<UserV2>(_data, requestHeaders);
            final String deviceId = AndroidUtil.getDeviceId();
            final String url = RestServiceConstants.URL + "/user";
            // The token, sync time and device id are the same three parameters every call in this
            // class sends, and encode() later percent-encodes them.
            final UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url).queryParam("token", oAuth.getToken()).queryParam("lastSyncTime", lastSyncTime).queryParam("defaultDeviceId", deviceId);

            final ResponseEntity<SyncDataV2> response = restTemplate.exchange(
                    builder.build().encode().toUri(),
                    HttpMethod.POST,
                    requestEntity,
                    SyncDataV2.class);
            final SyncDataV2 model = response.getBody();
            // The reply body goes to saveSyncData without a null check, and true is returned only
            // after that call completes.
            saveSyncData(model);
            return true;
        }
        catch (RestClientException ex)
        {
            if (AndroidUtil.isInternetConnectionError(ex.getMessage()))
            {
                throw new ServiceException(context.getString(R.string.internet_error));
            }
            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * The user name travels in the query string, while both passwords go in the request body,
     * which keeps them out of the URL.
     */
    public boolean saveNewPassword(final String _userName, final String _currentPassword, final String _newPassword) throws ServiceException
    {
        try
        {
            if (!AndroidUtil.isNetworkConnected())
            {
                throw new ServiceException(context.getString(R.string.no_internet));
            }
            final RestTemplate restTemplate = getRestTemplate();
            final UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
            if (oAuth == null)
            {
                throw new ServiceException("Credentials expired; Please try loggin in again");
            }
            final SyncStatusHelper helper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
            final long lastSyncTime = helper.getLastSyncTime();
            final HttpHeaders requestHeaders = new HttpHeaders();

            requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
            // The map keys currentPassword and newPassword are the field names the body carries;
            // the message converters configured on the template decide how the map is written.
            final Map<String, String> passwords = new HashMap<String, String>();
            passwords.put("currentPassword", _currentPassword);
            passwords.put("newPassword", _newPassword);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(passwords, requestHeaders);
            final String deviceId = AndroidUtil.getDeviceId();
            final String url = RestServiceConstants.URL + "/user/changePassword";

            final UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url).queryParam(
                    "token", oAuth.getToken()).queryParam(
                    "lastSyncTime", lastSyncTime).queryParam(
                    "defaultDeviceId", deviceId).queryParam(
                    "userName", _userName);

            // Although this call changes a password, its reply is read as SyncDataV2 and stored
            // exactly like the other writes.
            final ResponseEntity<SyncDataV2> response = restTemplate.exchange(
                    builder.build().encode().toUri(),
                    HttpMethod.POST,
                    requestEntity,
                    SyncDataV2.class);
            final SyncDataV2 model = response.getBody();
            saveSyncData(model);
            return true;
        }
        catch (RestClientException ex)
        {
            if (AndroidUtil.isInternetConnectionError(ex.getMessage()))
            {
                throw new ServiceException(context.getString(R.string.internet_error));
            }
            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * Fetches one user by putting the id in the path, so id 42 requests /user/42. A missing body
     * is returned as null.
     */
    public UserV2 get(final long _id) throws ServiceException
    {
        try
        {
            if (!AndroidUtil.isNetworkConnected())
            {
                throw new ServiceException(context.getString(R.string.no_internet));
            }
            final RestTemplate restTemplate = getRestTemplate();
            final UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
            if (oAuth == null)
            {
                throw new ServiceException("Credentials expired; Please try loggin in again");
            }
            final SyncStatusHelper helper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
            final long lastSyncTime = helper.getLastSyncTime();
            final HttpHeaders requestHeaders = new HttpHeaders();

            requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
            final HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
            final String deviceId = AndroidUtil.getDeviceId();
            final String url = RestServiceConstants.URL + "/user/" + _id;
            final UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url).queryParam("token", oAuth.getToken()).queryParam("lastSyncTime", lastSyncTime).queryParam("defaultDeviceId", deviceId);

            final ResponseEntity<UserV2> response = restTemplate.exchange(
                    builder.build().encode().toUri(),
                    HttpMethod.GET,
                    requestEntity,
                    UserV2.class);
            // Unlike the writing calls, nothing here goes through saveSyncData; the caller gets
            // the body as received.
            return response.getBody();
        }
        catch (RestClientException ex)
        {
            if (AndroidUtil.isInternetConnectionError(ex.getMessage()))
            {
                throw new ServiceException(context.getString(R.string.internet_error));
            }
            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * Uses the same /user/{id} path as get but with DELETE, and expects sync data back rather than
     * a user. It returns true or throws, never false.
     */
    public boolean delete(final long _id) throws ServiceException
    {
        try
        {
            if (!AndroidUtil.isNetworkConnected())
            {
                throw new ServiceException(context.getString(R.string.no_internet));
            }
            final RestTemplate restTemplate = getRestTemplate();
            final UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
            if (oAuth == null)
            {
                throw new ServiceException("Credentials expired; Please try loggin in again");
            }
            final SyncStatusHelper helper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
            final long lastSyncTime = helper.getLastSyncTime();
            final HttpHeaders requestHeaders = new HttpHeaders();

            requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
            final HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
            final String deviceId = AndroidUtil.getDeviceId();
            final String url = RestServiceConstants.URL + "/user/" + _id;
            final UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url).queryParam("token", oAuth.getToken()).queryParam("lastSyncTime", lastSyncTime).queryParam("defaultDeviceId", deviceId);

            final ResponseEntity<SyncDataV2> response = restTemplate.exchange(
                    builder.build().encode().toUri(),
                    HttpMethod.DELETE,
                    requestEntity,
                    SyncDataV2.class);
            // The sync data from the delete is stored the same way as after a save.
            final SyncDataV2 model = response.getBody();
            saveSyncData(model);
            return true;
        }
        catch (RestClientException ex)
        {
            if (AndroidUtil.isInternetConnectionError(ex.getMessage()))
            {
                throw new ServiceException(context.getString(R.string.internet_error));
            }
            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * Both dates must be non-null, because their epoch milliseconds are read while the URL is
     * built.
     */
    public List<UserTransactionSummaryV2> getSummary(final int _start, final int _size, final Date _startDate, final Date _endDate) throws ServiceException
    {
        try
        {
            if (!AndroidUtil.isNetworkConnected())
            {
                throw new ServiceException(context.getString(R.string.no_internet));
            }
            final RestTemplate restTemplate = getRestTemplate();
            final UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
            if (oAuth == null)
            {
                throw new ServiceException("Credentials expired; Please try loggin in again");
            }
            final SyncStatusHelper helper = new SyncStatusHelper(DravevoApplication.getContext(), oAuth);
            final long lastSyncTime = helper.getLastSyncTime();
            final HttpHeaders requestHeaders = new HttpHeaders();

            requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
            final HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
            final String deviceId = AndroidUtil.getDeviceId();
            final String url = RestServiceConstants.URL + "/user/summary";
            // The range parameters here are named startDate and endDate, unlike fromDate and
            // toDate in the transaction list call, so the names must match this endpoint.
            final UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url).queryParam("token", oAuth.getToken()).queryParam("lastSyncTime", lastSyncTime).queryParam("defaultDeviceId", deviceId).queryParam("start", _start).queryParam("size", _size).queryParam("startDate", _startDate.getTime()).queryParam("endDate", _endDate.getTime());

            final ResponseEntity<UserTransactionSummaryV2[]> response = restTemplate.exchange(
                    builder.build().encode().toUri(),
                    HttpMethod.GET,
                    requestEntity,
                    UserTransactionSummaryV2[].class);
            final UserTransactionSummaryV2[] array = response.getBody();
            // A missing body gives null rather than an empty list, and a present one is wrapped in
            // a fixed-size list.
            return (array != null) ? Arrays.asList(array) : null;
        }
        catch (RestClientException ex)
        {
            // Connection-type failures get the localized internet_error text; other failures keep
            // the library's message.
            if (AndroidUtil.isInternetConnectionError(ex.getMessage()))
            {
                throw new ServiceException(context.getString(R.string.internet_error));
            }
            throw new ServiceException(ex.getMessage());
        }
    }
}
