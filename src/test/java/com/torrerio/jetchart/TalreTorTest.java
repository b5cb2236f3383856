/*
 * JUnit checks of TalreTor's output for a 40 by 20 off-screen graph that fades from red to blue
 * and has the tooltip "a < b". They cover image sizes and pixels, GIF progress, the fallback of
 * out-of-range settings and the structure of both SVG variants.
 */
package com.torrerio.jetchart;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.*;

public class TalreTorTest {
    GenericGraph graph = new GenericGraph();
    TalreTor encoder = new TalreTor(graph);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    File file = new File("target/graph");

    {
        // JUnit creates a fresh instance per test, so this setup runs each time; deleting the file
        // makes the exists checks meaningful.
        graph.offScreen = true;
        graph.setSize(40, 20);
        graph.setBackground(Color.red);
        graph.setForeground(Color.blue);
        graph.setToolTipText("a < b");
        graph.toolTip.enabled = true;
        file.delete();
    }

    private static BufferedImage read(Object input, int width, int height) throws IOException {
        BufferedImage image = ImageIO.read(ImageIO.createImageInputStream(input));
        // Comparing "WxH" strings reports both dimensions on failure.
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
        return image;
    }

    @Test
    public void graphNeitherShownNorOffScreenWritesNoFile() {
        // With the graph neither off-screen nor shown, encoding must fail without creating the
        // file.
        graph.offScreen = false;
        graph.notShown = true;
        assertThrows(RuntimeException.class, () -> encoder.pngEncode(file, 5));
        assertFalse(file.exists());
    }

    @Test
    public void gifIsScaledAndObserversHearProgress() throws IOException {
        List<Object> heard = new ArrayList<>();
        // Fails the test if it is ever notified, which proves that removal works.
        Observer removed = (source, progress) -> fail();
        encoder.addImageEncodingObserver((source, progress) -> heard.add(progress));
        encoder.addImageEncodingObserver(removed);
        encoder.removeImageEncodingObserver(removed);
        encoder.gifEncode(file, 50);
        // Scale 50 halves 40 by 20 to 20 by 10; only a threshold is checked, because the GIF
        // palette may shift the red of the top row.
        assertTrue(new Color(read(file, 20, 10).getRGB(0, 0)).getRed() > 200);
        assertEquals(100, heard.get(heard.size() - 1));
    }

    @Test
    public void pngHasGraphSizeAndGradient() throws IOException {
        encoder.pngEncode(out, 9);
        BufferedImage png = read(new ByteArrayInputStream(out.toByteArray()), 40, 20);
        // Lossless PNG keeps row 0 exactly the background and row 19, where y equals last, exactly
        // the foreground.
        assertEquals(Color.red.getRGB(), png.getRGB(0, 0));
        assertEquals(Color.blue.getRGB(), png.getRGB(39, 19));
    }

    @Test
    public void jpegHasGraphSize() throws IOException {
        encoder.jpegEncode(file, 80);
        // JPEG is lossy, so only the size is checked.
        read(file, 40, 20);
    }

    @Test
    public void settingsOutOfRangeFallBack() throws IOException {
        ByteArrayOutputStream fallback = new ByteArrayOutputStream();
        encoder.pngEncode(out, 1);
        encoder.jpegEncode(out, 0);
        encoder.pngEncode(fallback, 0);
        encoder.jpegEncode(fallback, 101);
        // The concatenated outputs must match byte for byte, which holds when PNG level 0 acts
        // like 1 and JPEG 101 acts like 0.
        assertArrayEquals(out.toByteArray(), fallback.toByteArray());
    }

    @Test
    public void vectorSvgHasRowsAndTooltip() throws Exception {
        encoder.svgEncode(out, false, 80);
        String svg = out.toString("UTF-8");
        NodeList paths = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()))
                .getElementsByTagName("path");
        // One path per gradient row; the expected colour repeats GradientPanel's integer
        // arithmetic, so row 1 has red 255 - 13 = 242.
        assertEquals(20, paths.getLength());
        for (int i = 0; i < 20; i++) {
            assertEquals(String.format("#%02x00%02x", 255 - 255 * i / 19, 255 * i / 19), ((Element) paths.item(i)).getAttribute("fill"));
        }
        // The tip rectangle must follow every row, so it is painted on top and receives the mouse
        // events.
        assertTrue(svg.indexOf("data-tip=\"a &lt; b\"") > svg.lastIndexOf("<path"));
        // The default Note colours and the 12-point font give baseline 14.
        assertTrue(svg.contains("fill=\"#ffffe1\" stroke=\"#808080\"/><text x=\"3\" y=\"14\" fill=\"#000000\""));
    }

    @Test
    public void embeddedSvgHoldsJpeg() throws Exception {
        encoder.svgEncode(out, true, 80);
        String svg = out.toString("UTF-8");
        // 23 is the length of the data URL prefix, and the decoded JPEG must be the full 40 by 20
        // graph.
        int data = svg.indexOf("data:image/jpeg;base64,") + 23;
        read(new ByteArrayInputStream(Base64.getDecoder().decode(svg.substring(data, svg.indexOf('"', data)))), 40, 20);
    }
}
