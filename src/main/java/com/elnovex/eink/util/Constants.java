/*
 * Empty interface with no members, so implementing it adds no constants or methods.
 */
package com.elnovex.eink.util;

public interface Constants {
}
