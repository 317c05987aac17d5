/*
 * Parses an XML text with the platform DOM parser. For the history type, it turns each element
 * child of the root into a HistoryFields record and keeps the list in a public field, which
 * callers read after the call returns.
 */
package com.jalvimex.sa.android.data.parser;

import com.jalvimex.sa.android.data.HistoryFields;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the server's XML answers into data objects.
 */
public class Parser {

    /**
     * Stays null until a history parse succeeds. A later parse that fails leaves the earlier list
     * in place, because the field is assigned only after the whole loop has finished.
     */
    public ArrayList<HistoryFields> historyData;

    /**
     * For type "history", each element directly under the root is one record, and its child
     * elements are the record's fields. A text that is not XML leaves the data null.
     */
    public void parseXMLValues(String xml, String type) {
        try {
            Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            // Any other type still parses the XML but stores nothing.
            if (type.equals("history")) {
                ArrayList<HistoryFields> records = new ArrayList<HistoryFields>();
                // The type check skips text and comment nodes between elements, such as the line
                // breaks between records.
                for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        HistoryFields record = new HistoryFields(node.getNodeName());
                        for (Node field = node.getFirstChild(); field != null; field = field.getNextSibling()) {
                            if (field.getNodeType() == Node.ELEMENT_NODE) {
                                // If a field name repeats, the map keeps a single entry holding
                                // the last text, at the position of the first one.
                                record.getFields().put(field.getNodeName(), field.getTextContent());
                            }
                        }
                        records.add(record);
                    }
                }
                historyData = records;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
