// Stand-in of the app's content server (stubs/server): writes the XML replies that the app's SAX
// handlers read. The app re-escapes every '&' before parsing and knows no other entity, so text goes
// out raw; text holding '<' goes into CDATA.
package stubserver;

import java.util.Map;

final class Xml {
	private final String root;
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

	Xml() {
		this("response");
	}

	Xml(String root) {
		this.root = root;
		open(root);
	}

	Xml close(String name) {
		sb.append("</").append(name).append('>');
		return this;
	}

	Xml el(String name, Object text) {
		String s = text == null ? "" : text.toString();
		open(name);
		if (s.indexOf('<') >= 0 || s.indexOf('>') >= 0) {
			sb.append("<![CDATA[").append(s).append("]]>");
		} else {
			sb.append(s);
		}
		return close(name);
	}

	/** One element holding a child element per entry. */
	Xml map(String name, Map<String, String> fields) {
		open(name);
		for (Map.Entry<String, String> e : fields.entrySet()) {
			el(e.getKey(), e.getValue());
		}
		return close(name);
	}

	/** An element with attributes only (the in-book search). */
	Xml empty(String name, Object... attrs) {
		sb.append('<').append(name);
		for (int i = 0; i < attrs.length; i += 2) {
			sb.append(' ').append(attrs[i]).append("=\"").append(attrs[i + 1]).append('"');
		}
		sb.append("/>");
		return this;
	}

	Xml open(String name, Object... attrs) {
		empty(name, attrs);
		sb.setLength(sb.length() - 2);
		sb.append('>');
		return this;
	}

	@Override
	public String toString() {
		return sb + "</" + root + ">";
	}
}
