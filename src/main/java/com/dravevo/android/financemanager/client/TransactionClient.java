/*
 * Fetches one page of transactions from the web service with an HTTP GET. getAllTransactions first
 * checks connectivity, then loads the default signed-in user and reads that user's last sync time.
 * It sends the token, sync time, device id, paging, date range, user id and search text as query
 * parameters, and turns the array in the reply into a list. Library RestClientException failures
 * become ServiceException, with a localized message when the cause looks like a lost connection.
 */
package com.dravevo.android.financemanager.client;

import android.content.Context;

import com.dravevo.android.financemanager.DravevoApplication;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.constants.RestServiceConstants;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.db.SyncStatusHelper;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.TransactionV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class TransactionClient extends AbstractClient
{
    public TransactionClient(final Context _context)
    {
        super(_context);
    }

    /**
     * Both dates must be non-null, because their getTime() is read while the URL is built, before
     * any request goes out. A missing response body gives null rather than an empty list, so
     * callers must handle both.
     */
    public List<TransactionV2> getAllTransactions(final int _start, final int _size, final String _query, final Long _userId, final Date _fromDate, final Date _toDate) throws ServiceException
    {
        try
        {
            // Connectivity is checked before the user lookup, so an offline device reports the
            // no-internet message even when no user is signed in.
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

            // Asking for gzip lets the server compress what may be a large list of transactions.
            requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
            final HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
            final String deviceId = AndroidUtil.getDeviceId();
            final String url = RestServiceConstants.URL + "/transaction/list";
            // Dates are sent as epoch milliseconds; a Date one second after the epoch is sent as
            // fromDate=1000.
            final UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url).queryParam("token", oAuth.getToken()).queryParam("lastSyncTime", lastSyncTime).queryParam("defaultDeviceId", deviceId).queryParam("start", _start).queryParam("size", _size).queryParam("fromDate", _fromDate.getTime()).queryParam("toDate", _toDate.getTime()).queryParam("userId", _userId).queryParam("query", _query);

            // encode() percent-encodes the built query, so spaces or ampersands in the search text
            // or token cannot split or add parameters.
            final ResponseEntity<TransactionV2[]> response = restTemplate.exchange(
                    builder.build().encode().toUri(),
                    HttpMethod.GET,
                    requestEntity,
                    TransactionV2[].class);
            final TransactionV2[] array = response.getBody();
            // Arrays.asList wraps the array in a fixed-size list, so callers cannot add or remove
            // elements from the result.
            return (array != null) ? Arrays.asList(array) : null;
        }
        catch (RestClientException ex)
        {
            // Only the exception message decides which text the user sees; any other failure
            // passes the library's own message through unchanged.
            if (AndroidUtil.isInternetConnectionError(ex.getMessage()))
            {
                throw new ServiceException(context.getString(R.string.internet_error));
            }
            throw new ServiceException(ex.getMessage());
        }
    }
}
