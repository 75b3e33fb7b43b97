/*
 * Background thread that reads an input stream line by line, discards every line until end of
 * stream, then closes the stream.
 */
package com.privira.battery.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamDrainer extends Thread {
    InputStream stream;
    String tag;

    StreamDrainer(InputStream stream, String tag) {
        this.stream = stream;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            InputStreamReader isr = new InputStreamReader(stream);
            BufferedReader br = new BufferedReader(isr);
            // Lines are dropped; reading simply continues until readLine returns null at end of
            // stream.
            String line = null;
            while ((line = br.readLine()) != null) ;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after end of stream or a read error; errors from close are ignored.
            try {
                if (stream != null)
                    stream.close();
            } catch (Exception e2) {
            }
        }
    }
}
