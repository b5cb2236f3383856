/*
 * Renders a GenericGraph into an off-screen image and writes it as GIF, PNG, JPEG or SVG, either
 * to a file or to a caller's stream. Each raster export calls renderImage, which paints the graph
 * into a buffer that is reused while the graph's size is unchanged. The image then goes to a
 * format writer that closes the stream, and the encode method disposes the Graphics held in g. SVG
 * export can instead draw the graph through an SVGEncoder, while this object listens for processed
 * lines and hands each event the graph's pending svgLine. Observers registered here are attached
 * only to GIF encoding.
 */
package com.torrerio.jetchart;

import com.torrerio.svg.PNGEncoder;
import com.torrerio.svg.SVGEncoder;
import com.torrerio.svg.SVGEvent;
import com.torrerio.svg.SVGGraphics;
import com.torrerio.svg.SVGListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JFrame;

public class TalreTor implements SVGListener {
    GenericGraph graph = null;
    /**
     * Off-screen image reused across renders; it is replaced only when the graph size differs from
     * cachedWidth and cachedHeight.
     */
    Image buffer = null;
    /**
     * Graphics from the last render; each successful encode method disposes it after writing.
     */
    Graphics g = null;
    /**
     * Size the buffer was created for; both start at zero, so the first render of a non-empty
     * graph creates a buffer.
     */
    int cachedWidth;
    int cachedHeight;

    /**
     * Created on first registration and null until then, which both removal and writeGif check
     * for.
     */
    private Vector observers = null;

    public TalreTor(GenericGraph graph) {
        this.graph = graph;
    }

    /**
     * Duplicates are not filtered, so an observer added twice is attached to the GIF encoder
     * twice.
     */
    public void addImageEncodingObserver(Observer observer) {
        if (observers == null) {
            observers = new Vector();
        }
        observers.addElement(observer);
    }

    /**
     * Ignores an observer that was never added; removeElement drops only its first occurrence.
     */
    public void removeImageEncodingObserver(Observer observer) {
        if (observers == null || !observers.contains(observer)) {
            return;
        }
        observers.removeElement(observer);
    }

    public void gifEncode(File file, int scale) throws IOException {
        Image image = renderImage();
        if(image == null) {
            throw new GraphException(transform(""));
        } else {
            // Scale is a percentage applied with integer division: a 640x480 image becomes 320x240
            // at scale 50 and 211x158 at scale 33.
            if(scale != 100) {
                int width = image.getWidth(null) * scale / 100;
                int height = image.getHeight(null) * scale / 100;
                image = image.getScaledInstance(width, height, Image.SCALE_DEFAULT);
            }

            // writeGif flushes and closes the file stream in its own finally block.
            this.writeGif(image, new FileOutputStream(file));
            this.g.dispose();
            System.gc();
        }
    }

    public void gifEncode(OutputStream stream) throws IOException {
        Image image = renderImage();
        if(image == null) {
            throw new GraphException(transform(""));
        } else {
            this.writeGif(image, stream);
            this.g.dispose();
            System.gc();
        }
    }

    public void pngEncode(File file, int compression) throws IOException {
        // Any level outside 1..9 falls back to 1, so both 0 and 12 encode with compression 1.
        if(compression < 1 || compression > 9) {
            compression = 1;
        }

        Image image = renderImage();
        if(image == null) {
            throw new GraphException(transform(""));
        } else {
            this.writePng(image, new FileOutputStream(file), compression);
            this.g.dispose();
            System.gc();
        }
    }

    public void pngEncode(OutputStream stream, int compression) throws IOException {
        if(compression < 1 || compression > 9) {
            compression = 1;
        }

        Image image = renderImage();
        if(image == null) {
            throw new GraphException(transform(""));
        } else {
            this.writePng(image, stream, compression);
            this.g.dispose();
            System.gc();
        }
    }

