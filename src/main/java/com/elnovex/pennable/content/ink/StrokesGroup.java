package com.elnovex.pennable.content.ink;

/**
 * The strokes of an Ink in their grouped structure.
 */
public interface StrokesGroup {
}
