package com.elnovex.eink.builder.dom;

/**
 * The supertype of what maps a named element or attribute of the binary XML (the ints in
 * DocumentBuilder) to the data model.
 */
public interface Name {
}
