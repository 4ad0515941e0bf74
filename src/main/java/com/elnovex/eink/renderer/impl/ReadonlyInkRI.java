/*
 * A renderer type that adds nothing to InkRenderImpl and inherits all its behaviour.
 */
package com.elnovex.eink.renderer.impl;

public class ReadonlyInkRI extends InkRenderImpl{

}
