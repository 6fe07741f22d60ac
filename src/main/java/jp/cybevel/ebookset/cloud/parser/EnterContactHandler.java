package jp.cybevel.ebookset.cloud.parser;

/**
 * SAX handler for a contact menu (mail address or phone number): the text of single_data.
 */
public class EnterContactHandler extends BaseHandler
{
	/**
	 * Stays "" when the reply has no single_data element.
	 */
	private String mContact = "";

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if ("single_data".equals(getName(localName, qName)))
		{
			// With several single_data elements, the last one wins.
			mContact = getText();
		}
		mData.delete(0, mData.length());
	}

	public String getContact()
	{
		return mContact;
	}
}
