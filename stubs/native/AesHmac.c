/*
 * Stand-in for the device library libAesHmac behind com.elnovex.utils.latest.encryption
 * (AesHmac32/AesHmac64), built on libcrypto: AES-256 in CTR mode with the WinZip AE counter
 * (little-endian, first block 1), HMAC-SHA1 over the cipher text and PBKDF2-HMAC-SHA1 with
 * 1000 iterations. A handle is the pointer to the native state.
 */
#define OPENSSL_API_COMPAT 0x10100000L
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>

#define BLOCK 16
#define MAC_SIZE 20
#define PBKDF2_ITERATIONS 1000

typedef struct {
    EVP_CIPHER_CTX *aes;
    HMAC_CTX *hmac;
    unsigned char counter[BLOCK];
    unsigned char stream[BLOCK];
    int used; /* bytes of stream already used */
} AesHmac;

static AesHmac *newInstance(void) {
    AesHmac *a = calloc(1, sizeof(AesHmac));
    a->aes = EVP_CIPHER_CTX_new();
    a->hmac = HMAC_CTX_new();
    a->used = BLOCK;
    return a;
}

static void release(AesHmac *a) {
    EVP_CIPHER_CTX_free(a->aes);
    HMAC_CTX_free(a->hmac);
    free(a);
}

static void aesInit(JNIEnv *env, AesHmac *a, jbyteArray key) {
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    EVP_EncryptInit_ex(a->aes, EVP_aes_256_ecb(), NULL, (unsigned char *) k, NULL);
    EVP_CIPHER_CTX_set_padding(a->aes, 0);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    memset(a->counter, 0, BLOCK);
    a->used = BLOCK;
}

static void ctrCrypt(AesHmac *a, unsigned char *p, int size) {
    for (int i = 0; i < size; i++) {
        if (a->used == BLOCK) {
            int n, j;
            for (j = 0; j < BLOCK && ++a->counter[j] == 0; j++)
                ;
            EVP_EncryptUpdate(a->aes, a->stream, &n, a->counter, BLOCK);
            a->used = 0;
        }
        p[i] ^= a->stream[a->used++];
    }
}

/* encrypt: cipher, then MAC the cipher text; decrypt: MAC the cipher text, then decipher */
static void aesCrypt(JNIEnv *env, AesHmac *a, jbyteArray data, jint offset, jint size, int encrypt) {
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    unsigned char *p = (unsigned char *) d + offset;
    if (!encrypt)
        HMAC_Update(a->hmac, p, size);
    ctrCrypt(a, p, size);
    if (encrypt)
        HMAC_Update(a->hmac, p, size);
    (*env)->ReleaseByteArrayElements(env, data, d, 0);
}

static void hmacInit(JNIEnv *env, AesHmac *a, jbyteArray key) {
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    HMAC_Init_ex(a->hmac, k, (*env)->GetArrayLength(env, key), EVP_sha1(), NULL);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
}

static jint hmacUpdate(JNIEnv *env, AesHmac *a, jbyteArray buf, jint offset, jint len) {
    jbyte *d = (*env)->GetByteArrayElements(env, buf, NULL);
    HMAC_Update(a->hmac, (unsigned char *) d + offset, len);
    (*env)->ReleaseByteArrayElements(env, buf, d, JNI_ABORT);
    return len;
}

/* finishes the MAC, writes as much of it as result holds and starts a new one on the same key */
static jint hmacFinal(JNIEnv *env, AesHmac *a, jbyteArray result) {
    unsigned char mac[MAC_SIZE];
    unsigned int n = 0;
    HMAC_Final(a->hmac, mac, &n);
    HMAC_Init_ex(a->hmac, NULL, 0, NULL, NULL);
    jsize len = (*env)->GetArrayLength(env, result);
    if ((unsigned int) len > n)
        len = n;
    (*env)->SetByteArrayRegion(env, result, 0, len, (jbyte *) mac);
    return len;
}

static void pbkdf2(JNIEnv *env, jbyteArray key, jbyteArray salt, jbyteArray out) {
    jsize kl = (*env)->GetArrayLength(env, key), sl = (*env)->GetArrayLength(env, salt);
    jsize ol = (*env)->GetArrayLength(env, out);
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    jbyte *s = (*env)->GetByteArrayElements(env, salt, NULL);
    unsigned char *o = malloc(ol);
    PKCS5_PBKDF2_HMAC_SHA1((const char *) k, kl, (unsigned char *) s, sl, PBKDF2_ITERATIONS, ol, o);
    (*env)->SetByteArrayRegion(env, out, 0, ol, (jbyte *) o);
    free(o);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, salt, s, JNI_ABORT);
}

/* the same entry points for the int handles of AesHmac32 and the long handles of AesHmac64 */
#define BIND(CLS, H) \
JNIEXPORT H JNICALL Java_com_elnovex_utils_latest_encryption_##CLS##_newInstance(JNIEnv *env, jclass c) { \
    return (H) (intptr_t) newInstance(); } \
JNIEXPORT void JNICALL Java_com_elnovex_utils_latest_encryption_##CLS##_finalizer(JNIEnv *env, jclass c, H h) { \
    release((AesHmac *) (intptr_t) h); } \
JNIEXPORT void JNICALL Java_com_elnovex_utils_latest_encryption_##CLS##_aesInit(JNIEnv *env, jclass c, H h, jbyteArray key) { \
    aesInit(env, (AesHmac *) (intptr_t) h, key); } \
JNIEXPORT void JNICALL Java_com_elnovex_utils_latest_encryption_##CLS##_aesEncrypt(JNIEnv *env, jclass c, H h, jbyteArray d, jint off, jint size) { \
    aesCrypt(env, (AesHmac *) (intptr_t) h, d, off, size, 1); } \
JNIEXPORT void JNICALL Java_com_elnovex_utils_latest_encryption_##CLS##_aesDecrypt(JNIEnv *env, jclass c, H h, jbyteArray d, jint off, jint size) { \
    aesCrypt(env, (AesHmac *) (intptr_t) h, d, off, size, 0); } \
JNIEXPORT void JNICALL Java_com_elnovex_utils_latest_encryption_##CLS##_hmacSha1Init(JNIEnv *env, jclass c, H h, jbyteArray key) { \
    hmacInit(env, (AesHmac *) (intptr_t) h, key); } \
JNIEXPORT jint JNICALL Java_com_elnovex_utils_latest_encryption_##CLS##_hmacSha1GetMacSize(JNIEnv *env, jclass c, H h) { \
    return MAC_SIZE; } \
JNIEXPORT jint JNICALL Java_com_elnovex_utils_latest_encryption_##CLS##_hmacSha1Update(JNIEnv *env, jclass c, H h, jbyteArray b, jint off, jint len) { \
    return hmacUpdate(env, (AesHmac *) (intptr_t) h, b, off, len); } \
JNIEXPORT jint JNICALL Java_com_elnovex_utils_latest_encryption_##CLS##_hmacSha1doFinal(JNIEnv *env, jclass c, H h, jbyteArray r) { \
    return hmacFinal(env, (AesHmac *) (intptr_t) h, r); } \
JNIEXPORT void JNICALL Java_com_elnovex_utils_latest_encryption_##CLS##_pbkdf2(JNIEnv *env, jclass c, jbyteArray k, jbyteArray s, jbyteArray o) { \
    pbkdf2(env, k, s, o); }

BIND(AesHmac32, jint)
BIND(AesHmac64, jlong)
