package com.elnovex.util;

/**
 * Thrown by a method that has no implementation.
 */
public class NotImplementedException extends RuntimeException {
}
