// Stand-in of the app's content server: the company menus. XML pages, contacts and links for
// EnterpriseTask / EnterContactTask / EnterHpTask, and the JSON endpoints of JsonEnterpriseTask and
// EnterHpTask (stamp cards, points and tickets, coupons, Q&A, reservations, stores, survey, home
// templates, member login), which check their users and record what the app sends.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.ContentServer.Reply;
import stubserver.ContentServer.Req;

final class Enterprise {
	private final Store store;
	private final JSONObject site;
	private final JSONObject m;

	Enterprise(Store store) throws Exception {
		this.store = store;
		this.site = store.site;
		this.m = store.members;
	}

	synchronized Reply api(String key, Req r) throws Exception {
		String name = key.substring(key.indexOf('/') + 1);
		Xml page = key.startsWith("forapp/") ? page(r, name) : null;
		if (page != null) {
			return Reply.xml(page);
		}
		if (site.getJSONObject("contacts").has(name)) {
			return Reply.xml(new Xml().el("single_data", site.getJSONObject("contacts").getString(name)));
		}
		JSONArray link = site.getJSONObject("links").optJSONArray(name.equals("hb_url") ? "hb_url/" + r.seg(3) : name);
		if (link != null) {
			return Reply.xml(new Xml().el("single_url", link.getString(0)).el("view_type", link.getString(1)));
		}
		JSONObject o = json(key, r);
		return o == null ? Reply.notFound() : Reply.json(o);
	}

