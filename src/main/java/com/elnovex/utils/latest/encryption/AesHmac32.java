/*
 * Holds a native AES and HMAC-SHA1 context as an int handle and forwards each public method to a
 * static native function, passing that handle first. The handle comes from newInstance in the
 * constructor and is released in finalize, so the native state lives exactly as long as this Java
 * object. init sets both the AES key and the HMAC key, while initHmac sets only the HMAC key.
 * After that, update feeds bytes and doFinal or getHmacSha1 writes the MAC into the given array.
 */
package com.elnovex.utils.latest.encryption;

public class AesHmac32 {
    /**
     * Set once by newInstance and passed to every native call; the native object is released
     * by finalizer when this instance is finalized.
     */
    private final int mNativeAesHmac;

    public AesHmac32() {
        mNativeAesHmac = newInstance();
    }

    /**
     * The finally clause makes Object.finalize run even if the native release throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            finalizer(mNativeAesHmac);
        } finally {
            super.finalize();
        }
    }

    /**
     * The AES key is set before the HMAC key, in one call, on the same handle.
     */
    public void init(byte[] aesKey, byte[] hmacKey) {
        aesInit(mNativeAesHmac, aesKey);
        hmacSha1Init(mNativeAesHmac, hmacKey);
    }

    private void initAes(byte[] key) {
        aesInit(mNativeAesHmac, key);
    }

    public void encrypt(byte[] data, int offset, int size) {
        aesEncrypt(mNativeAesHmac, data, offset, size);
    }

    public void decrypt(byte[] data, int offset, int size) {
        aesDecrypt(mNativeAesHmac, data, offset, size);
    }

    /**
     * Same as doFinal: both call hmacSha1doFinal and return its int result unchanged.
     */
    public int getHmacSha1(byte[] result) {
        return hmacSha1doFinal(mNativeAesHmac, result);
    }
 
    public void initHmac(byte[] hmacKey) { 
        hmacSha1Init(mNativeAesHmac, hmacKey);
    }

    /**
     * Returns whatever int the native update gives back, without checking it.
     */
    public int update(byte[] data, int offset, int size) {
        return hmacSha1Update(mNativeAesHmac, data, offset, size);
    }

    /**
     * Lets callers size the array they pass to doFinal or getHmacSha1.
     */
    public int getMacSize() {
        return hmacSha1GetMacSize(mNativeAesHmac);
    }

    public int doFinal(byte[] macInfo) {
        return hmacSha1doFinal(mNativeAesHmac, macInfo);
    }

    /**
     * String.getBytes uses the platform default charset, so for non-ASCII pins the key material
     * depends on that charset.
     */
    public static void pbkdf2Hmac(String pin, byte[] salt, byte[] out) {
        pbkdf2(pin.getBytes(), salt, out);
    }

    /**
     * Returns the handle stored in mNativeAesHmac; it is called once per instance, from the
     * constructor.
     */
    private static native int newInstance();

    private static native void finalizer(int nativeAesHmac);

    private static native void aesInit(int nativeAesHmac, byte[] key);

    private static native void aesEncrypt(int nativeAesHmac, byte[] data, int offset,
            int size);
    
    private static native void aesEncrypt2(int nativeAesHmac, byte[] data, int offset,
            byte[] data2, int offset2, int size);
    
    private static native void aesDecrypt(int nativeAesHmac, byte[] data, int offset,
            int size);

    private static native void aesDecrypt2(int nativeAesHmac, byte[] encryptedData,
            int encryptedDataOffset, byte[] decryptedData, int decryptedDataOffset,
            int size);

    private static native void hmacSha1Init(int nativeAesHmac, byte[] key);

    private static native int hmacSha1GetMacSize(int nativeAesHmac);

    private static native int hmacSha1Update(int nativeAesHmac, byte[] buf, int offset, int len);

    private static native int hmacSha1doFinal(int nativeAesHmac, byte[] result);

    private static native void pbkdf2(byte[] key, byte[] salt, byte[] out);
}
