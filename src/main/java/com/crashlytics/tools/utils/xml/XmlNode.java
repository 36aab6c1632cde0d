package com.crashlytics.tools.utils.xml;

import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.StringUtils;
import com.ctc.wstx.stax.WstxInputFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.codehaus.stax2.XMLStreamReader2;

/**
 * Representation of an XML node. When XmlNodes are created by reading in input
 * XML via the {@link #fromInput(InputStream)} method, the general characteristics of its
 * nodes should be preserved. This is important if the XmlNode is being used to
 * annotate XML files.
 */
public class XmlNode {
  public static final String TAB_STRING = "    ";

  private int _depth;
  private int _startElementLocation;
  private int _endElementLocation;
  private Optional<Integer> _startInnerLocation;
  private int _endInnerLocation;
  private QName _name;
  private Map<QName, String> _attributes;
  private List<XmlNode> _children;
  private Optional<String> _text;


  // -----------------------------------------------------------------
  // Constructors
  // -----------------------------------------------------------------

  public XmlNode() {
    _name = new QName("");
    _attributes = new HashMap<QName, String>();
    _children = new LinkedList<XmlNode>();
    // -1 means not yet known; the parser fills these in as it reads the tags.
    _startElementLocation = -1;
    _endElementLocation = -1;
    _startInnerLocation = Optional.absent();
    _text = Optional.absent();
  }

  // -----------------------------------------------------------------
  // Static Methods
  // -----------------------------------------------------------------

  /**
   * Parses the input stream as XML, and creates an XmlNode tree structure to
   * represent it. The return value is the root node. Input streams will be
   * closed by this method.
   * 
   * @param in
   *          the stream containing the XML
   * @return the root XmlNode
   * @throws XMLStreamException
   */
  public static XmlNode fromInput(InputStream in) throws XMLStreamException {
    WstxInputFactory inputFactory = new WstxInputFactory();
    // Do not resolve external entities
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    XmlNode rootNode = null;
    try {
      XMLStreamReader2 xmlReader =
          (XMLStreamReader2) inputFactory.createXMLStreamReader(in);
      Optional<XmlNode> lastEnded = Optional.absent();
      LinkedList<XmlNode> nodeStack = new LinkedList<XmlNode>();
      while (xmlReader.hasNext()) {
        int eventType = xmlReader.next();

        // END_ELEMENT reports the offset where the end tag starts, so the offset of the event
        // after it is used as the end of the element, just past the closing tag.
        if (lastEnded.isPresent()) {
          lastEnded.get().setEndElementLocation(
              xmlReader.getLocation().getCharacterOffset());
          lastEnded = Optional.absent();
        }

        switch (eventType) {
          case XMLEvent.START_ELEMENT:
            // A child start tag also marks where the parent's content begins, in case no text came
            // before the first child.
            if (!nodeStack.isEmpty()) {
              // Can't guarantee DTD or NOTATION events will not interrupt, but just to be safe
              // use the option which will get the earliest character offset
              setCharactersLocation(nodeStack.peekLast(), xmlReader.getLocation()
                  .getCharacterOffset());
            }
            // The stack holds the open elements from outermost to innermost, so peekLast() is
            // always the innermost open element.
            nodeStack.add(createNode(xmlReader));
            break;
          case XMLEvent.END_ELEMENT:
            XmlNode pop = nodeStack.pollLast();
            lastEnded = Optional.of(pop);
            pop.setEndInnerLocation(xmlReader.getLocation().getCharacterOffset());
            // An empty stack after popping means the outermost element has closed, so it becomes
            // the returned root.
            if (!nodeStack.isEmpty())
              nodeStack.peekLast().addChild(pop);
            else
              rootNode = pop;
            break;
          case XMLEvent.CHARACTERS:
          case XMLEvent.CDATA:
            // Text split across several events or around child elements, and CDATA sections, are
            // joined into one string on the enclosing node.
            nodeStack.peekLast().appendText(xmlReader.getText());
            setCharactersLocation(nodeStack.peekLast(), xmlReader.getLocation()
                .getCharacterOffset());
            break;
          case XMLEvent.END_DOCUMENT:
            break;
          default:
            DeveloperTools.logD("Skipped Node:" + eventType + " "
                + xmlReader.getLocation().getCharacterOffset());
            break;
        }
      }
      if (lastEnded.isPresent()) {
        lastEnded.get().setEndElementLocation(xmlReader.getTextLength());
      }
    } finally {
      // The stream is closed even when parsing throws, and closeQuietly ignores errors from
      // closing.
      IOUtils.closeQuietly(in);
    }
    // Stays null unless the outermost element's end tag was read.
    return rootNode;
  }

