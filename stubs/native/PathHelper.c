/*
 * Stand-in for the device's native library PathHelper (com.elnovex.epen.PathHelper): turns a
 * native path handle of the HandParser stand-ins into its flattened data and frees the handle.
 */
#include <stdint.h>
#include <stdlib.h>
#include "PathHelper.h"

JNIEXPORT jfloatArray JNICALL Java_com_elnovex_epen_PathHelper_native_1getData(JNIEnv *env, jclass cls, jlong handle) {
    NPath *p = (NPath *) (intptr_t) handle;
    jfloatArray a = (*env)->NewFloatArray(env, p->count);
    if (a) (*env)->SetFloatArrayRegion(env, a, 0, p->count, p->data);
    free(p);
    return a;
}
