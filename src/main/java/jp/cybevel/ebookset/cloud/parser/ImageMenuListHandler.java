package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;

/**
 * SAX handler for the image menu: every single_title, single_data and single_img element (empty
 * ones too, so that the three stay paired by index) becomes one DataBase in EBookData's
 * enterprise data list.
 */
public class ImageMenuListHandler extends BaseHandler
{
	/**
	 * The shared list is cleared when the handler is built, so the previous menu is gone even if
	 * the parse later fails.
	 */
	public ImageMenuListHandler()
	{
		EBookData.getIns().getEnterDataList().clear();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = getName(localName, qName);
		try
		{
			// Names that are not DATA_TYPE values throw here; the catch skips them, and the
			// finally still clears the text.
			DataManager.DATA_TYPE type = DataManager.DATA_TYPE.valueOf(name);
			switch (type)
			{
			case single_title:
			case single_data:
			case single_img:
				EBookData.getIns().getEnterDataList().add(new DataBase(type, getText()));
				break;

			default:
				break;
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
