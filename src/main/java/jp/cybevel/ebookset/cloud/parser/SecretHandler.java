package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;

/**
 * SAX handler for the secret password check: a success result logs in to the secret books and
 * turns secret mode on, so that the book lists use the secret tables; any other result logs out.
 */
public class SecretHandler extends BaseHandler
{
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if ("result".equals(getName(localName, qName)))
		{
			// Any text other than exactly success, empty included, counts as a failed login.
			boolean isSuccess = "success".equals(getText());
			EBookDataViewer.setSecretLogin(isSuccess);
			if (isSuccess)
			{
				// A failed check only clears the login; secret mode is not switched off here.
				EBookDataViewer.setSecretMode(true);
			}
		}
		mData.delete(0, mData.length());
	}
}
