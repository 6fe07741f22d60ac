/*
 * Runs EPubImportTask end to end against a local JDK HttpServer that serves an in-memory EPUB for
 * paths ending in .epub and a fixed XML OK reply for every other path. The server's address is
 * published through the ebook.server.url system property and also built into the download URL.
 * After waiting on the task, the test drains the main looper so the handler receives its message.
 * It then checks the unpacked files, the EPubDBManager rows built from the OPF spine and the nav
 * document, and that EPubTask.startViewer launches EPubViewer with its title, contents list and
 * start page. buildEpub and put assemble the archive in memory, so no fixture files are read.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.app1.test.epub.EPubViewer;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;

/** An EPUB served over HTTP is downloaded, unpacked, registered and opened in the reflowable viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EPubImportTaskTest {
	/**
	 * Created inside the test, so it may still be null if the test fails earlier; tearDown checks
	 * for that before stopping it.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		EPubDBManager.destroy();
	}

	@Test
	public void downloadedBookIsRegisteredAndOpens() throws Exception {
		final byte[] epub = buildEpub();
		// Port 0 lets the OS pick a free port, which is read back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Any path not ending in .epub gets the same OK body, so every other request the
				// task makes is answered.
				byte[] body = ex.getRequestURI().getPath().endsWith(".epub") ? epub : "<result>OK</result>".getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("ebook.server.url", host);

		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final ArrayList<Integer> msgs = new ArrayList<Integer>();
		// The handler runs on the main looper and records each msg.what; posted messages wait
		// there until idle() runs them.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				msgs.add(msg.what);
			}
		};
		EPubImportTask task = new EPubImportTask(act, handler, host + "/users/u/books/E001/book.epub");
		task.execute("E001");
		// task.get blocks for up to 20 seconds on the background result, and true means the import
		// finished.
		assertTrue(task.get(20, TimeUnit.SECONDS));
		// Without idling the main looper, msgs would still be empty and get(0) would throw.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EPubImportTask.MSG_IMPORT_SUCCESS, (int) msgs.get(0));

		File dir = EPubTask.getEpubDir(act, "E001");
		String text = dir.getAbsolutePath() + "/OEBPS/text";
		// The manifest href text/ch%201.xhtml has to be percent-decoded to match the unpacked file
		// name with a space.
		assertTrue(new File(text, "ch 1.xhtml").isFile());
		// The downloaded archive beside the book directory is expected to be gone once it has been
		// unpacked.
		assertFalse(new File(dir.getParentFile(), "book.epub").exists());

		EPubDBManager db = EPubDBManager.getInstance(act);
		assertTrue(db.isImport("E001"));
		assertTrue(db.isNav("E001"));
		assertFalse(db.isFixedLay("E001"));
		ArrayList<EPubFileData> files = db.getFileList("E001");
		assertEquals(2, files.size());
		// Spine rows store the absolute text directory, and the title comes from the matching toc
		// entry.
		assertEquals(text, files.get(0).getDir());
		assertEquals("ch 1.xhtml", files.get(0).getFile());
		assertEquals("第一章", files.get(0).getTitle());
		ArrayList<EPubNavData> navs = db.getNavList("E001");
		// The second toc label joins its own text with the nested span, giving 第二章 春; index 1
		// being this toc entry shows the landmarks nav adds no rows, and the #s2 fragment is kept
		// on the resolved path.
		assertEquals("第二章 春", navs.get(1).getName());
		assertEquals(text + "/ch2.xhtml#s2", navs.get(1).getHref());
		assertEquals(2, db.getNavFile("E001").size());

		// the bridge opens it: title from title.txt (written with the book list), reflowable viewer
		EBookDataViewer.initIns();
		EBookDataViewer.getIns().setFileDir(act);
		// title.txt sits beside the book directory, and the viewer shows its contents, 春の本, rather
		// than the OPF dc:title 春.
		FileOutputStream out = new FileOutputStream(new File(dir.getParentFile(), "title.txt"));
		out.write("春の本".getBytes("UTF-8"));
		out.close();
		EPubTask.startViewer(act, "E001");
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(EPubViewer.class.getName(), next.getComponent().getClassName());

		EPubViewer viewer = Robolectric.buildActivity(EPubViewer.class, next).setup().get();
		assertEquals("春の本", ((TextView) viewer.findViewById(R.id.txt_viewer_title)).getText().toString());
		assertEquals(2, ((ListView) viewer.findViewById(R.id.pageMenuListContents)).getAdapter().getCount());
		assertEquals(EPubTask.getStopPath(), shadowOf((android.webkit.WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * Builds a minimal EPUB 3 archive: container.xml points at OEBPS/content.opf, which declares a
	 * reflowable layout, a nav item and a two-item spine, and nav.xhtml puts a landmarks list
	 * before the toc.
	 */
	private static byte[] buildEpub() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// mimetype is the first entry, the position the EPUB container format gives it.
		put(zip, "mimetype", "application/epub+zip");
		put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>春</dc:title><meta property=\"rendition:layout\">reflowable</meta></metadata>"
				+ "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
				+ "<item id=\"c1\" href=\"text/ch%201.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
		put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
				+ "<nav epub:type=\"landmarks\"><ol><li><a href=\"text/ch2.xhtml\">本文</a></li></ol></nav>"
				+ "<nav epub:type=\"toc\"><ol><li><a href=\"text/ch%201.xhtml\">第一章</a></li>"
				+ "<li><a href=\"text/ch2.xhtml#s2\">第二章 <span>春</span></a></li></ol></nav></body></html>");
		put(zip, "OEBPS/text/ch 1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>一</p></body></html>");
		put(zip, "OEBPS/text/ch2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p id=\"s2\">二</p></body></html>");
		zip.close();
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		// Writing through the OutputStream view sends the bytes into the current entry until
		// closeEntry ends it.
		OutputStream os = zip;
		os.write(text.getBytes("UTF-8"));
		zip.closeEntry();
	}
}
