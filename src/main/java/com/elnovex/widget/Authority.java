/*
 * Declares four integer authority constants, numbered 0 to 3, from none to edit.
 */
package com.elnovex.widget;

public interface Authority {
    int AUTHORITY_NONE = 0;
    int AUTHORITY_BROWSER = 1;
    int AUTHORITY_ERASE = 2;
    int AUTHORITY_EDIT = 3;
}
