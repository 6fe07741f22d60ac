/*
 * Collects each comment's field texts as their elements close and, when a comment element closes,
 * passes one CommentInfo built from them to addComment and then resets every field. The fields
 * carry text across elements, so the order of closing tags decides which comment a value joins.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.CommentInfo;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * SAX handler for a book's comment list: each closing comment element appends one CommentInfo to
 * the viewer's comment list (CommentTask has cleared it before a full load).
 */
public class CommentHandler extends BaseHandler
{
	final String TAG = "CommentHandler";

	private String mIdx;
	private String mContent;
	private String mUserName;
	private String mUserId;
	private String mUserPw;
	private String mDate;

	public CommentHandler()
	{
		clearEle();
	}

	/**
	 * Resets every field to "", so a comment that lacks an element gets empty text rather than the
	 * previous comment's value.
	 */
	private void clearEle()
	{
		mIdx = "";
		mContent = "";
		mUserName = "";
		mUserId = "";
		mUserPw = "";
		mDate = "";
	}

	/**
	 * This is the hook subclasses override to place the comment elsewhere. CommentLastOneHandler,
	 * for one, inserts it at index 0.
	 */
	void addComment(CommentInfo info)
	{
		EBookDataViewer.getIns().getCommentList().add(info);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = getName(localName, qName);
		try
		{
			// valueOf throws for a tag outside CommentElement, such as the root. The empty catch
			// skips that tag, and finally still clears the text.
			switch (EBookDataViewer.CommentElement.valueOf(name))
			{
			case idx:
				mIdx = getText();
				break;

			case content:
				mContent = getText();
				break;

			case user_name:
				mUserName = getText();
				break;

			case user_id:
				mUserId = getText();
				break;

			case user_pw:
				mUserPw = getText();
				break;

			case date:
				mDate = getText();
				break;

			case comment:
				addComment(new CommentInfo(mIdx, mContent, mUserName, mUserId, mUserPw, mDate));
				clearEle();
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
