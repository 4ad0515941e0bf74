/*
 * Remote exception for a service used before it is connected; the message is the given name
 * followed by " service is not ready."
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.RemoteException;

public class ServiceNotReadyException extends RemoteException {

    public ServiceNotReadyException(String serviceName) {
        super(new StringBuilder(String.valueOf(serviceName)).append(" service is not ready.").toString());
    }
}