    public void jpegEncode(File file, int quality) throws IOException {
        // Quality outside 0..100 falls back to 0, so both -5 and 150 encode at quality 0.
        if(quality < 0 || quality > 100) {
            quality = 0;
        }

        Image image = renderImage();
        if(image == null) {
            throw new GraphException(transform(""));
        } else {
            this.writeJpeg(image, new FileOutputStream(file), quality);
            this.g.dispose();
            System.gc();
        }
    }

    public void jpegEncode(OutputStream stream, int quality) throws IOException {
        if(quality < 0 || quality > 100) {
            quality = 0;
        }

        Image image = renderImage();
        if(image == null) {
            throw new GraphException(transform(""));
        } else {
            this.writeJpeg(image, stream, quality);
            this.g.dispose();
            System.gc();
        }
    }

    /**
     * With embedImage the rendered raster is placed inside the SVG; otherwise writeSvg gets a null
     * image and encodes the graph as SVG drawing.
     */
    public void svgEncode(File file, boolean embedImage, int quality) throws IOException {
        if(embedImage) {
            Image image = this.renderImage();
            if(image == null) {
                throw new GraphException(transform(""));
            } else {
                this.writeSvg(image, new FileOutputStream(file), quality);
                this.g.dispose();
                System.gc();
            }
        } else {
            this.writeSvg(null, new FileOutputStream(file), quality);
        }
    }

    public void svgEncode(OutputStream stream, boolean embedImage, int quality) throws IOException {
        if(embedImage) {
            Image image = this.renderImage();
            if(image == null) {
                throw new GraphException(transform(""));
            }

            this.writeSvg(image, stream, quality);
            this.g.dispose();
            System.gc();
            // When GenericGraph.bE is zero the method ends after the embedded write; otherwise
            // control goes on to a second writeSvg call with no image on the same stream.
            if(GenericGraph.bE == 0) {
                return;
            }
        }

        this.writeSvg(null, stream, quality);
    }

    /**
     * Passes the graph's pending svgLine to the event and then clears it, so a line set on the
     * graph is attached to only one event.
     */
    public void lineProcessed(SVGEvent event) {
        if(this.graph.svgLine != null) {
            event.setSVGLine(this.graph.svgLine);
        }

        this.graph.svgLine = null;
    }

