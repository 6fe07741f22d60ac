// Stand-in of the app's content server: the content it holds (read from the data folder) and what
// the app records on it, with the XML endpoints of the launch, the catalogue and the books (theme
// colour, footer menu, book list, categories, movies, boards, image menu, push key, counts, zips,
// logins, in-book search, comments).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ContentServer.Reply;
import stubserver.ContentServer.Req;

public final class Store {
	final File dataDir;
	final JSONObject catalogue;
	final JSONObject boards;
	final JSONObject site;
	final JSONObject members;
	private final Set<String> images = new HashSet<>();

	/** Recorded: push keys by key (uid, device, key, sn), reading logs, agent logins bound to a device. */
	public final Map<String, Map<String, String>> pushKeys = new LinkedHashMap<>();
	public final List<Map<String, String>> userLogs = new ArrayList<>();
	public final Map<String, String> agentDevices = new LinkedHashMap<>();
	/** Book comments by book code, newest last: idx, content, user_name, user_id, user_pw, date. */
	public final Map<String, List<JSONObject>> comments = new LinkedHashMap<>();
	private int commentIdx;

	Store(File dataDir) throws Exception {
		this.dataDir = dataDir;
		catalogue = read(new File(dataDir, "catalogue.json"));
		boards = read(new File(dataDir, "boards.json")).getJSONObject("boards");
		site = read(new File(dataDir, "site.json"));
		members = read(new File(dataDir, "members.json"));
		// The pictures that the content names are the ones that the server has.
		JSONArray names = site.getJSONArray("images");
		for (int i = 0; i < names.length(); i++) {
			images.add(names.getString(i));
		}
		for (JSONObject m : list(catalogue, "movies")) {
			images.add(m.getString("thumb"));
		}
		for (JSONObject m : list(catalogue, "imgMenu")) {
			images.add(m.getString("single_img"));
		}
		for (JSONObject f : list(catalogue, "footer")) {
			if (!f.getString("icon").matches("\\d*")) {
				images.add(f.getString("icon"));
			}
		}
		for (java.util.Iterator<String> n = boards.keys(); n.hasNext(); ) {
			for (JSONObject post : list(boards, n.next())) {
				for (JSONObject img : pairs(post)) {
					images.add(img.getString("src"));
				}
			}
		}
	}

	static JSONObject read(File f) throws Exception {
		return new JSONObject(new String(Media.read(f), StandardCharsets.UTF_8));
	}

	static List<JSONObject> list(JSONObject o, String key) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	public String agent() throws Exception {
		return catalogue.getString("agent");
	}

	boolean hasImage(String name) {
		return images.contains(name);
	}

	/** The image URL of a file name of the content (a full URL stays as it is). */
	String image(Req r, String name) throws Exception {
		return name.isEmpty() || name.contains("://") ? name : r.base + "/users/" + agent() + "/images/" + name;
	}

