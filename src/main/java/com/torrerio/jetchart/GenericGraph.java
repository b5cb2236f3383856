/*
 * Gradient chart panel with one extra step for SVG export. When svgExport is set and its tooltip
 * is enabled with non-null text, it stores in svgLine an invisible full-size rectangle that
 * carries the escaped tooltip text and the showTip and hideTip handlers. It then fills the whole
 * area with the current colour, after the gradient rows.
 */
package com.torrerio.jetchart;

import com.torrerio.svg.SVGGraphics;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class GenericGraph extends GradientPanel {
    public boolean offScreen;
    public boolean notShown;
    public Note toolTip = new Note();
    int imageType = BufferedImage.TYPE_INT_RGB;
    String svgLine;
    boolean svgExport;
    boolean f;
    static int bE;

    Image createImage(int width, int height, int type) {
        return new BufferedImage(width, height, type);
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        String text = getToolTipText();
        if (this.svgExport && this.toolTip.enabled && text != null) {
            this.svgLine = String.format("<rect width=\"%d\" height=\"%d\" fill-opacity=\"0\" data-tip=\"%s\" onmousemove=\"showTip(evt)\""
                    + " onmouseout=\"hideTip()\"/>", getWidth(), getHeight(), SVGGraphics.escape(text));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
