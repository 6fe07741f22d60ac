package jp.cybevel.ebookset.cloud.epubtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * EPUBのダウンロードと登録: new EPubImportTask(context, handler, epubUrl).execute(code).
 *
 * Downloads the .epub (GET), unpacks it into EPubTask.getEpubDir, reads META-INF/container.xml, the
 * OPF (manifest, spine, rendition:layout, rendition:orientation) and the table of contents (the
 * EPUB 3 nav, else the NCX), then registers the book in the EPUB tables on the UI thread and sends
 * MSG_IMPORT_SUCCESS or MSG_IMPORT_FAIL to the handler. Afterwards EPubTask.startViewer opens it.
 * A book downloaded again loses its earlier rows (paging, bookmarks, last page, text size).
 */
public class EPubImportTask extends AsyncTask<String, Integer, Boolean> {

	public static final int MSG_IMPORT_SUCCESS = 7005;
	public static final int MSG_IMPORT_FAIL = 7006;

	private String TAG = "EPubImportTask";

	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;
	private String mLink;
	String mCode;
	private boolean mIsStartedProgress = false;

	/** Content-Length がない時の最大値 */
	int mMax = 100000;

	// 本の内容: spine files, contents and the files the contents point to
	private ArrayList<EPubFileData> mFileList = new ArrayList<EPubFileData>();
	private ArrayList<EPubNavData> mNavList = new ArrayList<EPubNavData>();
	private ArrayList<String> mNavFiles = new ArrayList<String>();
	private boolean mIsFixedLay = false;
	private boolean mIsLand = false;

