/*
 * Mutable holder for one SVG element line, which listeners may replace.
 */
package com.torrerio.svg;

public class SVGEvent {
    String line;

    public void setSVGLine(String line) {
        this.line = line;
    }

    public String getSVGLine() {
        return this.line;
    }
}
