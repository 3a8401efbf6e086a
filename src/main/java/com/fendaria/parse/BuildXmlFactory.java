/*
 * Converts between XML and simple Java input. buildXml turns a flat list of names and texts into a
 * one-level XML string. It first assembles a DOM tree, then walks that tree with an XmlPull
 * serializer into a StringWriter. The getDom overloads parse XML from an InputSource, a File, an
 * InputStream or a URI string into a DOM Document. Each overload builds its own
 * DocumentBuilderFactory and passes it through disableExternalEntities before parsing. Parser, I/O
 * and configuration failures are logged and come back as a null result rather than being thrown.
 */
package com.fendaria.parse;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class BuildXmlFactory {
	
	/**
	 * Index 0 is the root name, followed by name/text pairs: [user, name, bob, age, 3] gives
	 * <user><name>bob</name><age>3</age></user> after the XML declaration. An empty list returns
	 * null, and a null list throws NullPointerException.
	 */
	public static String buildXml(ArrayList<String> aLstNode)
	{
	  if(aLstNode.size()==0)
	  {
		  return null;
	  }else{
		  
		  int i = 0;
		  DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		  try {
			  //实例化	
			  DocumentBuilder   builder = docFactory.newDocumentBuilder(); 
			  Document doc = builder.newDocument();
			  //添加根
			  Element rootElement = doc.createElement(aLstNode.get(0));
			  doc.appendChild(rootElement);
				// The entries after the root are node name and text pairs.
				for(i=1;i<(aLstNode.size()-1);i+=2){
					// The bound size-1 drops an unpaired last entry: with size 4, i=1 reads items
					// 1 and 2, then i=3 fails 3<3, so item 3 is ignored.
					String szNode = aLstNode.get(i);
					String szText = aLstNode.get(i+1);
					// A name that is not a legal XML name makes createElement throw DOMException,
					// which none of the catches below handle, so it reaches the caller.
					Element node = doc.createElement(szNode);
					node.appendChild(doc.createTextNode(szText));
					rootElement.appendChild(node);
				}
				XmlSerializer serializer = Xml.newSerializer();
				StringWriter xmlWriter = new StringWriter();
				serializer.setOutput(xmlWriter);
				// Writes the XML declaration with UTF-8 encoding and standalone set.
				serializer.startDocument("UTF-8", true);
				
				//添加根节点
				serializer.startTag("", rootElement.getNodeName());
				String ss =	rootElement.getNodeValue();
				if(ss != null){
					serializer.text(ss);
				}
				NamedNodeMap map = rootElement.getAttributes();
				//得到属性的个数
			   int attrSize = map.getLength();
			   for(i=0;i<attrSize;i++)
			   {
				   Node node = map.item(i);
				   String name = node.getNodeName();
				   String value = node.getNodeValue();
				   serializer.attribute("", name, value);
			   }
			   NodeList children = rootElement.getChildNodes();
			   // Only the root's direct children are written, each as one element holding its text
			   // content, so the output is one level deep.
			   for(i=0;i<children.getLength();i++)
			   {
				   Node child = children.item(i);
				   serializer.startTag("", child.getNodeName());
				   serializer.text(child.getTextContent());
				   serializer.endTag("", child.getNodeName());
			   }
			   	// endDocument closes the still-open root tag and flushes, so the root needs no
			   	// explicit endTag.
			   	serializer.endDocument();
			    return xmlWriter.toString();
		  }catch (ParserConfigurationException e) {
			  	Log.i("buildXml ParserConfigurationException:",e.getMessage());

		   }catch (IllegalArgumentException e) {
			   Log.i("buildXml IllegalArgumentException:",e.getMessage());
		   } catch (IllegalStateException e) {
			   Log.i("buildXml IllegalStateException:",e.getMessage());
		   } catch (IOException e) {
			   Log.i("buildXml IOException:",e.getMessage());
		   }
		  
	  }
		// Reached after any caught exception, each of which has already been logged.
		return null;
		
	}

	/*关闭外部实体解析，解析器不支持时忽略*/
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// Stops at the first feature the factory rejects; that rejection is swallowed, so parsing
		// goes ahead with the factory's own setting for the remaining feature.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
	}

	 /**
	  * Each overload returns null after logging a SAXException, IOException or
	  * ParserConfigurationException. A null argument makes DocumentBuilder.parse throw
	  * IllegalArgumentException, which is not caught.
	  */
	 public static Document  getDom(InputSource in){
		  Document dom = null;
		  DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		  disableExternalEntities(dbfactory);
	      try {
			DocumentBuilder db = dbfactory.newDocumentBuilder();	
		   dom = db.parse(in);
		  }catch (SAXException e) {
			  Log.i("getDom(InputSource in) SAXException:",e.getMessage());
		  }catch (IOException e) {
			  Log.i("getDom(InputSource in) IOException:",e.getMessage());
		  }catch (ParserConfigurationException e) {
			  Log.i("getDom(InputSource in) ParserConfigurationException:",e.getMessage());
		  }
	     return dom;
	 }

	 public static Document getDom(File in) {
		 Document dom = null;
		  DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		  disableExternalEntities(dbfactory);
	      try {
			DocumentBuilder db = dbfactory.newDocumentBuilder();
		   dom = db.parse(in);
		  }catch (SAXException e) {
			  Log.i("getDom(File in) SAXException:",e.getMessage());
		  }catch (IOException e) {
			  Log.i("getDom(File in) IOException:",e.getMessage());
		  }catch (ParserConfigurationException e) {
			  Log.i("getDom(File in) ParserConfigurationException:",e.getMessage());
		  }
		  return dom;
	  }
	 public static Document getDom(InputStream in) {
		  Document dom = null;
		  DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		  disableExternalEntities(dbfactory);
	    try {
			// Only this overload sets DTD validation off explicitly.
			dbfactory.setValidating(false);
			DocumentBuilder db = dbfactory.newDocumentBuilder();
		   dom = db.parse(in);
		  }catch (SAXException e) {
			  Log.i("getDom(InputStream in) SAXException:",e.getMessage());
		  }catch (IOException e) {
			  Log.i("getDom(InputStream in) IOException:",e.getMessage());
		  }catch (ParserConfigurationException e) {
			  Log.i("getDom(InputStream in) ParserConfigurationException:",e.getMessage());
		  }
	     return dom;
	  }
	 
	 /**
	  * The string is read as a URI naming the document, as DocumentBuilder.parse(String) does, not
	  * as XML text.
	  */
	 public static Document getDom(String in) {
		  Document dom = null;
		  DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		  disableExternalEntities(dbfactory);
	    try {
			DocumentBuilder db = dbfactory.newDocumentBuilder();	
		   dom = db.parse(in);
		  }catch (SAXException e) {
			  Log.i("getDom(String in) SAXException:",e.getMessage());
		  }catch (IOException e) {
			  Log.i("getDom(String in) IOException:",e.getMessage());
		  }catch (ParserConfigurationException e) {
			  Log.i("getDom(String in) ParserConfigurationException:",e.getMessage());
		  }
	     return dom;
	  }
}
