/*
 * Callback run for every emitted SVG line, free to rewrite it.
 */
package com.torrerio.svg;

public interface SVGListener {
    void lineProcessed(SVGEvent event);
}
