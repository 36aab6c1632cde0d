package com.crashlytics.tools.utils.xml;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.base.Strings;
import com.crashlytics.reloc.com.google.common.collect.ImmutableSortedMap;
import com.crashlytics.tools.android.onboard.dsl.xml.TagStyle;
import com.google.common.xml.XmlEscapers;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * XML helper methods
 */
public class XmlUtils {

  private static final String TAB_STRING = "    ";
  
  public static String getTabWhitespace(int size) {
    // Negative sizes give an empty string; size 2 gives eight spaces.
    return Strings.repeat(TAB_STRING, Math.max(0, size));
  }

  /**
   * Iterate through the XML stream until at a start element specified, and get the whitespace
   * segment directly before that start element. Return that indentation, but only
   * the part after the last delimiter.
   * 
   * @param sr XML stream reader
   * @param indentDelimiter delimiter string for splitting XML whitespace - only the content
   *        after its last occurrence is returned
   * @param elementName name of element to iterate until
   * @return the most likely indent string for the xml file, or a single space if none is found
   * @throws XMLStreamException
   */
  public static String getIndent(XMLStreamReader sr, String indentDelimiter, String elementName)
                                                                                      throws XMLStreamException {
    String indentData = null;
    while (sr.hasNext()) {
      // This consumes events, so the reader is left positioned on the matched start element.
      sr.next();
      if (sr.isStartElement() && sr.getLocalName().equals(elementName)) {
        break;
      } else if (sr.isWhiteSpace()) {
        indentData = sr.getText();
      } else {
        // Any non-whitespace event clears the value, so only whitespace directly before the
        // element counts.
        indentData = null;
      }
    }
    // Also reached when the element is never found, because the last event is not whitespace.
    if (indentData == null) {
      // Default to one space if indentation is not found
      indentData = " ";
    } else {
      int indentIndex = indentData.lastIndexOf(indentDelimiter);
      if (indentIndex >= 0) {
        // Only one character after the delimiter's start is skipped, so the delimiter is taken to
        // be one character long. Example: "\n        " with "\n" gives eight spaces.
        indentData = indentData.substring(indentIndex + 1);
      }
    }
    return indentData;
  }

  public static String getElementString(QName name,
                                        Map<QName, String> attributes,
                                        String separator,
                                        String indent,
                                        Optional<String> innerText) {
    TagStyle style = TagStyle.from(innerText, attributes);

    StringBuilder result = new StringBuilder();
    String nameString = convertToXmlString(name);
    result.append("<").append(nameString);

    // The "name" attribute comes first. The others sort by QName.toString(), so plain attributes
    // come before namespaced ones, which print as "{uri}local" and '{' sorts after letters.
    Map<QName, String> sortedAttributes =
        new ImmutableSortedMap.Builder<QName, String>(NAME_PRIORITIZER).putAll(attributes)
            .build();

    for (Map.Entry<QName, String> entry : sortedAttributes.entrySet()) {
      style.appendWhitespaceTo(result, indent, separator, TAB_STRING);
      String key = convertToXmlString(entry.getKey());
      String value = XmlEscapers.xmlAttributeEscaper().escape(entry.getValue());
      result.append(key).append("=\"").append(value).append("\"");
    }

    // Present text, even if empty, gives an open and close tag pair; absent text gives a
    // self-closing tag.
    if (innerText.isPresent()) {
      result.append(">").append(XmlEscapers.xmlContentEscaper().escape(innerText.get())).append("</").append(nameString).append(">");
    } else {
      result.append(" />");
    }

    return result.toString();
  }

  public static String convertToXmlString(Map<QName, String> attributes) {
    Map<String, String> convertedMap = new HashMap<String, String>();
    for (Map.Entry<QName, String> entry : attributes.entrySet()) {
      convertedMap.put(convertToXmlString(entry.getKey()), entry.getValue());
    }
    // HashMap order is unspecified, so this string is for display only and not for comparison.
    return convertedMap.toString();
  }

  public static String convertToXmlString(QName qName) {
    // An empty prefix writes the local name alone, for example "name" instead of "android:name".
    if ("".equals(qName.getPrefix())) {
      return qName.getLocalPart();
    }
    return qName.getPrefix() + ":" + qName.getLocalPart();
  }

  // -----------------------------------------------------------------
  // Private
  // -----------------------------------------------------------------

  private static final String NAME_STRING = "name";

  /**
   * Comparator for prioritizing specific attributes names when generating a tag.
   */
  private static final Comparator<QName> NAME_PRIORITIZER = new Comparator<QName>() {
    @Override
    public int compare(QName n1, QName n2) {
      if (NAME_STRING.equals(n1.getLocalPart()) && !NAME_STRING.equals(n2.getLocalPart())) {
        return -1;
      } else if (NAME_STRING.equals(n2.getLocalPart()) && !NAME_STRING.equals(n1.getLocalPart())) {
        return 1;
      } else {
        return n1.toString().compareTo(n2.toString());
      }
    }
  };
}
