/*
 * Tests XmlNode.fromInput and XmlUtils on small documents. fromInput builds a tree with each
 * element's name, attributes, text and character offsets of its start, inner start, inner end and
 * end. getIndent reads the whitespace before a named element, getElementString writes an element
 * back out, and getTabWhitespace gives indent strings. getIndent takes a stream reader, so that
 * test builds one directly with Woodstox.
 */
package com.crashlytics.tools.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.ctc.wstx.stax.WstxInputFactory;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import org.junit.Test;

public class XmlNodeTest {

    /**
     * The application element sits after a newline and four spaces, and has text "Hi " before a
     * child b element.
     */
    private static final String DOC = "<manifest package=\"com.example\">\n"
            + "    <application name=\"App\">Hi <b>there</b></application>\n"
            + "</manifest>";

    @Test
    public void fromInputBuildsTheTreeWithLocationsAndText() throws Exception {
        XmlNode root = XmlNode.fromInput(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8)));

        assertEquals("manifest", root.getName().getLocalPart());
        assertEquals("com.example", root.getAttributes().get(new QName("package")));
        assertEquals(1, root.getChildren().size());
        XmlNode application = root.getChildren().get(0);
        assertEquals("App", application.getAttributes().get(new QName("name")));
        // An element's text is only its own text, "Hi "; "there" belongs to the b child.
        assertEquals("Hi ", application.getText().get());
        assertEquals("there", application.getChildren().get(0).getText().get());
        // Offsets are character indexes into DOC. The start is at the '<' of the start tag and the
        // inner start is just past its '>', where "Hi " begins. The inner end is at
        // "</application>", and the root's end is DOC.length(), just past the last '>'.
        assertEquals(0, root.getStartElementLocation());
        assertEquals(DOC.indexOf("<application"), application.getStartElementLocation());
        assertEquals(DOC.indexOf("</application>"), application.getEndInnerLocation());
        assertEquals(DOC.indexOf("Hi "), (int) application.startInnerLocation().get());
        assertEquals(DOC.length(), root.getEndElementLocation());
    }

    @Test
    public void getIndentTakesTheWhitespaceAfterTheLastDelimiter() throws Exception {
        XMLStreamReader reader = new WstxInputFactory().createXMLStreamReader(new StringReader(DOC));
        // The whitespace between the last "\n" before application and the element itself is four
        // spaces.
        assertEquals("    ", XmlUtils.getIndent(reader, "\n", "application"));

        XMLStreamReader missing = new WstxInputFactory().createXMLStreamReader(new StringReader(DOC));
        // With no activity element in the document, getIndent gives a single space.
        assertEquals(" ", XmlUtils.getIndent(missing, "\n", "activity"));
    }

    @Test
    public void getElementStringPutsNameFirstAndSelfClosesWithoutText() {
        Map<QName, String> attributes = new HashMap<QName, String>();
        attributes.put(new QName("http://schemas.android.com/apk/res/android", "label", "android"), "L");
        attributes.put(new QName("exported"), "true");
        attributes.put(new QName("name"), "Main");

        String tag = XmlUtils.getElementString(new QName("activity"), attributes, "\n", "  ",
                Optional.<String>absent());
        // Several attributes go one per line at the indent plus four spaces ("  " becomes six
        // spaces), with name first. With no text the tag closes with " />".
        assertEquals("<activity\n      name=\"Main\"\n      exported=\"true\"\n      android:label=\"L\" />", tag);

        Map<QName, String> one = new HashMap<QName, String>();
        one.put(new QName("name"), "x");
        // A single attribute stays on the tag's line, and text is written between start and end
        // tags.
        assertEquals("<string name=\"x\">Hello</string>",
                XmlUtils.getElementString(new QName("string"), one, "\n", "", Optional.of("Hello")));
        // A negative level gives no whitespace, and level 2 gives 8 characters, so each level adds
        // 4.
        assertFalse(XmlUtils.getTabWhitespace(-1).length() > 0);
        assertEquals(8, XmlUtils.getTabWhitespace(2).length());
    }

    @Test
    public void cdataJoinsTheTextAndMarkupCharactersAreEscapedOnOutput() throws Exception {
        String doc = "<string name=\"a &amp; b\" title=\"say &quot;hi&quot;\">x &lt; y<![CDATA[<i>z</i>]]></string>";
        // Entities are decoded on input and CDATA content is joined to the text before it.
        XmlNode node = XmlNode.fromInput(new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8)));
        assertEquals("x < y<i>z</i>", node.getText().get());
        // On output, & and " in attributes and < and > in text are escaped, so the CDATA markup
        // comes back as escaped text, not as CDATA.
        assertEquals("<string name=\"a &amp; b\" title=\"say &quot;hi&quot;\">x &lt; y&lt;i&gt;z&lt;/i&gt;</string>",
                XmlUtils.getElementString(node.getName(), node.getAttributes(), " ", "", node.getText()));
    }
}
