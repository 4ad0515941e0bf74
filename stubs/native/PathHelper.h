/*
 * Stand-in for the device's native path handle (shared part): what the HandParser stand-ins hand
 * to com.elnovex.epen.PathHelper.newPath(long) for attribute 640. It holds the path flattened as
 * PathHelper.getData writes it; PathHelper.c reads it back and frees it.
 */
#ifndef ELNOVEX_STUB_PATHHELPER_H
#define ELNOVEX_STUB_PATHHELPER_H

#include <jni.h>

typedef struct {
    jint count;
    jfloat data[];
} NPath;

#endif
