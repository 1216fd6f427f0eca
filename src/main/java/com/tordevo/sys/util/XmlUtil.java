/*
 * Helpers for reading an XML file into a dom4j `Document`, looking up elements and attribute
 * values, and writing a document back to disk pretty-printed. Reading turns off external entity
 * and DTD loading before parsing, and attribute values are converted through `StringUtil`.
 */
package com.tordevo.sys.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

@SuppressWarnings("unchecked")
public class XmlUtil
{
	public static Document getXmlDocument(File file)
	{
		Document document = null;
		SAXReader saxReader;
		try
		{
			saxReader = new SAXReader();
			// Do not resolve external entities or DTDs
			try
			{
				// These features are set before `read`, so they apply to this parse. If the parser
				// does not support one, the error is only printed and parsing goes ahead.
				saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch(SAXException e)
			{
				e.printStackTrace();
			}
			document = saxReader.read(file);
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
		}
		// Null when parsing failed, because the `DocumentException` is printed rather than thrown.
		return document;
	}
	
	public static Element getElementById(Element ele, String id)
	{
		return ele.elementByID(id);
	}
	
	public static List<Element> getElementsByTagName(Element ele, String tagName)
	{
		// dom4j returns only direct children with this name, not deeper descendants.
		return ele.elements(tagName);
	}
	
	public static String getString(Element ele, String attrName)
	{
		return ele.attributeValue(attrName);
	}
	
	public static boolean getBoolean(Element ele, String attrName)
	{
		return StringUtil.getBoolean(ele.attributeValue(attrName));
	}
	
	public static int getInteger(Element ele, String attrName)
	{
		return StringUtil.getInteger(ele.attributeValue(attrName));
	}
	
	public static void writeXml(Document document, File xmlFile) throws IOException
	{
		writeXml(document, xmlFile, "UTF-8");
	}

	public static void writeXml(Document document, File xmlFile, String xmlEncoding) throws IOException
	{
		// A null document writes nothing and leaves any existing file untouched.
		if(document == null){return;}
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding(xmlEncoding);
		XMLWriter xmlWriter;
		// Try-with-resources closes the stream even when the write fails. Each exception is
		// printed and then rethrown, so callers still see it.
		try (FileOutputStream out = new FileOutputStream(xmlFile))
		{
			xmlWriter = new XMLWriter(out,
					format);
			xmlWriter.write(document);
			xmlWriter.close();
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			throw e;
		}
	}
}
