package jp.cybevel.ebookset.cloud.parser;

/**
 * SAX handler for a link menu: the address (single_url) and how it is opened (view_type,
 * DataManager.WEB_TYPE_*; null when the reply has none).
 */
public class EnterHpHandler extends BaseHandler
{
	private String mAddress = "";
	/**
	 * Kept null rather than "" so that a missing view_type stays distinct from an empty one.
	 */
	private String mWebType = null;

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = getName(localName, qName);
		if ("single_url".equals(name))
		{
			// With several single_url elements, the last one wins.
			mAddress = getText();
		}
		else if ("view_type".equals(name))
		{
			mWebType = getText();
		}
		mData.delete(0, mData.length());
	}

	public String getAddress()
	{
		return mAddress;
	}

	public String getWebType()
	{
		return mWebType;
	}
}
