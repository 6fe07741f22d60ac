package jp.cybevel.ebookset.cloud.parser;

/**
 * SAX handler for the reply to a comment insert, update or delete: success only when the result
 * says so.
 */
public class CommentFuncHandler extends BaseHandler
{
	private boolean mIsSuccess = false;

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if ("result".equals(getName(localName, qName)))
		{
			// Exact, case-sensitive match after trim; any other text sets false. The last result
			// element decides.
			mIsSuccess = "success".equals(getText());
		}
		mData.delete(0, mData.length());
	}

	public boolean isSuccess()
	{
		return mIsSuccess;
	}
}
