/*
 * Stand-in for the host application's class: an XML configuration document in one of two spaces.
 * Space 1, "default", is read-only and ships on the class path (src/main/resources). Space 2, "user",
 * is a writable folder: the system property hector.userSpace, or ~/.hector when it is not set. A
 * user space document that is missing there is read from the default space's file of the same path.
 */
package ch.fst.hector.config;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.config.exceptions.UnknownNodeException;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Config {

	public static final String CONFIG_EXTENSION = "xml";
	public static final int DEFAULT_SPACE = 1;
	public static final int USER_SPACE = 2;

	private static final XPath xpath = XPathFactory.newInstance().newXPath();

	private Document document;
	private File userFile;
	private boolean stored;

	public abstract String getRootItemName();

	protected abstract String getConfigPath();

	protected abstract String getConfigName();

	protected abstract int getConfigSpace();

	public static File getUserSpaceFolder() {
		return new File(System.getProperty("hector.userSpace", System.getProperty("user.home") + "/.hector"));
	}

	/** The names of a space's configurations in a folder such as "keyboards", without extension. */
	public static TreeSet<String> getConfigNames(int space, String folder) throws Exception {
		List<URL> folders = space == USER_SPACE ? List.of(new File(getUserSpaceFolder(), folder).toURI().toURL())
				: Collections.list(Config.class.getClassLoader().getResources(folder));
		TreeSet<String> names = new TreeSet<String>();
		for (URL url : folders) {
			File[] files = new File(url.toURI()).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].getName().endsWith("." + CONFIG_EXTENSION))
					names.add(files[i].getName().substring(0, files[i].getName().lastIndexOf('.')));
			}
		}
		return names;
	}

	/** Places the document's file in the user space from its path. */
	protected void doInitialization() {
		userFile = new File(getUserSpaceFolder(), getConfigPath());
	}

	public void reload() throws ConfigLoadingException {
		try {
			URL defaultFile = Config.class.getClassLoader().getResource(getConfigPath());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			if (isWritable() && userFile.exists()) {
				document = factory.newDocumentBuilder().parse(userFile);
			} else if (defaultFile != null) {
				try (InputStream input = defaultFile.openStream()) {
					document = factory.newDocumentBuilder().parse(input);
				}
			} else {
				document = factory.newDocumentBuilder().newDocument();
				document.appendChild(document.createElement(getRootItemName()));
			}
			NodeList blanks = getNodeList(document, "//text()[normalize-space() = '']");
			for (int i = 0; i < blanks.getLength(); i++)
				removeItem(blanks.item(i));
			stored = true;
		} catch (Exception e) {
			throw new ConfigLoadingException("Cannot load " + getConfigPath(), e);
		}
	}

	public void store() throws ConfigStoringException {
		if (!isWritable())
			throw new ConfigStoringException("Read-only configuration: " + getConfigPath());
		try {
			userFile.getParentFile().mkdirs();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(document), new StreamResult(userFile));
			stored = true;
		} catch (Exception e) {
			throw new ConfigStoringException("Cannot store " + userFile, e);
		}
	}

	public boolean isWritable() {
		return getConfigSpace() == USER_SPACE;
	}

	public boolean isStored() {
		return stored;
	}

	public void revokeStored() {
		stored = false;
	}

	public Node getRootNode() {
		return document.getDocumentElement();
	}

	public Node getNode(String expression) throws UnknownNodeException {
		return getNode(getRootNode(), expression);
	}

	public Node getNode(Node node, String expression) throws UnknownNodeException {
		try {
			Node found = (Node) xpath.evaluate(expression, node, XPathConstants.NODE);
			if (found != null)
				return found;
		} catch (XPathExpressionException xee) {
			throw new UnknownNodeException(expression + ": " + xee.getMessage());
		}
		throw new UnknownNodeException(expression);
	}

	public Node getChildNode(Node node, String name) throws UnknownNodeException {
		return getNode(node, name);
	}

	public String getValue(Node node) {
		return node.getTextContent().trim();
	}

	public String getValue(Node node, String expression) throws UnknownNodeException {
		return getValue(getNode(node, expression));
	}

	public String getChildNodeValue(Node node, String name) throws UnknownNodeException {
		return getValue(node, name);
	}

	public int getChildNodeIntValue(Node node, String name) throws UnknownNodeException {
		return Integer.parseInt(getChildNodeValue(node, name));
	}

	public float getChildNodeFloatValue(Node node, String name) throws UnknownNodeException {
		return Float.parseFloat(getChildNodeValue(node, name));
	}

	public NodeList getNodeList(Node node, String expression) {
		try {
			return (NodeList) xpath.evaluate(expression, node, XPathConstants.NODESET);
		} catch (XPathExpressionException xee) {
			throw new IllegalArgumentException(expression, xee);
		}
	}

	public String[] getValuesList(Node node, String expression) {
		NodeList nodes = getNodeList(node, expression);
		String[] values = new String[nodes.getLength()];
		for (int i = 0; i < values.length; i++)
			values[i] = getValue(nodes.item(i));
		return values;
	}

	public Node getChildNodeOrCreate(Node node, String name) {
		try {
			return getChildNode(node, name);
		} catch (UnknownNodeException une) {
			return addItem(node, name);
		}
	}

	public void setNodeText(Node node, String text) {
		node.setTextContent(text);
	}

	/** Sets the text of the element or attribute (such as "@type") at the path. */
	public void setText(Node node, String expression, String text) throws UnknownNodeException {
		setNodeText(getNode(node, expression), text);
	}

	public Element addItem(Node node, String name) {
		return (Element) node.appendChild(document.createElement(name));
	}

	public void addAttribute(Element element, String name, String value) {
		element.setAttribute(name, value);
	}

	public void removeItem(Node node) {
		node.getParentNode().removeChild(node);
	}

	/** Removes the named child; nothing happens when there is none. */
	public void removeItem(Node node, String child) {
		try {
			removeItem(getChildNode(node, child));
		} catch (UnknownNodeException une) {
			// no such child: nothing to remove
		}
	}
}
