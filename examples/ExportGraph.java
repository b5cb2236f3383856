/*
 * Command-line demo that paints an off-screen 300 by 200 white-to-blue graph with a Sales tooltip.
 * One TalreTor writes it as GIF, PNG, JPEG and two SVG files into the directory named by the first
 * argument, and every progress report is printed.
 */
import com.torrerio.jetchart.*;

import java.awt.Color;
import java.io.File;

public class ExportGraph {
    public static void main(String[] args) throws Exception {
        GenericGraph graph = new GenericGraph();
        graph.offScreen = true;
        graph.setSize(300, 200);
        graph.setBackground(Color.white);
        graph.setForeground(Color.blue);
        graph.setToolTipText("Sales");
        graph.toolTip.enabled = true;
        TalreTor encoder = new TalreTor(graph);
        encoder.addImageEncodingObserver((source, progress) -> System.out.println("GIF " + progress + "%"));
        // The directory is created first because each encoder writes straight into a file inside
        // it.
        new File(args[0]).mkdirs();
        encoder.gifEncode(new File(args[0], "graph.gif"), 50);
        encoder.pngEncode(new File(args[0], "graph.png"), 9);
        encoder.jpegEncode(new File(args[0], "graph.jpg"), 90);
        encoder.svgEncode(new File(args[0], "embedded.svg"), true, 90);
        encoder.svgEncode(new File(args[0], "vector.svg"), false, 90);
    }
}
