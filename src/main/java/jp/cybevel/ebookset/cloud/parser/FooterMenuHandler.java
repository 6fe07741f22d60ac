/*
 * Builds one map per list element from its child elements, keyed by tag name. The map is appended
 * when list closes. The constructor empties the footer list, so each parse replaces it.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.HashMap;

import android.content.Context;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;

/**
 * SAX handler for the footer menu: each list element becomes one map (key_name, name, icon)
 * appended to EBookData's footer list, in reply order.
 */
public class FooterMenuHandler extends BaseHandler
{
	final String TAG = "FooterMenuHandler";

	private HashMap<String, String> mMenu;

	public FooterMenuHandler(Context context)
	{
		EBookData.getIns().getFooterList().clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (EBookData.FooterMenuElement.list.toString().equals(getName(localName, qName)))
		{
			mMenu = new HashMap<String, String>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = getName(localName, qName);
		try
		{
			// valueOf throws for any name outside FooterMenuElement. The catch ignores it, and the
			// buffer is cleared anyway.
			switch (EBookData.FooterMenuElement.valueOf(name))
			{
			case list:
				EBookData.getIns().getFooterList().add(mMenu);
				break;

			default:
				// Before the first list opens, mMenu is null, so a field there throws and is
				// dropped by the catch.
				mMenu.put(name, getText());
				break;
			}
			EBookUtil.LogI(TAG, " END " + name + " " + mData.toString());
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
