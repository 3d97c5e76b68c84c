package com.dravevo.android.financemanager.client;

/**
 * Thrown by the clients; the message is shown to the user.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
