/*
 * Parses a registration-check results IQ into a CheckRegistResult. The results element is
 * serialised to text by parseStringFromXmlPullParser and reparsed as a DOM. Every item element
 * then becomes one CheckRegistItem holding a phone and a RegistStatus, added in document order.
 */
package net.eltatra.d2p.doctor.packet.provider;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.eltatra.d2p.doctor.beans.CheckRegistItem;
import net.eltatra.d2p.doctor.beans.CheckRegistResult;
import net.eltatra.d2p.doctor.beans.RegistStatus;

import org.jivesoftware.smack.packet.IQ;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class CheckRegistProvider extends BaseProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		String dom = parseStringFromXmlPullParser(parser, "results");
		return createResultFromDom(dom);
	}

	private CheckRegistResult createResultFromDom(String dom) throws Exception {
		CheckRegistResult result = new CheckRegistResult();

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// reject DOCTYPE declarations to block external entities
		try {
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder documentBuilder = documentBuilderFactory
				.newDocumentBuilder();
		Document document = documentBuilder.parse(new ByteArrayInputStream(dom
				.getBytes("UTF-8")));

		// getElementsByTagName matches item elements at any depth, not just direct children of the
		// root.
		NodeList list = document.getElementsByTagName("item");
		for (int i = 0; i < list.getLength(); i++) {
			CheckRegistItem item = new CheckRegistItem();
			// Reads by position: the first child node must be the phone and the second the status,
			// with no whitespace text between them. An item with fewer than two child nodes gets
			// null from item(1) and throws.
			item.setPhone(list.item(i).getChildNodes().item(0).getTextContent());
			String st = list.item(i).getChildNodes().item(1).getTextContent();
			// Trimming lets padded values such as " 1 " match the codes below.
			if (st != null) {
				st = st.trim();
			}
			// Mapping: -1 gives AUDIT, 1 gives REGISTERED, and any other text, including empty,
			// gives UNREGIST; for example 0 and 2 both end up UNREGIST.
			if (st == null) {
				item.setRegistStatus(RegistStatus.UNREGIST);
			} else if (st.equals("-1")) {
				item.setRegistStatus(RegistStatus.AUDIT);
			} else if (st.equals("1")) {
				item.setRegistStatus(RegistStatus.REGISTERED);
			} else {
				item.setRegistStatus(RegistStatus.UNREGIST);
			}
			result.getItems().add(item);
		}

		return result;

	}

}
