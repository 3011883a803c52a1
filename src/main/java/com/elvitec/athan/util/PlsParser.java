/*
 * Extracts stream URLs from a playlist read over a URL connection. The constructor opens the
 * connection and reader. getUrls keeps each line's text from its first "http" onward. getUrls
 * closes the reader, so a second call finds it closed, catches the IOException and returns an
 * empty list.
 */
package com.elvitec.athan.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

public class PlsParser {
    private final BufferedReader reader;

    public PlsParser(String url) throws Exception {
        URL server = new URL(url);
        URLConnection connection = server.openConnection();
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
    }

    /**
     * Returns null only at end of input, and "" for lines without "http", which getUrls drops. For
     * example, "File1=" followed by a URL yields just the URL.
     */
    private String parseLine(String line) {
        if (line == null) {
            return null;
        }

        line = line.trim();

        if (line.indexOf("http") >= 0) {
            return line.substring(line.indexOf("http"));
        }

        return "";
    }

    public List<String> getUrls() {
        List<String> result = new LinkedList<String>();

        // a read error is logged and reading stops
        while (true) {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String url = parseLine(line);

                    if (url != null && !url.equals("")) {
                        result.add(url);
                    }
                }

                // Both return paths pass through finally, so the reader is closed whether reading
                // ends normally or fails. The outer loop never repeats.
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
