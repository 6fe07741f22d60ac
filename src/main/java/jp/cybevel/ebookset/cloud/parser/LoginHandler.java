package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;

/**
 * SAX handler for an agent login: result (success, fail or key_fail, the LoginCode names) goes to
 * EBookDataViewer.setLoginCode, and on success the agent becomes the login uid, which the login
 * tasks check; employee_id goes to setLoginEmid.
 */
public class LoginHandler extends BaseHandler
{
	private String mAgent;

	public LoginHandler(String agent)
	{
		mAgent = agent;
		// Reset first, so a reply with no result, or with a value that is not a LoginCode name,
		// leaves the code at none.
		EBookDataViewer.setLoginCode(EBookDataViewer.LoginCode.none);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = getName(localName, qName);
		try
		{
			if ("result".equals(name))
			{
				// Unknown text throws here and the catch keeps the code at none.
				EBookDataViewer.LoginCode code = EBookDataViewer.LoginCode.valueOf(getText());
				EBookDataViewer.setLoginCode(code);
				// Only success sets the uid; other results leave the previous uid as it was.
				if (code == EBookDataViewer.LoginCode.success)
				{
					EBookDataViewer.setLoginUid(mAgent);
				}
			}
			else if ("employee_id".equals(name))
			{
				EBookDataViewer.setLoginEmid(getText());
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			mData.delete(0, mData.length());
		}
	}
}
