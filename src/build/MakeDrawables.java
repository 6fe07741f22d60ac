/*
 * Generates placeholder PNG images for the drawable names that the project's Java and XML sources
 * refer to. main scans both source trees with one regex, gathering the names into a sorted set and
 * noting which came from the menu data class, then builds a table of fixed art from FIXED, four
 * coloured copies of STAMP and the BARS strips. Each name without an XML drawable goes to draw,
 * which uses its table row if there is one, otherwise derives menu or themed button art from the
 * name, and renders through img. A name none of these cover throws and ends the run.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

/** Placeholder PNGs for every drawable the code and res/ name (run in the project root: java src/build/MakeDrawables.java). */
public class MakeDrawables {
	// name width height shape(0 rect, 1 round, 2 circle) fill [text word[/line2]]
	static final String FIXED = "top 320 200 0 ECEFF1 455A64 TOP|movie_cover 120 90 0 37474F FFF MOVIE|"
			+ "bg_em_card_temp 320 200 1 0D47A1 FFF MEMBER/CARD|play_m 48 48 2 E53935 FFF Play|btn_play 48 48 2 43A047 FFF Play|"
			+ "btn_pause 48 48 2 FB8C00 FFF Pause|map_m 48 48 2 1E88E5 FFF Map|icon 48 48 1 F57C00 FFF eBook|"
			+ "icon_notification_small 24 24 2 FFF|more 48 48 1 757575 FFF more|more_black 48 48 1 333 FFF more|"
			+ "book_check 32 32 2 43A047 FFF OK|page_left 40 40 2 555 FFF <|page_right 40 40 2 555 FFF >|"
			+ "page_up 40 40 2 555 FFF ^|page_down 40 40 2 555 FFF v|btn_close 32 32 2 616161 FFF X|"
			+ "btn_text_small 40 36 1 546E7A FFF A-|btn_text_large 40 36 1 546E7A FFF A+|"
			+ "lib_btn_display_grid 56 36 1 FFF 333 Grid|lib_btn_display_list 56 36 1 FFF 333 List|"
			+ "viewer_btn_bookmark_normal 36 36 1 9E9E9E FFF Mark|viewer_btn_bookmark_marked 36 36 1 E53935 FFF Mark|"
			+ "viewer_btn_bookmark_list 56 36 1 FFF 333 Marks|viewer_btn_memo 36 36 1 9E9E9E FFF Memo|"
			+ "viewer_btn_memo_set 36 36 1 FBC02D 000 Memo|n 16 16 2 E53935 FFF N|menu_n 24 24 2 E53935 FFF N";
	/**
	 * Pairs of bar suffix and colour, read two tokens at a time in main into 16x48 rectangles
	 * named viewer_back_bar_ plus the suffix.
	 */
	static final String BARS = "bottom 2B2B2B bottom_blue 1565C0 top_blue 1E88E5 bottom_green 2E7D32 top_green 43A047 "
			+ "bottom_pink D81B60 top_pink EC407A bottom_walnut 5D4037 top_walnut 795548";
	// buttons as _normal/_press (or selected grid) x _black (white theme) / _other; "-": the button has its own text
	static final String WORDS = " lib_btn_search Find lib_btn_display_grid Grid lib_btn_display_list List viewer_btn_back Back "
			+ "my_books_btn_confirm OK my_books_btn_delete Del my_books_btn_book_move Move my_books_btn_collection Shelf "
			+ "my_books_btn_edit Edit lib_btn_list_sm TOC viewer_btn_setting Set lib_btn_category - lib_btn_lineup - ";
	// stamp card, per template ("", _vol02, _vol03, _vol04): c colour, l light, m middle, d dark; template 4 titles are text
	static final String STAMP = "bg_top 320 24 0 c|bg_bottom 320 16 0 c|bg_stamp 320 12 0 l|bg_qr_butt 320 12 0 l|bg_normal 320 12 0 l|"
			+ "bg_num 56 56 2 l|bg_num_done 56 56 2 m|stamp1 56 56 2 d FFF STAMP|stamp2 56 56 2 FFC107 000 GOAL|stamp_get 72 32 1 d|"
			+ "btn_butt_qr 160 40 1 c|btn_butt_use 160 40 1 d|img_qr 24 24 0 FFF 000 QR|img_tit 24 24 2 c FFF *|tit_01 320 32 0 c FFF TERM|"
			+ "tit_02 320 32 0 c FFF BENEFIT|tit_03 320 32 0 c FFF NOTE";

