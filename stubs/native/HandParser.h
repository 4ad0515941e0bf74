/*
 * Stand-in for the device's binary XML libraries HandParser.5 and HandParser.8 (shared part): a
 * codec of its own, since the device format can't be known. HandParser.5.c and HandParser.8.c set
 * HP_VERSION (byte 0 of a buffer: 0x00 H5, 0x01 H8) and the class names, then include this file.
 *
 * Layout, in host byte order (little-endian on Arm and x86): the version byte, then records:
 *   3 name(int32)                 start tag
 *   4 name(int32)                 end tag
 *   5 name(int32) type(byte) ...  attribute; the value by type, as BinXmlParser.getValue reads it:
 *       1 int, 2 long, 3 float, 4 double: the value;
 *       5 strokes: count(int32), count x,y pairs (float), count pressures (float), count times (int64);
 *       6..12 byte, char, short, int, long, float, double arrays: length(int32), the elements;
 *       14 path: length(int32), the floats of PathHelper.getData (read back as a path handle).
 *   2                             end of document
 * Parser events: 1 start of document, 2 end of document, 3 start tag, 4 end tag, 5 attribute,
 * 6 error (malformed or truncated data), 9 a version byte of another format.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "Strokes.h"
#include "PathHelper.h"

typedef struct {
    unsigned char *buf;
    int len;
    int pos;
    int event;
    int name;
    int type;       /* value type of the current attribute */
    int count;      /* element count of an array, strokes or path value */
    int value;      /* offset of the value in buf */
} HParser;

typedef struct {
    unsigned char *buf;
    int len;
    int cap;
} HSerializer;

#define HP(h) ((HParser *) (intptr_t) (h))
#define HS(h) ((HSerializer *) (intptr_t) (h))

/* Size of one element of an array value, or of the whole value for scalars; 0 for no known type. */
static int hp_size(int type) {
    switch (type) {
    case 1: case 3: case 9: case 11: case 14: return 4;
    case 2: case 4: case 10: case 12: return 8;
    case 6: return 1;
    case 7: case 8: return 2;
    case 5: return 20; /* x, y, pressure, time */
    default: return 0;
    }
}

/* ---- parser ---- */

static void hp_reset(HParser *p) {
    free(p->buf);
    memset(p, 0, sizeof(*p));
}

static void hp_setInput(JNIEnv *env, HParser *p, jbyteArray in) {
    hp_reset(p);
    p->len = in ? (*env)->GetArrayLength(env, in) : 0;
    p->buf = malloc(p->len ? p->len : 1);
    if (p->len) (*env)->GetByteArrayRegion(env, in, 0, p->len, (jbyte *) p->buf);
    p->pos = 1;
    p->event = (p->len > 0 && p->buf[0] == HP_VERSION) ? 1 : 9;
}

static int hp_int(HParser *p, int at) {
    jint v;
    memcpy(&v, p->buf + at, 4);
    return v;
}

static int hp_next(HParser *p) {
    if (p->event == 2 || p->event == 6 || p->event == 9 || p->buf == NULL) return p->event;
    int left = p->len - p->pos;
    if (left < 1) return p->event = 6;
    int tag = p->buf[p->pos];
    if (tag == 2) {
        p->pos++;
        return p->event = 2;
    }
    if ((tag != 3 && tag != 4 && tag != 5) || left < 5) return p->event = 6;
    p->name = hp_int(p, p->pos + 1);
    if (tag != 5) {
        p->pos += 5;
        return p->event = tag;
    }
    if (left < 6) return p->event = 6;
    int type = p->buf[p->pos + 5];
    int size = hp_size(type);
    int at = p->pos + 6;
    int count = 1;
    if (size == 0) return p->event = 6;
    if (type >= 5) {
        if (p->len - at < 4) return p->event = 6;
        count = hp_int(p, at);
        at += 4;
    }
    if (count < 0 || (long long) count * size > p->len - at) return p->event = 6;
    p->type = type;
    p->count = count;
    p->value = at;
    p->pos = at + count * size;
    return p->event = 5;
}

