/*
 * Logs a user in by posting credentials to the service's login endpoint and returning the
 * UserAuthV2 it sends back. The connectivity check runs before the try block, so it fails without
 * any request being made. User name, tenant id and device id go into the query string, with the
 * device id sent under two names. The password travels in a JSON body. Unlike AccountClient, it
 * sends no token or gzip header and does check the status with processResponse, so only 200, 201
 * and 202 reach the return.
 */
package com.dravevo.android.financemanager.client;

import android.content.Context;

import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.constants.RestServiceConstants;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.Collections;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class AuthClient extends AbstractClient {
	
	public AuthClient(Context context) {
		super(context);
	}
	
	public UserAuthV2 agentLogin(String tenantId, String userName, String password) throws ServiceException {
		if (!AndroidUtil.isNetworkConnected()) {
			throw new ServiceException(context.getString(R.string.no_internet));
		}  
        RestTemplate restTemplate = getRestTemplate();
        String defaultDeviceId = AndroidUtil.getDeviceId();
        
        String url = RestServiceConstants.URL+"/auth/login";
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
        		.queryParam("userName", userName)
        		.queryParam("tenantId", tenantId)
        		.queryParam("imeiNo", defaultDeviceId)
        		.queryParam("defaultDeviceId", defaultDeviceId);
        try {
            // The singleton map is serialized as a JSON object with one key, giving a body like
            // {"password":"..."}, which keeps the password out of the URL.
            ResponseEntity<UserAuthV2> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.POST, new HttpEntity<Map<String, String>>(Collections.singletonMap("password", password)), UserAuthV2.class);
            // Throws RestClientException for any status other than 200, 201 or 202; the catch
            // below turns that into a ServiceException.
            processResponse(response);
            return response.getBody();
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
