/*
 * Holds one board post's index, title, date, body text and two lists of image references, set only
 * through its constructors and read through getters.
 */
package jp.cybevel.ebookset.cloud.data;

import java.util.ArrayList;

public class BoardData {

	private int idx;
	
	private String title;

	private String date;

	private String content;

	private ArrayList<String> image; //서버m경로
	
	private ArrayList<String> imageUrl; //web주소
	
	/**
	 * This constructor sets content to null explicitly.
	 */
	public BoardData(int idx, String title, String date, ArrayList<String> image, ArrayList<String> imageUrl) {
		super();
		this.idx = idx;
		this.title = title;
		this.date = date;
		this.image = image;
		this.imageUrl = imageUrl;

		this.content = null;
	}
	
	/**
	 * With this constructor, idx stays 0 and date stays null.
	 */
	public BoardData(String title, String content, ArrayList<String> image,
			ArrayList<String> imageUrl) {
		super();
		this.title = title;
		this.content = content;
		this.image = image;
		this.imageUrl = imageUrl;
	}
	
	/**
	 * The only constructor that sets all six fields.
	 */
	public BoardData(int idx, String title, String date, String content,
			ArrayList<String> images, ArrayList<String> imageUrl) {
		super();
		this.idx = idx;
		this.title = title;
		this.date = date;
		this.content = content;
		this.image = images;
		this.imageUrl = imageUrl;
	}

	public int getIdx() {
		return idx;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Both list getters return the stored list itself, because the constructors keep the caller's
	 * reference, so changes made through either side are shared.
	 */
	public ArrayList<String> getImage() {
		return image;
	}

	public ArrayList<String> getImageUrl() {
		return imageUrl;
	}
	
	
}
