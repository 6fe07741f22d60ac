package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.task.EBookTask;

/**
 * SAX handler for the audio zip request: the zip's URL, or N when the book has no audio, goes to
 * EBookTask.setAudioZipUrl.
 */
public class AudioZipHandler extends BaseHandler
{
	public AudioZipHandler()
	{
		// The URL is static; without this a reply without url would reuse the previous book's.
		EBookTask.setAudioZipUrl(null);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// Only the url element counts; the text of every other element is thrown away.
		if ("url".equals(getName(localName, qName)))
		{
			EBookTask.setAudioZipUrl(getText());
		}
		// The buffer is cleared after every element, so url's text never carries text that came
		// before it.
		mData.delete(0, mData.length());
	}
}
