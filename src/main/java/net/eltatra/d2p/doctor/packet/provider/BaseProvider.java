package net.eltatra.d2p.doctor.packet.provider;

import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 * Base of the parsers of the server's own IQs: each takes the element it reads out of the IQ as an XML text and
 * reads that as a document.
 */
public abstract class BaseProvider implements IQProvider {

	/** The element named tag inside the current one, as XML text (without attributes); "" when there is none. */
	protected String parseStringFromXmlPullParser(XmlPullParser parser, String tag) throws Exception {
		StringBuilder xml = new StringBuilder();
		int depth = parser.getDepth(), inside = 0;
		for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
			if (event == XmlPullParser.START_TAG && (inside > 0 || parser.getName().equals(tag))) {
				inside++;
				xml.append('<').append(parser.getName()).append('>');
			} else if (event == XmlPullParser.TEXT && inside > 0) {
				xml.append(StringUtils.escapeForXML(parser.getText()));
			} else if (event == XmlPullParser.END_TAG && inside > 0) {
				inside--;
				xml.append("</").append(parser.getName()).append('>');
			}
		}
		return xml.toString();
	}

	/** The text of the first element named tag, or null when there is none. */
	protected String getTagContents(String tag, Document document) {
		NodeList list = document.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}
}
