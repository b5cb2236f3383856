/*
 * Writes an image as PNG through JpegEncoder.write, turning a compression level into a quality.
 */
package com.torrerio.svg;

import com.torrerio.jetchart.JpegEncoder;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

public class PNGEncoder {
    Image image;
    int compression;
    OutputStream stream;

    public PNGEncoder(Image image, int compression, OutputStream stream) {
        this.image = image;
        this.compression = compression;
        this.stream = stream;
    }

    public void encode() throws IOException {
        // Level c maps to (9 - c) / 9: level 9 gives 0.0 and level 0 gives 1.0, while level 10
        // gives about -0.11, a negative value.
        JpegEncoder.write(this.image, "png", (9 - this.compression) / 9f, this.stream, null);
    }
}
