package jp.cybevel.ebookset.cloud.parser;

import java.util.Random;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.LabelDate;
import jp.cybevel.ebookset.cloud.data.enterprise.LatLong;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

import org.xml.sax.Attributes;

/**
 * SAX handler for a company menu page (EnterpriseTask). Every element named after a DATA_TYPE
 * becomes one record of EBookData's enterprise data list, in reply order; the pairs data (label,
 * content), img_set_first (img, img_text), label_date (label, date) and address_xy (latitude,
 * longitude) become one DataSet, ImgFirstSet, LabelDate or LatLong. uptime is the page's version.
 * Images (single_img, img_set_first's img) are kept by file name, and their URLs are pooled for
 * EnterpriseTask to download into the image folder when the uptime changed.
 */
public class EnterpriseHandler extends BaseHandler
{
	final String TAG = "EnterpriseHandler";

	private String mUptimeOld;
	private String mUptimeNew = "";
	/**
	 * Image URLs joined by ";;;", as received; empty when the page has no images.
	 */
	private StringBuilder mImgPool = new StringBuilder();

	// The pair element being read, and its two parts.
	private DATA_TYPE mParent;
	private String mFirst;
	private String mSecond;

	public EnterpriseHandler(String uptimeOld, DataManager.MENU_TYPE menuType)
	{
		mUptimeOld = uptimeOld;
		// The list is emptied when the handler is built, before the reply is read.
		EBookData.getIns().getEnterDataList().clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		try
		{
			// Names that are not DATA_TYPE constants throw and are ignored. Only the four pair
			// types start a pair.
			DATA_TYPE type = DATA_TYPE.valueOf(getName(localName, qName));
			switch (type)
			{
			case data:
			case img_set_first:
			case label_date:
			case address_xy:
				// Both parts are reset, so a pair that lacks one part gets "" for it.
				mParent = type;
				mFirst = "";
				mSecond = "";
				break;

			default:
				break;
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = getName(localName, qName);
		try
		{
			DATA_TYPE type = DATA_TYPE.valueOf(name);
			// Inside a pair, each child is a part. label, img and latitude are the first part;
			// every other child (content, img_text, date, longitude) is the second. A child whose
			// name is not a DATA_TYPE throws and is lost.
			if (mParent != null && type != mParent)
			{
				// A part of the pair being read.
				switch (type)
				{
				case label:
				case img:
				case latitude:
					mFirst = getText();
					break;

				default:
					mSecond = getText();
					break;
				}
				// Returns without making a record; the finally block still clears the buffer.
				return;
			}

			DataBase record = null;
			switch (type)
			{
			case uptime:
				mUptimeNew = getText();
				break;

			// list only wraps the records and gives none of its own.
			case list:
				break;

			case data:
				record = new DataSet(type, mFirst, mSecond);
				break;

			case img_set_first:
				// The pool gets the text as received, while the record keeps only getOnlyFileName
				// of it.
				addImg(mFirst);
				record = new ImgFirstSet(type, EnterpriseUtil.getOnlyFileName(mFirst), mSecond);
				break;

			case label_date:
				record = new LabelDate(type, mFirst, mSecond);
				break;

			case address_xy:
				record = new LatLong(type, mFirst, mSecond);
				break;

			case single_img:
				addImg(getText());
				record = new DataBase(type, EnterpriseUtil.getOnlyFileName(getText()));
				break;

			default:
				record = new DataBase(type, getText());
				break;
			}
			// Leaves the pair, so the next element is read as a top-level record.
			mParent = null;
			if (record != null)
			{
				EBookData.getIns().getEnterDataList().add(record);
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

	private void addImg(String url)
	{
		if (mImgPool.length() > 0)
		{
			// The separator goes only between entries, e.g. "a.jpg;;;b.jpg".
			mImgPool.append(";;;");
		}
		mImgPool.append(url);
	}

	public boolean isSameUptime()
	{
		// A null old uptime never matches.
		return mUptimeNew.equals(mUptimeOld);
	}

	public String getImgPool()
	{
		return mImgPool.toString();
	}

	/**
	 * After a failed image download: an uptime that matches nothing, so the next request fetches
	 * everything again.
	 */
	public void setUptimeNewRandom()
	{
		// Gives a number from 1 to 1000000 as text.
		mUptimeNew = String.valueOf(new Random().nextInt(1000000) + 1);
	}

	public String getUptimeNew()
	{
		return mUptimeNew;
	}
}
