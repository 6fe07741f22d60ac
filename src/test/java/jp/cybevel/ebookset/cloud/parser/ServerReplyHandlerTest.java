/*
 * Feeds XML replies from a local HttpServer through EBookUtil.connectServer into each SAX handler,
 * then checks what lands in the EBookData and EBookDataViewer singletons. Each test calls fetch,
 * which stores the body for a path in the replies map and then requests that path with a fixed uid
 * parameter. startServer clears EBookData first, so lists filled by an earlier test cannot show up
 * in a later one. Several replies carry a bare ampersand inside text, and the assertions expect it
 * to come back as a literal ampersand, just as an escaped one does.
 */
package jp.cybevel.ebookset.cloud.parser;

import static org.junit.Assert.*;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.LabelDate;
import jp.cybevel.ebookset.cloud.data.enterprise.LatLong;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Replies in the formats of stubs/server/README.md, fetched and parsed by EBookUtil.connectServer (the
 * JVM's SAX parser, raw & re-escaped) into what the callers read.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyHandlerTest {

	private HttpServer server;
	/**
	 * Maps request path to reply body; the server reads from it on every request, so fetch must
	 * store a path before asking for it.
	 */
	private final HashMap<String, String> replies = new HashMap<String, String>();
	private String base;

	@Before
	public void startServer() throws Exception {
		// Done before the server starts, so each test's getIns() sees only what its own fetches
		// put there.
		EBookData.setInsNull();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The body is encoded as UTF-8 once, so the length sent in the header matches the
			// bytes written.
			byte[] body = replies.get(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Registers the reply and requests it; the result is connectServer's boolean, which every call
	 * here asserts is true.
	 */
	private boolean fetch(String path, String reply, org.xml.sax.helpers.DefaultHandler handler) {
		replies.put(path, reply);
		return EBookUtil.connectServer(base + path, "uid=sample-user", handler);
	}

	@Test
	public void bookListFillsShelvesLightTableAndCategories() {
		Application app = RuntimeEnvironment.getApplication();
		// Three books: B2 with a raw ampersand, S1 marked secret, and B1 with an escaped one. S1
		// goes only to the secret table, leaving B2 then B1 in reply order, and category_flag N
		// makes isCategory false.
		assertTrue(fetch("/booklist", "<response><category_flag>N</category_flag><page_inpo><total_page>1</total_page></page_inpo><list>"
				+ "<book><code>B2</code><title>Tom & Jerry</title><contants_flag>N</contants_flag><bookType>HTML</bookType><secret>N</secret></book>\n"
				+ "<book><code>S1</code><title>Secret</title><contants_flag>Y</contants_flag><secret>Y</secret></book>"
				+ "<book><code>B1</code><title>Pdf &amp; more</title><contants_flag>N</contants_flag><bookType>PDF</bookType></book>"
				+ "</list></response>", new BookListHandler(app)));

		EBookData data = EBookData.getIns();
		assertEquals(Arrays.asList("B2", "B1"), data.getBookListCodeTable());
		assertEquals(Arrays.asList("S1"), data.getBookListSecretCodeTable());
		assertEquals("Tom & Jerry", data.getBookList().get("B2").get(EBookData.BookListElement.title.toString()));
		assertEquals("Pdf & more", data.getBookList().get("B1").get(EBookData.BookListElement.title.toString()));
		assertEquals("Y", data.getBookList().get("S1").get(EBookData.BookListElement.contants_flag.toString()));
		assertFalse(EBookDataViewer.getIns().isCategory(app));

		// The light list keeps the reply's order, B1 then B2, and with no secret entries its
		// secret table stays empty.
		assertTrue(fetch("/sorted", "<response><list><book><code>B1</code></book><book><code>B2</code></book></list></response>",
				new BookListLightHandler()));
		assertEquals(Arrays.asList("B1", "B2"), data.getBookListLightCodeTable());
		assertTrue(data.getBookListLightSecretCodeTable().isEmpty());

		// Categories 1 and 2 are depth 1 with parent 0 and form the top-level order; 7 sits under
		// parent 1 at depth 2, and the deepest depth seen, 2, becomes the category depth.
		assertTrue(fetch("/category_list", "<response><category><idx>1</idx><name>Fish</name><parent_idx>0</parent_idx><depth>1</depth></category>"
				+ "<category><idx>7</idx><name>Tuna</name><parent_idx>1</parent_idx><depth>2</depth></category>"
				+ "<category><idx>2</idx><name>Meat</name><parent_idx>0</parent_idx><depth>1</depth></category></response>",
				new CategoryHandler()));
		assertEquals(Arrays.asList("1", "2"), data.getCategoryOderList1());
		assertEquals(Arrays.asList("7"), data.getCategoryOrderList(2, "1"));
		assertEquals(2, data.getCategoryDepth());
	}

	@Test
	public void menuColourAndFooterMenu() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(fetch("/hb_template", "<response><template_key>white</template_key></response>", new MenuColorHandler(app)));
		assertEquals("white", EBookData.getIns().getmMenuColor());
		// No template_key still sets a colour: the base theme.
		assertTrue(fetch("/hb_template", "<response/>", new MenuColorHandler(app)));
		assertEquals(EBookData.THEME_COLOR_BASE, EBookData.getIns().getmMenuColor());

		// Builds four footer entries; make gets an empty icon to show that an empty element is
		// stored as an empty string.
		StringBuilder reply = new StringBuilder("<response>");
		for (String key : new String[] {"home", "make", "mybook", "news"}) {
			reply.append("<list><key_name>").append(key).append("</key_name><name>").append(key.toUpperCase())
					.append("</name><icon>").append(key.equals("make") ? "" : "3").append("</icon></list>");
		}
		assertTrue(fetch("/hb_footerMenu_1", reply.append("</response>").toString(), new FooterMenuHandler(app)));
		ArrayList<HashMap<String, String>> footer = EBookData.getIns().getFooterList();
		assertEquals(4, footer.size());
		assertEquals("mybook", footer.get(2).get("key_name"));
		assertEquals("MYBOOK", footer.get(2).get("name"));
		assertEquals("", footer.get(1).get("icon"));
		assertEquals("3", footer.get(3).get("icon"));
	}

	@Test
	public void enterprisePageRecordsImagesAndUptime() {
		// The page yields nine records: one each for single_label, data, single_img,
		// img_set_first, label_date and address_xy, plus three for the side-menu list (key_name,
		// name and icon).
		String page = "<response><uptime>20240101</uptime>"
				+ "<single_label>About us</single_label>"
				+ "<data><label>Name</label><content>Foo & Bar</content></data>"
				+ "<single_img>http://server.example/users/sample-user/images/HomeBG_480x700.png</single_img>"
				+ "<img_set_first><img>http://server.example/users/sample-user/images/ceo.jpg</img><img_text>CEO</img_text></img_set_first>"
				+ "<label_date><label>Founded</label><date>1999-04-01</date></label_date>"
				+ "<address_xy><latitude>35.68</latitude><longitude>139.76</longitude></address_xy>"
				+ "<list><key_name>news</key_name><name>News</name><icon></icon></list></response>";
		// The first argument is the stored uptime that the reply's uptime is compared with.
		EnterpriseHandler handler = new EnterpriseHandler("20231231", DataManager.MENU_TYPE.company_info);
		assertTrue(fetch("/company", page, handler));

		ArrayList<DataBase> list = EBookData.getIns().getEnterDataList();
		assertEquals(9, list.size());
		assertEquals(DATA_TYPE.single_label, list.get(0).getType());
		DataSet set = (DataSet) list.get(1);
		assertEquals("Name", set.getData());
		assertEquals("Foo & Bar", set.getSecondData());
		// Records keep only the last path segment of each image URL, while getImgPool keeps the
		// full URLs joined by ;;; in document order.
		assertEquals("HomeBG_480x700.png", list.get(2).getData());
		ImgFirstSet img = (ImgFirstSet) list.get(3);
		assertEquals("ceo.jpg", img.getData());
		assertEquals("CEO", img.getImgLabel());
		assertEquals("1999-04-01", ((LabelDate) list.get(4)).getDate());
		assertEquals("Founded", ((LabelDate) list.get(4)).getLabel());
		assertEquals("139.76", ((LatLong) list.get(5)).getLongi());
		// Side-menu triples keep their empty icon, so that key_name + 2 is the icon.
		assertEquals(DATA_TYPE.key_name, list.get(6).getType());
		assertEquals(DATA_TYPE.icon, list.get(8).getType());
		assertEquals("", list.get(8).getData());

		assertEquals("http://server.example/users/sample-user/images/HomeBG_480x700.png;;;"
				+ "http://server.example/users/sample-user/images/ceo.jpg", handler.getImgPool());
		// The stored and reply uptimes differ, so isSameUptime is false; setUptimeNewRandom then
		// replaces the new uptime with a different value.
		assertFalse(handler.isSameUptime());
		assertEquals("20240101", handler.getUptimeNew());
		handler.setUptimeNewRandom();
		assertNotEquals("20240101", handler.getUptimeNew());

		// Passing the reply's own uptime makes isSameUptime true, and the list read earlier still
		// holds nine entries, so the second parse adds nothing to it.
		EnterpriseHandler again = new EnterpriseHandler("20240101", DataManager.MENU_TYPE.company_info);
		assertTrue(fetch("/company", page, again));
		assertTrue(again.isSameUptime());
		assertEquals(9, list.size());
	}

	@Test
	public void boardAndItsUptimeUnderTheJvmParser() {
		CheckUptimeHandler check = new CheckUptimeHandler();
		// The reply carries only an uptime, which getNewUptime returns as the text 77.
		assertTrue(fetch("/onlyuptime", "<response><uptime>77</uptime></response>", check));
		assertEquals("77", check.getNewUptime());

		// The board row's idx is parsed to the int 12, its content keeps a raw ampersand literal,
		// img_url is collected into getImageUrl, and total_page goes to the static
		// getTotalBoardPage.
		assertTrue(fetch("/get_list_board", "<response><total_page>3</total_page><uptime>77</uptime>"
				+ "<board><idx>12</idx><title>Sale</title><date>2024-01-01</date><content>A & B</content>"
				+ "<img_src>http://server.example/a.jpg</img_src><img_url>tel://0312345678</img_url></board></response>",
				new BoardListHandler()));
		BoardData board = EBookData.getIns().getBoardList().get(0);
		assertEquals(12, board.getIdx());
		assertEquals("A & B", board.getContent());
		assertEquals("tel://0312345678", board.getImageUrl().get(0));
		assertEquals(3, EBookData.getTotalBoardPage());
	}

	@Test
	public void loginSucceedsOnlyOnSuccess() {
		// The uid is reset first, so a key_fail reply must leave it null while the failure code is
		// still recorded.
		EBookDataViewer.setLoginUid(null);
		assertTrue(fetch("/check_login_agent_new", "<response><result>key_fail</result></response>", new LoginHandler("agent1")));
		assertNull(EBookDataViewer.getLoginUid());
		assertEquals(EBookDataViewer.LoginCode.key_fail, EBookDataViewer.getLoginCode());

		// A success result copies the agent id given to the handler into the login uid and stores
		// employee_id.
		assertTrue(fetch("/check_login_agent_new", "<response><result>success</result><employee_id>E1</employee_id></response>",
				new LoginHandler("agent1")));
		assertEquals("agent1", EBookDataViewer.getLoginUid());
		assertEquals("E1", EBookDataViewer.getLoginEmid());
	}
}
