/*
 * Turns a results IQ into an IllCaseStatusCollection. parseIQ has BaseProvider's
 * parseStringFromXmlPullParser serialise the results element to a string. parseIQFromDom then
 * reparses that string as a DOM and reads each item child of the root as a case id and a status
 * code joined by ##. parseIQFromDom is public, so it can also parse an XML string directly.
 */
package net.eltatra.d2p.doctor.packet.provider;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.eltatra.d2p.doctor.beans.IllCaseStatus;
import net.eltatra.d2p.doctor.beans.IllCaseStatusCollection;

import org.jivesoftware.smack.packet.IQ;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class CheckIllcaseProvider extends BaseProvider  {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		String dom = parseStringFromXmlPullParser(parser, "results");
		return parseIQFromDom(dom);
	}
	
	public IllCaseStatusCollection parseIQFromDom(String dom) throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations to block external entities
		try {
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.parse(new ByteArrayInputStream(dom.getBytes("UTF-8")));
		
		IllCaseStatusCollection collection = new IllCaseStatusCollection();
		
		// Scans only the direct children of the document's first child node, so item elements
		// nested deeper are never reached.
		NodeList list = document.getChildNodes().item(0).getChildNodes();
		for (int i=0;i<list.getLength();i++) {
			IllCaseStatus status = new IllCaseStatus();
			// Whitespace text and other elements are skipped by a case-insensitive name test; the
			// status object made for them is simply dropped.
			if (list.item(i).getNodeName().equalsIgnoreCase("item")) {
				// Example: text abc##2 gives caseId abc and status 2. Text without ## throws
				// ArrayIndexOutOfBoundsException at index 1, and a non-numeric status throws
				// NumberFormatException, either of which aborts the whole parse.
				String[] partsStrings = list.item(i).getTextContent().split("##");
				status.setCaseId(partsStrings[0]);
				status.setStatus(Integer.parseInt(partsStrings[1]));
				collection.getStatus().add(status);
			}
		}
		
		return collection;
	}
	
}
