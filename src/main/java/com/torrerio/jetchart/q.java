package com.torrerio.jetchart;

import com.torrerio.svg.SVGGraphics;

public class q {
    static SVGGraphics graphics;

    public static void a(SVGGraphics graphics) {
        q.graphics = graphics;
    }
}
