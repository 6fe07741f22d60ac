package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.CommentInfo;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;

/**
 * SAX handler for the first comment page of size one, the newest comment: it is put at the top of
 * the comment list that is already shown, which is not cleared for this load.
 */
public class CommentLastOneHandler extends CommentHandler
{
	@Override
	void addComment(CommentInfo info)
	{
		// Index 0 puts the comment at the top. If a reply held several comments, each would go to
		// the top, so they would end up in reverse reply order.
		EBookDataViewer.getIns().getCommentList().add(0, info);
	}
}
