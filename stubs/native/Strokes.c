/*
 * Stand-in for the device's native Strokes library (libStrokes.so): the natives of
 * com.elnovex.epen.Strokes32 (int handles) and Strokes64 (long handles) over the point list of
 * Strokes.h. A handle is the NStrokes pointer. transform reads the 9 values of an
 * android.graphics.Matrix from its native_instance (Matrix.getValues order).
 */
#include <string.h>
#include "Strokes.h"

static NStrokes *strokes_new(float threshold) {
    NStrokes *s = calloc(1, sizeof(NStrokes));
    if (s) s->threshold = threshold;
    return s;
}

static void strokes_free(NStrokes *s) {
    free(s->points);
    free(s->pressures);
    free(s->times);
    s->points = NULL;
    s->pressures = NULL;
    s->times = NULL;
    s->count = s->capacity = 0;
}

/* Appends points start to end (exclusive, clamped) of src to dst. */
static void strokes_copy_range(NStrokes *dst, NStrokes *src, int start, int end) {
    if (start < 0) start = 0;
    if (end > src->count) end = src->count;
    int n = end - start;
    if (n <= 0 || !nstrokes_reserve(dst, n)) return;
    /* src may be dst: its arrays are read only after the reserve. */
    memmove(dst->points + 2 * dst->count, src->points + 2 * start, sizeof(float) * 2 * n);
    memmove(dst->pressures + dst->count, src->pressures + start, sizeof(float) * n);
    memmove(dst->times + dst->count, src->times + start, sizeof(jlong) * n);
    dst->count += n;
}

static void strokes_assign(NStrokes *dst, NStrokes *src) {
    if (dst == src) return;
    dst->count = 0;
    strokes_copy_range(dst, src, 0, src->count);
}

static void strokes_do_offset(NStrokes *s, float dx, float dy) {
    for (int i = 0; i < s->count; i++) {
        s->points[2 * i] += dx;
        s->points[2 * i + 1] += dy;
    }
}

static void strokes_do_transform(NStrokes *s, const float *m) {
    int persp = m[6] != 0 || m[7] != 0 || m[8] != 1;
    for (int i = 0; i < s->count; i++) {
        float x = s->points[2 * i], y = s->points[2 * i + 1];
        float nx = m[0] * x + m[1] * y + m[2];
        float ny = m[3] * x + m[4] * y + m[5];
        if (persp) {
            float w = m[6] * x + m[7] * y + m[8];
            if (w != 0) {
                nx /= w;
                ny /= w;
            }
        }
        s->points[2 * i] = nx;
        s->points[2 * i + 1] = ny;
    }
}

static void strokes_set_points(JNIEnv *env, NStrokes *s, jfloatArray points,
        jfloatArray pressures, jlongArray times, jboolean append) {
    if (!append) s->count = 0;
    if (!points || !pressures || !times) return;
    int n = (*env)->GetArrayLength(env, points) / 2;
    if ((*env)->GetArrayLength(env, pressures) < n) n = (*env)->GetArrayLength(env, pressures);
    if ((*env)->GetArrayLength(env, times) < n) n = (*env)->GetArrayLength(env, times);
    if (n <= 0) return;
    jfloat *pts = (*env)->GetFloatArrayElements(env, points, NULL);
    jfloat *prs = (*env)->GetFloatArrayElements(env, pressures, NULL);
    jlong *tms = (*env)->GetLongArrayElements(env, times, NULL);
    float t2 = s->threshold * s->threshold;
    for (int i = 0; i < n; i++) {
        float x = pts[2 * i], y = pts[2 * i + 1];
        if (append && s->count > 0) {
            float dx = x - s->points[2 * (s->count - 1)];
            float dy = y - s->points[2 * (s->count - 1) + 1];
            if (dx * dx + dy * dy < t2) continue;
        }
        nstrokes_append(s, x, y, prs[i], tms[i]);
    }
    (*env)->ReleaseLongArrayElements(env, times, tms, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, pressures, prs, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, points, pts, JNI_ABORT);
}

static jfloatArray new_float_array(JNIEnv *env, const float *values, int n) {
    jfloatArray a = (*env)->NewFloatArray(env, n);
    if (a && n > 0) (*env)->SetFloatArrayRegion(env, a, 0, n, values);
    return a;
}

static void strokes_bounds(JNIEnv *env, NStrokes *s, jobject rect) {
    float l = 0, t = 0, r = 0, b = 0;
    for (int i = 0; i < s->count; i++) {
        float x = s->points[2 * i], y = s->points[2 * i + 1];
        if (i == 0 || x < l) l = x;
        if (i == 0 || x > r) r = x;
        if (i == 0 || y < t) t = y;
        if (i == 0 || y > b) b = y;
    }
    jclass c = (*env)->GetObjectClass(env, rect);
    (*env)->SetFloatField(env, rect, (*env)->GetFieldID(env, c, "left", "F"), l);
    (*env)->SetFloatField(env, rect, (*env)->GetFieldID(env, c, "top", "F"), t);
    (*env)->SetFloatField(env, rect, (*env)->GetFieldID(env, c, "right", "F"), r);
    (*env)->SetFloatField(env, rect, (*env)->GetFieldID(env, c, "bottom", "F"), b);
}

