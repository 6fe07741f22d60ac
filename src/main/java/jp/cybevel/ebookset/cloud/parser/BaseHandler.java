package jp.cybevel.ebookset.cloud.parser;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for replies whose content nobody reads (count, push key registration): it only has
 * to accept well-formed XML so that connectServer reports success. The other handlers build on it
 * for the text buffer and the element name.
 */
public class BaseHandler extends DefaultHandler
{
	/**
	 * This buffer is shared by the whole parse. Every endElement must clear it, or the next
	 * element's text starts with the previous one's.
	 */
	StringBuilder mData = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// Text for one element can arrive in several calls, so it is accumulated and read only in
		// endElement.
		mData.append(ch, start, length);
	}

	/**
	 * A parser that is not namespace aware (the JVM's default) gives an empty localName and the
	 * name only in qName; Android's gives localName.
	 */
	String getName(String localName, String qName)
	{
		if (localName == null || localName.length() == 0)
		{
			return qName;
		}
		return localName;
	}

	String getText()
	{
		// trim() removes the line breaks and indentation around the text in pretty-printed XML.
		return mData.toString().trim();
	}
}
