/*
 * Checked I/O exception that carries nothing beyond its message text.
 */
package com.torrerio.jetchart;

import java.io.IOException;

public class GraphException extends IOException {
    public GraphException(String message) {
        super(message);
    }
}
