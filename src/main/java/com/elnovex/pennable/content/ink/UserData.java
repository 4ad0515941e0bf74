package com.elnovex.pennable.content.ink;

/**
 * Data a caller keeps with strokes for the time of a session.
 */
public interface UserData {
}
