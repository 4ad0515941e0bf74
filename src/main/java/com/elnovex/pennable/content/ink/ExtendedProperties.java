package com.elnovex.pennable.content.ink;

/**
 * Data a caller keeps with strokes and saves with them.
 */
public interface ExtendedProperties {
}