    void writeSvg(Image image, OutputStream stream, int quality) throws IOException {
        // svgExport stays true while the encoder runs and is reset at the end, just before the
        // shared SVGState is cleared.
        this.graph.svgExport = true;
        SVGEncoder encoder = new SVGEncoder(this.graph);
        encoder.setQuality(quality);
        encoder.setToolTipEnabled(this.graph.toolTip.enabled);
        encoder.setToolTipProperties(this.graph.toolTip.background, this.graph.toolTip.text,
                this.graph.toolTip.border, this.graph.toolTip.font);
        SVGGraphics svgGraphics = encoder.getSVGGraphics();
        svgGraphics.addSVGListener(this);
        if(image != null) {
            svgGraphics.drawImage(image, 0, 0, null);
            String svg = svgGraphics.getSVG();
            BufferedWriter writer = null;

            try {
                // OutputStreamWriter is built without a charset, so the SVG text is written in the
                // platform default encoding.
                writer = new BufferedWriter(new OutputStreamWriter(stream));
                writer.write(svg);
                writer.flush();
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    // The stream is closed before the writer that wraps it; close failures are
                    // printed rather than thrown, so an earlier write error is not replaced.
                    if(stream != null) {
                        stream.flush();
                        stream.close();
                    }

                    if(writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // notShown is forced to true for the encode and restored to its previous value
            // afterwards.
            boolean previousNotShown = this.graph.notShown;
            this.graph.notShown = true;
            this.graph.f = true;
            encoder.encode(stream);
            this.graph.notShown = previousNotShown;
        }

        graph.svgExport = false;
        SVGState.set(null);
    }

    /**
     * Returns the shared buffer, or null when no buffer could be created; each encode method turns
     * null into a GraphException.
     */
    Image renderImage() {
        JFrame frame = null;

        try {
            Dimension frameSize = null;
            // A graph that is neither shown nor off-screen gets a peer and a layout from a
            // temporary frame before it paints.
            if(this.graph.notShown && !this.graph.offScreen) {
                // The graph is not displayed, so it is laid out inside a temporary frame
                frame = new JFrame();
                frame.setSize(this.graph.getSize());
                frame.getContentPane().add(transform(""), this.graph);
                frame.addNotify();
                frame.validate();
                frameSize = frame.getSize();
                // Frame decorations take space from the graph: if a 400x300 frame leaves the graph
                // 384x262, the extras are 16 and 38, so the frame grows to 416x338 and the content
                // area is back to 400x300.
                int extraWidth = frame.getSize().width - this.graph.getSize().width;
                int extraHeight = frame.getSize().height - this.graph.getSize().height;
                frame.setSize(new Dimension(frame.getSize().width + extraWidth, frame.getSize().height + extraHeight));
                frame.validate();
            }

            // The buffer is recreated only on a size change; otherwise the old image is repainted
            // in place.
            if(this.cachedWidth != this.graph.getSize().width || this.cachedHeight != this.graph.getSize().height) {
                if(!this.graph.offScreen) {
                    this.buffer = this.graph.createImage(this.graph.getSize().width, this.graph.getSize().height);
                    // When GenericGraph.bE is nonzero, the plain image is replaced by one that
                    // uses the graph's imageType.
                    if(GenericGraph.bE != 0) {
                        this.buffer = this.graph.createImage(this.graph.getSize().width, this.graph.getSize().height, this.graph.imageType);
                    }
                } else {
                    this.buffer = this.graph.createImage(this.graph.getSize().width, this.graph.getSize().height, this.graph.imageType);
                }

                this.cachedWidth = this.graph.getSize().width;
                this.cachedHeight = this.graph.getSize().height;
            }

            if(this.buffer != null) {
                // A fresh Graphics is taken on each render and stored in g for the caller to
                // dispose.
                this.g = this.buffer.getGraphics();
                this.graph.paintComponent(this.g);
            }

            if(this.graph.notShown && !this.graph.offScreen) {
                // Sets the graph to frameSize, the frame size recorded before the frame was
                // enlarged.
                this.graph.setSize(frameSize);
            }
        } finally {
            // Runs even if painting throws, so the graph is always detached from the temporary
            // frame and the frame is disposed.
            if(frame != null) {
                frame.getContentPane().remove(this.graph);
                frame.dispose();
                System.gc();
            }

        }

        return this.buffer;
    }

    void writeGif(Image image, OutputStream stream) throws IOException {
        GifEncoder encoder = new GifEncoder(image, stream);
        // Existing observers are cleared first, so only observers registered on this object are
        // notified.
        encoder.deleteObservers();

        try {
            if(this.observers != null) {
                for(int i = 0; i < this.observers.size(); ++i) {
                    encoder.addObserver((Observer)this.observers.elementAt(i));
                }
            }

            encoder.encode();
        } finally {
            // The stream is always flushed and closed here, including one supplied by the caller;
            // close errors are printed and not propagated.
            try {
                if(stream != null) {
                    stream.flush();
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    private void writePng(Image image, OutputStream stream, int compression) throws IOException {
        PNGEncoder encoder = new PNGEncoder(image, compression, stream);

        try {
            encoder.encode();
        } finally {
            try {
                if(stream != null) {
                    stream.flush();
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    private void writeJpeg(Image image, OutputStream stream, int quality) throws IOException {
        JpegEncoder encoder = new JpegEncoder(image, quality, stream);

        try {
            encoder.encode();
        } finally {
            try {
                if(stream != null) {
                    stream.flush();
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    protected void finalize() throws Throwable {
        this.graph = null;
        this.buffer = null;
        this.g = null;
        this.observers = null;
        super.finalize();
    }

    // Decodes an obfuscated string by XOR-ing each character with a five-value key
    private static String transform(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            chars[i] ^= i % 5 != 0?(i % 5 != 1?(i % 5 != 2?(i % 5 != 3?125:20):116):104):22;
            ++i;
        } while(i < chars.length);
        return new String(chars);
    }
}
