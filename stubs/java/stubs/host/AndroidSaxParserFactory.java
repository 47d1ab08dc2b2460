/*
 * Stand-in for Android's own SAX parser (the platform's javax.xml.parsers.SAXParserFactory). On a
 * device its reader hands each element's local name to the ContentHandler even when namespace
 * processing is off, and android.sax.RootElement matches elements by local name, so the app's reply
 * parsers (HttpRequest*ProtocolLayer) use a plain SAXParserFactory.newInstance(). The JDK's parser
 * gives an empty local name in that mode; this factory hands on to the JDK's parser with namespace
 * processing on, so local names come through as on a device. Registered through
 * stubs/resources/META-INF/services/javax.xml.parsers.SAXParserFactory.
 */
package stubs.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSaxParserFactory extends SAXParserFactory {

	private final SAXParserFactory mFactory = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		mFactory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		mFactory.setValidating(isValidating());
		return mFactory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		mFactory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return mFactory.getFeature(name);
	}
}
