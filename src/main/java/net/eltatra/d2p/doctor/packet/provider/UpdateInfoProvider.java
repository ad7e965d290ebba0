/*
 * Turns an update IQ into an UpdateInfoResult by capturing the results element as a string,
 * reparsing it with a DOM builder and reading the result tag as a boolean.
 */
package net.eltatra.d2p.doctor.packet.provider;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.eltatra.d2p.doctor.beans.UpdateInfoResult;

import org.jivesoftware.smack.packet.IQ;
import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;

public class UpdateInfoProvider extends BaseProvider {

	@Override
	public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
		String dom = parseStringFromXmlPullParser(xmlPullParser, "results");
		return createResultFromDom(dom);
	}

	private UpdateInfoResult createResultFromDom(String dom) throws Exception {
		UpdateInfoResult updateInfoResult = new UpdateInfoResult();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new ByteArrayInputStream(dom.getBytes("UTF-8")));
		String status = getTagContents("result", document);
		// parseBoolean yields true only for 'true' in any letter case; anything else, null
		// included, gives a false status.
		updateInfoResult.setStatus(Boolean.parseBoolean(status));
		return updateInfoResult;
	}



}
