/*
 * Holds a native AES and HMAC-SHA1 context as a long handle and forwards each public method to a
 * static native function, passing that handle first. Using a long lets the handle carry a 64-bit
 * value. The handle is created by newInstance in the constructor and released in finalize, so the
 * native state lives exactly as long as this object. init sets both keys, while initHmac sets only
 * the HMAC key. update feeds bytes, and doFinal or getHmacSha1 writes the MAC into the caller's
 * array.
 */
package com.elnovex.utils.latest.encryption;

public class AesHmac64 {
    /**
     * Set once by newInstance and passed to every native call; the native object is released by
     * finalizer when this object is finalized.
     */
    private final long mNativeAesHmac;

    public AesHmac64() {
        mNativeAesHmac = newInstance();
    }

    /**
     * The finally clause ensures Object.finalize still runs if the native release throws.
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
     * Sets the AES key first, then the HMAC key, both on the one native handle.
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
     * Identical to doFinal: both return the int from hmacSha1doFinal unchanged.
     */
    public int getHmacSha1(byte[] result) {
        return hmacSha1doFinal(mNativeAesHmac, result);
    }
 
    public void initHmac(byte[] hmacKey) { 
        hmacSha1Init(mNativeAesHmac, hmacKey);
    }

    /**
     * Returns the native update's int result to the caller without checking it.
     */
    public int update(byte[] data, int offset, int size) {
        return hmacSha1Update(mNativeAesHmac, data, offset, size);
    }

    /**
     * Gives the length callers need for the array passed to doFinal or getHmacSha1.
     */
    public int getMacSize() {
        return hmacSha1GetMacSize(mNativeAesHmac);
    }

    public int doFinal(byte[] macInfo) {
        return hmacSha1doFinal(mNativeAesHmac, macInfo);
    }

    /**
     * The pin becomes bytes through the platform default charset, so non-ASCII pins derive keys
     * that depend on that charset.
     */
    public static void pbkdf2Hmac(String pin, byte[] salt, byte[] out) {
        pbkdf2(pin.getBytes(), salt, out);
    }

    /**
     * Supplies the handle kept in mNativeAesHmac; the constructor calls it once per object.
     */
    private static native long newInstance();

    private static native void finalizer(long nativeAesHmac);

    private static native void aesInit(long nativeAesHmac, byte[] key);

    private static native void aesEncrypt(long nativeAesHmac, byte[] data, int offset,
            int size);
    
    private static native void aesEncrypt2(long nativeAesHmac, byte[] data, int offset,
            byte[] data2, int offset2, int size);
    
    private static native void aesDecrypt(long nativeAesHmac, byte[] data, int offset,
            int size);

    private static native void aesDecrypt2(long nativeAesHmac, byte[] encryptedData,
            int encryptedDataOffset, byte[] decryptedData, int decryptedDataOffset,
            int size);

    private static native void hmacSha1Init(long nativeAesHmac, byte[] key);

    private static native int hmacSha1GetMacSize(long nativeAesHmac);

    private static native int hmacSha1Update(long nativeAesHmac, byte[] buf, int offset, int len);

    private static native int hmacSha1doFinal(long nativeAesHmac, byte[] result);

    private static native void pbkdf2(byte[] key, byte[] salt, byte[] out);
}
