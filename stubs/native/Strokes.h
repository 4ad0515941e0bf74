/*
 * Stand-in for the device's native Strokes library (shared part): the point list that a
 * com.elnovex.epen.Strokes handle points at. Strokes.c implements the library's natives on it;
 * the HandParser stand-ins include it to fill and read strokes by handle.
 */
#ifndef ELNOVEX_STUB_STROKES_H
#define ELNOVEX_STUB_STROKES_H

#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    float threshold;   /* minimum spacing between two kept points */
    int count;
    int capacity;
    float *points;     /* x, y pairs */
    float *pressures;
    jlong *times;
} NStrokes;

#define NSTROKES(handle) ((NStrokes *) (intptr_t) (handle))

/* Makes room for n more points; returns 0 when memory runs out. */
static inline int nstrokes_reserve(NStrokes *s, int n) {
    if (s->count + n <= s->capacity) return 1;
    int cap = s->capacity ? s->capacity : 16;
    while (cap < s->count + n) cap *= 2;
    float *p = realloc(s->points, sizeof(float) * 2 * cap);
    if (!p) return 0;
    s->points = p;
    float *r = realloc(s->pressures, sizeof(float) * cap);
    if (!r) return 0;
    s->pressures = r;
    jlong *t = realloc(s->times, sizeof(jlong) * cap);
    if (!t) return 0;
    s->times = t;
    s->capacity = cap;
    return 1;
}

/* Appends one point as given (no spacing filter). */
static inline void nstrokes_append(NStrokes *s, float x, float y, float pressure, jlong time) {
    if (!nstrokes_reserve(s, 1)) return;
    s->points[2 * s->count] = x;
    s->points[2 * s->count + 1] = y;
    s->pressures[s->count] = pressure;
    s->times[s->count] = time;
    s->count++;
}

#endif
