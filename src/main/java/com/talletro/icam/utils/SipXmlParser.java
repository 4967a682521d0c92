/*
 * Pull-parses XML text into VideoTimePeriod objects, one per item element, and never throws to the
 * caller.
 */
package com.talletro.icam.utils;

import android.util.Xml;

import com.talletro.icam.model.VideoTimePeriod;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the XML bodies of the SIP messages a camera sends back.
 */
public class SipXmlParser {

	/**
	 * The recordings of a history-record reply:
	 * {@code <history ...><item start="unix s" end="unix s" file="name"/>...</history>}. Items
	 * read before a broken one are kept.
	 */
	public static List<VideoTimePeriod> parseHistoryRecords(String body) {
		List<VideoTimePeriod> periods = new ArrayList<VideoTimePeriod>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(body));
			// Every event is visited, so item tags count at any depth; the name test ignores case.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "item".equalsIgnoreCase(parser.getName())) {
					// A missing start or end gives null to parseLong, which throws just as bad
					// digits do; file is passed on even when absent, as null.
					periods.add(new VideoTimePeriod(Long.parseLong(parser.getAttributeValue(null, "start")),
							Long.parseLong(parser.getAttributeValue(null, "end")), parser.getAttributeValue(null, "file")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return periods;
	}
}
