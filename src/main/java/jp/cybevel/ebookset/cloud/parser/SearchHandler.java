package jp.cybevel.ebookset.cloud.parser;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.SearchPageInfo;
import jp.cybevel.ebookset.cloud.data.SearchRect;

import org.xml.sax.Attributes;

/**
 * SAX handler for the in-book search. Each Page (its maindata page index, and the size of the
 * space its glyph rectangles are given in, origin bottom left) is added to the viewer's search
 * page list; each Glyph, one matched character, to the page's rectangle list; each Text, a hit
 * string, to the page's text list. A page's result count is its glyphs over the keyword length.
 */
public class SearchHandler extends BaseHandler
{
	private int mWordLength;
	private String mKeyword;

	private int mPage;
	private float mWidth;
	private float mHeight;
	private ArrayList<SearchRect> mRects;
	private ArrayList<String> mTexts;

	/**
	 * wordLength divides the glyph count into a result count; keyword stands in for an empty Text.
	 */
	public SearchHandler(int wordLength, String keyword)
	{
		mWordLength = wordLength;
		mKeyword = keyword;
		// A new search replaces the hits of the previous one.
		EBookDataViewer.getIns().clearSearchInfo();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String name = getName(localName, qName);
		try
		{
			switch (EBookDataViewer.SearchElement.valueOf(name))
			{
			case Page:
				// A missing or non-numeric attribute throws, and the catch skips the rest of this
				// start tag.
				mPage = Integer.parseInt(attributes.getValue("no"));
				mWidth = Float.parseFloat(attributes.getValue("width"));
				mHeight = Float.parseFloat(attributes.getValue("height"));
				// New lists per page, because the maps below keep references to them.
				mRects = new ArrayList<SearchRect>();
				mTexts = new ArrayList<String>();
				break;

			case Glyph:
				mRects.add(new SearchRect(
						Float.parseFloat(attributes.getValue("x")),
						Float.parseFloat(attributes.getValue("y")),
						Float.parseFloat(attributes.getValue("w")),
						Float.parseFloat(attributes.getValue("h"))));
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
			switch (EBookDataViewer.SearchElement.valueOf(name))
			{
			case Text:
				// An empty Text stands for the keyword itself.
				String text = getText();
				mTexts.add(text.length() > 0 ? text : mKeyword);
				break;

			case Page:
				// 6 glyphs for a 3-character keyword give 2 results; integer division drops a
				// remainder, so 7 glyphs also give 2. A word length of zero throws here, and the
				// catch then adds nothing for this page.
				EBookDataViewer.getIns().getSearchPageInfoMap().put(mPage,
						new SearchPageInfo(mRects.size() / mWordLength, mWidth, mHeight));
				EBookDataViewer.getIns().getSearchRectMap().put(mPage, mRects);
				EBookDataViewer.getIns().getSearchTextMap().put(mPage, mTexts);
				// The page list keeps reply order; a repeated page number is added again, while
				// the maps keep its last entry.
				EBookDataViewer.getIns().getSearchPageList().add(mPage);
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
