/*
 * Parses a case results IQ into an IllCaseCollection. The results element is serialised to text
 * and reparsed as a DOM, and each item element anywhere in the tree becomes one IllCaseInfo. Child
 * elements are matched by name: unknown names are skipped, missing ones leave fields unset, and
 * repeats overwrite. Two nested groups get their own loops: userinfo fills one IllCaseUserInfo,
 * and affixs fills a list with one IllCaseAffix per affix child.
 */
package net.eltatra.d2p.doctor.packet.provider;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseCollection;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllCaseUserInfo;
import net.eltatra.d2p.doctor.utils.StringUtils;

import org.jivesoftware.smack.packet.IQ;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class IllCasesProvider extends BaseProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		String dom = parseStringFromXmlPullParser(parser, "results");
		return createResultFromDom(dom);
	}

	private IllCaseCollection createResultFromDom(String dom) throws Exception {

		IllCaseCollection illCaseCollection = new IllCaseCollection();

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

		// Matches item elements at any depth, in document order.
		NodeList list = document.getElementsByTagName("item");
		for (int i = 0; i < list.getLength(); i++) {
			IllCaseInfo illCase = new IllCaseInfo();

			NodeList innerList = list.item(i).getChildNodes();

			// Each child is tested against every field name; since the names all differ, a node
			// sets at most one field.
			for (int j = 0; j < innerList.getLength(); j++) {

				if (innerList.item(j).getNodeName().equals("office")) {
					illCase.setOffice(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("category")) {
					illCase.setCategory(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("hospital")) {
					illCase.setHospital(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("illdate")) {
					String illdate = innerList.item(j).getTextContent();

					// When StringUtils.isNotBlank rejects the text, illdate keeps its default.
					// Otherwise the text must be a decimal long such as 12345, or Long.parseLong
					// throws and the whole parse fails.
					if (StringUtils.isNotBlank(illdate)) {
						illCase.setIlldate(Long.parseLong(illdate));
					}

				}

				if (innerList.item(j).getNodeName().equals("numtype1")) {
					illCase.setNumtype1(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("num1")) {
					illCase.setNum1(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("numtype2")) {
					illCase.setNumtype2(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("num2")) {
					illCase.setNum2(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("infoid")) {
					illCase.setInfoid(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("diagnose")) {
					illCase.setDiagnose(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("remark")) {
					illCase.setRemark(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("affixids")) {
					illCase.setAffixids(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("createby")) {
					illCase.setCreateby(innerList.item(j).getTextContent());
				}

				if (innerList.item(j).getNodeName().equals("createat")) {
					String createAt = innerList.item(j).getTextContent();

					// Same rule as illdate: blank text leaves the field alone, and non-numeric
					// text aborts the parse.
					if (StringUtils.isNotBlank(createAt)) {
						illCase.setCreateat(Long.parseLong(createAt));
					}

				}

				if (innerList.item(j).getNodeName().equals("illprocess")) {
					String illprocess = innerList.item(j).getTextContent();

					// Unlike the plain text fields, a blank illprocess is never stored, so the
					// field keeps its starting value instead of becoming empty.
					if (StringUtils.isNotBlank(illprocess)) {
						illCase.setIllProcess(illprocess);
					}

				}

				// Only direct children reach this test, so the guid elements inside userinfo and
				// affix never overwrite the case's own guid.
				if (innerList.item(j).getNodeName().equals("guid")) {
					illCase.setGuid(innerList.item(j).getTextContent());
				}

				// A fresh IllCaseUserInfo is built from the direct children of userinfo; if
				// userinfo repeats, the later one replaces the earlier.
				if (innerList.item(j).getNodeName().equals("userinfo")) {

					NodeList infoList = innerList.item(j).getChildNodes();

					IllCaseUserInfo userInfo = new IllCaseUserInfo();

					for (int n = 0; n < infoList.getLength(); n++) {

						if (infoList.item(n).getNodeName().equals("address")) {
							userInfo
									.setAddress(infoList.item(n)
											.getTextContent());
						}

						if (infoList.item(n).getNodeName().equals("email")) {
							userInfo.setEmail(infoList.item(n).getTextContent());
						}

						if (infoList.item(n).getNodeName().equals("guid")) {
							userInfo.setGuid(infoList.item(n).getTextContent());
						}

						if (infoList.item(n).getNodeName().equals("intropeople")) {
							userInfo.setIntropeople(infoList.item(n).getTextContent());
						}

						if (infoList.item(n).getNodeName().equals("job")) {
							userInfo.setJob(infoList.item(n).getTextContent());
						}

						if (infoList.item(n).getNodeName().equals("phone")) {
							userInfo.setPhone(infoList.item(n).getTextContent());
						}

						if (infoList.item(n).getNodeName().equals("remark")) {
							userInfo.setRemark(infoList.item(n).getTextContent());
						}

						if (infoList.item(n).getNodeName().equals("tel")) {
							userInfo.setTel(infoList.item(n).getTextContent());
						}

						if (infoList.item(n).getNodeName().equals("username")) {
							userInfo.setUsername(infoList.item(n)
									.getTextContent());
						}

						// Unlike illdate, syncstate has no blank check, so empty or non-numeric
						// text throws NumberFormatException and fails the whole parse.
						if (infoList.item(n).getNodeName().equals("syncstate")) {
							userInfo.setSyncstate(Integer.parseInt(infoList
									.item(n).getTextContent()));
						}

					}

					illCase.setUserInfo(userInfo);

				}
				// The list is rebuilt for each affixs element, so a second affixs element replaces
				// the first instead of adding to it.
				if (innerList.item(j).getNodeName().equals("affixs")) {


					List<IllCaseAffix> affixs = new ArrayList<IllCaseAffix>();

					NodeList affixNodes = innerList.item(j)
							.getChildNodes();

					for (int m = 0; m < affixNodes.getLength(); m++) {

						// Only affix children count; whitespace and other nodes inside affixs are
						// skipped.
						if (affixNodes.item(m).getNodeName().equals("affix")) {
							// 每个附件
							NodeList sonList = affixNodes.item(m)
									.getChildNodes();

							IllCaseAffix affix = new IllCaseAffix();

							for (int n = 0; n < sonList.getLength(); n++) {
								if (sonList.item(n).getNodeName().equals("audios")) {
									affix.setAudios(sonList.item(n).getTextContent());
								}
								if (sonList.item(n).getNodeName().equals("category")) {
									affix.setCategory(sonList.item(n).getTextContent());
								}
								if (sonList.item(n).getNodeName().equals("guid")) {
									affix.setGuid(sonList.item(n).getTextContent());
								}
								if (sonList.item(n).getNodeName().equals("images")) {
									affix.setImages(sonList.item(n).getTextContent());
								}
								if (sonList.item(n).getNodeName().equals("operation")) {
									affix.setOperation(sonList.item(n).getTextContent());
								}
								if (sonList.item(n).getNodeName().equals("remark")) {
									affix.setRemark(sonList.item(n).getTextContent());
								}
								// createdate and the syncstate below are parsed without a blank
								// check, so an empty value throws and aborts the whole parse.
								if (sonList.item(n).getNodeName().equals("createdate")) {
									affix.setCreateDate(Long.parseLong(sonList.item(n).getTextContent()));
								}
								
								if (sonList.item(n).getNodeName().equals("syncstate")) {
									affix.setSyncState(Integer.parseInt(sonList.item(n).getTextContent()));
								}
								
							}
							// Added even when no field matched, keeping one list entry per affix
							// element.
							affixs.add(affix);
						}
					}

					illCase.setAffixs(affixs);

				}

			}
			// One IllCaseInfo is added per item, whether or not any child matched.
			illCaseCollection.getCases().add(illCase);
		}

		return illCaseCollection;
	}
}