/* The scalar value, or 0 when the current attribute has another type. */
static void hp_scalar(HParser *p, int type, void *out, int size) {
    memset(out, 0, size);
    if (p->event == 5 && p->type == type) memcpy(out, p->buf + p->value, size);
}

/* The array value of the given type, empty when the current attribute has another type. */
static jarray hp_array(JNIEnv *env, HParser *p, int type) {
    int n = (p->event == 5 && p->type == type) ? p->count : 0;
    const void *src = p->buf + p->value;
    jarray a;
    switch (type) {
    case 6: a = (*env)->NewByteArray(env, n); if (a) (*env)->SetByteArrayRegion(env, a, 0, n, src); break;
    case 7: a = (*env)->NewCharArray(env, n); if (a) (*env)->SetCharArrayRegion(env, a, 0, n, src); break;
    case 8: a = (*env)->NewShortArray(env, n); if (a) (*env)->SetShortArrayRegion(env, a, 0, n, src); break;
    case 9: a = (*env)->NewIntArray(env, n); if (a) (*env)->SetIntArrayRegion(env, a, 0, n, src); break;
    case 10: a = (*env)->NewLongArray(env, n); if (a) (*env)->SetLongArrayRegion(env, a, 0, n, src); break;
    case 11: a = (*env)->NewFloatArray(env, n); if (a) (*env)->SetFloatArrayRegion(env, a, 0, n, src); break;
    default: a = (*env)->NewDoubleArray(env, n); if (a) (*env)->SetDoubleArrayRegion(env, a, 0, n, src); break;
    }
    return a;
}

/* Fills the existing native strokes with the current strokes value (left empty for another type). */
static void hp_strokes(HParser *p, NStrokes *s) {
    int n = (p->event == 5 && p->type == 5) ? p->count : 0;
    const unsigned char *src = p->buf + p->value;
    s->count = 0;
    if (!nstrokes_reserve(s, n)) return;
    memcpy(s->points, src, sizeof(float) * 2 * n);
    memcpy(s->pressures, src + 8 * n, sizeof(float) * n);
    memcpy(s->times, src + 12 * n, sizeof(jlong) * n);
    s->count = n;
}

/* A new path handle, owned by whoever takes it (PathHelper.newPath frees it). */
static NPath *hp_path(HParser *p) {
    int n = (p->event == 5 && p->type == 14) ? p->count : 0;
    NPath *path = malloc(sizeof(NPath) + sizeof(jfloat) * n);
    if (!path) return NULL;
    path->count = n;
    memcpy(path->data, p->buf + p->value, sizeof(jfloat) * n);
    return path;
}

/* ---- serializer ---- */

static unsigned char *hs_room(HSerializer *s, long long n) {
    if (s->len + n > s->cap) {
        long long cap = s->cap ? s->cap : 256;
        while (cap < s->len + n) cap *= 2;
        unsigned char *b = realloc(s->buf, cap);
        if (!b) return NULL;
        s->buf = b;
        s->cap = (int) cap;
    }
    unsigned char *at = s->buf + s->len;
    s->len += (int) n;
    return at;
}

static void hs_put(HSerializer *s, const void *v, int size) {
    unsigned char *at = hs_room(s, size);
    if (at) memcpy(at, v, size);
}

static void hs_byte(HSerializer *s, int b) {
    unsigned char c = (unsigned char) b;
    hs_put(s, &c, 1);
}

static void hs_tag(HSerializer *s, int tag, jint name) {
    hs_byte(s, tag);
    hs_put(s, &name, 4);
}

static void hs_scalar(HSerializer *s, jint name, int type, const void *v) {
    hs_tag(s, 5, name);
    hs_byte(s, type);
    hs_put(s, v, hp_size(type));
}