	/**
	 * A company page of site.json: pages.<name>[/<index>|/<album idx>|/<path after the uid>], its
	 * records in reply order.
	 */
	private Xml page(Req r, String name) throws Exception {
		StringBuilder key = new StringBuilder(name);
		if (r.p.containsKey("index")) {
			key.append('/').append(r.get("index"));
		} else if (name.equals("photogallerylist")) {
			key.append('/').append(r.get("idx"));
		}
		for (int i = 3; i < r.rest.length; i++) {
			key.append('/').append(r.rest[i]);
		}
		JSONObject page = site.getJSONObject("pages").optJSONObject(key.toString());
		if (page == null) {
			return null;
		}
		Xml x = new Xml().el("uptime", page.getString("uptime"));
		JSONArray items = page.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONArray it = items.getJSONArray(i);
			String type = it.getString(0);
			switch (type) {
				case "data":
					x.open(type).el("label", it.getString(1)).el("content", it.getString(2)).close(type);
					break;
				case "img_set_first":
					x.open(type).el("img", store.image(r, it.getString(1))).el("img_text", it.getString(2)).close(type);
					break;
				case "label_date":
					x.open(type).el("label", it.getString(1)).el("date", it.getString(2)).close(type);
					break;
				case "address_xy":
					x.open(type).el("latitude", it.getString(1)).el("longitude", it.getString(2)).close(type);
					break;
				case "list":
					x.open(type).el("key_name", it.getString(1)).el("name", it.getString(2)).el("icon", it.getString(3)).close(type);
					break;
				case "single_img":
				case "img2":
					x.el(type, store.image(r, it.getString(1)));
					break;
				default:
					x.el(type, it.getString(1));
					break;
			}
		}
		return x;
	}

	private JSONObject json(String key, Req r) throws Exception {
		String uuid = r.get("uuid");
		JSONObject user = stampUser(r.get("user_id"));
		switch (key) {
			// Stamp cards.
			case "forapp/generate_stamp_userid_name": {
				String id = String.valueOf(100001 + m.getJSONArray("stamp_users").length());
				m.getJSONArray("stamp_users").put(new JSONObject().put("user_id", id).put("name", "").put("device_token", r.get("device_token")));
				return new JSONObject().put("user_id", id);
			}
			case "forapp/check_login_stamp_user_name":
				if (user == null) {
					return result("N");
				}
				user.put("device_token", r.get("device_token"));
				String userName = user.optString("name");
				return result("Y").put("name", userName.isEmpty() ? JSONObject.NULL : userName);
			case "forapp/hb_stamp_list_date": {
				JSONArray cards = new JSONArray();
				for (JSONObject c : Store.list(m, "stamps")) {
					if (inPeriod(c)) {
						cards.put(c);
					}
				}
				return new JSONObject().put("stamps", cards);
			}
			case "forapp/check_activation_stamp": {
				JSONArray seals = seals(r.get("user_id"), r.get("stamp_code"));
				boolean usable = false;
				for (JSONObject c : userCoupons(r.get("user_id"))) {
					usable |= c.getString("stamp_code").equals(r.get("stamp_code")) && c.getString("is_use").equals("0");
				}
				return new JSONObject().put("stamp_on_count", seals.length()).put("stamp_on_date", seals).put("is_enable", usable ? "1" : "0");
			}
			case "forapp/stamp_on":
				return result(stampOn(user, card(r.get("stamp_code"))));
			case "forapp/use_stamp_coupon":
				for (JSONObject c : userCoupons(r.get("user_id"))) {
					if (c.getString("stamp_code").equals(r.get("stamp_code")) && c.getString("is_use").equals("0")) {
						c.put("is_use", "1").put("used_date", now());
						// its full card starts again
						m.getJSONObject("stamp_seals").getJSONObject(r.get("user_id")).put(r.get("stamp_code"), new JSONArray());
						return result("Use");
					}
				}
				return result("nonExistent");
			case "forapp/hb_stamp_coupon":
				return new JSONObject().put("coupons", new JSONArray(userCoupons(r.get("user_id"))));
			case "forapp/insert_user_name":
				if (user == null) {
					return result("fail");
				}
				user.put("name", r.get("user_name"));
				return result("success");
			// Start-up, push users, survey.
			case "forapp/get_content":
				return content(r);
			case "forapp/insert_fcm_user":
				record("fcm_users", new JSONObject().put("token_key", r.get("token_key")).put("uuid", uuid).put("os", r.get("os")));
				return result("success");
			case "forapp/get_new_survey": {
				JSONObject def = new JSONObject(m.getJSONObject("survey").toString());
				Object custom = def.remove("custom");
				return new JSONObject().put("default", def).put("custom", custom);
			}
			case "forapp/update_survey":
				record("survey_answers", new JSONObject().put("uuid", uuid).put("token_key", r.get("token_key")).put("answers", new JSONArray(r.body)));
				return result("success");
			// New coupons.
			case "forapp/get_new_coupon": {
				JSONArray list = new JSONArray();
				for (JSONObject c : Store.list(m, "coupons")) {
					if (inPeriod(c)) {
						list.put(new JSONObject(c.toString()).put("use_count", String.valueOf(uses("coupon_uses", c.getString("idx"), uuid))));
					}
				}
				return result("success").put("list", list);
			}
			case "forapp/update_coupon": {
				JSONObject c = find("coupons", "idx", r.get("idx"));
				if (c == null || !c.getString("numofuse").equals("0") && uses("coupon_uses", c.getString("idx"), uuid) >= Integer.parseInt(c.getString("numofuse"))) {
					return result("fail");
				}
				record("coupon_uses", new JSONObject().put("idx", r.get("idx")).put("uuid", uuid).put("date", now()));
				return result("success");
			}
			case "forapp_store2/update_coupon": {
				JSONObject s = find("stores", "idx", r.get("idx"));
				if (s == null || s.getString("coupon").isEmpty() || s.getString("use_limit").equals("1") && uses("store_coupon_uses", r.get("idx"), uuid) > 0) {
					return result("fail");
				}
				record("store_coupon_uses", new JSONObject().put("idx", r.get("idx")).put("uuid", uuid).put("date", now()));
				return result("success");
			}
			// Q&A: a user sees the shop's open questions and their own.
			case "forapp/get_qna": {
				JSONArray list = new JSONArray();
				for (JSONObject q : Store.list(m, "qna")) {
					if (q.getString("uuid").isEmpty() || q.getString("uuid").equals(uuid)) {
						JSONObject item = new JSONObject(q.toString());
						item.remove("uuid");
						list.put(item);
					}
				}
				return result("success").put("list", list);
			}
			case "forapp/insert_question": {
				JSONObject q = new JSONObject(r.body);
				if (q.optString("b_title").isEmpty()) {
					return result("fail");
				}
				JSONArray qna = m.getJSONArray("qna");
				int idx = 1;
				for (int i = 0; i < qna.length(); i++) {
					idx = Math.max(idx, qna.getJSONObject(i).getInt("idx") + 1);
				}
				qna.put(new JSONObject().put("idx", String.valueOf(idx)).put("uuid", uuid).put("is_open", "0")
						.put("b_title", q.getString("b_title")).put("b_content", q.optString("b_content")).put("date", now()).put("answer", JSONObject.NULL));
				return result("success");
			}
			case "forapp/delete_question": {
				JSONArray qna = m.getJSONArray("qna");
				for (int i = 0; i < qna.length(); i++) {
					if (qna.getJSONObject(i).getString("idx").equals(r.get("idx")) && qna.getJSONObject(i).getString("uuid").equals(uuid) && !uuid.isEmpty()) {
						qna.remove(i);
						return result("success");
					}
				}
				return result("fail");
			}
			// Pages.
			case "forapp/new_ceo_ios_json": {
				JSONObject ceo = new JSONObject(site.getJSONObject("ceo1").toString());
				return result("success").put("list", ceo.put("img", store.image(r, ceo.getString("img"))));
			}
			case "forapp/get_hb_sns":
				return result(site.optString("sns", "fail"));
			case "forapp_tp/template": {
				JSONObject t = site.getJSONObject("templates").optJSONObject(r.seg(1).substring("template".length()));
				return t == null ? result("fail") : new JSONObject(t.toString()).put("result", "success");
			}
			case "forapp/htmlviewlist_json": {
				String file = site.getJSONObject("html").optString(r.seg(3));
				return file.isEmpty() ? result("fail") : result("success").put("url", file);
			}
			// Reservations.
			case "forapp_reservation/get_reservation": {
				JSONObject res = m.getJSONObject("reservation");
				JSONArray mine = new JSONArray();
				for (JSONObject b : Store.list(res, "bookings")) {
					if (b.getString("uuid").equals(uuid)) {
						mine.put(new JSONObject().put("start", b.getString("date")).put("state", b.getString("state")));
					}
				}
				return result("success").put("islist", "yes").put("list", res.getJSONArray("closed"))
						.put("ismylist", mine.length() > 0 ? "yes" : "no").put("mylist", mine);
			}
			case "forapp_reservation/get_reservationinfo": {
				JSONObject res = m.getJSONObject("reservation");
				return result("success").put("time", new JSONObject().put("use", "yes").put("list", res.getJSONArray("time")))
						.put("person", new JSONObject().put("use", "yes").put("list", res.getJSONArray("persons")));
			}
			case "forapp_reservation/get_reservation_time": {
				JSONObject res = m.getJSONObject("reservation");
				String day = r.get("date").length() >= 10 ? r.get("date").substring(0, 10) : r.get("date");
				JSONArray list = new JSONArray();
				for (JSONObject b : Store.list(res, "bookings")) {
					if (b.getString("date").startsWith(day) && (r.get("person").equals("ALL_PERSON") || b.getString("person").equals(r.get("person")))) {
						list.put(new JSONObject().put("start", b.getString("date")).put("state", b.getString("state")));
					}
				}
				// time: a JSON string whose "time" is again a JSON string: the person's own hours (use
				// "no" when the person keeps the shop's).
				JSONArray own = ownHours(res, r.get("person"));
				String hours = (own == null ? new JSONObject().put("use", "no") : new JSONObject().put("use", "yes").put("list", own)).toString();
				return result("success").put("list", list).put("time", new JSONObject().put("time", hours).toString());
			}
			case "forapp_reservation/add_reservation":
				return result(reserve(r, uuid));
			// Stores.
			case "forapp_store2/get_store2": {
				JSONArray lists = new JSONArray();
				for (JSONObject s : Store.list(m, "stores")) {
					lists.put(new JSONObject().put("idx", s.getString("idx")).put("store_name", s.getString("store_name"))
							.put("store_address", s.getString("store_address")).put("img", store.image(r, s.getString("img")))
							.put("latitude", s.getString("latitude")).put("longitude", s.getString("longitude")));
				}
				return result(lists.length() == 0 ? "zero" : "success").put("lists", lists);
			}
			case "forapp_store2/get_store2_info": {
				JSONObject s = find("stores", "idx", r.get("idx"));
				return s == null ? result("fail") : result("success").put("info", new JSONObject(s.toString()).put("img", store.image(r, s.getString("img"))));
			}
			// Points and tickets.
			case "forapp_point/get_user":
				return user == null ? result("fail") : result("success").put("list", new JSONObject()
						.put("back_color", m.getJSONObject("points").getString("back_color")).put("point", points(user)).put("user_id", r.get("user_id")));
			case "forapp_point/saving_point":
				return result(savePoint(user, r.get("kind")));
			case "forapp_point/get_tickets": {
				JSONArray list = new JSONArray();
				for (JSONObject t : Store.list(m, "tickets")) {
					list.put(new JSONObject().put("idx", t.getString("idx")).put("title", t.getString("title")).put("end_date", t.get("end_date")));
				}
				return result("success").put("list", list);
			}
			case "forapp_point/get_point_log": {
				List<JSONObject> log = pointLog(user);
				JSONArray list = new JSONArray();
				for (int i = log.size() - 1; i >= 0; i--) {
					list.put(log.get(i));
				}
				return user == null ? result("fail") : result("success").put("list", list);
			}
			case "forapp_point/get_detail_ticket": {
				JSONObject t = find("tickets", "idx", r.get("idx"));
				return user == null ? result("fail")
						: result("success").put("list", t == null ? JSONObject.NULL : t).put("user_point", points(user));
			}
			// Member login.
			case "regis_member/login":
				for (JSONObject mb : Store.list(m, "members")) {
					if (mb.getString("mb_id").equals(r.get("mb_id")) && mb.getString("mb_pw").equals(r.get("mb_pw"))) {
						record("member_logins", new JSONObject().put("mb_id", r.get("mb_id")).put("uuid", uuid).put("date", now()));
						return result("ok");
					}
				}
				return result("fail");
			case "regis_member/check_member_login":
				// The registration form's fields.
				return result("success").put("register", new JSONObject().put("mb_id", "1").put("mb_pw", "1").put("name", "1"));
			default:
				return null;
		}
	}

	private static JSONObject result(String result) throws Exception {
		return new JSONObject().put("result", result);
	}

	/** What the app sent, kept under members.<list> (survey answers, coupon uses, logins, ...). */
	private void record(String list, JSONObject entry) throws Exception {
		if (!m.has(list)) {
			m.put(list, new JSONArray());
		}
		m.getJSONArray(list).put(entry);
	}

	private int uses(String list, String idx, String uuid) throws Exception {
		int n = 0;
		for (JSONObject u : Store.list(m, list)) {
			n += u.getString("idx").equals(idx) && u.getString("uuid").equals(uuid) ? 1 : 0;
		}
		return n;
	}

	private JSONObject find(String list, String field, String value) throws Exception {
		for (JSONObject o : Store.list(m, list)) {
			if (o.getString(field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private JSONObject stampUser(String id) throws Exception {
		return id.isEmpty() ? null : find("stamp_users", "user_id", id);
	}

	private JSONObject card(String code) throws Exception {
		JSONObject c = find("stamps", "stamp_code", code);
		return c != null && inPeriod(c) ? c : null;
	}

	private JSONArray seals(String userId, String code) throws Exception {
		JSONObject byUser = m.getJSONObject("stamp_seals").optJSONObject(userId);
		if (byUser == null) {
			m.getJSONObject("stamp_seals").put(userId, byUser = new JSONObject());
		}
		if (!byUser.has(code)) {
			byUser.put(code, new JSONArray());
		}
		return byUser.getJSONArray(code);
	}

	private List<JSONObject> userCoupons(String userId) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : Store.list(m, "stamp_coupons")) {
			if (c.getString("user_id").equals(userId)) {
				l.add(c);
			}
		}
		return l;
	}

	/**
	 * One seal: LIMIT when the card's daily limit is reached; the seal that fills the card issues its
	 * coupon ("coupon"; the card stays full until the coupon is used); otherwise "Y".
	 */
	private String stampOn(JSONObject user, JSONObject card) throws Exception {
		if (user == null || card == null) {
			return "fail";
		}
		String userId = user.getString("user_id"), code = card.getString("stamp_code");
		JSONArray seals = seals(userId, code);
		int today = 0;
		for (int i = 0; i < seals.length(); i++) {
			today += seals.getString(i).startsWith(now().substring(0, 10)) ? 1 : 0;
		}
		if (today >= card.getInt("stamp_numofuse")) {	// a day's stamps, as the app's LIMIT notice says
			return "LIMIT";
		}
		if (seals.length() >= card.getInt("stamp_on_count")) {
			return "fail";
		}
		seals.put(now());
		if (seals.length() < card.getInt("stamp_on_count")) {
			return "Y";
		}
		record("stamp_coupons", new JSONObject().put("user_id", userId).put("stamp_code", code).put("isseud_date", now())
				.put("used_date", "").put("is_use", "0").put("infinity", card.getString("infinity"))
				.put("start_date", card.getString("start_date")).put("end_date", card.getString("end_date")));
		return "coupon";
	}

	private List<JSONObject> pointLog(JSONObject user) throws Exception {
		JSONObject logs = m.getJSONObject("points").getJSONObject("log");
		if (user == null) {
			return new ArrayList<>();
		}
		if (!logs.has(user.getString("user_id"))) {
			logs.put(user.getString("user_id"), new JSONArray());
		}
		return Store.list(logs, user.getString("user_id"));
	}

	private long points(JSONObject user) throws Exception {
		long sum = 0;
		for (JSONObject e : pointLog(user)) {
			sum += Long.parseLong(e.getString("s_point"));
		}
		return sum;
	}

	/** kind 1 (day), 2 (stamp), 3 (share): the rule's points, up to its number a day. */
	private String savePoint(JSONObject user, String kind) throws Exception {
		JSONObject rule = m.getJSONObject("points").getJSONObject("rules").optJSONObject(kind);
		if (user == null || rule == null || !rule.getString("enable").equals("1")) {
			return "fail";
		}
		int today = 0;
		for (JSONObject e : pointLog(user)) {
			today += e.getString("s_type").equals(kind) && e.getString("save_date").startsWith(now().substring(0, 10)) ? 1 : 0;
		}
		if (today >= rule.getInt("per_day")) {
			return "limit";
		}
		m.getJSONObject("points").getJSONObject("log").getJSONArray(user.getString("user_id"))
				.put(new JSONObject().put("s_type", kind).put("save_date", now()).put("s_point", String.valueOf(rule.getInt("point"))));
		return "success";
	}

	/**
	 * A booking: a date and time within the shop's hours of that weekday, not a closed date, and
	 * not already taken for that person.
	 */
	private String reserve(Req r, String uuid) throws Exception {
		JSONObject res = m.getJSONObject("reservation");
		String date = r.get("date");
		Date d;
		try {
			d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
		} catch (java.text.ParseException e) {
			return "fail";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		JSONArray own = ownHours(res, r.get("person"));
		String hours = (own == null ? res.getJSONArray("time") : own).getString((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7);
		String[] se = hours.split("@\\|@\\|");
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		JSONArray closed = res.getJSONArray("closed");
		for (int i = 0; i < closed.length(); i++) {
			if (date.startsWith(closed.getString(i))) {
				return "fail";
			}
		}
		if (se.length != 2 || hour < Integer.parseInt(se[0]) || hour >= Integer.parseInt(se[1])) {
			return "fail";
		}
		for (JSONObject b : Store.list(res, "bookings")) {
			if (b.getString("date").equals(date) && b.getString("person").equals(r.get("person")) && !b.getString("state").equals("3")) {
				return "fail";
			}
		}
		Map<String, String> b = new LinkedHashMap<>();
		for (String k : new String[]{"uuid", "name", "tel", "date", "person", "content"}) {
			b.put(k, r.get(k));
		}
		res.getJSONArray("bookings").put(new JSONObject(b).put("state", "1"));
		return "success";
	}

	/** A person's own hours (Mon..Sun) when they differ from the shop's, else null. */
	private static JSONArray ownHours(JSONObject res, String person) throws Exception {
		return res.has("person_time") ? res.getJSONObject("person_time").optJSONArray(person) : null;
	}

	/** What has changed for the footer badges, the geo push areas, the top logo and the day's points. */
	private JSONObject content(Req r) throws Exception {
		JSONObject o = new JSONObject();
		JSONArray stamps = new JSONArray(), news = new JSONArray(), news2 = new JSONArray(), books = new JSONArray(), coupons = new JSONArray();
		for (JSONObject c : Store.list(m, "stamps")) {
			stamps.put(new JSONObject().put("idx", c.getString("stamp_code")));
		}
		for (JSONObject p : Store.list(store.boards, "1")) {
			news.put(new JSONObject().put("idx", p.getString("idx")));
		}
		for (JSONObject p : Store.list(store.boards, "2")) {
			news2.put(new JSONObject().put("idx", p.getString("idx")));
		}
		for (JSONObject b : Store.list(store.catalogue, "books")) {
			books.put(new JSONObject().put("code", b.getString("code")));
		}
		for (JSONObject c : Store.list(m, "coupons")) {
			coupons.put(new JSONObject().put("idx", c.getString("idx")));
		}
		JSONObject rules = m.getJSONObject("points").getJSONObject("rules");
		JSONObject point = new JSONObject();
		String[] names = {"", "day", "stamp", "fri"};
		for (Iterator<String> k = rules.keys(); k.hasNext(); ) {
			String kind = k.next();
			point.put("is_" + names[Integer.parseInt(kind)], rules.getJSONObject(kind).getString("enable"))
					.put(names[Integer.parseInt(kind)] + "_point", String.valueOf(rules.getJSONObject(kind).getInt("point")));
		}
		part(o, r, "stamp", stamps);
		part(o, r, "news", news);
		part(o, r, "news2", news2);
		part(o, r, "catalogue", books);
		part(o, r, "coupon", new JSONArray().put(new JSONObject().put("uptime", site.getJSONObject("pages").getJSONObject("coupon").getString("uptime"))));
		part(o, r, "new_coupon", coupons);
		part(o, r, "access", m.getJSONArray("access"));
		part(o, r, "top_logo", m.getJSONObject("top_logo"));
		part(o, r, "point", point);
		return o;
	}

	/** One part of get_content: result Y with its list when the app asked for it (name=Y). */
	private static void part(JSONObject o, Req r, String name, Object list) throws Exception {
		boolean asked = "Y".equals(r.get(name));
		o.put(name, new JSONObject().put("result", asked ? "Y" : "N").put("list", asked ? list : JSONObject.NULL));
	}

	private static boolean inPeriod(JSONObject o) throws Exception {
		if ("1".equals(o.optString("infinity")) || o.isNull("start_date") || o.optString("start_date").isEmpty()) {
			return true;
		}
		String today = now().substring(0, 10);
		return o.getString("start_date").compareTo(today) <= 0 && (o.isNull("end_date") || o.getString("end_date").compareTo(today) >= 0);
	}

	static String now() throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
