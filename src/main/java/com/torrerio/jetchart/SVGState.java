/*
 * Static slot holding the latest SVGGraphics; every SVGEncoder constructor overwrites it.
 */
package com.torrerio.jetchart;

import com.torrerio.svg.SVGGraphics;

public class SVGState {
    static SVGGraphics graphics;

    public static void set(SVGGraphics graphics) {
        SVGState.graphics = graphics;
    }
}
