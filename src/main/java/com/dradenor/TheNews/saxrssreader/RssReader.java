/*
 * Downloads an RSS feed with connect and read timeouts and parses it with SAX into an RssFeed. The
 * handler builds an RssItem for each item element and fills it from the title, link and
 * description elements inside it.
 */
package com.dradenor.TheNews.saxrssreader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 feed with SAX. A connect or read timeout reaches the caller as
 * java.net.SocketTimeoutException.
 */
public class RssReader {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	public static RssFeed read(URL url) throws SAXException, IOException {
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		// Opens the connection; a timeout here or while parsing throws SocketTimeoutException.
		InputStream in = connection.getInputStream();
		try {
			RssHandler handler = new RssHandler();
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			return handler.feed;
		} catch (ParserConfigurationException e) {
			// Wrapped so callers handle only SAX and I/O exceptions.
			throw new SAXException(e);
		} finally {
			// Closes the stream even when parsing fails.
			in.close();
		}
	}

	/**
	 * Collects title, link and description of each item; elements outside items are skipped.
	 */
	private static class RssHandler extends DefaultHandler {

		private final RssFeed feed = new RssFeed();
		private RssItem item;
		private final StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (qName.equals("item")) {
				item = new RssItem();
			}
			// Clearing at each start tag leaves only the current element's text, since characters
			// may arrive in several pieces.
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Skips elements outside an item, such as the channel's own title and link.
			if (item == null) {
				return;
			}
			String value = text.toString().trim();
			if (qName.equals("item")) {
				feed.addRssItem(item);
				// Cleared so elements after this item and before the next are ignored.
				item = null;
			} else if (qName.equals("title")) {
				item.setTitle(value);
			} else if (qName.equals("link")) {
				item.setLink(value);
			} else if (qName.equals("description")) {
				item.setDescription(value);
			}
			text.setLength(0);
		}
	}
}
