/*
 * Parses XML read from an input stream into a company record, an account record or a list of state
 * strings. Each method builds its own DOM tree from a new DocumentBuilderFactory. All three work
 * the same way: they find elements with one tag name anywhere in the tree, walk only their direct
 * children, and copy each recognized child's trimmed text into a setter or a list. Parser and I/O
 * errors propagate to the caller as exceptions, and no method here closes the stream, so the
 * caller keeps ownership of it.
 */
package com.fennonex.mytruckregister.tool;

import android.content.Context;
import android.text.TextUtils;

import com.fennonex.mytruckregister.entity.AccountInfo;
import com.fennonex.mytruckregister.entity.CompanyEntity;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {	
	
	/**
	 * Reads the whole stream before matching any tags, so the stream must be positioned at the
	 * start of a complete XML document.
	 */
	public static CompanyEntity  Pase_GetCompany(Context mcontext ,InputStream inStream) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(inStream);
        // getElementsByTagName on the document searches the whole tree, so Company elements nested
        // at any depth match, in document order.
        NodeList companyNodes = document.getElementsByTagName("Company");
        CompanyEntity mCompanyEntity = null;
        for(int i = 0; i < companyNodes.getLength(); i++){
			// A fresh entity is created for each Company element and replaces the previous one, so
			// with several Company elements only the last one's fields are returned.
			mCompanyEntity = new CompanyEntity();
			Node companyElement = companyNodes.item(i);
			// Only direct children are examined, so a tag nested one level deeper is not seen. A
			// matched child's getTextContent still joins the text of all of its descendants.
			NodeList childNodes = companyElement.getChildNodes();
			
			// If a tag repeats within one Company, the later value overwrites the earlier one. A
			// tag that is absent leaves its setter uncalled, so that field keeps whatever the new
			// entity started with.
			for(int j = 0; j < childNodes.getLength(); j++){
				Node childNode = childNodes.item(j);
				// Whitespace text nodes between elements are named #text and match no branch, so
				// they fall through and are skipped.
				if("CompanyName".equals(childNode.getNodeName())){
					// Trimming removes surrounding whitespace, so "  abc  " is stored as "abc".
					// Because trim returns a non-null string, each setter receives a non-null
					// value, and whitespace-only content becomes "".
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setCompanyName(sString);
				}else if("ContactPerson1".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setContactPerson1(sString);
				}else if("ContactMobilePhone1".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setContactMobilePhone1(sString);
				}else if("ContactPerson2".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setContactPerson2(sString);
				}else if("ContactMobilePhone2".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setContactMobilePhone2(sString);
				}else if("ContactMobilePhone2".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setContactMobilePhone2(sString);
				}else if("ContactPerson3".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setContactPerson3(sString);
				}else if("ContactMobilePhone3".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setContactMobilePhone3(sString);
				}else if("OfficeTel".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setOfficeTel(sString);
				}else if("CompanyEmal".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setCompanyEmal(sString);
				}else if("Street".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setStreet(sString);
				}else if("City".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setCity(sString);
				}else if("PostCode".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setPostCode(sString);
				}else if("State".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mCompanyEntity.setState(sString);
				}
			}
        }
        
        // The result is null when the document has no Company element, so callers must check it
        // before use.
        return mCompanyEntity;
	}
	
	/**
	 * Uses the same scheme as Pase_GetCompany on AccountInfo elements. It returns null when there
	 * are none, and when there are several, each one replaces the previous entity and only the
	 * last is returned.
	 */
	public static AccountInfo  Pase_GetAccountInfo(Context mcontext ,InputStream inStream) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(inStream);
        // Matches AccountInfo elements at any depth, in document order.
        NodeList accountNodes = document.getElementsByTagName("AccountInfo");
        AccountInfo mAccountInfo = null;
        for(int i = 0; i < accountNodes.getLength(); i++){
			mAccountInfo = new AccountInfo();
			Node accountElement = accountNodes.item(i);
			
			
			
			
			// Only the direct children of each AccountInfo element are checked against the tag
			// names below.
			NodeList childNodes = accountElement.getChildNodes();
			
			for(int j = 0; j < childNodes.getLength(); j++){
				Node childNode = childNodes.item(j);
				// Each recognized child name feeds exactly one setter. Unrecognized names, comment
				// nodes and whitespace text nodes fall through every branch and are ignored.
				if("VehicleNo".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setVehicleNo(sString);
				}else if("Password".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setPassword(sString);
				}else if("CompanyRegisterNo".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setCompanyRegisterNo(sString);
				}else if("DeviceID".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setDeviceID(sString);
				}else if("VIN".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setVIN(sString);
				}else if("CCID".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setCCID(sString);
				}else if("Model".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setModel(sString);
				}else if("Street".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setStreet(sString);
				}else if("City".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setCity(sString);
				}else if("State".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setState(sString);
				}
				else if("PostCode".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setPostCode(sString);
				}
				else if("Country".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setCountry(sString);
				}else if("DriverName".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setDriverName(sString);
				}else if("DriverPhone".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setDriverPhone(sString);
				}else if("DriverEmail".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setDriverEmail(sString);
				}else if("DriverPhone".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setDriverPhone(sString);
				}else if("CompanyName".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setCompanyName(sString);
				}else if("ContactPerson1".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setContactPerson1(sString);
				}else if("ContactMobile1".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setContactMobile1(sString);
				}else if("ContactPerson2".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setContactPerson2(sString);
				}else if("ContactMobileNo2".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setContactMobileNo2(sString);
				}else if("ContactPerson3".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setContactPerson3(sString);
				}else if("ContactMobileNo3".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setContactMobileNo3(sString);
				}else if("CompanyEmail".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setCompanyEmail(sString);
				}else if("OfficeTel".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setOfficeTel(sString);
				}else if("ContactEmail".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setContactEmail(sString);
				}else if("ContactMobilePhone".equals(childNode.getNodeName())){
					String sString = childNode.getTextContent().trim();
					if(TextUtils.isEmpty(sString)){
						sString = "";
					}
					
					mAccountInfo.setContactMobilePhone(sString);
				}
			}
        }
        
        // The result is null when no AccountInfo element was found, and otherwise it holds the
        // fields of the last one in document order.
        return mAccountInfo;
	}


	/**
	 * Gathers the text of every State child of every StateInfo element, in document order. Empty
	 * values and duplicates are both kept, and the result is an empty list rather than null when
	 * no StateInfo exists. For example, two StateInfo elements holding State "A" and State " B "
	 * yield [A, B].
	 */
	public static ArrayList<String> fn_GetStateInfo(Context mcontext ,InputStream inStream) throws Exception {
		ArrayList<String> states = new ArrayList<String>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(inStream);
		// StateInfo elements are matched at any depth, and the tags of their State children are
		// compared case-sensitively.
		NodeList stateNodes = document.getElementsByTagName("StateInfo");
		for (int i = 0; i < stateNodes.getLength(); i++) {
			Node stateElement = stateNodes.item(i);
			NodeList childNodes = stateElement.getChildNodes();

			// One StateInfo element may hold several State children, and each adds its own entry.
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node childNode = childNodes.item(j);
				if ("State".equals(childNode.getNodeName())) {
					// The text is trimmed, so whitespace-only content becomes "".
					String sString = childNode.getTextContent().trim();
					if (TextUtils.isEmpty(sString)) {
						sString = "";
					}
					// A blank entry is added as "" rather than dropped, so the list length equals
					// the number of State tags found.
					states.add(sString);
				}
			}
		}

		// The list is built fresh for each call and is not shared with other callers.
		return states;
	}
}