	public static void main(String[] a) throws Exception {
		Path out = Paths.get("src/main/res/drawable");
		// The two memo names are seeded so they are drawn even if no source refers to them; the
		// TreeSet sorts the names and drops repeats found across files.
		Set<String> names = new TreeSet<>(Set.of("viewer_btn_memo", "viewer_btn_memo_set")), menu = new HashSet<>();
		// Exactly one of the three groups captures per match: R.drawable.x in Java, getResId("x",
		// "drawable") lookups, or @drawable/x in XML.
		Pattern ref = Pattern.compile("R\\.drawable\\.(\\w+)|getResId\\(\"(\\w+)\",\\s*\"drawable\"\\)|@drawable/(\\w+)");
		for (String dir : new String[] { "src/main/java", "src/main/res" })
			for (Path p : (Iterable<Path>) Files.walk(Paths.get(dir))::iterator) {
				if (!p.toString().matches(".*\\.(java|xml)")) continue;
				Matcher m = ref.matcher(Files.readString(p));
				while (m.find()) {
					String n = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
					names.add(n);
					// Path.endsWith compares whole name elements, so only a file named exactly
					// EBookMenuImageData.java marks its names as menu art.
					if (p.endsWith("EBookMenuImageData.java")) menu.add(n);
				}
			}
		Map<String, String[]> fixed = new HashMap<>();
		// Rows are keyed by their first token and kept whole: [1] width, [2] height, [3] shape
		// digit, [4] fill, then the optional text colour and words.
		for (String f : FIXED.split("\\|")) fixed.put(f.split(" ")[0], f.split(" "));
		int[] tc = { 0xF57C00, 0x1E88E5, 0x43A047, 0xD81B60 };
		for (int t = 0; t < 4; t++)
			for (String f : STAMP.split("\\|")) {
				int c = tc[t];
				// Colour letters become hex tokens: c the base itself, l moved 75% toward white, m
				// 40% toward white, d 30% toward black; each result starts with a space, so token
				// positions stay the same.
				String[] e = f.replace(" c", mix(c, 0, 0)).replace(" l", mix(c, 255, .75f)).replace(" m", mix(c, 255, .4f)).replace(" d", mix(c, 0, .3f)).split(" ");
				// Template t gets the suffix _vol0(t+1), so t=1 gives _vol02; for t=3 the tit rows
				// are cut to five tokens, so those titles draw as bare bars.
				fixed.put(e[0] + (t > 0 ? "_vol0" + (t + 1) : ""), t == 3 && e[0].startsWith("tit") ? Arrays.copyOf(e, 5) : e);
			}
		String[] bars = BARS.split(" ");
		for (int i = 0; i < bars.length; i += 2) fixed.put("viewer_back_bar_" + bars[i], ("- 16 48 0 " + bars[i + 1]).split(" "));
		// Names that already have an XML drawable in the output folder get no PNG.
		for (String n : names)
			if (!Files.exists(out.resolve(n + ".xml")))
				ImageIO.write(draw(n, menu.contains(n), fixed.get(n)), "png", out.resolve(n + ".png").toFile());
	}

	static Color rgb(String hex) {
		// A three-digit hex doubles each digit, so 555 becomes 555555.
		return new Color(Integer.parseInt(hex.length() == 3 ? hex.replaceAll("(.)", "$1$1") : hex, 16));
	}