	public synchronized JSONObject book(String code) throws Exception {
		for (JSONObject b : list(catalogue, "books")) {
			if (b.getString("code").equals(code)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Content put in while it runs, as the server's own admin pages would (a book, a movie, ...):
	 * appended to that list of the catalogue, with its thumbnail; reset() drops it.
	 */
	public synchronized void add(String list, JSONObject item) throws Exception {
		catalogue.getJSONArray(list).put(item);
		if (item.has("thumb")) {
			images.add(item.getString("thumb"));
		}
	}

	/**
	 * A list of members.json as it is now: what was recorded (survey answers, member logins, ...), and
	 * where a test puts member-side content in as the admin pages would (a geo push area, ...);
	 * reset() drops both. Empty when nothing was recorded under that name.
	 */
	public synchronized JSONArray members(String list) {
		JSONArray a = members.optJSONArray(list);
		return a == null ? new JSONArray() : a;
	}

	/**
	 * A company page (site.json pages.<path>: uptime and records) written as the admin pages would;
	 * reset() drops it.
	 */
	public synchronized void putPage(String path, JSONObject page) throws Exception {
		site.getJSONObject("pages").put(path, page);
	}

	/** The path's uid and the uid/agent parameter, where given, must be this server's agent (a reading log also a login agent's). */
	boolean own(Req r) throws Exception {
		String id = r.p.containsKey("uid") ? r.get("uid") : r.p.containsKey("agent") ? r.get("agent") : agent();
		return id.equals(agent()) && (r.rest.length < 3 || r.seg(2).equals(agent()))
				|| r.path.equals("/forapp/user_log") && list(catalogue, "agents").stream().anyMatch(a -> a.optString("agent").equals(id));
	}

	synchronized Reply api(String key, Req r) throws Exception {
		Xml x = new Xml();
		switch (key) {
			case "forapp/hb_template":
				return Reply.xml(x.el("template_key", catalogue.getString("template_key")));
			case "forapp/hb_footerMenu_1":
				for (JSONObject f : list(catalogue, "footer")) {
					x.map("list", fields(f, "key_name", "name", "icon"));
				}
				return Reply.xml(x);
			case "forapp/booklist":
				return Reply.xml(bookList(r, x));
			case "forapp/get_book":
				JSONObject b = book(r.get("code"));
				if (b != null) {
					x.open("list");
					bookXml(r, x, b);
					x.close("list");
				}
				return Reply.xml(x);
			case "forapp/category_list":
				for (JSONObject c : list(catalogue, "categories")) {
					x.map("category", fields(c, "idx", "name", "parent_idx", "depth"));
				}
				return Reply.xml(x);
			case "forapp/get_list_movie":
				return Reply.xml(movies(r, x));
			case "forapp/get_list_board":
			case "forapp/get_list_news":
				return board(r, x);
			case "forapp/imgMenu":
				for (JSONObject m : list(catalogue, "imgMenu")) {
					Map<String, String> f = fields(m, "single_title", "single_data", "single_img");
					f.put("single_img", image(r, f.get("single_img")));
					x.map("list", f);
				}
				return Reply.xml(x);
			case "forapp/insert_key":
				// One registration per token; the same token again replaces it.
				pushKeys.put(r.get("key"), new LinkedHashMap<>(r.p));
				return Reply.xml(x.el("result", "success"));
			case "forapp/delete_key":
				return Reply.xml(x.el("result", pushKeys.remove(r.get("key")) != null ? "success" : "fail"));
			case "forapp/count":
				JSONObject counted = book(r.get("code"));
				if (counted != null) {
					counted.put("download_count", counted.getInt("download_count") + 1);
				}
				return Reply.xml(x.el("result", counted != null ? "success" : "fail"));
			case "forapp/user_log":
				userLogs.add(new LinkedHashMap<>(r.p));
				return Reply.xml(x.el("result", "success"));
			case "forapp/zip_download_img":
			case "forapp/zip_download_audio":
				// Only image books have an image zip; a book whose pages name audio files has an audio zip, others "N".
				JSONObject z = book(r.get("code"));
				if (z == null) {
					return Reply.xml(x.el("result", "fail"));
				}
				boolean img = key.endsWith("img") && "HTML".equals(z.getString("bookType"));
				boolean audio = key.endsWith("audio") && !Media.audio(new File(dataDir, "books/" + z.getString("code"))).isEmpty();
				return Reply.xml(x.el("url", img ? bookUrl(r, z) + "img.zip" : audio ? bookUrl(r, z) + "audio.zip" : "N"));
			case "forapp/check_secret":
				return Reply.xml(x.el("result", catalogue.getString("secret_password").equals(r.get("p")) ? "success" : "fail"));
			case "forapp/check_login_agent_new":
				return Reply.xml(login(x, r.get("agent"), r.get("agent_code"), r.get("login_key")));
			case "forapp/check_login":
				// /check_login/<agent_code>/<agent>, as EBookAddData.getParamPreview builds it.
				return Reply.xml(login(x, r.seg(3), r.seg(2), null));
			case "forapp/search":
				return book(r.get("code")) == null ? Reply.notFound() : Reply.xml(search(r.get("code"), r.get("keyword")));
			case "forapp/get_comment_list":
				return Reply.xml(commentList(r, x));
			case "forapp/insert_book_comment":
			case "forapp/update_book_comment":
			case "forapp/delete_book_comment":
				return Reply.xml(x.el("result", comment(key, new JSONObject(r.get("param"))) ? "success" : "fail"));
			default:
				return null;
		}
	}

	private static Map<String, String> fields(JSONObject o, String... keys) throws Exception {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys) {
			m.put(k, o.optString(k));
		}
		return m;
	}

	/** An agent login; the first login_key that an agent logs in with binds it to that device. */
	private Xml login(Xml x, String agent, String code, String loginKey) throws Exception {
		for (JSONObject a : list(catalogue, "agents")) {
			if (a.getString("agent").equals(agent) && a.getString("agent_code").equals(code)) {
				String bound = agentDevices.get(agent);
				if (loginKey != null && bound != null && !bound.equals(loginKey)) {
					return x.el("result", "key_fail");
				}
				if (loginKey != null) {
					agentDevices.put(agent, loginKey);
				}
				return x.el("result", "success").el("uid", agent).el("employee_id", a.getString("employee_id"));
			}
		}
		return x.el("result", "fail");
	}

	/**
	 * bookmode=3: every book; bookmode=2: the secret books; otherwise the others. search: a word of
	 * the title, author or summary; category: that category and the ones under it; sort
	 * (registed_date, title, download_count) with order (asc, desc); page and rp: one page of rp books.
	 */
	private Xml bookList(Req r, Xml x) throws Exception {
		String mode = r.get("bookmode"), search = r.get("search"), category = r.get("category");
		List<JSONObject> books = new ArrayList<>();
		for (JSONObject b : list(catalogue, "books")) {
			boolean secret = "Y".equals(b.optString("secret"));
			if (!mode.equals("3") && secret != mode.equals("2")) {
				continue;
			}
			if (r.p.containsKey("search") && !(b.getString("title") + "\n" + b.optString("author") + "\n" + b.optString("summary")).contains(search)) {
				continue;
			}
			if (r.p.containsKey("category") && !inCategory(b, category)) {
				continue;
			}
			books.add(b);
		}
		String sort = r.get("sort");
		if (!sort.isEmpty()) {
			final String field = sort.equals("registed_date") ? "date" : sort;
			Comparator<JSONObject> cmp = field.equals("download_count")
					? Comparator.comparingInt(b -> b.optInt(field))
					: Comparator.comparing(b -> b.optString(field));
			Collections.sort(books, r.get("order").equals("desc") ? cmp.reversed() : cmp);
		}
		int rp = r.p.containsKey("rp") ? Integer.parseInt(r.get("rp")) : Math.max(1, books.size());
		int page = r.p.containsKey("page") ? Integer.parseInt(r.get("page")) : 1;
		x.el("category_flag", catalogue.getString("category_flag"));
		x.open("page_inpo").el("total_recorde", books.size()).el("total_page", (books.size() + rp - 1) / rp).close("page_inpo");
		x.open("list");
		for (int i = (page - 1) * rp; i >= 0 && i < Math.min(books.size(), page * rp); i++) {
			bookXml(r, x, books.get(i));
		}
		return x.close("list");
	}

	private boolean inCategory(JSONObject book, String idx) throws Exception {
		JSONArray cats = book.getJSONArray("category");
		for (int i = 0; i < cats.length(); i++) {
			// The book's category or one of its parents.
			for (String c = cats.getString(i); c != null; c = parent(c)) {
				if (c.equals(idx)) {
					return true;
				}
			}
		}
		return false;
	}

	private String parent(String idx) throws Exception {
		for (JSONObject c : list(catalogue, "categories")) {
			if (c.getString("idx").equals(idx)) {
				return c.getString("parent_idx");
			}
		}
		return null;
	}

	String bookUrl(Req r, JSONObject b) throws Exception {
		return r.base + "/users/" + agent() + "/books/" + b.getString("code") + "/";
	}

	/** A book in the BookListElement names; the file URLs point at this server. */
	private void bookXml(Req r, Xml x, JSONObject b) throws Exception {
		String link = bookUrl(r, b);
		boolean html = "HTML".equals(b.getString("bookType"));
		x.open("book")
				.el("agent", agent()).el("code", b.getString("code")).el("title", b.getString("title"))
				.el("publisher", b.optString("publisher")).el("author", b.optString("author"))
				.el("summary", b.optString("summary")).el("date", b.getString("date"))
				.el("link", link).el("cover", link + "cover.jpg").el("mainData", html ? link + "maindata.json" : "")
				.el("contants_flag", b.optString("contants_flag", "N")).el("pdfLink", b.has("file") ? link + b.getString("file") : "")
				.el("costType", "free").el("pageTotal", html ? String.valueOf(pageCount(b)) : b.optString("pageTotal"))
				.el("bookType", b.getString("bookType")).el("islandhold", b.optString("islandhold", "N"))
				.el("landpagecount", b.optString("landpagecount", "2")).el("downloadWay", b.optString("downloadWay", "H"))
				.el("order", list(catalogue, "books").indexOf(b) + 1).el("price", "0").el("per", "")
				.el("secret", b.optString("secret", "N")).el("uptime", b.getString("uptime"))
				.el("upfiletime", b.getString("upfiletime")).el("isnew", b.optString("isnew", "N"))
				.close("book");
	}

	private int pageCount(JSONObject b) {
		try {
			return read(new File(dataDir, "books/" + b.getString("code") + "/maindata.json")).getJSONArray("pages").length() - 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The movie list, newest first; its uptime is the newest date (empty when there is none). */
	private Xml movies(Req r, Xml x) throws Exception {
		List<JSONObject> movies = list(catalogue, "movies");
		Collections.sort(movies, Comparator.comparing((JSONObject m) -> m.optString("date")).reversed());
		x.el("uptime", movies.isEmpty() ? "" : digits(movies.get(0).getString("date")));
		if (!"Y".equals(r.get("onlyuptime"))) {
			for (JSONObject m : movies) {
				Map<String, String> f = fields(m, "idx", "title", "thumb", "url", "date");
				f.put("thumb", image(r, f.get("thumb")));
				x.map("movie", f);
			}
		}
		return x;
	}

	/** Board n (get_list_board is 1, get_list_news<n> is n), newest first, page by page of rp posts. */
	private Reply board(Req r, Xml x) throws Exception {
		String name = r.seg(1);
		String n = name.equals("get_list_board") ? "1" : name.substring("get_list_news".length());
		if (!boards.has(n)) {
			return Reply.notFound();
		}
		List<JSONObject> posts = list(boards, n);
		Collections.sort(posts, Comparator.comparing((JSONObject p) -> p.optString("date")).reversed());
		int rp = r.p.containsKey("rp") ? Integer.parseInt(r.get("rp")) : 13;
		int page = r.p.containsKey("page") ? Integer.parseInt(r.get("page")) : 1;
		x.el("uptime", posts.isEmpty() ? "" : digits(posts.get(0).getString("date")));
		if ("Y".equals(r.get("onlyuptime"))) {
			return Reply.xml(x);
		}
		x.el("total_page", (posts.size() + rp - 1) / rp).el("total_count", posts.size());
		for (int i = (page - 1) * rp; i >= 0 && i < Math.min(posts.size(), page * rp); i++) {
			JSONObject p = posts.get(i);
			x.open("board").el("idx", p.getString("idx")).el("title", p.getString("title")).el("date", p.getString("date"));
			if (!"no".equals(r.get("contents"))) {
				x.el("content", p.getString("content"));
			}
			for (JSONObject img : pairs(p)) {
				x.el("img_src", image(r, img.getString("src"))).el("img_url", img.getString("url"));
			}
			x.el("view_type", "0").close("board");
		}
		return Reply.xml(x);
	}

	/** A post's images: [src, url] pairs. */
	private static List<JSONObject> pairs(JSONObject post) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = post.optJSONArray("images");
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(new JSONObject().put("src", a.getJSONArray(i).getString(0)).put("url", a.getJSONArray(i).getString(1)));
		}
		return l;
	}

	/**
	 * In-book search over books/<code>/text.json (lines [x, y, charWidth, height, text] per page,
	 * origin bottom left): one Glyph per character of each hit, in the page's maindata size.
	 */
	private Xml search(String code, String keyword) throws Exception {
		Xml x = new Xml("response_glyph");
		File f = new File(dataDir, "books/" + code + "/text.json");
		if (keyword.isEmpty() || !f.isFile()) {
			return x;
		}
		JSONObject text = read(f).getJSONObject("pages");
		JSONArray pages = read(new File(dataDir, "books/" + code + "/maindata.json")).getJSONArray("pages");
		for (int no = 1; no < pages.length(); no++) {
			JSONArray lines = text.optJSONArray(String.valueOf(no));
			List<int[]> hits = new ArrayList<>();
			for (int i = 0; lines != null && i < lines.length(); i++) {
				String s = lines.getJSONArray(i).getString(4);
				for (int at = s.indexOf(keyword); at >= 0; at = s.indexOf(keyword, at + 1)) {
					hits.add(new int[]{i, at});
				}
			}
			if (hits.isEmpty()) {
				continue;
			}
			JSONObject page = pages.getJSONObject(no);
			x.open("Page", "no", no, "width", page.getString("width"), "height", page.getString("height"));
			for (int[] hit : hits) {
				JSONArray l = lines.getJSONArray(hit[0]);
				for (int c = 0; c < keyword.length(); c++) {
					x.empty("Glyph", "x", l.getInt(0) + (hit[1] + c) * l.getInt(2), "y", l.getInt(1), "w", l.getInt(2), "h", l.getInt(3));
				}
				x.el("Text", l.getString(4));
			}
			x.close("Page");
		}
		return x;
	}

	/** A book's comments, newest first (comment_page and rp: one page of them); passwords stay here. */
	private Xml commentList(Req r, Xml x) throws Exception {
		List<JSONObject> l = new ArrayList<>(comments.containsKey(r.get("code")) ? comments.get(r.get("code")) : new ArrayList<JSONObject>());
		Collections.reverse(l);
		int rp = r.p.containsKey("rp") ? Integer.parseInt(r.get("rp")) : Math.max(1, l.size());
		int page = r.p.containsKey("comment_page") ? Integer.parseInt(r.get("comment_page")) : 1;
		x.open("list");
		for (int i = (page - 1) * rp; i >= 0 && i < Math.min(l.size(), page * rp); i++) {
			Map<String, String> f = fields(l.get(i), "idx", "content", "user_name", "user_id", "user_pw", "date");
			f.put("user_pw", "");
			x.map("comment", f);
		}
		return x.close("list");
	}

	/** Insert (a name and text on a known book), update or delete (the comment's own password). */
	private boolean comment(String key, JSONObject p) throws Exception {
		if (book(p.optString("code")) == null) {
			return false;
		}
		if (!comments.containsKey(p.getString("code"))) {
			comments.put(p.getString("code"), new ArrayList<JSONObject>());
		}
		List<JSONObject> l = comments.get(p.getString("code"));
		if (key.endsWith("insert_book_comment")) {
			if (p.optString("content").isEmpty() || p.optString("user_pw").isEmpty()) {
				return false;
			}
			l.add(new JSONObject(p.toString()).put("idx", String.valueOf(++commentIdx)).put("date", Enterprise.now()));
			return true;
		}
		for (JSONObject c : l) {
			if (c.getString("idx").equals(p.optString("idx")) && c.getString("user_pw").equals(p.optString("user_pw"))) {
				if (key.endsWith("delete_book_comment")) {
					l.remove(c);
				} else {
					c.put("content", p.optString("content"));
				}
				return true;
			}
		}
		return false;
	}

	static String digits(String date) {
		return date.replaceAll("\\D", "");
	}
}
