/*
 * Reads an illcase element straight off the pull parser, without building a DOM. It records the
 * element's type attribute and the text inside it. On the closing illcase tag it passes both to
 * the listener held statically by IllCaseProviderImpl, if one is set, and returns an empty MUCInfo
 * as the IQ.
 */
package net.eltatra.d2p.doctor.packet.provider;

import net.eltatra.d2p.doctor.beans.MUCInfo;
import net.eltatra.d2p.doctor.provider.impl.IllCaseProviderImpl;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class IllCasePacketExtensionProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		int eventType = parser.getEventType();

		MUCInfo info = new MUCInfo();
		
		// Starting from empty strings means the listener gets an empty guid when no text appears;
		// the type attribute is null if it is absent.
		String newIllCaseGuid = "";
		String newIllCaseManager = "";

		// Loops until the closing illcase tag; every other end tag is passed over.
		while (true) {
			if (eventType == XmlPullParser.START_TAG) {
				if ("illcase".equals(parser.getName())) {
					newIllCaseManager = parser.getAttributeValue("", "type");
				}
			} else if (eventType == XmlPullParser.TEXT) {
				// Each text event overwrites the last, so only the final text chunk is kept.
				newIllCaseGuid = parser.getText();
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("illcase".equals(parser.getName())) {
					if (IllCaseProviderImpl.getNewIllCaseListener() != null) {
						IllCaseProviderImpl.getNewIllCaseListener().process(newIllCaseManager, newIllCaseGuid);
					}
					return info;
				}
			}

			eventType = parser.next();
		}
	}
}