/* The natives of one holder class; H is its handle type, L the handle's JNI signature letter. */
#define STROKES_NATIVES(CLS, H, L) \
JNIEXPORT H JNICALL Java_com_elnovex_epen_##CLS##_strokes_1init(JNIEnv *env, jclass c, \
        jfloat threshold) { \
    return (H) (intptr_t) strokes_new(threshold); \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1finalizer(JNIEnv *env, jclass c, \
        H h) { \
    if (!h) return; \
    strokes_free(NSTROKES(h)); \
    free(NSTROKES(h)); \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1incReserve(JNIEnv *env, jclass c, \
        H h, jint n) { \
    if (n > 0) nstrokes_reserve(NSTROKES(h), n); \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1reset(JNIEnv *env, jclass c, H h) { \
    strokes_free(NSTROKES(h)); \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1rewind(JNIEnv *env, jclass c, H h) { \
    NSTROKES(h)->count = 0; \
} \
JNIEXPORT jboolean JNICALL Java_com_elnovex_epen_##CLS##_strokes_1isEmpty(JNIEnv *env, jclass c, \
        H h) { \
    return NSTROKES(h)->count == 0; \
} \
JNIEXPORT jint JNICALL Java_com_elnovex_epen_##CLS##_strokes_1getPointCount(JNIEnv *env, \
        jclass c, H h) { \
    return NSTROKES(h)->count; \
} \
JNIEXPORT jfloatArray JNICALL Java_com_elnovex_epen_##CLS##_strokes_1getPoints(JNIEnv *env, \
        jclass c, H h) { \
    return new_float_array(env, NSTROKES(h)->points, 2 * NSTROKES(h)->count); \
} \
JNIEXPORT jfloatArray JNICALL Java_com_elnovex_epen_##CLS##_strokes_1getPressures(JNIEnv *env, \
        jclass c, H h) { \
    return new_float_array(env, NSTROKES(h)->pressures, NSTROKES(h)->count); \
} \
JNIEXPORT jlongArray JNICALL Java_com_elnovex_epen_##CLS##_strokes_1getEventTimes(JNIEnv *env, \
        jclass c, H h) { \
    int n = NSTROKES(h)->count; \
    jlongArray a = (*env)->NewLongArray(env, n); \
    if (a && n > 0) (*env)->SetLongArrayRegion(env, a, 0, n, NSTROKES(h)->times); \
    return a; \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1getBounds(JNIEnv *env, jclass c, \
        H h, jobject rect) { \
    strokes_bounds(env, NSTROKES(h), rect); \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1offset__##L##FF(JNIEnv *env, \
        jclass c, H h, jfloat dx, jfloat dy) { \
    strokes_do_offset(NSTROKES(h), dx, dy); \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1offset__##L##FF##L(JNIEnv *env, \
        jclass c, H h, jfloat dx, jfloat dy, H dst) { \
    strokes_assign(NSTROKES(dst), NSTROKES(h)); \
    strokes_do_offset(NSTROKES(dst), dx, dy); \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1transform__##L##L(JNIEnv *env, \
        jclass c, H h, H matrix) { \
    strokes_do_transform(NSTROKES(h), (const float *) (intptr_t) matrix); \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1transform__##L##L##L(JNIEnv *env, \
        jclass c, H h, H matrix, H dst) { \
    strokes_assign(NSTROKES(dst), NSTROKES(h)); \
    strokes_do_transform(NSTROKES(dst), (const float *) (intptr_t) matrix); \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1set(JNIEnv *env, jclass c, H h, \
        H src) { \
    strokes_assign(NSTROKES(h), NSTROKES(src)); \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1merge(JNIEnv *env, jclass c, H h, \
        H src, jint start, jint end) { \
    strokes_copy_range(NSTROKES(h), NSTROKES(src), start, end); \
} \
JNIEXPORT H JNICALL Java_com_elnovex_epen_##CLS##_strokes_1sub(JNIEnv *env, jclass c, H src, \
        jint start, jint end) { \
    NStrokes *s = strokes_new(NSTROKES(src)->threshold); \
    if (s) strokes_copy_range(s, NSTROKES(src), start, end); \
    return (H) (intptr_t) s; \
} \
JNIEXPORT void JNICALL Java_com_elnovex_epen_##CLS##_strokes_1setPoints(JNIEnv *env, jclass c, \
        H h, jfloatArray points, jfloatArray pressures, jlongArray times, jboolean append) { \
    strokes_set_points(env, NSTROKES(h), points, pressures, times, append); \
}

STROKES_NATIVES(Strokes32, jint, I)
STROKES_NATIVES(Strokes64, jlong, J)
