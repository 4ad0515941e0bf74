/*
 * Base for handwriting contexts backed by a remote object: property setters store values locally
 * and push the whole property bundle to the remote side once it exists. The same mInitializer is
 * handed to the FutureRemoteObject, so properties set before creation are applied when the remote
 * object arrives.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Bundle;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.impl.FloatArrayHandwritingContext;

public abstract class RemoteHandwritingContext extends FloatArrayHandwritingContext {

    protected Properties mProperties;

    protected RecognizerFactoryImpl.FutureRemoteObject mFutureRemoteObject;

    public RemoteHandwritingContext(RecognizerFactoryImpl.FutureRemoteObject futureRemoteObject) {
        mProperties = new Properties();
        mFutureRemoteObject = futureRemoteObject;
        // Instance field initializers run before this body, so mInitializer is already set when it
        // is registered.
        mFutureRemoteObject.setInitializer(mInitializer);
    }

    protected abstract void remoteSetProperties(Bundle properties) throws RemoteException,
            Exception;

    protected abstract void remoteClear() throws RemoteException, Exception;

    protected Runnable mInitializer = new Runnable() {
        @Override
        public void run() {
            // Does nothing until the remote object exists; the values stay in mProperties and are
            // sent on creation.
            if (mFutureRemoteObject.isReady()) {
                try {
                    remoteSetProperties(mProperties.getBundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void clear() {
        super.clear();
        // Local strokes are always cleared; the remote side only once it has been created.
        if (!mFutureRemoteObject.isReady()) {
            return;
        }
        try {
            remoteClear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCharacterSet(int CharacterSet) {
        // An unchanged value skips the remote call.
        if (CharacterSet == mProperties.getCharacterSet()) {
            return;
        }
        mProperties.setCharacterSet(CharacterSet);
        mInitializer.run();
    }

    public void setInputType(int type) {
        if (type == mProperties.getInputType()) {
            return;
        }
        mProperties.setInputType(type);
        mInitializer.run();
    }

    /**
     * Releases the system resources used by this object.
     */
    public void dispose() {
        try {
            // After dispose the future is null, so this context must not be used again.
            if (mFutureRemoteObject != null) {
                mFutureRemoteObject.dispose();
                mFutureRemoteObject = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLanguage(int language) {
        if (language == mProperties.getLanguage()) {
            return;
        }
        mProperties.setLanguage(language);
        mInitializer.run();
    }
}
