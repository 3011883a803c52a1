/*
 * Fetches a playlist over the network and extracts stream URLs, keeping from each line the text
 * that starts at its first "http". The constructor opens the connection at once, and getUrls reads
 * the stream and closes it, so only the first getUrls call returns data.
 */
package com.elvitec.athan.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

public class PlsParser {

	private final BufferedReader reader;

	public PlsParser(String streamUrl) throws Exception {
		final URL url = new URL(streamUrl);
		final URLConnection con = url.openConnection();
		reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
	}

	public List<String> getUrls() {
		final LinkedList<String> streams = new LinkedList<String>();

		// Reading stops at the end of the stream or at the first I/O error
		while (true) {
			try {
				for (String str = reader.readLine(); str != null; str = reader
						.readLine()) {
					final String url = this.parseLine(str);
					if (url != null && !url.equals(""))
						streams.add(url);
				}
				return streams;
			} catch (final IOException e) {
				e.printStackTrace();
				return streams;
			} finally {
				try {
					reader.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String parseLine(final String line) {
		if(line == null){
			return null;
		} else {
			final String str = line.trim();
			String parsed_line = "";

			if(str.indexOf("http") >= 0){
				parsed_line = str.substring(str.indexOf("http"));
			}

			return parsed_line;
		}
		
	}
}
