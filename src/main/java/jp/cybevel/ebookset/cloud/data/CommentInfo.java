/*
 * Holds one comment as six strings that are set once through the constructor and read only through
 * getters. Callers must pass the values in the constructor's order, because a swapped pair of
 * strings still compiles.
 */
package jp.cybevel.ebookset.cloud.data;

/**
 * One comment on the current book (EBookDataViewer.getCommentList()), with the elements of
 * EBookDataViewer.CommentElement.
 */
public class CommentInfo {

	private String idx;

	private String content;

	private String userName;

	private String userId;

	private String userPw;

	private String date;

	public CommentInfo(String idx, String content, String userName, String userId, String userPw, String date) {
		this.idx = idx;
		this.content = content;
		this.userName = userName;
		this.userId = userId;
		this.userPw = userPw;
		this.date = date;
	}

	public String getIdx() {
		return idx;
	}

	public String getContent() {
		return content;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserPw() {
		return userPw;
	}

	public String getDate() {
		return date;
	}
}
