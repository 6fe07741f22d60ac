/*
 * Parses a board list response as SAX events and fills the shared board list in the EBookData
 * singleton. Creating the handler empties that list. Text from characters() collects in one
 * buffer, and every end tag clears it. Each leaf end tag copies its trimmed text into a pending
 * field. The end of a board element turns those fields into a BoardData, appends it and resets
 * them, while total_page and uptime go to static setters on EBookData.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class BoardListHandler extends DefaultHandler
{
	final String TAG = "BoardListHandler";
	
	private int mIdx;
	private String mTitle;
	private String mDate;
	private String mContent;
	private ArrayList<String> mArImage;
	private ArrayList<String> mArImageUrl;
	
	private String mViewType;
	
	StringBuilder mData = new StringBuilder();

	public BoardListHandler()
	{
		EBookData.getIns().getBoardList().clear();
		
		clearEle();
	}
	
	private void clearEle()
	{
		mIdx = 0;
		mTitle = "";
		mDate = "";
		mContent = "";
		mViewType = "";
		// New lists are created instead of calling clear(), so the lists just handed to a
		// BoardData are left as they are.
		mArImage = new ArrayList<String>();
		mArImageUrl = new ArrayList<String>();
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		mData.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		try 
		{
			// valueOf throws for a tag name not in BoardElement; the empty catch swallows it, and
			// the finally still resets the buffer. A parser that is not namespace aware (the JVM's
			// default) gives an empty localName and the name in qName.
			switch (EBookData.BoardElement.valueOf("".equals(localName) ? qName : localName)) 
			{
			case idx:
				// Text builds up from the previous end tag, so whitespace between tags lands here
				// too and trim removes it: a newline plus "3" gives 3. Non-numeric text throws and
				// leaves mIdx unchanged.
				mIdx = Integer.parseInt(mData.toString().trim());
				break;
				
			case title:
				mTitle = mData.toString().trim();
				break;
				
			case date:
				mDate = mData.toString().trim();
				break;
				
			case content:
				mContent = mData.toString().trim();
				break;
				
			case img_src:
				mArImage.add(mData.toString().trim());
				
				break;
				
			case img_url:
				mArImageUrl.add(mData.toString().trim());
				
				break;
				
			case view_type:
				mViewType = mData.toString().trim();
				
				break;
				
			case board:
				
				if (!EBookData.IS_BOARD_CONTENT) 
				{
					EBookData.getIns().getBoardList().add(new BoardData(mIdx, mTitle, mDate, mArImage, mArImageUrl));
				}
				else
				{
					EBookData.getIns().getBoardList().add(new BoardData(mIdx, mTitle, mDate, mContent, mArImage, mArImageUrl));
				}
				
				clearEle();
				
				break;
				
			case total_page:
				EBookData.setTotalBoardPage(Integer.parseInt(mData.toString().trim()));
				break;
				
			case uptime:
				EBookData.setUptimeNews(mData.toString().trim());
				break;

			default:

				break;
			}
			EBookUtil.LogI(TAG, " END " + localName + " " + mData.toString());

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
