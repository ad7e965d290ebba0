/*
 * Builds a User from a user IQ: the element is captured as a string and reparsed into a DOM. Fixed
 * tags, plus the children of a single properties element, are then copied into the User.
 */
package net.eltatra.d2p.doctor.packet.provider;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;

import org.jivesoftware.smack.packet.IQ;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class UserInfoProvider extends BaseProvider {

	@Override
	public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
		String dom = parseStringFromXmlPullParser(xmlPullParser, "user");
		return createResultFromDom(dom);
	}

	/**
	 * Never returns null: on any exception the stack trace is printed and the partly filled User
	 * is returned, or an empty one if parsing failed before it was created.
	 */
	private User createResultFromDom(String dom) throws Exception {
		User user = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new ByteArrayInputStream(dom.getBytes("UTF-8")));
			user = new User();
			user.setDpNumber(getTagContents("dpnumber", document));
			user.setRealName(getTagContents("realname", document));
			String base64 = getTagContents("header", document);
			// Header and phone are set only when not blank; phone goes into the properties map,
			// not a field.
			if (StringUtils.isNotBlank(base64)) {
				user.setHeader(base64);
			}
			String phone = getTagContents("phone", document);
			if (StringUtils.isNotBlank(phone)) {
				user.getProperties().put("phone", phone);
			}
			// parseInt and parseLong throw on a missing or non-numeric value, jumping to the catch
			// and leaving every later field unset.
			user.setUserType(Integer.parseInt(getTagContents("userType", document)));
			user.setGender(Integer.parseInt(getTagContents("gender", document)));
			user.setLocation(Integer.parseInt(getTagContents("location", document)));
			user.setBirthday(Long.parseLong(getTagContents("birthday", document)));
			user.setStatus(Integer.parseInt(getTagContents("status", document)));
			
			NodeList nodeList = document.getElementsByTagName("properties");
			// Copied only when exactly one properties element exists; each child node, text nodes
			// included, is stored under its node name, so a 'phone' child overwrites the value set
			// above.
			if (nodeList != null && nodeList.getLength() == 1) {
				Node node = nodeList.item(0);
				NodeList propnodes = node.getChildNodes();
				if (propnodes != null && propnodes.getLength() > 0) {
					for (int i = 0; i < propnodes.getLength(); i++) {
						user.getProperties().put(propnodes.item(i).getNodeName(), propnodes.item(i).getTextContent());
					}
				} else {
					return user;
				}
			} else {
				return user;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (user == null) {
				user = new User();
			}
		}
		return user;
	}

}