static void hs_array(JNIEnv *env, HSerializer *s, jint name, int type, jarray a) {
    jint n = a ? (*env)->GetArrayLength(env, a) : 0;
    hs_tag(s, 5, name);
    hs_byte(s, type);
    hs_put(s, &n, 4);
    void *at = hs_room(s, (long long) n * hp_size(type));
    if (!at || n == 0) return;
    switch (type) {
    case 6: (*env)->GetByteArrayRegion(env, a, 0, n, at); break;
    case 7: (*env)->GetCharArrayRegion(env, a, 0, n, at); break;
    case 8: (*env)->GetShortArrayRegion(env, a, 0, n, at); break;
    case 9: (*env)->GetIntArrayRegion(env, a, 0, n, at); break;
    case 10: (*env)->GetLongArrayRegion(env, a, 0, n, at); break;
    case 12: (*env)->GetDoubleArrayRegion(env, a, 0, n, at); break;
    default: (*env)->GetFloatArrayRegion(env, a, 0, n, at); break; /* 11 and 14 */
    }
}

static void hs_strokes(HSerializer *s, jint name, NStrokes *k) {
    jint n = k->count;
    hs_tag(s, 5, name);
    hs_byte(s, 5);
    hs_put(s, &n, 4);
    hs_put(s, k->points, sizeof(float) * 2 * n);
    hs_put(s, k->pressures, sizeof(float) * n);
    hs_put(s, k->times, sizeof(jlong) * n);
}

static jbyteArray hs_buffer(JNIEnv *env, HSerializer *s) {
    jbyteArray a = (*env)->NewByteArray(env, s->len);
    if (a) (*env)->SetByteArrayRegion(env, a, 0, s->len, (const jbyte *) s->buf);
    return a;
}

/* ---- JNI entry points of one parser class CLS with handles of type H (jint or jlong) ---- */

#define HP_FN(CLS, F) Java_com_elnovex_eink_util_binxml_hand_##CLS##_native_1##F

#define HP_PARSER(CLS, H) \
JNIEXPORT H JNICALL HP_FN(CLS, newParser)(JNIEnv *e, jclass c) { return (H) (intptr_t) calloc(1, sizeof(HParser)); } \
JNIEXPORT void JNICALL HP_FN(CLS, delParser)(JNIEnv *e, jclass c, H h) { hp_reset(HP(h)); free(HP(h)); } \
JNIEXPORT void JNICALL HP_FN(CLS, reset)(JNIEnv *e, jclass c, H h) { hp_reset(HP(h)); } \
JNIEXPORT void JNICALL HP_FN(CLS, setInput)(JNIEnv *e, jclass c, H h, jbyteArray b) { hp_setInput(e, HP(h), b); } \
JNIEXPORT jint JNICALL HP_FN(CLS, getEventType)(JNIEnv *e, jclass c, H h) { return HP(h)->event; } \
JNIEXPORT jint JNICALL HP_FN(CLS, next)(JNIEnv *e, jclass c, H h) { return hp_next(HP(h)); } \
JNIEXPORT jint JNICALL HP_FN(CLS, getName)(JNIEnv *e, jclass c, H h) { return HP(h)->name; } \
JNIEXPORT jint JNICALL HP_FN(CLS, getValueType)(JNIEnv *e, jclass c, H h) { \
    return HP(h)->event != 5 ? 0 : HP(h)->type == 14 ? 1 : HP(h)->type; } \