	static BufferedImage draw(String n, boolean menu, String[] f) {
		// A table row wins over both name rules; text needs seven tokens, so five-token rows give
		// a plain shape.
		if (f != null)
			return img(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3].charAt(0) - '0', rgb(f[4]),
					f.length > 6 ? rgb(f[5]) : null, f.length > 6 ? f[6].split("/") : new String[0]);
		if (menu) { // menu_x 64px, footer 48px: normal, _ov pressed, _black / _ov_black white theme
			// E.g. menu_help_ov_black is vertical, pressed and white-theme, drawn as a 64 px
			// circle, while menu_n01 is not vertical and becomes a 48 px rounded icon.
			boolean vertical = n.startsWith("menu_") && !n.matches("menu_n\\d\\d.*"), ov = n.matches(".*_ov(_.*)?"), black = n.endsWith("_black");
			String w = n.replaceAll("_(ov|black|new)(?=_|$)", "").substring(vertical ? 5 : 0);
			ArrayList<String> lines = new ArrayList<>();
			Matcher m = Pattern.compile("_?(n\\d\\d)$").matcher(w);
			boolean sub = m.find();
			// Inserts an underscore after certain listed words when a lower-case letter follows,
			// so internetshop becomes internet_shop, while catalogue stays whole.
			String base = (sub ? w.substring(0, m.start()) : w).replaceAll("(internet|online|catalog(?!ue)|intro|upload|rakuten)(?=[a-z])", "$1_");
			// Bases over nine characters split at underscores into lines, e.g. internet_shop into
			// internet and shop; shorter ones stay one line with spaces.
			lines.addAll(Arrays.asList(base.length() > 9 ? base.split("_") : new String[] { base.replace('_', ' ') }));
			if (sub) lines.add(m.group(1));
			if (n.matches(".*_new(_.*)?")) lines.add("NEW");
			// Digits are removed before hashing, so names differing only by number share a hue;
			// abs of the remainder keeps it within 0 to 359.
			float hue = Math.abs(lines.get(0).replaceAll("\\d", "").hashCode() % 360) / 360f;
			// Saturation and brightness: pressed white theme 0.8 and 0.95, pressed normal 0.8 and
			// 0.45, white theme 0.6 and 0.3, normal 0.55 and 0.8.
			Color fill = Color.getHSBColor(hue, ov ? 0.8f : black ? 0.6f : 0.55f, ov ? (black ? 0.95f : 0.45f) : black ? 0.3f : 0.8f);
			Color text = ov ? (black ? Color.BLACK : new Color(0xFFEB3B)) : Color.WHITE;
			int s = vertical ? 64 : 48;
			return img(s, s, vertical ? 2 : 1, fill, text, lines.toArray(new String[0]));
		}
		// The reluctant first group lets _normal or _press be captured apart, e.g.
		// viewer_btn_back_press_black gives viewer_btn_back, _press and black.
		Matcher b = Pattern.compile("(\\w+?)(_normal|_press)?_(black|other)").matcher(n);
		// WORDS starts and ends with a space, so the key must match a whole token followed by its
		// word.
		Matcher word = b.matches() ? Pattern.compile(" " + b.group(1) + " (\\S+)").matcher(WORDS) : null;
		if (word != null && word.find()) {
			// Grid buttons always take the pressed colours.
			boolean press = "_press".equals(b.group(2)) || b.group(1).contains("grid"), black = b.group(3).equals("black");
			if (word.group(1).equals("-")) return img(96, 36, 1, new Color(press ? (black ? 0xFFB74D : 0xFFC107) : (black ? 0xE0E0E0 : 0xFFFFFF)), null);
			// the EPUB viewer sizes its search button 4:3
			return img(b.group(1).equals("lib_btn_search") ? 48 : 56, 36, 1, new Color(press ? (black ? 0xFF9800 : 0xFFC107) : black ? 0x333333 : 0xFFFFFF),
					new Color(press ? 0 : black ? 0xFFFFFF : 0x333333), word.group(1));
		}
		// This stops the run, leaving names later in the sorted set unwritten.
		throw new IllegalArgumentException("no art for " + n);
	}

	/** " RRGGBB": c moved by f towards grey b */
	static String mix(int c, int b, float f) {
		int r = 0;
		// Walks the red, green and blue bytes from bit 16 down; e.g. c=0x204060, b=255, f=.75
		// gives 32*.25+191.25=199, then 207 and 215, returned as " C7CFD7".
		for (int k = 16; k >= 0; k -= 8) r = r << 8 | (int) (((c >> k) & 255) * (1 - f) + b * f);
		return String.format(" %06X", r);
	}

	/** One filled shape, the lines centred and shrunk to fit. */
	static BufferedImage img(int w, int h, int shape, Color fill, Color text, String... lines) {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(fill);
		int r = Math.min(w, h) / 3;
		if (shape == 0) g.fillRect(0, 0, w, h);
		else if (shape == 1) g.fillRoundRect(0, 0, w, h, r, r);
		else g.fillOval(0, 0, w, h);
		if (text != null && lines.length > 0) {
			Font f;
			// The start size fits the lines into the height, capped at 28: 48 px with one line
			// gives 96/4=24, with two 96/7=13; the loop runs at least once, so f is always set.
			for (int size = Math.min(h * 2 / (lines.length * 3 + 1), 28);; size--) {
				f = new Font("DejaVu Sans", Font.BOLD, size);
				int max = 0;
				for (String l : lines) max = Math.max(max, g.getFontMetrics(f).stringWidth(l));
				// Ovals allow five sixths of the width, other shapes the width less 4; at size 7
				// the loop stops even if text still overflows.
				if (max <= (shape == 2 ? w * 5 / 6 : w - 4) || size <= 7) break;
			}
			g.setFont(f);
			g.setColor(text);
			FontMetrics fm = g.getFontMetrics();
			// y starts at the first baseline so the whole block of lines is centred vertically.
			int lh = fm.getAscent() + fm.getDescent(), y = (h - lh * lines.length) / 2 + fm.getAscent();
			for (String l : lines) {
				g.drawString(l, (w - fm.stringWidth(l)) / 2, y);
				y += lh;
			}
		}
		g.dispose();
		return im;
	}
}
