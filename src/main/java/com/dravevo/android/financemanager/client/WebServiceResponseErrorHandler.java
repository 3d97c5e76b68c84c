/*
 * Decides which HTTP replies a Spring RestTemplate treats as failures and turns them into
 * RestClientException carrying the server's reply text. Spring calls hasError first and calls
 * handleError only when it returns true. The body text that hasError stores in the message field
 * is therefore what handleError throws.
 */
package com.dravevo.android.financemanager.client;

import android.util.Log;

import java.io.IOException;
import java.util.Scanner;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestClientException;

public class WebServiceResponseErrorHandler implements ResponseErrorHandler
{
    /**
     * Written only by hasError and read by handleError. It holds the whitespace-joined body of the
     * most recent non-2xx reply.
     */
    private String message;

    @Override
    public void handleError(final ClientHttpResponse _clientHttpResponse) throws IOException
    {
        // Any status outside the 2xx series counts as an error, including 3xx redirects.
        if (_clientHttpResponse.getStatusCode().series() != HttpStatus.Series.SUCCESSFUL)
        {
            throw new RestClientException(message);
        }
    }

    @Override
    public boolean hasError(final ClientHttpResponse _clientHttpResponse) throws IOException
    {
        // For example, a 404 falls in the client-error series, so its body is read here.
        if (_clientHttpResponse.getStatusCode().series() != HttpStatus.Series.SUCCESSFUL)
        {
            // Collect the response body so handleError can report it
            final StringBuilder messageBuilder = new StringBuilder();
            final Scanner scanner = new Scanner(_clientHttpResponse.getBody());
            // Scanner splits on whitespace, so line breaks and runs of spaces collapse into single
            // spaces, and the result ends with one trailing space; "Bad\n  token" becomes "Bad
            // token ". An empty body gives an empty message.
            while (scanner.hasNext())
            {
                final String word = scanner.next();
                messageBuilder.append(word);
                messageBuilder.append(" ");
            }
            message = messageBuilder.toString();
            // A 403 is logged here but otherwise handled like any other error.
            if (_clientHttpResponse.getStatusCode() == HttpStatus.FORBIDDEN)
            {
                Log.d("CableNotes", "Call returned a error 403 forbidden resposne");
            }
            return true;
        }
        return false;
    }
}
