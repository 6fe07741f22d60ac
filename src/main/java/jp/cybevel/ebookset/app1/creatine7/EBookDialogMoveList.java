/*
 * Moves the books whose codes are passed in to another shelf picked from a list of shelf names.
 * onCreate fills the list from EBookCaseList.getLibNames and keeps the same names in mLibNames, so
 * a tapped row's position maps straight to a shelf name. moveTo marks each other shelf that held
 * one of the books, writes the new shelf into both EBookDBManager and EPubDBManager, marks the
 * target shelf, then has EBookMainTop show that shelf and close this dialog.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;

/**************************************************
*	マイブックで選んだ本を別の本棚へ移動するダイアログ
*	移動後はその本棚を表示する(setMyLibName、closeMoveList)
*/
public class EBookDialogMoveList extends Dialog {

	private EBookMainTop mMainTop;
	/**
	 * Codes of the books to move, passed unchanged to both database updates.
	 */
	private String[] mCodes;
	private ArrayList<String> mLibNames;

	public EBookDialogMoveList(EBookMainTop mainTop, String[] codes) {
		super(mainTop, R.style.dialog);
		mMainTop = mainTop;
		mCodes = codes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book_move);

		// Kept in a field so the click handler and moveTo see the same names, in the same order,
		// as the adapter shows.
		mLibNames = EBookCaseList.getLibNames(mMainTop);
		ListView list = (ListView) findViewById(R.id.move_list);
		list.setAdapter(new EBookCaseList.LibAdapter(mMainTop, mLibNames));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				moveTo(mLibNames.get(position));
			}
		});

		findViewById(R.id.move_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void moveTo(String libName) {
		EBookDBManager db = EBookDBManager.getInstance(mMainTop);
		// 本が出ていく本棚も更新日時を記録する
		ArrayList<String> codes = new ArrayList<String>(Arrays.asList(mCodes));
		// Scans every shelf except the target; a null list from the database is skipped rather
		// than iterated.
		for (String name : mLibNames) {
			ArrayList<EBookMyLib> books = db.getMyLibList(name);
			if (name.equals(libName) || books == null) {
				continue;
			}
			for (EBookMyLib book : books) {
				if (codes.contains(book.getBookCode())) {
					EBookCaseList.afterDeleteOrUpdateEBook(mMainTop, name);
					// The break stops at the first matching book, so a source shelf is marked once
					// however many of the moved books it held.
					break;
				}
			}
		}

		// Both databases get the same codes and shelf name, and the target shelf is marked only
		// after both writes.
		db.updateMyLib(mCodes, libName);
		EPubDBManager.getInstance(mMainTop).updateMyLib(mCodes, libName);
		EBookCaseList.afterDeleteOrUpdateEBook(mMainTop, libName);

		mMainTop.setMyLibName(libName);
		mMainTop.closeMoveList();
	}
}
