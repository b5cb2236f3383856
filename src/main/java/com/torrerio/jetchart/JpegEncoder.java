/*
 * Writes AWT images through ImageIO. The static write serves JPEG, GIF and PNG alike after copying
 * the image into an opaque RGB buffer, and encode turns an integer quality into a fraction, so 90
 * becomes 0.9. SVGGraphics reuses rgb to crop images.
 */
package com.torrerio.jetchart;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;
import javax.imageio.stream.ImageOutputStream;

public class JpegEncoder {
    Image image;
    int quality;
    OutputStream stream;

    public JpegEncoder(Image image, int quality, OutputStream stream) {
        this.image = image;
        this.quality = quality;
        this.stream = stream;
    }

    public void encode() throws IOException {
        write(this.image, "jpeg", this.quality / 100f, this.stream, null);
    }

    // a negative quality keeps the writer's default compression
    public static void write(Image image, String format, float quality, OutputStream stream,
            IIOWriteProgressListener listener) throws IOException {
        // Takes the first writer registered for the format name; for an unknown format the empty
        // iterator makes next() throw NoSuchElementException.
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (quality >= 0) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
        }
        // JPEG and PNG callers pass no listener; GifEncoder passes itself to receive progress.
        writer.addIIOWriteProgressListener(listener);
        ImageOutputStream output = ImageIO.createImageOutputStream(stream);
        writer.setOutput(output);
        writer.write(null, new IIOImage(rgb(image), null, null), param);
        // Closing the image output stream flushes its cached bytes into the caller's stream.
        output.close();
    }

    public static BufferedImage rgb(Image image) {
        // TYPE_INT_RGB has no alpha channel, so any transparency is lost in the copy.
        BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(image, 0, 0, null);
        return rgb;
    }
}
