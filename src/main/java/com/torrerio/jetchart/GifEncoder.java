/*
 * Writes an image as GIF through the shared ImageIO helper, keeping the writer's default
 * compression, and passes the writer's progress to Observable observers as whole percentages.
 */
package com.torrerio.jetchart;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Observable;

import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;

class GifEncoder extends Observable implements IIOWriteProgressListener {
    Image image;
    OutputStream stream;

    GifEncoder(Image image, OutputStream stream) {
        this.image = image;
        this.stream = stream;
    }

    void encode() throws IOException {
        JpegEncoder.write(this.image, "gif", -1, this.stream, this);
    }

    public void imageProgress(ImageWriter source, float percentageDone) {
        // Observable only notifies after setChanged, and the float is truncated, so 49.7 is
        // reported as 49.
        setChanged();
        notifyObservers((int) percentageDone);
    }

    public void imageComplete(ImageWriter source) {
        // Reporting 100 here makes it the last value every observer hears.
        imageProgress(source, 100);
    }

    public void imageStarted(ImageWriter source, int imageIndex) {}
    public void thumbnailStarted(ImageWriter source, int imageIndex, int thumbnailIndex) {}
    public void thumbnailProgress(ImageWriter source, float percentageDone) {}
    public void thumbnailComplete(ImageWriter source) {}
    public void writeAborted(ImageWriter source) {}
}
