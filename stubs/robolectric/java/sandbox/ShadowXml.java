/*
 * A stand-in for the platform's Expat SAX parser behind android.util.Xml.parse(Reader,
 * ContentHandler), which is native code that Robolectric does not bring: the JDK's SAX parser,
 * namespace-aware as Expat is there. Named in src/test/resources/robolectric.properties.
 */
package sandbox;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader;
        try {
            reader = factory.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        reader.setContentHandler(contentHandler);
        // Errors end the parse with their exception, and nothing is printed.
        reader.setErrorHandler(new DefaultHandler());
        reader.parse(new InputSource(in));
    }
}
