package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.task.EBookTask;

/**
 * SAX handler for the image zip request: the zip's URL goes to EBookTask.setImgZipUrl.
 */
public class ImgZipHandler extends BaseHandler
{
	public ImgZipHandler()
	{
		// The URL is static; without this a reply without url would reuse the previous book's.
		EBookTask.setImgZipUrl(null);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if ("url".equals(getName(localName, qName)))
		{
			EBookTask.setImgZipUrl(getText());
		}
		// Cleared at every end tag so the next element's text does not start with this one's.
		mData.delete(0, mData.length());
	}
}
