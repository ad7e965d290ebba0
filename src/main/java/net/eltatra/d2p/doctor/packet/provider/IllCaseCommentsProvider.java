/*
 * Parses a comments results IQ into an IllCaseCommentsCollection. The results element is
 * serialised to text and reparsed as a DOM. Each item element anywhere in the tree becomes one
 * IllCaseComments, whose createat, createby, data, guid and target are filled from child elements
 * of those names, in document order.
 */
package net.eltatra.d2p.doctor.packet.provider;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.eltatra.d2p.doctor.beans.IllCaseComments;
import net.eltatra.d2p.doctor.beans.IllCaseCommentsCollection;

import org.jivesoftware.smack.packet.IQ;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class IllCaseCommentsProvider extends BaseProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		String dom = parseStringFromXmlPullParser(parser, "results");
		return createResultFromDom(dom);
	}

	private IllCaseCommentsCollection createResultFromDom(String dom)
			throws Exception {
		IllCaseCommentsCollection collection = new IllCaseCommentsCollection();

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

		NodeList list = document.getElementsByTagName("item");
		for (int i = 0; i < list.getLength(); i++) {
			IllCaseComments comments = new IllCaseComments();

			// Children are matched by name rather than by position, so their order and any
			// whitespace between them do not matter.
			NodeList innerList = list.item(i).getChildNodes();

			// A child missing from the item leaves that field unset, a repeated child overwrites
			// the earlier value, and unknown names are ignored. Every value is stored as raw text,
			// createat included.
			for (int j = 0; j < innerList.getLength(); j++) {
				if (innerList.item(j).getNodeName().equals("createat")) {
					comments.setCreateAt(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("createby")) {
					comments.setCreateBy(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("data")) {
					comments.setData(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("guid")) {
					comments.setGuid(innerList.item(j).getTextContent());
				}
				if (innerList.item(j).getNodeName().equals("target")) {
					comments.setTarget(innerList.item(j).getTextContent());
				}
			}

			// Every item is added, even one with no recognised children, so the collection has one
			// entry per item element.
			collection.getComments().add(comments);

		}

		return collection;

	}
}
