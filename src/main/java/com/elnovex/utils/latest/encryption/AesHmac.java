/*
 * Forwards AES and HMAC-SHA1 calls to whichever of AesHmac64 or AesHmac32 matches the process
 * architecture. The native AesHmac library is loaded when the class is first initialized. Only one
 * wrapper field is non-null, and every method re-checks is64bits to choose the same one the
 * constructor chose. The MAC is built through initHmac or init, then update, then doFinal, all on
 * one native object.
 */
package com.elnovex.utils.latest.encryption;

import com.elnovex.utils.latest.Library;

/**
 * Picks the 32 or 64 bit native wrapper once, by the word size of the running VM.
 */
public class AesHmac {
    static {
        // Runs once at class initialization, before the constructor creates a wrapper whose
        // methods are native.
        Library.load("AesHmac");
    }
    
    private final AesHmac64 aes64;
    
    private final AesHmac32 aes32;
    
    public AesHmac() {
        // is64bits tests whether os.arch contains "64", as in "aarch64" or "x86_64".
        if (Library.is64bits()) {
            aes64 = new AesHmac64();
            aes32 = null;
        } else {
            aes32 = new AesHmac32();
            aes64 = null;
        }
    }
    
    public void init(byte[] aesKey, byte[] hmacKey) {
        if (Library.is64bits()) {
            aes64.init(aesKey, hmacKey);
        } else {
            aes32.init(aesKey, hmacKey);
        }
    }

    public void encrypt(byte[] data, int offset, int size) {
        if (Library.is64bits()) {
            aes64.encrypt(data, offset, size);
        } else {
            aes32.encrypt(data, offset, size);
        }
    }

    public void decrypt(byte[] data, int offset, int size) {
        if (Library.is64bits()) {
            aes64.decrypt(data, offset, size);
        } else {
            aes32.decrypt(data, offset, size);
        }
    }

    /**
     * Both wrappers implement this with the same native call as doFinal.
     */
    public int getHmacSha1(byte[] result) {
        return Library.is64bits() ? aes64.getHmacSha1(result) : aes32.getHmacSha1(result);
    }
 
    public void initHmac(byte[] hmacKey) { 
        if (Library.is64bits()) {
            aes64.initHmac(hmacKey);
        } else {
            aes32.initHmac(hmacKey);
        }
    }

    public int update(byte[] data, int offset, int size) {
        return Library.is64bits() ? aes64.update(data, offset, size) : aes32.update(data, offset, size);
    }

    public int getMacSize() {
        return Library.is64bits() ? aes64.getMacSize() : aes32.getMacSize();
    }

    public int doFinal(byte[] macInfo) {
        return Library.is64bits() ? aes64.doFinal(macInfo) : aes32.doFinal(macInfo);
    }

    /**
     * Static, so it needs no instance; the wrapper turns the pin into bytes with the platform
     * default charset.
     */
    public static void pbkdf2Hmac(String pin, byte[] salt, byte[] out) {
        if (Library.is64bits()) {
            AesHmac64.pbkdf2Hmac(pin, salt, out);
        } else {
            AesHmac32.pbkdf2Hmac(pin, salt, out);
        }
    }
 
}
