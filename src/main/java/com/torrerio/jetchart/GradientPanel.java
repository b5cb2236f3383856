/*
 * Paints a vertical gradient from the background colour on the top row to the foreground colour on
 * the bottom row, one filled 1-pixel row at a time.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class GradientPanel extends JPanel {
    public void paintComponent(Graphics g) {
        Color top = getBackground();
        Color bottom = getForeground();
        // A height of 1 would give a zero divisor. With height 20, last is 19, and red fading from
        // 255 to 0 gives 242 on row 1 after integer truncation.
        int last = Math.max(getHeight() - 1, 1);
        for (int y = 0; y < getHeight(); y++) {
            g.setColor(new Color(mix(top.getRed(), bottom.getRed(), y, last),
                    mix(top.getGreen(), bottom.getGreen(), y, last), mix(top.getBlue(), bottom.getBlue(), y, last)));
            g.fillRect(0, y, getWidth(), 1);
        }
    }

    private static int mix(int top, int bottom, int y, int last) {
        return top + (bottom - top) * y / last;
    }
}
