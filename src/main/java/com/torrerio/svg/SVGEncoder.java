/*
 * Renders a GenericGraph into SVG text. The constructor binds a fresh SVGGraphics to this encoder
 * and publishes it in SVGState. The setters store the quality and tooltip settings that the
 * graphics reads, and encode paints the graph, writes the document as UTF-8 and closes the stream.
 */
package com.torrerio.svg;

import com.torrerio.jetchart.GenericGraph;
import com.torrerio.jetchart.Note;
import com.torrerio.jetchart.SVGState;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SVGEncoder {
    GenericGraph graph;
    int quality;
    /**
     * This Note is separate from the graph's own, and only this one decides whether getSVG appends
     * the tooltip script.
     */
    Note toolTip = new Note();
    SVGGraphics graphics;

    public SVGEncoder(GenericGraph graph) {
        this.graph = graph;
        this.graphics = new SVGGraphics(this);
        SVGState.set(this.graphics);
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setToolTipEnabled(boolean enabled) {
        this.toolTip.enabled = enabled;
    }

    public void setToolTipProperties(Color background, Color text, Color border, Font font) {
        this.toolTip.background = background;
        this.toolTip.text = text;
        this.toolTip.border = border;
        this.toolTip.font = font;
    }

    public SVGGraphics getSVGGraphics() {
        return this.graphics;
    }

    public void encode(OutputStream stream) throws IOException {
        // The collected lines are never reset, so a second call writes the earlier elements again
        // before the new ones.
        this.graph.paintComponent(this.graphics);
        stream.write(this.graphics.getSVG().getBytes(StandardCharsets.UTF_8));
        stream.close();
    }
}
