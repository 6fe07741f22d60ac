// Stand-in of the app's content server: its files. Text files (maindata, contants.xml, HTML pages)
// come from the data folder; images, zips, the PDF, the Office file and the EPUB are made here on
// first request (solid-colour pictures, archives of the data folder's sources) and kept.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
	private final File dataDir;
	private final Map<String, byte[]> made = new ConcurrentHashMap<>();

	Media(File dataDir) {
		this.dataDir = dataDir;
	}

	static String type(String path) {
		String ext = path.substring(path.lastIndexOf('/') + 1);
		ext = ext.contains(".") ? ext.substring(ext.lastIndexOf('.') + 1) : "png";
		switch (ext) {
			case "jpg": return "image/jpeg";
			case "png": return "image/png";
			case "pdf": return "application/pdf";
			case "zip": return "application/zip";
			case "epub": return "application/epub+zip";
			case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
			case "json": return "application/json; charset=UTF-8";
			case "xml": return "text/xml; charset=UTF-8";
			case "html": return "text/html; charset=UTF-8";
			default: return "application/octet-stream";
		}
	}

	/**
	 * The file at /images/icon_foot/{white|black}/n, /images/icon_side/n, /users/uid/images/name,
	 * /users/uid/html/name or /users/uid/books/code/..., or null.
	 */
	byte[] file(ContentServer.Req r, Store store) throws Exception {
		String[] s = r.rest;
		if (s[0].equals("images")) {
			// The selectable menu icons 1..180 (EBookMenuImageData's table).
			int n = number(s[s.length - 1]);
			boolean ok = s[1].equals("icon_side") ? s.length == 3 : s[1].equals("icon_foot") && s.length == 4
					&& (s[2].equals("white") || s[2].equals("black"));
			return ok && n >= 1 && n <= 180 ? cached(r.path, () -> picture(64, 64, colour(r.path), n % 10, true)) : null;
		}
		if (s.length < 4 || !s[1].equals(store.agent())) {
			return null;
		}
		String name = s[s.length - 1];
		switch (s[2]) {
			case "images":
				return s.length == 4 && store.hasImage(name)
						? cached(r.path, () -> picture(name.startsWith("foot_") ? 96 : 320, name.startsWith("foot_") ? 96 : 240, colour(name), 0, !name.endsWith(".jpg")))
						: null;
			case "html":
				File html = new File(dataDir, "html/" + name);
				return s.length == 4 && html.isFile() ? text(html, r.base) : null;
			case "books":
				return book(r, store.book(s[3]), s);
			default:
				return null;
		}
	}

	private byte[] book(ContentServer.Req r, JSONObject book, String[] s) throws Exception {
		if (book == null) {
			return null;
		}
		String code = book.getString("code");
		File dir = new File(dataDir, "books/" + code);
		Color c = Color.decode(book.optString("color", "#808080"));
		String name = s[s.length - 1];
		if (s.length == 5) {
			if (name.equals("cover.jpg")) {
				return cached(r.path, () -> picture(200, 300, c, 0, false));
			}
			if (name.equals(book.optString("file"))) {
				return cached(r.path, () -> document(book, dir));
			}
			if (name.equals("img.zip") && new File(dir, "maindata.json").isFile()) {
				return cached(r.path, () -> imageZip(dir, c));
			}
			if (name.equals("audio.zip") && !audio(dir).isEmpty()) {
				return cached(r.path, () -> audioZip(dir));
			}
			File f = new File(dir, name);
			return (name.equals("maindata.json") || name.equals("contants.xml")) && f.isFile() ? text(f, r.base) : null;
		}
		JSONArray pages = pages(dir);
		if (pages == null) {
			return null;
		}
		if (s[4].equals("slide") && s.length == 6) {
			// Slides are whatever the maindata names under slide/.
			return new String(read(new File(dir, "maindata.json")), StandardCharsets.UTF_8).contains("/slide/" + name + "\"")
					? cached(r.path, () -> picture(360, 240, colour(name), 0, false)) : null;
		}
		for (int i = 1; i < pages.length(); i++) {
			JSONObject page = pages.getJSONObject(i);
			String file = page.getString("filename");
			int w = page.getInt("width"), h = page.getInt("height");
			Color pc = shade(c, i);
			final int idx = i;
			if (s.length == 6 && name.equals(file) && s[4].equals("MImg")) {
				return cached(r.path, () -> picture(w, h, pc, idx, false));
			}
			if (s.length == 6 && name.equals(file) && s[4].equals("thumbnail")) {
				return cached(r.path, () -> picture(w / 4, h / 4, pc, idx, false));
			}
			// XLImg/<filename minus 4>/1..5.jpg: five strips of the page at 1.5 times its size.
			if (s.length == 7 && s[4].equals("XLImg") && s[5].equals(base(file))) {
				int n = number(name.replace(".jpg", ""));
				return n >= 1 && n <= 5 ? cached(r.path, () -> strips(w, h, pc, idx)[n - 1]) : null;
			}
		}
		return null;
	}

	private JSONArray pages(File dir) throws Exception {
		File f = new File(dir, "maindata.json");
		return f.isFile() ? new JSONObject(new String(read(f), StandardCharsets.UTF_8)).getJSONArray("pages") : null;
	}

	private static String base(String file) {
		return file.substring(0, file.length() - 4);
	}

	private byte[][] strips(int w, int h, Color c, int idx) throws Exception {
		int sw = w * 3 / 2, sh = h * 3 / 2 / 5;
		BufferedImage full = image(sw, sh * 5, c, idx);
		byte[][] out = new byte[5][];
		for (int i = 0; i < 5; i++) {
			out[i] = encode(full.getSubimage(0, i * sh, sw, sh), "jpg");
		}
		return out;
	}

	/** The image zip as DownloadZipTask keeps it: a folder per page holding its five strips. */
	private byte[] imageZip(File dir, Color c) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		JSONArray pages = pages(dir);
		for (int i = 1; i < pages.length(); i++) {
			JSONObject page = pages.getJSONObject(i);
			byte[][] strips = strips(page.getInt("width"), page.getInt("height"), shade(c, i), i);
			for (int n = 0; n < 5; n++) {
				entries.put(base(page.getString("filename")) + "/" + (n + 1) + ".jpg", strips[n]);
			}
		}
		return zip(entries, false);
	}

	/** The page audio files that the maindata names (pages[].audio[].file). */
	static List<String> audio(File dir) throws Exception {
		List<String> files = new ArrayList<>();
		File f = new File(dir, "maindata.json");
		JSONArray pages = f.isFile() ? new JSONObject(new String(read(f), StandardCharsets.UTF_8)).getJSONArray("pages") : new JSONArray();
		for (int i = 1; i < pages.length(); i++) {
			JSONArray a = pages.getJSONObject(i).optJSONArray("audio");
			for (int j = 0; a != null && j < a.length(); j++) {
				files.add(a.getJSONObject(j).getString("file"));
			}
		}
		return files;
	}

	/** The audio zip that DownloadAudioTask unpacks into mp3/: each file a quarter second of silent MP3 frames. */
	private static byte[] audioZip(File dir) throws Exception {
		byte[] frame = new byte[417];	// MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, all side info 0: silence
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
		for (int i = 0; i < 10; i++) {
			mp3.write(frame);
		}
		Map<String, byte[]> entries = new LinkedHashMap<>();
		for (String name : audio(dir)) {
			entries.put(name, mp3.toByteArray());
		}
		return zip(entries, false);
	}

	/** The book's own file: a one-page PDF, a Word document, or the EPUB zipped from its sources. */
	private byte[] document(JSONObject book, File dir) throws Exception {
		String file = book.getString("file");
		String title = book.getString("code") + " " + book.optString("summary");
		if (file.endsWith(".pdf")) {
			return pdf(book.getString("code"));
		}
		Map<String, byte[]> entries = new LinkedHashMap<>();
		if (file.endsWith(".epub")) {
			File src = new File(dir, "epub");
			entries.put("mimetype", read(new File(src, "mimetype")));
			add(entries, src, "");
			return zip(entries, true);
		}
		entries.put("[Content_Types].xml", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
				+ "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Default Extension=\"xml\" ContentType=\"application/xml\"/>"
				+ "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>"));
		entries.put("_rels/.rels", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
				+ "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"));
		entries.put("word/document.xml", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
				+ "<w:body><w:p><w:r><w:t>" + title + "</w:t></w:r></w:p></w:body></w:document>"));
		return zip(entries, false);
	}

	private void add(Map<String, byte[]> entries, File dir, String prefix) throws Exception {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				add(entries, f, prefix + f.getName() + "/");
			} else if (!(prefix + f.getName()).equals("mimetype")) {
				entries.put(prefix + f.getName(), read(f));
			}
		}
	}

	private static byte[] pdf(String text) {
		String stream = "BT /F1 24 Tf 40 340 Td (" + text + ") Tj ET";
		String[] objs = {
				"<</Type/Catalog/Pages 2 0 R>>",
				"<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 400]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
				"<</Length " + stream.length() + ">>stream\n" + stream + "\nendstream",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int start = sb.length();
		sb.append(xref).append("trailer<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] zip(Map<String, byte[]> entries, boolean firstStored) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			boolean first = true;
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				ZipEntry ze = new ZipEntry(e.getKey());
				if (first && firstStored) {
					// The EPUB's mimetype comes first, uncompressed.
					CRC32 crc = new CRC32();
					crc.update(e.getValue());
					ze.setMethod(ZipEntry.STORED);
					ze.setSize(e.getValue().length);
					ze.setCrc(crc.getValue());
				}
				first = false;
				z.putNextEntry(ze);
				z.write(e.getValue());
				z.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** A solid-colour picture with a white frame and `marks` white squares (the page number). */
	private static byte[] picture(int w, int h, Color c, int marks, boolean png) throws Exception {
		return encode(image(w, h, c, marks), png ? "png" : "jpg");
	}

	private static BufferedImage image(int w, int h, Color c, int marks) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(c);
		int f = Math.max(1, w / 40);
		g.fillRect(f, f, w - 2 * f, h - 2 * f);
		g.setColor(Color.WHITE);
		for (int i = 0; i < marks; i++) {
			g.fillRect(4 * f + i * 4 * f, 4 * f, 3 * f, 3 * f);
		}
		g.dispose();
		return img;
	}

	private static byte[] encode(BufferedImage img, String format) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private static Color colour(String name) {
		return Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
	}

	private static Color shade(Color c, int i) {
		float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
		return Color.getHSBColor(hsb[0] + i * 0.07f, hsb[1], hsb[2]);
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A text file of the data folder, with {base} replaced by the address the app reached. */
	private static byte[] text(File f, String base) throws Exception {
		return utf8(new String(read(f), StandardCharsets.UTF_8).replace("{base}", base));
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] read(File f) throws Exception {
		return ContentServer.readAll(new FileInputStream(f));
	}

	private interface Maker {
		byte[] make() throws Exception;
	}

	private byte[] cached(String key, Maker maker) throws Exception {
		byte[] b = made.get(key);
		if (b == null) {
			b = maker.make();
			made.put(key, b);
		}
		return b;
	}
}
