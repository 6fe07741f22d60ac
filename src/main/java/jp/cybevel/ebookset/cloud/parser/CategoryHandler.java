package jp.cybevel.ebookset.cloud.parser;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;

/**
 * SAX handler for the category list: each category's fields go into EBookData's category list
 * under its idx, and the idx is added in reply order to the list of its depth (1-based).
 */
public class CategoryHandler extends BaseHandler
{
	final String TAG = "CategoryHandler";

	private HashMap<String, String> mCategory;

	public CategoryHandler()
	{
		// Both tables are emptied when the handler is built, before any reply data is read.
		EBookData.getIns().getCategoryList().clear();
		EBookData.getIns().getCategoryDepTable().clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (EBookData.CategoryElement.category.toString().equals(getName(localName, qName)))
		{
			mCategory = new HashMap<String, String>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = getName(localName, qName);
		try
		{
			switch (EBookData.CategoryElement.valueOf(name))
			{
			case idx:
			case name:
			case parent_idx:
			case depth:
				// Outside a category element mCategory is null; the NullPointerException is caught
				// and the field is dropped.
				mCategory.put(name, getText());
				break;

			case category:
				String idx = mCategory.get(EBookData.CategoryElement.idx.toString());
				// A non-numeric depth throws here and the category is dropped.
				int depth = Integer.parseInt(mCategory.get(EBookData.CategoryElement.depth.toString()));
				// Runs after the depth has parsed, so a dropped category is in neither table.
				EBookData.getIns().getCategoryList().put(idx, mCategory);
				// Example: two categories of depth 2 give depth table entry 2 -> [idx1, idx2], in
				// reply order.
				ArrayList<String> list = EBookData.getIns().getCategoryDepTable().get(depth);
				if (list == null)
				{
					list = new ArrayList<String>();
					EBookData.getIns().getCategoryDepTable().put(depth, list);
				}
				list.add(idx);
				EBookData.getIns().setCategoryDepth(depth);
				break;

			default:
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
