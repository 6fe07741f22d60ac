package jp.cybevel.ebookset.cloud.parser;

import java.util.HashMap;

import android.content.Context;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;

/**
 * SAX handler for the full book list (booklist, get_book). Each book's fields go into a map keyed
 * by BookListElement names, stored in EBookData's book list under its code; the code is added in
 * list order to the secret code table when secret is Y, otherwise to the normal code table.
 */
public class BookListHandler extends BaseHandler
{
	final String TAG = "BookListHandler";

	private Context mContext;
	private HashMap<String, String> mBook;

	public BookListHandler(Context context)
	{
		mContext = context;
		// Book, category and movie data are reloaded together, so all of them start empty.
		EBookData.getIns().initBookList();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// A fresh map for each book; fields that come before the first book have no map and are
		// ignored.
		if (EBookData.BookListElement.book.toString().equals(getName(localName, qName)))
		{
			mBook = new HashMap<String, String>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = getName(localName, qName);
		try
		{
			// valueOf throws for a tag name not in BookListElement; the empty catch swallows it.
			switch (EBookData.BookListElement.valueOf(name))
			{
			case category_flag:
				// Whether the category list is fetched after this one.
				EBookDataViewer.getIns().setCategory(mContext, "Y".equals(getText()));
				break;

			case book:
				// A book without a code element is stored under the null key.
				String code = mBook.get(EBookData.BookListElement.code.toString());
				// A repeated code replaces the earlier map here, while the code table below gets
				// the code a second time.
				EBookData.getIns().getBookList().put(code, mBook);
				if ("Y".equals(mBook.get(EBookData.BookListElement.secret.toString())))
				{
					EBookData.getIns().getBookListSecretCodeTable().add(code);
				}
				else
				{
					EBookData.getIns().getBookListCodeTable().add(code);
				}
				// Cleared so that fields after this book and before the next one are not put into
				// it.
				mBook = null;
				break;

			default:
				// Any other field inside a book is kept under its own name; outside a book
				// (page_inpo, totals) nothing reads it.
				if (mBook != null)
				{
					mBook.put(name, getText());
				}
				break;
			}
			// Only reached for known names, because valueOf throws first for any other name.
			EBookUtil.LogI(TAG, " END " + name + " " + mData.toString());
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Runs on every path, including an unknown tag or an exception, so the buffer is
			// always clear for the next element.
			mData.delete(0, mData.length());
		}
	}
}
