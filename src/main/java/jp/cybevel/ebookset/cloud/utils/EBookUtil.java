/*
 * Static helpers for an e-book client: HTTP POST calls whose replies go to SAX handlers, strings
 * or bitmaps, plus local file, zip and download-path handling, view-to-bitmap capture, QR scanning
 * and generation, sharing intents, notifications, locale resources and small formatting tools. The
 * network methods stack: connectServerForResponse opens the connection and hands the stream to a
 * reader callback, then gives the result to a result callback; the string and bitmap variants
 * supply those readers, and the bitmap path adds a retry loop and a shared cache. Shared static
 * state includes the bitmap cache, the single QR camera, cached launcher data, the last location
 * and a remembered locale. The camera must be opened by startQrCodeCamera before the flash methods
 * are called. createNewResources must run before createNewDefaultResources.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.ac.nodai.application.R;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebook3.resaddress.EBookResAdd;
import jp.cybevel.ebookset.app1.creatine7.EBookGlobalDialog;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.InfoContents;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.LogTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EBookUtil {

	static final String TAG = "EBookUtil";

	public static void LogI(String pName, String strLog) {
		Log.i(pName, strLog);
	}
	public static void LogE(String pName, String strLog) {
		Log.e(pName, strLog);
	}

	/**
	 * Both values are in milliseconds, so connecting and each read give up after ten seconds.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;
	/**
	 * Charset used to write every request body and to read string responses.
	 */
	public static final String ENCODE = "UTF-8";

	/**
	 * Posts params as the request body and, when a handler is given, feeds the XML reply to it
	 * through SAX. It returns false only for the four caught exception types, and true when the
	 * request succeeded even if handler is null and nothing was read. Runs the network call on the
	 * calling thread.
	 */
	public static boolean connectServer(String url, String params, DefaultHandler handler) {
		LogI(TAG, "begin connectServer() " + url + "/?" + params);

		try {
			// URLを生成
			URL u= new URL(url);
			// コネクション取得
			HttpURLConnection connection = (HttpURLConnection)u.openConnection();
			connection.setRequestMethod("POST");
			connection.setDefaultUseCaches(true);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Context-Type", "application/x-www-form-urlencoded");
			// タイムアウト設定
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(true);
			// Connect
			if(connection != null) {
				LogI(TAG,  "connect server " + url + " " + params);
				// params is written as the whole body, so the caller must form-encode it
				// beforehand.
				PrintWriter outstream = new PrintWriter(
						new OutputStreamWriter(connection.getOutputStream(), ENCODE));
				outstream.write(params);
				outstream.flush();
				outstream.close();

				// レスポンスデータ取得
				if(handler != null) {
					// XML解析
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser sp = factory.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setContentHandler(handler);
					BufferedReader isr = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					StringBuilder sb = new StringBuilder();
					int read;
					// The whole reply is buffered before parsing so its ampersands can be
					// normalized: "&amp;" is first turned back to "&", then every "&" is escaped
					// once. For example "a&b&amp;c" becomes "a&b&c" and then "a&amp;b&amp;c", so
					// raw and pre-escaped ampersands both reach the parser as one entity.
					while((read = isr.read()) != -1) {
						sb.append((char) read);
					}
					// ampersand
					String strXML = sb.toString().replaceAll("&amp;", "&")
							.replaceAll("&", "&amp;");
					BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(strXML.getBytes("utf-8")));
					// The handler receives its SAX events synchronously here, so it holds the
					// parsed data by the time this method returns.
					xr.parse(new InputSource(bis));
				}
				// 接続解除
				connection.disconnect();
			} else {
				LogE(TAG, "connection is null");
				return false;
			}
		} catch (MalformedURLException e) {
			// error
			LogE(TAG, "error " + e.getMessage());
			return false;
		} catch (IOException e) {
			// error
			LogE(TAG, "error " + e.getMessage());
			return false;
		} catch (ParserConfigurationException e) {
			// error
			LogE(TAG, "error " + e.getMessage());
			return false;
		} catch (SAXException e) {
			// error
			LogE(TAG, "error " + e.getMessage());
			return false;
		}
		// Reached after a finished request, whether or not a handler consumed the reply.
		return true;
	}

	/**
	 * Turns the connection's input stream into a typed value; connectServerForResponse passes the
	 * reader's return value straight to its RunnableWithResponse.
	 */
	public interface InputStreamReadable<Response> {
		public Response getResponse(InputStream is) throws IOException;
	}

	/**
	 * Consumer of a parsed response; its boolean becomes the return value of
	 * connectServerForResponse.
	 */
	public interface RunnableWithResponse<Response> {
		public boolean run(Response response);
	}

	public interface RunnableWithStringResponse {
		public boolean run(String response);
	}

	/**
	 * Sends one POST and passes the value built by responseReader to runnable, returning
	 * runnable's result. When requestBody is non-empty, params move into the query string and the
	 * body is sent instead; otherwise params are the body. For example apiUrl "u", params "a=1",
	 * body "x" posts "x" to "u/?a=1". Any exception returns false without calling runnable. Runs
	 * on the calling thread.
	 */
	public static <Response> boolean connectServerForResponse(final String apiUrl, final String params, final String requestBody, final InputStreamReadable<Response> responseReader, final RunnableWithResponse<Response> runnable) {
		LogI(TAG, "begin connectServerForResponse() " + apiUrl + "/?" + params);
		// A missing address counts as success but skips both the request and runnable.
		if (apiUrl == null || apiUrl.isEmpty()) {
			LogI(TAG, "null or empty address, end");
			return true;
		}

		// Decides both the URL and the body, so it is fixed once here.
		final boolean HAS_BODY = requestBody != null && !requestBody.isEmpty();
		if (HAS_BODY) {
			LogI(TAG, "      body : "+requestBody);
		}

		Response response = null;
		try {
			// URLを生成
			URL url = new URL(HAS_BODY ? apiUrl + "/?" + params : apiUrl);
			// コネクション取得
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true); // 本文を書くため (AndroidのPOSTでは省略できるが、JDKのHttpURLConnectionでは必須)
			connection.setRequestProperty("request_key", "globalweb.app1");
			connection.setDefaultUseCaches(true);
			// タイムアウト設定
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(true);

			// Connect
			Writer writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), ENCODE));
			// Must be written and closed before getInputStream below, which sends the request and
			// waits for the reply.
			writer.write(HAS_BODY ? requestBody : params);
			writer.close();

			// レスポンスデータ取得
			response = responseReader.getResponse(connection.getInputStream());
			// 接続解除
			connection.disconnect();
		} catch (Exception e) {
			// error
			LogE(TAG, "error " + e.getMessage());
			return false;
		}
		// Runs outside the try, so an exception thrown by runnable reaches the caller instead of
		// producing false.
		return runnable.run(response);
	}

	public interface RunnableWithBitmapResponse {
		public boolean run(Bitmap response);
	}

	/**
	 * Reads the whole reply as a UTF-8 string and passes it to runnable; the return value follows
	 * connectServerForResponse.
	 */
	public static boolean connectServerForStringResponse(String apiUrl, String params, String requestBody, final RunnableWithStringResponse runnable) {
		return connectServerForResponse(apiUrl, params, requestBody, new InputStreamReadable<String>() {
			@Override
			public String getResponse(InputStream is) throws IOException {
				// Decodes with ENCODE to end of stream, so a reply with an empty body yields "".
				Reader reader = new BufferedReader(new InputStreamReader(is, ENCODE));
				String response = "";
				int read;
				while ((read = reader.read()) != -1) {
					response += (char) read;
				}
				reader.close();
				return response;
			}
		}, new RunnableWithResponse<String>() {
			@Override
			public boolean run(String response) {
				return runnable.run(response);
			}
		});
	}

	/**
	 * Cache of downloaded bitmaps keyed by URL, params and body; filled only when callers ask to
	 * skip repeat connections, and emptied entirely by onLowMemory.
	 */
	private static HashMap<String, Bitmap> usedBitmaps = new HashMap<String, Bitmap>();

	/**
	 * Downloads and decodes a bitmap, optionally answering from usedBitmaps first. When decoding
	 * runs out of memory the cache is cleared and the request is repeated, up to three attempts.
	 * The return value is that of the last attempt, or false when every attempt ran out of memory.
	 * Runs on the calling thread.
	 */
	public static boolean connectServerForBitmapResponse(final String apiUrl, final String params, final String requestBody, final RunnableWithBitmapResponse runnable, final boolean skipConnectIfPossible) {
		// Cache key; apiUrl "u", params "a=1" gives "u/?a=1", and body "x" gives "u/?a=1\tx", so
		// requests differing only in body get separate entries.
		final String KEY = apiUrl + "/?" + params + (requestBody == null ? "" : "\t" + requestBody);
		if (skipConnectIfPossible) {
			// Locks on the class, the same monitor onLowMemory holds as a static synchronized
			// method, so lookup and clearing do not overlap.
			synchronized (EBookUtil.class) {
				Bitmap bitmap = usedBitmaps.get(KEY);
				if (bitmap != null) {
					return runnable.run(bitmap);
				}
			}
		}

		// Mutable holder because the anonymous reader below cannot assign a captured local; it
		// reports an out-of-memory attempt back to the loop.
		class ValueObject {
			public boolean needRerun;
		}
		final ValueObject VALUE_OBJECT = new ValueObject();
		final int MAX_RETRY_COUNT = 3;

		for (int i = 0; i < MAX_RETRY_COUNT; i++) {
			// Reset each attempt so only the latest attempt's outcome decides whether to try
			// again.
			VALUE_OBJECT.needRerun = false;
			boolean result = connectServerForResponse(apiUrl, params, requestBody, new InputStreamReadable<Bitmap>() {
				@Override
				public Bitmap getResponse(InputStream is) throws IOException {
					is = new BufferedInputStream(is);
					Bitmap bitmap;
					try {
						// A stream that is not a decodable image gives null rather than an
						// exception, and null then flows on to runnable.
						bitmap = BitmapFactory.decodeStream(is);
					} catch (OutOfMemoryError e) {
						// Frees every cached bitmap before the next attempt so the retry has more
						// memory available.
						onLowMemory();
						VALUE_OBJECT.needRerun = true;
						return null;
					}
					is.close();
					return bitmap;
				}
			}, new RunnableWithResponse<Bitmap>() {
				@Override
				public boolean run(Bitmap bitmap) {
					// Only cached when the caller opted in, so one-off downloads do not grow the
					// shared map.
					if (skipConnectIfPossible) {
						usedBitmaps.put(KEY, bitmap);
					}
					return runnable.run(bitmap);
				}
			});

			// A normal finish or a network failure ends the loop at once; only an out-of-memory
			// decode leads to another attempt.
			if (!VALUE_OBJECT.needRerun) {
				return result;
			}
		}

		LogE("EBookUtil", "Bitmap size is too large, memory lack");
		return false;
	}

	/**
	 * Drops all cached bitmaps.
	 */
	public static synchronized void onLowMemory() {
		usedBitmaps.clear();
	}

	/**
	 * Runs connectServerForBitmapResponse on a new thread and returns immediately. The result goes
	 * to runnableOnUiThread on the main activity's UI thread when EBookCommonData has one,
	 * otherwise on the worker thread itself.
	 */
	public static void startThreadForBitmapResponse(final String apiUrl, final String params, final String requestBody, final RunnableWithBitmapResponse runnableOnUiThread, final boolean skipConnectIfPossible) {
		(new Thread(new Runnable() {
			public void run() {
				connectServerForBitmapResponse(apiUrl, params, requestBody, new RunnableWithBitmapResponse() {
					@Override
					public boolean run(final Bitmap bitmap) {
						// Without a main activity there is no UI thread to post to, so the
						// callback then runs on the worker thread.
						if(EBookCommonData.getEBookMain()!=null){
							EBookCommonData.getEBookMain().runOnUiThread(new Runnable() {
								public void run() {
									runnableOnUiThread.run(bitmap);
								}
							});
						}else{
							runnableOnUiThread.run(bitmap);
						}
						return true;
					}
				}, skipConnectIfPossible);
			}
		})).start();
	}

	/**
	 * Fetches a bitmap on a worker thread but blocks the caller until the worker finishes, then
	 * returns the bitmap or null. An interrupt while waiting ends the wait early and returns
	 * whatever has been set.
	 */
	public static Bitmap getBitmapResponseFromThread(final String apiUrl, final String params, final String requestBody, final boolean skipConnectIfPossible) {
		// Shared between caller and worker; both fields are published under its monitor through
		// the synchronized blocks.
		class WithBitmap {
			public Bitmap bitmap;
			public boolean done;
		}
		final WithBitmap WITH_BITMAP = new WithBitmap();

		(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connectServerForBitmapResponse(apiUrl, params, requestBody, new RunnableWithBitmapResponse() {
						@Override
						public boolean run(Bitmap response) {
							WITH_BITMAP.bitmap = response;
							return true;
						}
					}, skipConnectIfPossible);
				} finally {
					// In finally so done is set and the waiter woken even when the download
					// throws; otherwise the caller would wait forever.
					synchronized (WITH_BITMAP) {
						WITH_BITMAP.done = true;
						WITH_BITMAP.notify();
					}
				}
			}
		})).start();

		try {
			synchronized (WITH_BITMAP) {
				// The loop covers both a notify that fires before wait starts and spurious
				// wakeups.
				while (!WITH_BITMAP.done) {
					WITH_BITMAP.wait();
				}
			}
		} catch (InterruptedException e) {
			LogE(TAG, "error " + e.getMessage());
		}

		return WITH_BITMAP.bitmap;
	}

	/**
	 * Deletes a directory tree depth first, since File.delete removes only empty directories. A
	 * path that does not exist is ignored. An existing tfile must be a directory, because
	 * listFiles returns null for a plain file.
	 */
	public static void delDir(File tfile) {
		if (!tfile.exists()) {
			return;
		}
		File files[] = tfile.listFiles();
		int fileNum = files.length;
		for (int i=0; i<fileNum; i++) {
			if (files[i].isFile()) {
				files[i].delete();
				files[i] = null;
			} else {
				delDir(files[i]);
			}
		}
		// Runs after every child is gone; delete failures are not reported.
		tfile.delete();
	}

	public static String getMsFileName(String downloadUrl) {
		String tmpStr = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
		LogI(TAG, "file name "+tmpStr);
		return tmpStr;
	}

	/**
	 * Builds <PATH_DOWNLOAD_MS>/<namePrefix>/<namePrefix><last segment> under external storage;
	 * prefix "p1" and ".../b.zip" give "p1/p1b.zip".
	 */
	public static File getMsFile(String namePrefix, String downloadUrl) {
		String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
		LogI(TAG, "file "+filename);
		return new File(getMsLocalPath(namePrefix), namePrefix+filename);
	}

	/**
	 * Same as the two-argument form with num placed before the segment, so num 2 gives "p12b.zip".
	 */
	public static File getMsFile(String namePrefix, String downloadUrl, int num) {
		String filename = num+downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
		LogI(TAG, "file "+filename);
		return new File(getMsLocalPath(namePrefix), namePrefix+filename);
	}

	/**
	 * Uses the given name instead of a URL segment, in the same prefix folder.
	 */
	public static File getMsFileOriginal(String namePrefix, String originalFileName) {
		String filename = originalFileName;
		LogI(TAG, "file "+filename);
		return new File(getMsLocalPath(namePrefix), namePrefix+filename);
	}

	/**
	 * Removes the whole folder for this prefix; failures are only logged.
	 */
	public static void delMs(String pdfFileIdPrefix) {
		try {
			File file = getMsLocalDir(pdfFileIdPrefix);
			if (file.exists()) {
				delDir(file);
			}
		} catch (Exception e) {
			LogE(TAG, "del ms error : " + e.getMessage());
		}
	}

	/**
	 * The PDF is named by its prefix plus ".pdf" directly in the PDF download directory.
	 */
	public static File getPdfFile(String pdfFileIdPrefix) {
		return new File(getPdfLocalPath(), pdfFileIdPrefix+".pdf");
	}

	/**
	 * Deletes the prefix's PDF if present, logging whether the delete succeeded; errors are only
	 * logged.
	 */
	public static void delPdf(String pdfFileIdPrefix) {
		try {
			File file = getPdfFile(pdfFileIdPrefix);
			if(file.exists()){
				boolean result = file.delete();
				LogI(TAG, " ( "+pdfFileIdPrefix+" ) is del pdf "+result);
			}

		} catch (Exception e) {
			LogE(TAG, "delPdf error : " + e.getMessage());
		}
	}

	/**
	 * Shows the memo icon as set when page is in tmpPages, and stores the same true/false in the
	 * button's tag so other code can read the state.
	 */
	public static void checkMemoPage(ImageButton btnMemo, int page, ArrayList<Integer> tmpPages){
		if(tmpPages.contains(page)){
			btnMemo.setBackgroundResource(EBookResAdd.DRAW_MEMO_SET);
			btnMemo.setTag(true);
		}else{
			btnMemo.setBackgroundResource(EBookResAdd.DRAW_MEMO);
			btnMemo.setTag(false);
		}
	}

	/**
	 * Picks the bookmark icon by asking EBookDataViewer whether the page number, as a string, is a
	 * favorite.
	 */
	public static void checkBookmarkPage(ImageButton btnBookmark, int page){
		EBookDataViewer dm = EBookDataViewer.getIns();
		if(dm.isContainFav(String.valueOf(page))){
			btnBookmark.setBackgroundResource(EBookResAdd.DRAW_BOOKMARKED);
		}else{
			btnBookmark.setBackgroundResource(EBookResAdd.DRAW_BOOKNORMAL);
		}
	}

	/**
	 * Parses a table of contents of the form <item><title>..</title><page>..</page></item> into
	 * InfoContents entries in document order. Returns null on a parser or read error and an empty
	 * list when there are no items. A page text that is not an integer throws
	 * NumberFormatException to the caller.
	 */
	public static ArrayList<InfoContents> getContentsList(String streamResponse){
		LogI(TAG, "CONTENT : " + streamResponse);
		// Escapes every "&" so the pull parser accepts bare ampersands in titles.
		String content = streamResponse.replace("&", "&amp;");
		XmlPullParserFactory factory;
		String tmpStr = null;
		int tmpInt = 0;
		String sTag = "";
		ArrayList<InfoContents> infoConts = new ArrayList<InfoContents>();
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(content));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					// sTag remembers which element's text comes next; other start tags such as
					// item leave it unchanged.
					case XmlPullParser.START_TAG:
						if ("title".equals(parser.getName())) {
							sTag = "title";
						} else if("page".equals(parser.getName())) {
							sTag = "page";
						}

						break;
					// Text is kept only while inside title or page, because every end tag resets
					// sTag and whitespace between elements is then ignored.
					case XmlPullParser.TEXT:
						if ("title".equals(sTag)){
							tmpStr = parser.getText();
						} else if ("page".equals(sTag)){
							tmpInt = Integer.parseInt(parser.getText());
						}
						break;
					case XmlPullParser.END_TAG:
						// An item missing title or page still gets added, with null or 0 for the
						// missing value, and the temporaries are reset for the next item.
						if ("item".equals(parser.getName())) {
							InfoContents cont = new InfoContents(tmpStr, tmpInt);
							infoConts.add(cont);
							tmpStr = null;
							tmpInt = 0;
						}  else if ("title".equals(parser.getName())) {

						}
						sTag = "";
						break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			LogE("getContentsList", "instance obtain error");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			LogE("getContentsList", "connot process event");
			return null;
		}
		return infoConts;
	}

	/**
	 * Directory under external storage where PDFs are downloaded; it is not created here.
	 */
	public static File getPdfLocalDir() {
		File fileExternal = Environment.getExternalStorageDirectory();
		File fileD = new File(fileExternal, EBookDataViewer.PATH_DOWNLOAD_PDF);
		return fileD;
	}

	/**
	 * epub video use
	 */
	public static File getEpubVideoFile(String origins){
		// Creates the single-level ebook_video directory when missing and returns a file in it
		// named after the last path segment of origins, or origins itself when it has no "/".
		File fileExternal = Environment.getExternalStorageDirectory();
		File fileD = new File(fileExternal, "ebook_video/");
		if(!fileD.exists()){
			fileD.mkdir();
		}
		int pos = origins.lastIndexOf("/");
		if(pos!=-1){
			origins = origins.substring(pos+1);
		}
		return new File(fileD,origins);
	}

	/**
	 * Copies in 1024-byte chunks. On failure the partial destination is only marked to be deleted
	 * when the VM exits, not removed now; errors are logged, not thrown.
	 */
	public static void copyFile(File srcFile,File desFile) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(srcFile);
			os = new FileOutputStream(desFile);
			int length = 0;
			byte[] bytes = new byte[1024];
			while ((length = is.read(bytes)) > 0) {
				os.write(bytes, 0, length);
			}
		} catch (Exception e) {
			LogE(TAG, "error copyFile "+e.getMessage());
			desFile.deleteOnExit();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	/**
	 * Absolute path form of getPdfLocalDir.
	 */
	public static String getPdfLocalPath() {
		return getPdfLocalDir().getAbsolutePath();
	}

	/**
	 * Parent folder of all per-prefix download folders; the String overload below adds the prefix
	 * folder.
	 */
	public static File getMsLocalDir() {
		File fileExternal = Environment.getExternalStorageDirectory();
		File fileD = new File(fileExternal, EBookDataViewer.PATH_DOWNLOAD_MS);
		return fileD;
	}

	public static String getMsLocalPath(String pdfFileIdPrefix) {
		return getMsLocalDir(pdfFileIdPrefix).getAbsolutePath();
	}

	public static File getMsLocalDir(String pdfFileIdPrefix) {
		return new File(getMsLocalDir(), pdfFileIdPrefix+"/");
	}

	/**
	 * Deletes only the plain files directly inside dir; subdirectories and their contents stay.
	 * Returns true even when single deletes fail, and false when listing fails, such as for a
	 * missing directory.
	 */
	public static boolean delFiles(File dir) {
		try {
			File[] files = dir.listFiles();
			int len = files.length;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					if (files[i].isFile()) {
						LogI(TAG, "delete file : "+files[i].getAbsolutePath());
						files[i].delete();
					}
				}
			}
			return true;
		} catch (Exception e) {
			LogE(TAG, "error del files : " + e.getMessage());
		}
		return false;
	}

	/**
	 * Extracts every entry of zipFile into localDir and returns false if any entry was rejected or
	 * failed, while still extracting the rest. localDir is created with mkdir, so its parent must
	 * already exist.
	 */
	public static boolean unzip(File zipFile, File localDir) {
		LogI(TAG, "start unzip");
		// open zipfile
		ZipFile _zipFile;
		try {
			_zipFile = new ZipFile(zipFile);
		} catch (Exception e) {
			LogE(TAG, "unzip read zip file error : " + e.getMessage());
			return false;
		}
		// check local dir exits
		if (!localDir.exists()) {
			localDir.mkdir();
		}
		// init result
		boolean result = true;
		// get entries
		Enumeration<? extends ZipEntry> enu = _zipFile.entries();
		while (enu.hasMoreElements()) {
			ZipEntry zipEntry = (ZipEntry) enu.nextElement();
			try {
				// get entry input stream
				InputStream reader = _zipFile.getInputStream(zipEntry);
				// make buffer
				byte[] buf = new byte[1024];
				// make localfile object
				File file = new File(localDir.getAbsolutePath() + File.separator + zipEntry.getName());
				// entry must stay inside local dir
				String basePath = localDir.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				// Canonical paths resolve ".." and links, so an entry named "../x" resolves
				// outside basePath and is skipped while marking the result false.
				if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
					LogE(TAG, "unzip invalid entry : " + zipEntry.getName());
					reader.close();
					result = false;
					continue;
				}
				// check dir
				if (zipEntry.isDirectory()) {
					// Directory entries only create folders; no file is written for them.
					if (!file.exists()) {
						file.mkdirs();
						LogI(TAG, "unzip make dir : "+ localDir.getAbsolutePath() + File.separator + zipEntry.getName());
					}
					continue;
				} else {
					// make if not exists false
					File preFile = file.getParentFile();
					// Entries can appear before their directory entry, so parent folders are made
					// on demand.
					if(!preFile.exists()) {
						preFile.mkdirs();
						LogI(TAG, "unzip make dir : "+ preFile.getAbsolutePath());
					}
				}
				// create file
				file.createNewFile();
				// get entry output stream
				FileOutputStream writer = new FileOutputStream(file);
				// write file
				int len = 0;
				// Copies the entry in 1024-byte chunks; an IOException marks the result false and
				// moves on.
				while ((len = reader.read(buf)) != -1) {
					writer.write(buf, 0, len);
				}
				writer.close();
				reader.close();
				LogI(TAG, "unzip make file : "+ localDir.getAbsolutePath() + File.separator + zipEntry.getName());
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		try {
			_zipFile.close();
		} catch(Exception e) {
			//do nothing
		}
		LogI(TAG, "end unzip result : " + result);
		return result;
	}

	/**
	 * Sends one open log line for contentsCode through LogTask. It gives up silently when no
	 * EBookDataViewer instance exists or either login id is null or empty.
	 */
	public static void requestLog(Context mContext, String contentsCode){
		if(EBookDataViewer.getIns() == null){
			return;
		}
		try{
			Date nowTime_response = new Date();
			// The same "yyyy-MM-dd HH:mm:ss" pattern that parseFromDateTimeString reads.
			SimpleDateFormat simpleDateFormat_response = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String openTime_response =  simpleDateFormat_response.format(nowTime_response);

			String deviceType = "";
			// スマートフォンorタブレット判定
			boolean isAndroidTab = EBookDataViewer.isLargeScreen();

			if(isAndroidTab){
				deviceType = "device=android_tab&code=";
			}else{
				deviceType = "device=android_phone&code=";
			}
			String loginEmId = EBookDataViewer.getLoginEmId(mContext.getApplicationContext());
			String loginUId = EBookDataViewer.getLoginUId(mContext.getApplicationContext());
			if((loginUId == null) || ("".equals(loginUId))){
				return;
			}
			if((loginEmId == null) || ("".equals(loginEmId))){
				return;
			}

			// Produces
			// "device=android_phone&code=<code>&id=<emId>&uid=<uId>&download_way=d&open_time=<time>",
			// with android_tab when the screen is large.
			String logParam_response = deviceType+contentsCode+"&id=";
			logParam_response += loginEmId;
			logParam_response += "&uid="+loginUId;
			logParam_response += "&download_way=d&open_time="+openTime_response;

			LogI(TAG, "log param : "+logParam_response);
			LogTask logTask = new LogTask();
			logTask.execute(logParam_response);
		}catch (Exception e ){
			LogE(TAG, "error destory log "+e.getMessage() );
		}
	}

	/**
	 * デバイスのIDを返す
	 * "android_id"を取得できなかった場合は「ro.serialno」を取得して返す
	 * どうしても取得できなかった場合はnullを返す
	 *
	 * @return
	 * シリアル番号
	 */
	public static String getDeviceSn(Context context){
		// Reads the "android_id" entry through the settings content resolver.
		String deviceId = Settings.System.getString(context.getContentResolver(), "android_id");
		if(deviceId == null || "".equals(deviceId)){
			try {
				// SystemProperties is reached by reflection because it is not part of the public
				// SDK; any reflection failure leaves deviceId as it was.
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				deviceId = (String) get.invoke(c, "ro.serialno");
			} catch (Exception e) {
				LogE(TAG, "serialno error "+e.getMessage());
			}
		}
		LogI(TAG, "getDeviceSn : "+deviceId);
		return deviceId;
	}

	/**
	 * Draws the view into a new ARGB bitmap sized by its layout params. Those params must hold
	 * explicit positive sizes, since MATCH_PARENT or WRAP_CONTENT are negative and
	 * Bitmap.createBitmap rejects them.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		//Bitmapを作成
		Bitmap screenShot = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		//Canvasをbitmapで初期化
		Canvas canvas = new Canvas(screenShot);
		// Re-applies the view's current bounds before drawing.
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		v.draw(canvas);
		return screenShot;
	}

	/**
	 * Integer result of total*8/100 with truncation, e.g. 1250 gives 100 and 99 gives 7. The
	 * product is formed first, so totals above about 268 million overflow int.
	 */
	public static int getTax(int total){
		int tax = (total*8)/100;
		return tax;
	}

	/**
	 * Makes the view visible, captures it, crops a centered outW by outH region and hides the view
	 * again with GONE. Requested sizes larger than the capture are clamped to it.
	 */
	public static Bitmap loadMapBitmapFromView(View v, int outW, int outH) {

		v.setVisibility(View.VISIBLE);
		Bitmap srcBitmap = getBitmapFromView(v);
		int srcW = srcBitmap.getWidth();
		int srcH = srcBitmap.getHeight();
		int offsetW = 0, offsetH = 0;

		// Example: an 800x600 capture with outW 400 gives offsetW 200; an outH of 700 clamps to
		// 600 with offsetH 0.
		if(outW >= srcW) {
			outW = srcW;
		}else{
			offsetW = (srcW-outW)/2;
		}

		if(outH >= srcH) {
			outH = srcH;
		}else{
			offsetH = (srcH-outH)/2;
		}

		Bitmap outBitmap = Bitmap.createBitmap(srcBitmap,offsetW,offsetH,outW,outH);

		srcBitmap.recycle();

		v.setVisibility(View.GONE);

		return outBitmap;
	}

	/**
	 * Captures the view at its current laid-out size, painting its background or white first. The
	 * view must be laid out, since a zero width or height makes createBitmap throw.
	 */
	public static Bitmap getBitmapFromView(View view) {
		int w = view.getWidth();
		int h = view.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null) bgDrawable.draw(canvas);
		else canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}

	//リンク先を動画とそうでない物とで判断
	public static boolean isMoviceLink(String target){
		// Matches only the last four characters, case-sensitively, so ".MP4" or ".mpeg" are not
		// recognized. A null or shorter string throws inside the try and yields false.
		boolean rslt = false;
		try{
			target = target.substring(target.length() - 4);
			if(target.equals(".mp4")){
				rslt = true;
			}else if(target.equals(".asf")){
				rslt = true;
			}else if(target.equals(".wmv")){
				rslt = true;
			}else if(target.equals(".avi")){
				rslt = true;
			}else if(target.equals(".mpg")){
				rslt = true;
			}else if(target.equals(".mkv")){
				rslt = true;
			}
		}catch(Exception e){
			rslt = false;
		}
		return rslt;
	}

	/**
	 * Turns plain text with URLs into HTML: spaces, "<" and ">" are escaped, each link is wrapped
	 * in an anchor and newlines become "<br>". Returns null when the text has no "http".
	 */
	public static String getHtmlText(String orgText){
		String rsltText = null;
		boolean hasLink = orgText.indexOf("http")>-1;
		if(hasLink){
			rsltText = "";
			orgText = orgText.replaceAll(" ", "&nbsp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
			int firstIdx = orgText.indexOf("http");
			int tmpIdx = 0;
			do {
				boolean hasSlash = false;
				try{
					hasSlash = "/".equals(orgText.substring(firstIdx+6, firstIdx+6+1));
				}catch(Exception e){
				}
				if(!hasSlash){
					firstIdx = orgText.indexOf("http", firstIdx+1);
				}else{
					// Takes the text between the previous link's end and this link's start and
					// adds it to the result so far.
					String prefix = rsltText+orgText.substring(tmpIdx, firstIdx);
					// end of the link: the nearest separator after it
					tmpIdx = Integer.MAX_VALUE;
					// The link ends at the earliest of an escaped space, newline or tab; since
					// "&lt;" and "&gt;" do not match these, a link can run into them.
					String[] spaceStrs = {"&nbsp;", "\n", "\t"};
					for(String spaceStr : spaceStrs){
						int spaceIdx = orgText.indexOf(spaceStr, firstIdx);
						if(-1<spaceIdx){
							tmpIdx = Math.min(spaceIdx, tmpIdx);
						}
					}
					// No separator found means the link runs to the end of the text, and the loop
					// stops after wrapping it.
					if(tmpIdx == Integer.MAX_VALUE){
						tmpIdx = -1;
					}
					if(tmpIdx<=-1){
						String link = orgText.substring(firstIdx);
						rsltText = prefix+"<a href=\""+link+"\">"+link+"</a>";
						break;
					}
					String link = orgText.substring(firstIdx, tmpIdx);
					rsltText = prefix+"<a href=\""+link+"\">"+link+"</a>";
					// Looks for the next link only after the current one ends.
					firstIdx = orgText.indexOf("http", tmpIdx);
				}
			} while(firstIdx>-1);
			// Appends the text after the last link; tmpIdx is -1 only when the last link reached
			// the end.
			if(tmpIdx>-1){
				rsltText = rsltText+orgText.substring(tmpIdx);
			}
			rsltText = rsltText.replaceAll("\n", "<br>");
		}
		return rsltText;
	}

	/**
	 * Receives each QR text decoded from the camera preview.
	 */
	public static interface RunnableWithQrCodeText {
		public void run(String qrCodeText);
	}

	/**
	 * The one camera the QR methods share; null when none is open.
	 */
	private static Camera camera;

	/**
	 * Decodes a QR code from the luminance plane of one preview frame, limited to rect. Returns
	 * null when no code is found or decoding fails.
	 */
	private static String getQrCodeText(byte[] data, int width, int height, Rect rect) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader qrReader = new QRCodeReader();
		try {
			Result qrResult = qrReader.decode(bitmap);
			return qrResult != null ? qrResult.getText() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens the camera, rotates its preview to the display, shows it in surfaceView and decodes a
	 * QR code from every frame. runnable runs for each frame that decodes, so the same code can be
	 * reported many times. Returns false when no camera opens or the preview surface fails.
	 */
	public static boolean startQrCodeCamera(Activity activity, SurfaceView surfaceView, final RectF scopeRatio, final RunnableWithQrCodeText runnable) {
		// Any camera left from an earlier call is released first, since only one can be open.
		stopQrCodeCamera();

		// Camera.open returns null when the device has no back-facing camera.
		camera = Camera.open();
		if (camera == null) {
			return false;
		}

		Camera.Parameters params = camera.getParameters();
		params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		camera.setParameters(params);

		// Maps each display rotation to a preview rotation: 0 gives 90, 90 gives 0, 180 gives 270
		// and 270 gives 180.
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				camera.setDisplayOrientation(90);
				break;
			case Surface.ROTATION_90:
				camera.setDisplayOrientation(0);
				break;
			case Surface.ROTATION_180:
				camera.setDisplayOrientation(270);
				break;
			case Surface.ROTATION_270:
				camera.setDisplayOrientation(180);
				break;
		}

		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (IOException e) {
			LogE(TAG, "error "+e.getMessage());
			stopQrCodeCamera();
			return false;
		}

		camera.setPreviewCallback(new Camera.PreviewCallback() {

			private boolean needInit = true;
			private Rect scope;

			// Converts scopeRatio to frame pixels by swapping axes and flipping vertically. With
			// ratio (0.1, 0.2, 0.9, 0.8) and a 640x480 frame it gives left 128, top 48, right 512,
			// bottom 432.
			private void initialize(int width, int height) {
				scope = new Rect();
				scope.left = (int) (width * scopeRatio.top);
				scope.top = (int) (height * (1f-scopeRatio.right));
				scope.right = (int) (width * scopeRatio.bottom);
				scope.bottom = (int) (height * (1f-scopeRatio.left));
			}

			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				int width = size.width;
				int height = size.height;
				// The scope is computed once, from the first frame's preview size.
				if (needInit) {
					initialize(width, height);
					needInit = false;
				}
				String qrCodeText = getQrCodeText(data, width, height, scope);
				if (qrCodeText != null) {
					runnable.run(qrCodeText);
				}
			}
		});

		camera.startPreview();
		return true;
	}

	/**
	 * Detaching the callback before release stops frames from arriving at a released camera;
	 * calling this with no camera open does nothing.
	 */
	public static void stopQrCodeCamera() {
		if (camera == null) {
			return;
		}

		camera.setPreviewCallback(null);
		camera.release();
		camera = null;
	}

	/**
	 * Requires startQrCodeCamera to have opened the camera; with none open this throws
	 * NullPointerException, as does turnOffFlash.
	 */
	public static void turnOnFlash() {
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(params);
	}

	public static void turnOffFlash() {
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(params);
	}

	/**
	 * Scales the view uniformly so its width, when fitWidth, or else its height reaches
	 * targetSize. A negative gravity pivots at the start, 0 at the center and positive at the end
	 * of that axis, with the other axis pivoting at 0.
	 */
	public static void fitViewScaleToTargetSize(View view, int targetSize, boolean fitWidth, int gravity) {
		if (gravity < 0) {
			view.setPivotX(0);
			view.setPivotY(0);
		} else if (gravity == 0) {
			if (fitWidth) {
				view.setPivotX(view.getWidth() * 0.5f);
				view.setPivotY(0);
			} else {
				view.setPivotX(0);
				view.setPivotY(view.getHeight() * 0.5f);
			}
		} else {
			if (fitWidth) {
				view.setPivotX(view.getWidth());
				view.setPivotY(0);
			} else {
				view.setPivotX(0);
				view.setPivotY(view.getHeight());
			}
		}
		// A 200-pixel-wide view with targetSize 300 gets scale 1.5. A view that is not yet laid
		// out has size 0 and gets an infinite scale.
		float scale = targetSize / (float) (fitWidth ? view.getWidth() : view.getHeight());
		view.setScaleX(scale);
		view.setScaleY(scale);
		// The minimum size on the other axis is set to its scaled length so the layout reserves
		// the enlarged space.
		if (fitWidth) {
			view.setMinimumWidth(0);
			view.setMinimumHeight((int) (view.getHeight() * scale));
		} else {
			view.setMinimumWidth((int) (view.getWidth() * scale));
			view.setMinimumHeight(0);
		}
	}

	/**
	 * Preferences key under which setBadge stores the last badge count for getBadge.
	 */
	private static final String KEY_LAUNCHER_ICON_BADGE = "launcherIconBadge";

	/**
	 * Caches of the first launcher activity's class name and icon; the empty string and -1 mean
	 * not yet looked up.
	 */
	private static String launcherClassName = "";
	private static int launcherIconResourceId = -1;

	/**
	 * Looks up the first launcher activity of this package and caches its name; it stays "" if
	 * none is found, so the lookup is repeated next time.
	 */
	public static String getLauncherClassName(Context context) {
		if (launcherClassName == null || launcherClassName.isEmpty()) {
			List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities((new Intent(Intent.ACTION_MAIN))
					.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName()), 0);
			if (infoList != null && infoList.size() > 0) {
				launcherClassName = infoList.get(0).activityInfo.name;
			}
		}
		return launcherClassName;
	}

	/**
	 * Returns null, after logging, when the launcher name cannot be loaded as a class.
	 */
	public static Class<?> getLauncherClass(Context context) {
		Class<?> clazz = null;
		try {
			clazz = Class.forName(getLauncherClassName(context));
		} catch (ClassNotFoundException e) {
			LogE(TAG, "error " + e.getMessage());
		}
		return clazz;
	}

	/**
	 * Caches the first launcher activity's icon resource; it stays -1 if no launcher activity is
	 * found.
	 */
	public static int getLauncherIconResourceId(Context context) {
		if (launcherIconResourceId < 0) {
			List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities((new Intent(Intent.ACTION_MAIN))
					.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName()), 0);
			if (infoList != null && infoList.size() > 0) {
				ResolveInfo info = infoList.get(0);
				launcherIconResourceId = info.getIconResource();
			}
		}
		return launcherIconResourceId;
	}

	/**
	 * Returns the count last saved by setBadge, or 0 when none was saved.
	 */
	public static int getBadge(Context context) {
		return context.getSharedPreferences("", Context.MODE_PRIVATE).getInt(KEY_LAUNCHER_ICON_BADGE, 0);
	}

	/**
	 * Broadcasts the count for launchers that handle BADGE_COUNT_UPDATE, then saves it so getBadge
	 * can return it later.
	 */
	public static void setBadge(Context context, int count) {
		context.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
				.putExtra("badge_count_package_name", context.getPackageName())
				.putExtra("badge_count_class_name", getLauncherClassName(context))
				.putExtra("badge_count", count));
		context.getSharedPreferences("", Context.MODE_PRIVATE).edit().putInt(KEY_LAUNCHER_ICON_BADGE, count).apply();
	}

	/**
	 * Opens the app store page for packageName; throws ActivityNotFoundException when nothing
	 * handles market links.
	 */
	public static void startApplicationMarket(Context context, String packageName) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	public static final String PACKAGE_NAME_CATALOG_CLOUD = "kr.global.ebookset.cloud";
	public static final String PACKAGE_NAME_LINE = "jp.naver.line.android";

	/**
	 * Opens LINE's message screen with the URL-encoded text. When nothing handles the line scheme,
	 * the store page for LINE opens instead, and savingPointProcess is then skipped.
	 */
	public static void sendMessageToLine(Context context, String message) {
		try {
			message = URLEncoder.encode(message, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogE("EBookUtil", "error " + e.getMessage());
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + message)));
			EBookMainTop.savingPointProcess(3);
		} catch (ActivityNotFoundException e) {
			startApplicationMarket(context, PACKAGE_NAME_LINE);
		}
	}

	/**
	 * Opens the Twitter web intent with the encoded text; it throws when no app handles the link.
	 */
	public static void sendMessageToTwitter(Context context, String message) {
		try {
			message = URLEncoder.encode(message, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogE("EBookUtil", "error " + e.getMessage());
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/intent/tweet?text=" + message)));
	}

	public static void sendMessageToFacebook(Activity activity, String message) {
		int index = message.indexOf("http");
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setQuote(message.substring(0, index))
				.setContentUrl(Uri.parse(message.substring(index)))
				.build();
		new ShareDialog(activity).show(content, ShareDialog.Mode.FEED);
	}

	/**
	 * Marker strings that getKeyHashs returns in place of hashes when lookup fails.
	 */
	public static final String KEY_HASH_NAME_NOT_FOUND = "name not found";
	public static final String KEY_HASH_NO_SUCH = "no such";

	/**
	 * Returns one Base64 SHA-1 hash per signing certificate of this package, or a single marker
	 * string on error.
	 */
	public static String[] getKeyHashs(Context context) {
		List<String> list = new ArrayList<String>();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT wraps lines, so each hash ends with a newline character.
				list.add(Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			list.add(KEY_HASH_NAME_NOT_FOUND);
		} catch (NoSuchAlgorithmException e) {
			list.add(KEY_HASH_NO_SUCH);
		}
		return list.toArray(new String[0]);
	}

	/**
	 * Receives the first location fix from requestLocation.
	 */
	public static interface RunnableWithLocation {
		public void run(Location location);
	}
	/**
	 * Last fix delivered by requestLocation; null until one arrives.
	 */
	public static Location currentLocation;

	/**
	 * Asks both GPS and network providers for updates and reports the first fix only. Nothing
	 * happens, and runnable never runs, when fine location permission is denied on Android M or
	 * later.
	 */
	public static void requestLocation(Context context, final RunnableWithLocation runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
			return;
		}
		final LocationManager LOCATION_MANAGER = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				currentLocation = location;
				runnable.run(location);
				// removeUpdates detaches this listener from both providers at once, so the later
				// provider's fix is not reported.
				LOCATION_MANAGER.removeUpdates(this);
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}
			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// Uses the calling thread's Looper, so this must be called on a thread that has one, such
		// as the UI thread.
		LOCATION_MANAGER.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener);
		LOCATION_MANAGER.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener);
	}

	/**
	 * Launcher icon decoded once and reused for every notification.
	 */
	private static Bitmap bitmapLargeIcon;

	/**
	 * Decodes the launcher icon on first use and returns the cached bitmap after that.
	 */
	public static Bitmap getNotificationLargeIcon(Context context) {
		if (bitmapLargeIcon == null) {
			bitmapLargeIcon = BitmapFactory.decodeResource(context.getResources(), getLauncherIconResourceId(context));
		}
		return bitmapLargeIcon;
	}

	/**
	 * Posts a notification that opens the launcher activity with the given extras. extras holds
	 * key/value pairs in turn, e.g. {"k1","v1","k2","v2"}; an odd length throws
	 * ArrayIndexOutOfBoundsException. Every call uses the same notification id, so a new one
	 * replaces the previous.
	 */
	public static void showNotification(Context context, String[] extras, CharSequence title, CharSequence message, boolean playSound) {

		Intent intent = new Intent(context, getLauncherClass(context)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (extras != null) {
			for (int i = 0, length = extras.length; i < length; i += 2) {
				intent.putExtra(extras[i], extras[i+1]);
			}
		}

		// Request code 0 with FLAG_UPDATE_CURRENT means each call overwrites the extras of the
		// pending intent, and FLAG_ONE_SHOT lets it fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8.0 以降はチャンネルのない通知を表示しない
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("push", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.setSound(playSound ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null)
				.setVisibility(2);
		// Picks the small and large icons from the app setting; any value other than the three
		// listed makes the method throw.
		switch (EBookCommonData.NOTIFICATION_ICON_SETTING) {
			case NO_USE_WHITE_ICON:
				builder.setSmallIcon(getLauncherIconResourceId(context));
				break;
			case USE_WHITE_ICON_FROM_LOLLIPOP:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder.setSmallIcon(R.drawable.icon_notification_small)
							.setLargeIcon(getNotificationLargeIcon(context));
				} else {
					builder.setSmallIcon(getLauncherIconResourceId(context));
				}
				break;
			case USE_WHITE_ICON:
				builder.setSmallIcon(R.drawable.icon_notification_small)
						.setLargeIcon(getNotificationLargeIcon(context));
				break;
			default:
				throw new IllegalArgumentException();
		}

		// EBookGlobalDialog が閉じるときにこの ID で消す
		manager.notify(1234, builder.build());
	}

	/**
	 * Shows an incoming message in the global dialog: it starts the dialog activity when none is
	 * running, otherwise it passes the text to the open dialog's handler to be appended.
	 */
	public static void showGlobalDialog(Context context, String[] infos, String gcmBodyText){
		// Set before either branch so both a new dialog and an open one read the latest key/value
		// data.
		EBookGlobalDialog.keysAndValues = infos;
		// A new activity is also started when the dialog is flagged as running but no instance is
		// registered.
		if(!EBookData.isDialogStart() || EBookCommonData.getGlobalDialog() == null){
			LogI(TAG, "start gobal dialog");
			Intent intent = new Intent(context,EBookGlobalDialog.class);
			intent.putExtra("extragcm", gcmBodyText);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(intent);
		}else{
			// The message is handled on the dialog's handler thread, not on the caller's.
			Message msg = Message.obtain();
			msg.what = EBookData.MSG_APPEND_DIALOG;
			msg.obj = gcmBodyText;
			EBookCommonData.getGlobalDialog().getHandler().sendMessage(msg);
		}
	}

	public static String getCurrentDateString() {
		return getDateString(Calendar.getInstance());
	}

	public static String getCurrentDateTimeString() {
		return getDateTimeString(Calendar.getInstance());
	}

	/**
	 * Formats a Calendar, Date or Long as "yyyy-MM-dd" in the default locale.
	 */
	public static String getDateString(Object date) {
		return String.format(Locale.getDefault(), "%tF", date);
	}

	/**
	 * The "%1$" index reuses the same argument for the time, giving "yyyy-MM-dd HH:mm:ss", the
	 * format parseFromDateTimeString reads.
	 */
	public static String getDateTimeString(Object date) {
		return String.format(Locale.getDefault(), "%tF %1$tT", date);
	}

	/**
	 * Returns null, after logging, when the text does not start with a yyyy-MM-dd date.
	 */
	public static Date parseFromDateString(String dateString) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString);
		} catch (ParseException e) {
			LogE(TAG, "error " + e.getMessage());
		}
		return null;
	}

	public static Date parseFromDateTimeString(String dateTimeString) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTimeString);
		} catch (ParseException e) {
			LogE(TAG, "error " + e.getMessage());
		}
		return null;
	}

	public static void showSoftKeyboard(EditText editText) {
		showSoftKeyboard(editText, 0L);
	}

	/**
	 * Posts the request to the view's queue so it runs after delayMillis, once the field can take
	 * focus.
	 */
	public static void showSoftKeyboard(final EditText editText, long delayMillis) {
		editText.postDelayed(new Runnable() {
			public void run() {
				((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, delayMillis);
	}

	/**
	 * Hides the keyboard for whichever view has focus; with no focused view it does nothing.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Returns null for names that are not constants of DataManager.MENU; a null name still throws
	 * NullPointerException.
	 */
	public static DataManager.MENU getMenuValueOf(String name) {
		try {
			return DataManager.MENU.valueOf(name);
		} catch (IllegalArgumentException e) {
			LogE(TAG, "missing new DataManager.MENU element to add : " + name);
			return null;
		}
	}

	/**
	 * Returns the first object whose string under key equals value, or null. An object without key
	 * throws JSONException before later objects are checked.
	 */
	public static JSONObject getJsonObject(JSONArray array, String key, String value) throws JSONException {
		if (array == null) {
			return null;
		}
		for (int i = 0, length = array.length(); i < length; i++) {
			JSONObject object = array.getJSONObject(i);
			if (object.getString(key).equals(value)) {
				return object;
			}
		}
		return null;
	}

	/**
	 * Item count that makes a pager look endless.
	 */
	public static int getCountOfInfiniteScroll() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Maps an adapter position back to a real item, e.g. position 12 with count 5 gives 2.
	 */
	public static int getPositionFromInfiniteScroll(int position, int count) {
		return position % count;
	}

	/**
	 * Start position near the middle whose remainder by count equals position. With count 5,
	 * (MAX_VALUE/2)%5 is 3, so position 0 gives 1073741820, and 1073741820 % 5 is 0.
	 */
	public static int getItemOfInfiniteScroll(int position, int count) {
		return Integer.MAX_VALUE / 2 + position - (Integer.MAX_VALUE / 2) % count;
	}

	public static int getColor(Context context, int resource) {
		return getColor(context.getResources(), resource);
	}

	/**
	 * Reads a color string resource and left-pads it with zeros to eight hex digits after "#", so
	 * "#FF0000" becomes "#00FF0000" and an eight-digit value stays as it is.
	 */
	public static int getColor(Resources resources, int resource) {
		String str = resources.getString(resource);
		StringBuilder colorCode = new StringBuilder("#");
		for (int i = 9-str.length(); i > 0; i--) {
			colorCode.append(0);
		}
		colorCode.append(str.substring(1));
		return Color.parseColor(colorCode.toString());
	}

	/**
	 * Parses "rgba(r,g,b,a)" with alpha from 0 to 1. "rgba(255,0,0,0.5)" gives alpha
	 * (int)(127.5+0.5) = 128. The parts must have no spaces, since Integer.parseInt rejects them.
	 * Null or empty input gives 0.
	 */
	public static int getColor(String rgbaString) {
		if (rgbaString == null || rgbaString.isEmpty()) {
			return 0;
		}
		String[] rgba = rgbaString.replace("rgba(", "").replace(")", "").split(",");
		return Color.argb((int) (255 * Float.parseFloat(rgba[3]) + 0.5f), Integer.parseInt(rgba[0]), Integer.parseInt(rgba[1]), Integer.parseInt(rgba[2]));
	}

	private static Locale defaultLocale;

	/**
	 * Remembers the locale in effect before switching, so createNewDefaultResources can return to
	 * it.
	 */
	public static Resources createNewResources(Context context, Locale locale) {
		defaultLocale = Locale.getDefault();
		return createResourcesForLocale(context, locale);
	}

	/**
	 * Must follow createNewResources; before that defaultLocale is null.
	 */
	public static Resources createNewDefaultResources(Context context) {
		return createResourcesForLocale(context, defaultLocale);
	}

	/**
	 * Builds a Resources object from the context's assets and display metrics with its
	 * configuration set to locale.
	 */
	private static Resources createResourcesForLocale(Context context, Locale locale) {
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		return new Resources(context.getAssets(), resources.getDisplayMetrics(), configuration);
	}

	/**
	 * Fills the pager with adapter, adds one radio button per page that jumps to it, and keeps the
	 * checked button in step with the page. With a positive interval each page selection schedules
	 * an advance to the next page, wrapping after the last. The view's context must be an
	 * Activity.
	 */
	public static void applyViewPagerAndRadioGroup(FrameLayout layoutViewPagerParent, PagerAdapter adapter, final long autoScrollTimeInterval) {
		final ViewPager VIEW_PAGER = (ViewPager) layoutViewPagerParent.findViewById(R.id.viewPager);
		VIEW_PAGER.setAdapter(adapter);
		final int COUNT = adapter.getCount();
		final RadioGroup RADIO_GROUP = (RadioGroup) layoutViewPagerParent.findViewById(R.id.layoutViewPagerPosition);

		// Existing buttons are removed so calling this again does not duplicate them.
		RADIO_GROUP.removeAllViews();
		for (int i = 0; i < COUNT; i++) {
			View.inflate(RADIO_GROUP.getContext(), R.layout.item_layout_view_pager_position, RADIO_GROUP);
			final int I = i;
			RADIO_GROUP.getChildAt(I).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VIEW_PAGER.setCurrentItem(I);
				}
			});
		}
		// INVISIBLE hides a single indicator while keeping its space in the layout.
		if (COUNT <= 1) {
			RADIO_GROUP.setVisibility(View.INVISIBLE);
		} else {
			RADIO_GROUP.setVisibility(View.VISIBLE);
		}

		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				((CompoundButton) RADIO_GROUP.getChildAt(position)).setChecked(true);

				if (autoScrollTimeInterval <= 0L) {
					return;
				}

				// Each selection starts a thread that sleeps, then advances only if it is still
				// the thread stored in the pager's tag. A later selection replaces the tag, so
				// older timers exit and only the newest advances.
				Thread thread = new Thread() {
					@Override
					public void run() {
						SystemClock.sleep(autoScrollTimeInterval);
						if (VIEW_PAGER.getTag() != this) {
							return;
						}
						VIEW_PAGER.setTag(null);
						if (!VIEW_PAGER.isShown()) {
							return;
						}
						((Activity) VIEW_PAGER.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Wraps around: with 3 pages, item 2 advances to 0.
								VIEW_PAGER.setCurrentItem((VIEW_PAGER.getCurrentItem() + 1) % COUNT);
							}
						});
					}
				};
				VIEW_PAGER.setTag(thread);
				thread.start();
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
		VIEW_PAGER.addOnPageChangeListener(pageChangeListener);
		// The listener was added after setAdapter and has seen no event for the starting page, so
		// it is called directly to check the first button and start the timer.
		if (VIEW_PAGER.getCurrentItem() == 0) {
			pageChangeListener.onPageSelected(0);
		}
	}

	/**
	 * Inverts a permutation: {2,0,1} gives {1,2,0}, so result[v] is the index where v appears.
	 */
	public static int[] getSymmetricIntArray(int[] array) {
		return getSymmetricIntArray(array, array.length, true);
	}

	/**
	 * Each value of array must lie in 0..length-1. Slots no value points to stay -1. On
	 * duplicates, ascending keeps the last index and descending keeps the first.
	 */
	public static int[] getSymmetricIntArray(int[] array, int length, boolean ascending) {
		int[] intArray = new int[length];
		for (int i = 0; i < length; i++) {
			intArray[i] = -1;
		}
		if (ascending) {
			for (int i = 0; i < array.length; i++) {
				intArray[array[i]] = i;
			}
		} else {
			for (int i = array.length-1; i >= 0; i--) {
				intArray[array[i]] = i;
			}
		}
		return intArray;
	}

	/**
	 * Returns a toWidth by toHeight bitmap with src centered on a transparent background. It is
	 * drawn at full size when it fits both ways, otherwise scaled by the smaller ratio to fit.
	 */
	public static Bitmap createAnotherSizeBitmap(Bitmap src, int toWidth, int toHeight) {
		Bitmap result = Bitmap.createBitmap(toWidth, toHeight, Bitmap.Config.ARGB_8888);
		float diffW = result.getWidth() - src.getWidth();
		float diffH = result.getHeight() - src.getHeight();

		// A 50x50 source in 100x100 is drawn unscaled at (25, 25).
		if (diffW >= 0 && diffH >= 0) {
			new Canvas(result).drawBitmap(src, 0.5f * diffW, 0.5f * diffH, new Paint());
		} else {
			float ratioW = (float)result.getWidth() / src.getWidth();
			float ratioH = (float)result.getHeight() / src.getHeight();

			// A 400x200 source in 100x100 gives ratios 0.25 and 0.5, so it is scaled to 100x50 and
			// placed 25 pixels down.
			if (ratioW < ratioH) {
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, result.getWidth(), (int)(src.getHeight() * ratioW), true);
				float currentOffsetY = result.getHeight() - scaledBitmap.getHeight();
				new Canvas(result).drawBitmap(scaledBitmap, 0, currentOffsetY * 0.5f, new Paint());
			} else {
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, (int)(src.getWidth() * ratioH), result.getHeight(), true);
				float currentOffsetX = result.getWidth() - scaledBitmap.getWidth();
				new Canvas(result).drawBitmap(scaledBitmap, currentOffsetX * 0.5f, 0, new Paint());
			}
		}
		return result;
	}

	public static String getAes256EncodedString(String source, String key) {
		return processAes256(Cipher.ENCRYPT_MODE, source, key);
	}

	public static String getAes256DecodedString(String source, String key) {
		return processAes256(Cipher.DECRYPT_MODE, source, key);
	}

	/**
	 * Runs AES in CBC mode with PKCS5 padding. The key's UTF-8 bytes are cut or zero-padded to 32
	 * bytes, giving a 256-bit key. Encryption returns Base64 text and decryption reads it. Listed
	 * crypto errors return null, but Base64 that is not valid throws IllegalArgumentException.
	 */
	private static String processAes256(int mode, String source, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("utf-8"), 32), "AES"), params);
			switch (mode) {
				case Cipher.ENCRYPT_MODE:
					return Base64.encodeToString(cipher.doFinal(source.getBytes("utf-8")), Base64.DEFAULT);
				case Cipher.DECRYPT_MODE:
					return new String(cipher.doFinal(Base64.decode(source, Base64.DEFAULT)), "utf-8");
				default:
					throw new IllegalArgumentException();
			}
		} catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | UnsupportedEncodingException | IllegalBlockSizeException e) {
			LogE(TAG, "error AES256 process : " + e.getMessage());
			return null;
		}
	}

	/**
	 * The same parameter spec is used in both modes, so text encrypted here decrypts here with the
	 * same key.
	 */
	private static AlgorithmParameterSpec params = new IvParameterSpec(new byte[16]);

	/**
	 * Encodes contents as a QR code of the given size; returns null when encoding fails.
	 */
	public static Bitmap createQrCodeBitmap(String contents, int width, int height) {
		BitMatrix matrix;
		try {
			matrix = (new MultiFormatWriter()).encode(contents, BarcodeFormat.QR_CODE, width, height);
		} catch (WriterException e) {
			LogE(TAG, "error " + e.getMessage());
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Set modules are opaque black and all other pixels fully transparent.
				bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0x00000000);
			}
		}
		return bitmap;
	}

	/**
	 * Animates textView from fromNumber to toNumber by posting one text per step at evenly spaced
	 * times across timeMillis. It must be called on a thread with a Looper, since new Handler()
	 * binds to it.
	 */
	public static void setChangingNumberText(final TextView textView, long fromNumber, long toNumber, long timeMillis) {
		final Handler handler = new Handler();
		boolean isIncreasing = fromNumber < toNumber;
		long contentCount = isIncreasing ? toNumber - fromNumber : fromNumber - toNumber;
		long currentTimeMillis = SystemClock.uptimeMillis();
		// Steps run from last to first; currentTextNumber holds the previous step's target time,
		// not a number.
		for (long l = contentCount, targetTimeMillis, currentTextNumber = 0; 0 <= l; l--, currentTextNumber = targetTimeMillis) {
			// From 0 to 3 over 1000 ms, the times are 750, 500, 250 and 0 ms for "3", "2", "1" and
			// "0", so the final text appears before timeMillis ends.
			targetTimeMillis = (currentTimeMillis + timeMillis * l / (contentCount+1));
			// When two steps fall on the same millisecond, the later step is skipped and the text
			// scheduled first at that time is kept.
			if (currentTextNumber == targetTimeMillis) {
				targetTimeMillis = currentTextNumber;
			} else {
				final String TEXT = (isIncreasing ? fromNumber + l : fromNumber - l) + "";
				handler.postAtTime(new Runnable() {
					@Override
					public void run() {
						textView.setText(TEXT);
					}
				}, targetTimeMillis);
			}
		}
	}
}
