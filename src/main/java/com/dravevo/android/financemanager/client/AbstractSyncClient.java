/*
 * Gives sync-oriented REST clients the same HTTP setup and status checking as AbstractClient, but
 * the caller supplies the user credentials instead of having them looked up. The class keeps its
 * own static RestTemplate, configured identically and created lazily on first request. That means
 * the process can hold two separate templates, one for each base class. processResponse accepts
 * only 200, 201 and 202 and converts anything else into a RestClientException describing the
 * status and body. Subclasses use the protected context and oAuth fields directly.
 */
package com.dravevo.android.financemanager.client;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public abstract class AbstractSyncClient {
	
	/**
	 * Credentials fixed at construction; subclasses rely on this user rather than the current
	 * default user.
	 */
	protected UserAuthV2 oAuth;
	protected Context context;
	
	public AbstractSyncClient(Context context, UserAuthV2 oAuth) {
		this.context = context;
		this.oAuth = oAuth;
	}
	
	/**
	 * Separate from AbstractClient's field, so changing the setup in one class leaves the other
	 * untouched.
	 */
	private static RestTemplate restTemplate;
	
	/**
	 * Synchronized on this class so that only one thread can create and configure the template;
	 * later calls return the stored instance.
	 */
	public static synchronized RestTemplate getRestTemplate() {
		if (restTemplate == null) {
			restTemplate = new RestTemplate();
	        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
	        requestFactory.setConnectTimeout(HttpConstants.CONNECT_TIMEOUT);
	        requestFactory.setReadTimeout(HttpConstants.READ_TIMEOUT);
	        restTemplate.setRequestFactory(requestFactory);
	        restTemplate.getMessageConverters();
	        
	        ObjectMapper mapper = new ObjectMapper();
	        // A single JSON object is accepted where an array or list is expected, so one-element
	        // responses need no server-side wrapping.
	        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
	        MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
	        converter.setObjectMapper(mapper);
	        
	        restTemplate.getMessageConverters().add(converter);
	        // The handler is installed once, when the template is built, and applies to every
	        // request made through it.
	        restTemplate.setErrorHandler(new WebServiceResponseErrorHandler());
		}
        return restTemplate;
    }
	
	/**
	 * Any status outside 200, 201 and 202 throws. For example, a 500 with body "err" produces "500
	 * - Internal Server Error, Msg: err".
	 */
	public void processResponse(ResponseEntity<?> response) {
		if (!(response.getStatusCode() == HttpStatus.OK || response.getStatusCode() == HttpStatus.CREATED || response.getStatusCode() == HttpStatus.ACCEPTED)) {
    		if (response.getStatusCode() == HttpStatus.NO_CONTENT) {
    			// Only this branch puts the body in the text without toString, so an empty 204
    			// reads "Msg: null".
    			throw new RestClientException(HttpStatus.NO_CONTENT.value() + " - " + HttpStatus.NO_CONTENT.getReasonPhrase() + ", Msg: " + response.getBody());
    		}
    		else if(response.getStatusCode() == HttpStatus.BAD_REQUEST) {
    			throw new RestClientException(HttpStatus.BAD_REQUEST.value() + " - " + HttpStatus.BAD_REQUEST.getReasonPhrase() + ", Msg: " + response.getBody().toString());
    		}
    		else if(response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
    			throw new RestClientException(HttpStatus.UNAUTHORIZED.value() + " - " + HttpStatus.UNAUTHORIZED.getReasonPhrase() + ", Msg: " + response.getBody().toString());
    		}
    		else if(response.getStatusCode() == HttpStatus.FORBIDDEN) {
    			throw new RestClientException(HttpStatus.FORBIDDEN.value() + " - " + HttpStatus.FORBIDDEN.getReasonPhrase() + ", Msg: " + response.getBody().toString());
    		}
    		else if(response.getStatusCode() == HttpStatus.PRECONDITION_FAILED) {
    			// The 412 message adds a hint about missing mandatory fields between the reason
    			// phrase and the body.
    			throw new RestClientException(HttpStatus.PRECONDITION_FAILED.value() + " - " + HttpStatus.PRECONDITION_FAILED.getReasonPhrase() + ", server cannot process the enitity, e.g. mandatory fields are missing, Msg: " + response.getBody().toString());
    		}
    		else if (response.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR) {
    			throw new RestClientException(HttpStatus.INTERNAL_SERVER_ERROR.value() + " - " + HttpStatus.INTERNAL_SERVER_ERROR.getReasonPhrase() + ", Msg: " + response.getBody().toString());
    		}
    		else {
    			throw new RestClientException(response.getStatusCode().value() + " - " + response.getStatusCode().getReasonPhrase() + ", Msg: " + response.getBody().toString());
    		}
    	}
	}
}
