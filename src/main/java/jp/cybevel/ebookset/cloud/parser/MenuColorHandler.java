package jp.cybevel.ebookset.cloud.parser;

import android.content.Context;

import jp.cybevel.ebookset.cloud.data.EBookData;

/**
 * SAX handler for the template colour: template_key goes to EBookData.setMenuColor.
 */
public class MenuColorHandler extends BaseHandler
{
	/**
	 * Starts empty, not null, so endDocument always passes a string.
	 */
	private String mMenuColor = "";

	public MenuColorHandler(Context context)
	{
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// If template_key appears more than once, the last one wins.
		if (EBookData.MenuColorElement.template_key.toString().equals(getName(localName, qName)))
		{
			mMenuColor = getText();
		}
		mData.delete(0, mData.length());
	}

	@Override
	public void endDocument()
	{
		// Set even when the reply has no template_key: empty falls back to the base theme, while a
		// colour left null would make the theme switches throw.
		EBookData.getIns().setMenuColor(mMenuColor);
	}
}