  /*
   * Only set the start inner location if it has not been set before
   */
  private static void setCharactersLocation(XmlNode currentHead, int location) {
    // Only the first text or child offset is kept, so this is the earliest position inside the
    // element.
    if (!currentHead.startInnerLocation().isPresent()) {
      currentHead.setStartInnerLocation(location);
    }
  }

  private static XmlNode createNode(final XMLStreamReader2 reader) {
    XmlNode node = new XmlNode();
    node.setName(reader.getName());
    // The reader counts the root element as depth 1, so subtracting one gives the root depth 0.
    node.setDepth(reader.getDepth() - 1);
    node.setStartElementLocation(reader.getLocation().getCharacterOffset());
    // Document order of attributes is not kept here; getElementString sorts them on output.
    Map<QName, String> attributes = new HashMap<QName, String>();
    for (int i = 0; i < reader.getAttributeCount(); i++) {
      attributes.put(reader.getAttributeName(i), reader.getAttributeValue(i));
    }
    node.setAttributes(attributes);
    return node;
  }

  // -----------------------------------------------------------------
  // Accessors
  // -----------------------------------------------------------------

  public QName getName() {
    return _name;
  }

  public Map<QName, String> getAttributes() {
    // The live map is returned, so changes made by callers change this node.
    return _attributes;
  }

  public List<XmlNode> getChildren() {
    return _children;
  }

  /**
   * Absent until text or a child element is seen, so an empty element such as <a/> never has it
   * set.
   */
  public Optional<Integer> startInnerLocation() {
    return _startInnerLocation;
  }

  public int getStartElementLocation() {
    return _startElementLocation;
  }

  public int getEndElementLocation() {
    return _endElementLocation;
  }

  public int getEndInnerLocation() {
    return _endInnerLocation;
  }

  // -----------------------------------------------------------------
  // Mutators
  // -----------------------------------------------------------------

  public void setStartElementLocation(int startElementLocation) {
    _startElementLocation = startElementLocation;
  }

  public void setEndElementLocation(int endElementLocation) {
    _endElementLocation = endElementLocation;
  }

  public void setStartInnerLocation(int startInnerLocation) {
    _startInnerLocation = Optional.of(startInnerLocation);
  }

  public void setEndInnerLocation(int endInnerLocation) {
    _endInnerLocation = endInnerLocation;
  }

  public void setName(QName name) {
    this._name = name;
  }

  public void setAttributes(Map<QName, String> attributes) {
    this._attributes = attributes;
  }

  public void addChild(XmlNode node) {
    _children.add(node);
  }

  // -----------------------------------------------------------------
  // Overrides
  // -----------------------------------------------------------------

  @Override
  public String toString() {
    return _name + " " + _attributes + " (DEPTH:" +_depth + " location:" +_startElementLocation + " characters:"+_text+" (" + _startInnerLocation + " "
        + _endElementLocation + "))\n" + StringUtils.tabAppender(1).apply(Joiner.on("\n").join(_children));
  }

  public int getDepth() {
    return _depth;
  }

  public void setDepth(int depth) {
    this._depth = depth;
  }

  /**
   * Add content text to the XmlNode. This is a serialized string generated in
   * order of appearance in the input.
   */
  public void appendText(String text) {
    // Example: for "a<b/>c" the parent's text becomes "ac", because text from between children is
    // merged.
    _text = Optional.of((this._text.isPresent() ? _text.get() : "") + text);
  }

  /**
   * Returns the characters of this node. This is not aware of location or how the text is
   * interspersed between the child nodes.
   */
  public Optional<String> getText() {
    return _text;
  }


}
