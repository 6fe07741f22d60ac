package jp.cybevel.ebookset.cloud.parser;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EBookData;

/**
 * SAX handler for a sorted, searched or category book list. Only the codes are kept, in reply
 * order, in the light code table; the drawing code reads every other field from the book list of
 * the full load.
 */
public class BookListLightHandler extends BaseHandler
{
	private ArrayList<String> mCodeTable;

	public BookListLightHandler()
	{
		this(EBookData.getIns().getBookListLightCodeTable());
	}

	/**
	 * Package-private so that a subclass can choose which table it fills.
	 */
	BookListLightHandler(ArrayList<String> codeTable)
	{
		// Each parse replaces the table rather than adding to it.
		mCodeTable = codeTable;
		// The table is emptied as soon as the handler is built, even when the parse then fails, so
		// each parse needs a new handler.
		mCodeTable.clear();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if (EBookData.BookListElement.code.toString().equals(getName(localName, qName)))
		{
			// Codes are added as received; a repeated code appears twice.
			mCodeTable.add(getText());
		}
		mData.delete(0, mData.length());
	}
}
