/*
 * Stores shelf names in SharedPreferences under 1-based keys plus a count, and lists them with a
 * BaseAdapter over the same ArrayList the screen edits. Tapping a row returns its name as the
 * result; adding appends to the list, writes the new name and count, and refreshes the adapter.
 * Each row reads its book count from the database and its last-change date, which
 * afterDeleteOrUpdateEBook writes when other screens change a shelf.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;

/**************************************************
*	本棚(コレクション)の一覧: 選んだ本棚の名前をRESULT_OK、extra "libname"で返す
*	本棚の数はSHARED_KEY_MY_LIB_CNT、i番目(1から)の名前はSHARED_KEY_MY_LIB_NAME + i。
*	1番目は"MyBook1"(EBookMainTopの初期値)。
*/
public class EBookCaseList extends EBookBaseLayoutActivity {

	static final String TAG = "EBookCaseList";

	public static final String EXTRA_LIB_NAME = "libname";
	static final String DEFAULT_LIB_NAME_PREFIX = "MyBook";
	/**本棚の中身が変わった日時(本棚名ごと)*/
	static final String SHARED_KEY_MY_LIB_DATE = "mylibdate!";

	private ArrayList<String> mLibNames;
	private LibAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_book_case_list);
		setViewsForTheme(R.string.book_case_title);

		mLibNames = getLibNames(this);
		// The adapter shares mLibNames, so adding to the list and calling notifyDataSetChanged is
		// enough to show a new row.
		mAdapter = new LibAdapter(this, mLibNames);
		ListView list = (ListView) findViewById(R.id.case_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Row positions index mLibNames directly because the adapter holds the same list.
				data.putExtra(EXTRA_LIB_NAME, mLibNames.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		findViewById(R.id.case_btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
	}

	/**本棚の追加(名前の入力)*/
	private void showAddDialog() {
		final EditText edit = new EditText(this);
		edit.setSingleLine(true);
		edit.setHint(R.string.book_case_name_hint);
		// Prefilled with the next default name, e.g. MyBook3 when two shelves exist.
		edit.setText(DEFAULT_LIB_NAME_PREFIX + (mLibNames.size() + 1));
		new AlertDialog.Builder(this)
			.setTitle(R.string.book_case_add)
			.setView(edit)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name = edit.getText().toString().trim();
					// A name left blank after trim closes the dialog with nothing saved.
					if (name.length() < 1) {
						return;
					}
					// Exact, case-sensitive match against the existing names.
					if (mLibNames.contains(name)) {
						Toast.makeText(EBookCaseList.this, R.string.book_case_name_same, Toast.LENGTH_SHORT).show();
						return;
					}
					mLibNames.add(name);
					SharedPreferences.Editor editor = getSharedPreferences(EBookDataViewer.SHARED_EBOOK, MODE_PRIVATE).edit();
					// The new name goes under the key of its 1-based position, e.g. the third
					// shelf at SHARED_KEY_MY_LIB_NAME + 3, and the count becomes 3.
					editor.putString(EBookDataViewer.SHARED_KEY_MY_LIB_NAME + mLibNames.size(), name);
					editor.putInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, mLibNames.size());
					editor.commit();
					mAdapter.notifyDataSetChanged();
				}
			})
			.setNegativeButton(R.string.no, null)
			.show();
	}

	/**本棚の名前の一覧(登録順)*/
	static ArrayList<String> getLibNames(Context con) {
		SharedPreferences pref = con.getSharedPreferences(EBookDataViewer.SHARED_EBOOK, MODE_PRIVATE);
		// With no count saved this yields one shelf; a missing name falls back to MyBook plus its
		// index.
		int cnt = pref.getInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, 1);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 1; i <= cnt; i++) {
			names.add(pref.getString(EBookDataViewer.SHARED_KEY_MY_LIB_NAME + i, DEFAULT_LIB_NAME_PREFIX + i));
		}
		return names;
	}

	/**
	 * 本棚の本を削除、移動、追加した後に呼ぶ: その本棚の更新日時を記録する(一覧の各行に出す)
	 */
	public static void afterDeleteOrUpdateEBook(Context con, String libName) {
		SharedPreferences.Editor edit = con.getSharedPreferences(EBookDataViewer.SHARED_EBOOK, MODE_PRIVATE).edit();
		// Minute-precision time in the device's default time zone, stored per shelf name.
		edit.putString(SHARED_KEY_MY_LIB_DATE + libName, new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		edit.commit();
	}

	/**本棚の行: 名前、冊数、更新日時*/
	static class LibAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<String> mNames;

		LibAdapter(Context context, ArrayList<String> names) {
			mContext = context;
			mNames = names;
		}

		@Override
		public int getCount() {
			return mNames.size();
		}

		@Override
		public Object getItem(int position) {
			return mNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses convertView when the list hands one back.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_book_case, parent, false);
			}
			String name = mNames.get(position);
			// The database is queried for every row drawn; a null result counts as zero books.
			ArrayList<EBookMyLib> books = EBookDBManager.getInstance(mContext).getMyLibList(name);
			int cnt = books == null ? 0 : books.size();
			// Without a recorded date the row shows only the count.
			String date = mContext.getSharedPreferences(EBookDataViewer.SHARED_EBOOK, MODE_PRIVATE)
					.getString(SHARED_KEY_MY_LIB_DATE + name, null);

			((TextView) convertView.findViewById(R.id.case_row_name)).setText(name);
			((TextView) convertView.findViewById(R.id.case_row_sub)).setText(date == null
					? mContext.getString(R.string.book_case_count, cnt)
					: mContext.getString(R.string.book_case_count_date, cnt, date));
			return convertView;
		}
	}
}
