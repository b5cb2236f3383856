package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;

public class Note {
    public boolean B;
    public Color c = new Color(255, 255, 225);
    public Color b = Color.black;
    public Color g = Color.gray;
    public Font f = new Font("SansSerif", Font.PLAIN, 12);
}
