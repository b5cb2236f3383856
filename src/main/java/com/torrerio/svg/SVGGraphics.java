/*
 * AWT Graphics that records drawing as SVG markup instead of pixels. Shapes become path elements
 * built from their path iterators, strings become text elements and images become base64 JPEG
 * image elements, all offset by the translation in x and y. Every element passes through emit,
 * where listeners may rewrite it, before it joins lines. getSVG wraps those lines in a root
 * element sized to the encoder's graph and, when the encoder's tooltip is enabled, appends the
 * tooltip group and script.
 */
package com.torrerio.svg;

import com.torrerio.jetchart.JpegEncoder;
import com.torrerio.jetchart.Note;

import java.awt.*;
import java.awt.geom.*;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class SVGGraphics extends Graphics implements Cloneable {
    /**
     * The placeholders are, in order: box height, box fill, box border, text baseline, text colour
     * and font style. The group has no whitespace between its children, so firstChild and
     * lastChild are the box and the text. showTip copies the target's data-tip into the text,
     * widens the box to the text width plus 6 and moves the group 10 pixels right of and below the
     * pointer.
     */
    private static final String TOOLTIP = "<g id=\"tip\" visibility=\"hidden\"><rect height=\"%d\" fill=\"%s\" stroke=\"%s\"/>"
            + "<text x=\"3\" y=\"%d\" fill=\"%s\"%s/></g>\n<script><![CDATA[function showTip(evt){var tip=document.getElementById('tip'),"
            + "text=tip.lastChild;text.textContent=evt.target.dataset.tip;"
            + "tip.firstChild.setAttribute('width',text.getComputedTextLength()+6);tip.style.visibility='visible';"
            + "tip.setAttribute('transform','translate('+(evt.clientX+10)+','+(evt.clientY+10)+')')}\n"
            + "function hideTip(){document.getElementById('tip').style.visibility='hidden'}]]></script>\n";
    SVGEncoder encoder;
    /**
     * Grows for the life of this object and is shared with every copy made by create.
     */
    StringBuilder lines = new StringBuilder();
    List<SVGListener> listeners = new ArrayList<>();
    Color color = Color.black;
    Font font = new Font("SansSerif", Font.PLAIN, 12);
    Shape clip;
    int x;
    int y;

    SVGGraphics(SVGEncoder encoder) {
        this.encoder = encoder;
    }

    public void addSVGListener(SVGListener listener) { this.listeners.add(listener); }

    public String getSVG() {
        StringBuilder svg = new StringBuilder(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<svg xmlns=\"http://www.w3.org/2000/svg\""
                + " xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"%d\" height=\"%d\">\n%s", this.encoder.graph.getWidth(),
                this.encoder.graph.getHeight(), this.lines));
        // With a 12-point tooltip font, the box is 18 high and the text baseline sits at 14.
        Note toolTip = this.encoder.toolTip;
        if (toolTip.enabled) {
            svg.append(String.format(TOOLTIP, toolTip.font.getSize() + 6, hex(toolTip.background), hex(toolTip.border), toolTip.font.getSize() + 2, hex(toolTip.text),
                    font(toolTip.font)));
        }
        return svg.append("</svg>\n").toString();
    }

    /**
     * The ampersand is replaced first, so the entities added afterwards are not escaped again; "a
     * < b" becomes "a &lt; b".
     */
    public static String escape(String text) { return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private static String hex(Color color) {
        // Masking with 0xffffff drops alpha, so Color.gray gives #808080 and Color(255, 255, 225)
        // gives #ffffe1.
        return String.format("#%06x", color.getRGB() & 0xffffff);
    }

    /**
     * Builds a CSS font shorthand; for example, 12-point plain SansSerif gives "normal normal 12px
     * SansSerif".
     */
    private static String font(Font font) {
        return String.format(" style=\"font:%s %s %dpx %s\"", font.isItalic() ? "italic" : "normal", font.isBold() ? "bold" : "normal",
                font.getSize(), escape(font.getFamily()));
    }

    /**
     * All listeners share one event, so each sees the line as the previous one left it; the final
     * text is stored with a trailing newline.
     */
    private void emit(String line) {
        SVGEvent event = new SVGEvent();
        event.setSVGLine(line);
        for (SVGListener listener : this.listeners) {
            listener.lineProcessed(event);
        }
        this.lines.append(event.getSVGLine()).append('\n');
    }

    private void shape(Shape shape, boolean fill) {
        StringBuilder d = new StringBuilder();
        double[] point = new double[6];
        for (PathIterator it = shape.getPathIterator(AffineTransform.getTranslateInstance(this.x, this.y)); !it.isDone(); it.next()) {
            int type = it.currentSegment(point);
            // PathIterator segment types 0 to 4 are moveto, lineto, quadto, cubicto and close,
            // matching these letters and the coordinate counts 2, 2, 4, 6 and 0 below; six slots
            // fit the largest.
            d.append("MLQCZ".charAt(type));
            for (int i = 0; i < new int[] {2, 2, 4, 6, 0}[type]; i++) {
                d.append(point[i]).append(' ');
            }
        }
        // Filled shapes use the colour as fill, and outlines get no fill with the colour as
        // stroke. For fillRect(0, 0, 40, 1) the path begins "M0.0 0.0 L40.0 0.0".
        emit("<path d=\"" + d.toString().trim() + (fill ? "\" fill=\"" : "\" fill=\"none\" stroke=\"")
                + hex(this.color) + "\"/>");
    }

    public Graphics create() {
        try {
            // Object.clone is shallow. The copy gets its own offset, colour, font and clip, but it
            // appends to the same lines and listeners, so whatever is drawn through it lands in
            // the same document.
            return (Graphics) clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public void translate(int x, int y) {
        this.x += x;
        this.y += y;
    }

    public Color getColor() { return this.color; }

    public void setColor(Color color) { this.color = color; }

    public void setPaintMode() {}

    public void setXORMode(Color color) {}

    public Font getFont() { return this.font; }

    public void setFont(Font font) { this.font = font; }

    public FontMetrics getFontMetrics(Font font) { return this.encoder.graph.getFontMetrics(font); }

    public Rectangle getClipBounds() { return this.clip == null ? null : this.clip.getBounds(); }

    public void clipRect(int x, int y, int width, int height) {
        Rectangle rectangle = new Rectangle(x, y, width, height);
        // The new rectangle is intersected with the bounding box of the current clip, so a
        // non-rectangular clip is first widened to its bounds.
        this.clip = this.clip == null ? rectangle : rectangle.intersection(this.clip.getBounds());
    }

    public void setClip(int x, int y, int width, int height) { this.clip = new Rectangle(x, y, width, height); }

    public Shape getClip() { return this.clip; }

    public void setClip(Shape clip) { this.clip = clip; }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {}

    public void drawLine(int x1, int y1, int x2, int y2) { shape(new Line2D.Float(x1, y1, x2, y2), false); }

    public void fillRect(int x, int y, int width, int height) { shape(new Rectangle(x, y, width, height), true); }

    public void clearRect(int x, int y, int width, int height) {
        Color color = this.color;
        // Paints with the graph's background, then restores the current colour so later calls keep
        // drawing in it.
        this.color = this.encoder.graph.getBackground();
        fillRect(x, y, width, height);
        this.color = color;
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        shape(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight), false);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        shape(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight), true);
    }

    public void drawOval(int x, int y, int width, int height) { shape(new Ellipse2D.Float(x, y, width, height), false); }

    public void fillOval(int x, int y, int width, int height) { shape(new Ellipse2D.Float(x, y, width, height), true); }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        shape(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN), false);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        shape(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE), true);
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        Path2D.Float path = new Path2D.Float();
        // Starts at the first point and joins each later point, up to nPoints, with a straight
        // segment; the path is stroked and not closed.
        path.moveTo(xPoints[0], yPoints[0]);
        for (int i = 1; i < nPoints; i++) {
            path.lineTo(xPoints[i], yPoints[i]);
        }
        shape(path, false);
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) { shape(new Polygon(xPoints, yPoints, nPoints), false); }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) { shape(new Polygon(xPoints, yPoints, nPoints), true); }

    public void drawString(String str, int x, int y) {
        // The position includes the current offset, and both the text and the font family are
        // escaped for XML.
        emit("<text x=\"" + (this.x + x) + "\" y=\"" + (this.y + y) + "\" fill=\"" + hex(this.color) + "\"" + font(this.font) + ">"
                + escape(str) + "</text>");
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        String str = "";
        // Character attributes are dropped, and only the characters are drawn as plain text.
        for (char c = iterator.first(); c != CharacterIterator.DONE; c = iterator.next()) {
            str += c;
        }
        drawString(str, x, y);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            // Quality comes from SVGEncoder.setQuality and is divided by 100, so 80 becomes 0.8,
            // and if it was never set it is 0. The IOException is wrapped because drawImage cannot
            // throw a checked exception.
            new JpegEncoder(img, this.encoder.quality, jpeg).encode();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        emit("<image x=\"" + (this.x + x) + "\" y=\"" + (this.y + y) + "\" width=\"" + width + "\" height=\"" + height
                + "\" xlink:href=\"data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"/>");
        return true;
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return drawImage(img, x, y, img.getWidth(null), img.getHeight(null), observer);
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) { return drawImage(img, x, y, observer); }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        return drawImage(img, x, y, width, height, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        // Crops the source rectangle from an RGB copy and draws it into the destination box;
        // source 10 to 30 across by 0 to 20 down becomes a 20 by 20 image.
        return drawImage(JpegEncoder.rgb(img).getSubimage(sx1, sy1, sx2 - sx1, sy2 - sy1), dx1, dy1, dx2 - dx1, dy2 - dy1, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor,
            ImageObserver observer) {
        return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    public void dispose() {}
}
