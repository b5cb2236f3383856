/*
 * Tooltip style holder, disabled by default, whose colours and font the SVG tooltip template
 * reads.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;

public class Note {
    public boolean enabled;
    public Color background = new Color(255, 255, 225);
    public Color text = Color.black;
    public Color border = Color.gray;
    public Font font = new Font("SansSerif", Font.PLAIN, 12);
}
