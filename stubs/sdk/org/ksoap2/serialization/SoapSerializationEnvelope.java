/*
 * Stand-in for ksoap2 (not served in the form the app calls): only the members the app calls.
 * Writes a SOAP 1.1 envelope for the SoapObject and reads the result element of a reply.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.Transformer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The request envelope as XML text; with dotNet the parameters are in the method's namespace. */
	public String write() throws Exception {
		SoapObject request = (SoapObject) bodyOut;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		Element envelope = doc.createElementNS(ENV, "v:Envelope");
		Element body = doc.createElementNS(ENV, "v:Body");
		Element method = doc.createElementNS(request.namespace, dotNet ? request.name : "n0:" + request.name);
		for (Map.Entry<String, Object> property : request.properties.entrySet()) {
			Element param = dotNet ? doc.createElementNS(request.namespace, property.getKey())
					: doc.createElement(property.getKey());
			param.setTextContent(String.valueOf(property.getValue()));
			method.appendChild(param);
		}
		doc.appendChild(envelope).appendChild(body).appendChild(method);
		StringWriter out = new StringWriter();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	/** Reads a reply envelope: the first element of the Body, or the fault's text. */
	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Element body = (Element) builder.parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		bodyIn = firstElement(body);
	}

	/** The text of the response's first child element (the result), or a fault as an exception. */
	public Object getResponse() throws Exception {
		Element response = (Element) bodyIn;
		if ("Fault".equals(response.getLocalName())) {
			// This throws a plain Exception with the fault's text, where ksoap2 throws a
			// SoapFault.
			throw new Exception(response.getTextContent());
		}
		Element result = firstElement(response);
		// This gives the result's text as a String, where ksoap2 gives a SoapPrimitive or
		// SoapObject.
		return result == null ? null : result.getTextContent();
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}
}