JNIEXPORT jint JNICALL HP_FN(CLS, getIntValue)(JNIEnv *e, jclass c, H h) { jint v; hp_scalar(HP(h), 1, &v, 4); return v; } \
JNIEXPORT jlong JNICALL HP_FN(CLS, getLongValue)(JNIEnv *e, jclass c, H h) { jlong v; hp_scalar(HP(h), 2, &v, 8); return v; } \
JNIEXPORT jfloat JNICALL HP_FN(CLS, getFloatValue)(JNIEnv *e, jclass c, H h) { jfloat v; hp_scalar(HP(h), 3, &v, 4); return v; } \
JNIEXPORT jdouble JNICALL HP_FN(CLS, getDoubleValue)(JNIEnv *e, jclass c, H h) { jdouble v; hp_scalar(HP(h), 4, &v, 8); return v; } \
JNIEXPORT jbyteArray JNICALL HP_FN(CLS, getByteArrayValue)(JNIEnv *e, jclass c, H h) { return hp_array(e, HP(h), 6); } \
JNIEXPORT jcharArray JNICALL HP_FN(CLS, getCharArrayValue)(JNIEnv *e, jclass c, H h) { return hp_array(e, HP(h), 7); } \
JNIEXPORT jshortArray JNICALL HP_FN(CLS, getShortArrayValue)(JNIEnv *e, jclass c, H h) { return hp_array(e, HP(h), 8); } \
JNIEXPORT jintArray JNICALL HP_FN(CLS, getIntArrayValue)(JNIEnv *e, jclass c, H h) { return hp_array(e, HP(h), 9); } \
JNIEXPORT jlongArray JNICALL HP_FN(CLS, getLongArrayValue)(JNIEnv *e, jclass c, H h) { return hp_array(e, HP(h), 10); } \
JNIEXPORT jfloatArray JNICALL HP_FN(CLS, getFloatArrayValue)(JNIEnv *e, jclass c, H h) { return hp_array(e, HP(h), 11); } \
JNIEXPORT jdoubleArray JNICALL HP_FN(CLS, getDoubleArrayValue)(JNIEnv *e, jclass c, H h) { return hp_array(e, HP(h), 12); } \
JNIEXPORT void JNICALL HP_FN(CLS, getStrokeValue)(JNIEnv *e, jclass c, H h, H s) { hp_strokes(HP(h), NSTROKES(s)); } \
JNIEXPORT H JNICALL HP_FN(CLS, getPathValue_1internal)(JNIEnv *e, jclass c, H h) { return (H) (intptr_t) hp_path(HP(h)); }

/* ---- JNI entry points of one serializer class CLS with handles of type H ---- */

#define HP_SERIALIZER(CLS, H) \
JNIEXPORT H JNICALL HP_FN(CLS, newSerializer)(JNIEnv *e, jclass c) { return (H) (intptr_t) calloc(1, sizeof(HSerializer)); } \
JNIEXPORT void JNICALL HP_FN(CLS, delSerializer)(JNIEnv *e, jclass c, H h) { free(HS(h)->buf); free(HS(h)); } \
JNIEXPORT void JNICALL HP_FN(CLS, reset)(JNIEnv *e, jclass c, H h) { HS(h)->len = 0; } \
JNIEXPORT void JNICALL HP_FN(CLS, startDocument)(JNIEnv *e, jclass c, H h) { HS(h)->len = 0; hs_byte(HS(h), HP_VERSION); } \
JNIEXPORT void JNICALL HP_FN(CLS, endDocument)(JNIEnv *e, jclass c, H h) { hs_byte(HS(h), 2); } \
JNIEXPORT void JNICALL HP_FN(CLS, startTag)(JNIEnv *e, jclass c, H h, jint n) { hs_tag(HS(h), 3, n); } \
JNIEXPORT void JNICALL HP_FN(CLS, endTag)(JNIEnv *e, jclass c, H h, jint n) { hs_tag(HS(h), 4, n); } \
JNIEXPORT void JNICALL HP_FN(CLS, attributeInt)(JNIEnv *e, jclass c, H h, jint n, jint v) { hs_scalar(HS(h), n, 1, &v); } \
JNIEXPORT void JNICALL HP_FN(CLS, attributeLong)(JNIEnv *e, jclass c, H h, jint n, jlong v) { hs_scalar(HS(h), n, 2, &v); } \
JNIEXPORT void JNICALL HP_FN(CLS, attributeFloat)(JNIEnv *e, jclass c, H h, jint n, jfloat v) { hs_scalar(HS(h), n, 3, &v); } \
JNIEXPORT void JNICALL HP_FN(CLS, attributeDouble)(JNIEnv *e, jclass c, H h, jint n, jdouble v) { hs_scalar(HS(h), n, 4, &v); } \
JNIEXPORT void JNICALL HP_FN(CLS, attributeArray)(JNIEnv *e, jclass c, H h, jint n, jint t, jobject a) { hs_array(e, HS(h), n, t, a); } \
JNIEXPORT void JNICALL HP_FN(CLS, attributeStrokes)(JNIEnv *e, jclass c, H h, jint n, H s) { hs_strokes(HS(h), n, NSTROKES(s)); } \
JNIEXPORT jbyteArray JNICALL HP_FN(CLS, getBuffer)(JNIEnv *e, jclass c, H h) { return hs_buffer(e, HS(h)); }