	public EPubImportTask(Context context, Handler handler, String link) {
		mContext = context;
		mHandler = handler;
		mLink = link;

		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.download));
		mProgress.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		EPubUtil.LogI(TAG, "onPreExecute()");
		EBookDataViewer.acquireWake(mContext);
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean isSuccess = false;
		try {
			mCode = params[0];
			// The .epub goes beside the book folder, not inside it, because the folder is deleted
			// before unzipping. The old folder is removed only after a download succeeds.
			File epubDir = EPubTask.getEpubDir(mContext, mCode);
			epubDir.getParentFile().mkdirs();
			File file = new File(epubDir.getParentFile(), "book.epub");
			if (download(file)) {
				EBookUtil.delDir(epubDir);
				// readBook runs only when unzip succeeded; the archive is deleted either way.
				isSuccess = EBookUtil.unzip(file, epubDir) && readBook(epubDir);
				file.delete();
			}
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
			isSuccess = false;
		}

		if (isSuccess) {
			String device = EBookDataViewer.isLargeScreen() ? "android_tab" : "android_phone";
			EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), "device=" + device + "&code=" + mCode, new BaseHandler());
		}
		return isSuccess;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The dialog appears on the first update, so a download refused before publishProgress(0)
		// never shows it.
		if (!mIsStartedProgress) {
			mProgress.setMax(mMax);
			mProgress.show();
			mIsStartedProgress = true;
		}
		mProgress.setProgress(values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EPubUtil.LogI(TAG, "onPostExecute() " + result);
		mProgress.dismiss();
		mProgress = null;
		EBookDataViewer.releaseWake();
		if (result) {
			// Rows are written on the UI thread before the success message, so the handler finds
			// the book registered.
			register();
			mHandler.sendEmptyMessage(MSG_IMPORT_SUCCESS);
		} else {
			mHandler.sendEmptyMessage(MSG_IMPORT_FAIL);
		}
		super.onPostExecute(result);
	}

	/**
	 * EPUBテーブルへの登録. The book counts as imported; it has nav when contents were found, and the
	 * viewers then take the contents from epubnavlist, otherwise from the file list.
	 */
	private void register() {
		EPubDBManager db = EPubDBManager.getInstance(mContext);
		// the insert methods append, so the rows of an earlier download go first
		db.deleteMyLib(new String[] { mCode });
		db.insertFilelist(mCode, mFileList);
		boolean isNav = mNavList.size() > 0;
		if (isNav) {
			// Without contents no navlist rows are written, and the book is registered without
			// nav.
			db.insertNavlist(mCode, mNavList);
			db.insertNavFile(mCode, mNavFiles);
		}
		db.insertMyLib(mCode, true, isNav, mIsFixedLay, mIsLand);
	}

	private boolean download(File file) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(mLink).openConnection();
			conn.connect();
			if (conn.getResponseCode() != 200) {
				EPubUtil.LogE(TAG, "download response : " + conn.getResponseCode());
				return false;
			}
			int length = conn.getContentLength();
			if (length > 0) {
				// This must be set before publishProgress(0), because the maximum is read only on
				// the first update.
				mMax = length;
			}
			publishProgress(0);
			is = conn.getInputStream();
			os = new FileOutputStream(file);
			byte buf[] = new byte[2048];
			int size = 0, all = 0;
			while ((size = is.read(buf)) != -1) {
				os.write(buf, 0, size);
				all += size;
				publishProgress(all);
			}
			os.flush();
			return true;
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "download error : " + e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				EPubUtil.LogE(TAG, "download close error : " + e.getMessage());
			}
		}
		return false;
	}

	/**
	 * container.xml → OPF → 目次. False when the book has no file to show.
	 */
	boolean readBook(File dir) throws Exception {
		String opfPath = null;
		XmlPullParser p = openXml(new File(dir, "META-INF/container.xml"));
		// The loop stops after the first rootfile, so later renditions are ignored.
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT && opfPath == null; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG && "rootfile".equals(p.getName())) {
				opfPath = attr(p, "full-path");
			}
		}
		File opf = new File(dir, opfPath);

		// manifest: id → href, media-type, properties
		HashMap<String, String[]> items = new HashMap<String, String[]>();
		ArrayList<String> spine = new ArrayList<String>();
		String ncxId = null;
		p = openXml(opf);
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			if (ev != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = p.getName();
			if ("item".equals(tag)) {
				items.put(attr(p, "id"), new String[] { attr(p, "href"), attr(p, "media-type"), attr(p, "properties") });
			} else if ("itemref".equals(tag)) {
				spine.add(attr(p, "idref"));
			} else if ("spine".equals(tag)) {
				ncxId = attr(p, "toc");
			} else if ("meta".equals(tag) && attr(p, "property") != null) {
				String property = attr(p, "property");
				String value = p.nextText().trim();
				if ("rendition:layout".equals(property)) {
					mIsFixedLay = "pre-paginated".equals(value);
				} else if ("rendition:orientation".equals(property)) {
					mIsLand = "landscape".equals(value);
				}
			}
		}

		// 目次: the item with the "nav" property, else the NCX the spine names
		String[] nav = null;
		String[] ncx = null;
		// HashMap order is unspecified, so with several nav items it is not fixed which one is
		// read.
		for (String[] item : items.values()) {
			// Padding with spaces matches whole tokens: "nav" in "nav scripted", but not in
			// "navx".
			if (item[2] != null && (" " + item[2] + " ").indexOf(" nav ") > -1) {
				nav = item;
			}
			if ("application/x-dtbncx+xml".equals(item[1])) {
				ncx = item;
			}
		}
		// The spine's toc attribute takes precedence over the media-type match.
		if (ncxId != null && items.get(ncxId) != null) {
			ncx = items.get(ncxId);
		}
		// The contents must be read before the spine loop, which takes each file's title from
		// them.
		if (nav != null) {
			readNav(new File(toPath(opf, nav[0])));
		} else if (ncx != null) {
			readNcx(new File(toPath(opf, ncx[0])));
		}

		for (String id : spine) {
			String[] item = items.get(id);
			// Spine ids missing from the manifest or lacking an href are dropped.
			if (item == null || item[0] == null) {
				continue;
			}
			File file = new File(toPath(opf, item[0]));
			mFileList.add(new EPubFileData(getNavTitle(file.getPath()), file.getParent(), file.getName()));
		}
		EPubUtil.LogI(TAG, "readBook files : " + mFileList.size() + " contents : " + mNavList.size() + " fixed : " + mIsFixedLay
				+ " land : " + mIsLand);
		return mFileList.size() > 0;
	}

	/** EPUB 3 nav: the links of the nav whose epub:type is toc, in order. */
	private void readNav(File doc) throws Exception {
		XmlPullParser p = openXml(doc);
		boolean isToc = false;
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG && "nav".equals(p.getName())) {
				String type = attr(p, "type");
				isToc = type != null && (" " + type + " ").indexOf(" toc ") > -1;
			} else if (ev == XmlPullParser.END_TAG && "nav".equals(p.getName())) {
				isToc = false;
			} else if (isToc && ev == XmlPullParser.START_TAG && "a".equals(p.getName())) {
				String href = attr(p, "href");
				// getText consumes up to the closing a tag, so elements nested in the link never
				// reach this loop.
				String name = getText(p);
				if (href != null) {
					addNav(name, toPath(doc, href));
				}
			}
		}
	}

	/** EPUB 2 NCX: navMap の navPoint (label, content src) in order. */
	private void readNcx(File doc) throws Exception {
		XmlPullParser p = openXml(doc);
		boolean isMap = false;
		String name = "";
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			// This is checked before the START_TAG filter so leaving navMap stops collecting;
			// docTitle text outside it is ignored.
			if (ev == XmlPullParser.END_TAG && "navMap".equals(p.getName())) {
				isMap = false;
			}
			if (ev != XmlPullParser.START_TAG) {
				continue;
			}
			if ("navMap".equals(p.getName())) {
				isMap = true;
			} else if (isMap && "text".equals(p.getName())) {
				name = getText(p);
			} else if (isMap && "content".equals(p.getName()) && attr(p, "src") != null) {
				addNav(name, toPath(doc, attr(p, "src")));
				// The name is reset so a content without its own label gets "".
				name = "";
			}
		}
	}

	private void addNav(String name, String href) {
		mNavList.add(new EPubNavData(name, href));
		int idx = href.indexOf('#');
		String file = idx < 0 ? href : href.substring(0, idx);
		if (!mNavFiles.contains(file)) {
			mNavFiles.add(file);
		}
	}

	/** The name of the first contents entry that points into the file, or "". */
	private String getNavTitle(String path) {
		for (EPubNavData nav : mNavList) {
			// The "#" keeps "a.xhtml" from matching "a.xhtml2".
			if (nav.getHref().equals(path) || nav.getHref().startsWith(path + "#")) {
				return nav.getName();
			}
		}
		return "";
	}

	/**
	 * 本の中のリンク (relative to doc, URL-encoded, perhaps with "#...") as an absolute path, in the
	 * form the viewers compare with the WebView's file URLs: ".." resolved, links not followed.
	 */
	static String toPath(File doc, String href) {
		int idx = href.indexOf('#');
		// Only the file part is decoded; the fragment is kept as written. For example, doc
		// /b/OEBPS/nav.xhtml with href "../Text/ch%201.xhtml#p3" gives "/b/Text/ch 1.xhtml#p3". An
		// href of only "#p3" points at doc itself.
		String file = Uri.decode(idx < 0 ? href : href.substring(0, idx));
		File target = file.equals("") ? doc : new File(doc.getParentFile(), file);
		return target.toURI().normalize().getPath() + (idx < 0 ? "" : href.substring(idx));
	}

	private static XmlPullParser openXml(File file) throws Exception {
		byte[] buf = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(buf);
		} finally {
			in.close();
		}
		XmlPullParser p = Xml.newPullParser();
		// With namespaces processed, element and attribute names are local, so "epub:type" is
		// matched as "type".
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// A null encoding lets the parser take it from the XML declaration.
		p.setInput(new ByteArrayInputStream(buf), null);
		return p;
	}

	/** Attribute by local name, whatever its prefix (epub:type). */
	private static String attr(XmlPullParser p, String name) {
		for (int i = 0; i < p.getAttributeCount(); i++) {
			if (name.equals(p.getAttributeName(i))) {
				return p.getAttributeValue(i);
			}
		}
		return null;
	}

	/** The text inside the current element, child elements included; ends on its end tag. */
	private static String getText(XmlPullParser p) throws Exception {
		StringBuilder sb = new StringBuilder();
		// depth counts nested elements, and END_DOCUMENT stops a truncated file. Whitespace runs
		// collapse: "Chapter\n  1" gives "Chapter 1".
		for (int depth = 1; depth > 0;) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG) {
				depth++;
			} else if (ev == XmlPullParser.END_TAG) {
				depth--;
			} else if (ev == XmlPullParser.TEXT) {
				sb.append(p.getText());
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return sb.toString().replaceAll("\\s+", " ").trim();
	}
}
