package jp.cybevel.ebookset.cloud.parser;

/**
 * SAX handler for an onlyuptime reply (board, news, movie): keeps the list's uptime, which is
 * empty when the list has nothing.
 */
public class CheckUptimeHandler extends BaseHandler
{
	/**
	 * Stays "" when the reply has no uptime element.
	 */
	private String mNewUptime = "";

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if ("uptime".equals(getName(localName, qName)))
		{
			// With several uptime elements, the last one wins.
			mNewUptime = getText();
		}
		mData.delete(0, mData.length());
	}

	public String getNewUptime()
	{
		return mNewUptime;
	}
}
