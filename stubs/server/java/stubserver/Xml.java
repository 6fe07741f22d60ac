// Stand-in of the app's content server (stubs/server): writes the XML replies that the app's SAX
// handlers read. The app re-escapes every '&' before parsing and knows no other entity, so text goes
// out raw; text holding '<' goes into CDATA.
package stubserver;

import java.util.Map;

final class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");

	Xml open(String name) {
		sb.append('<').append(name).append('>');
		return this;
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

	/** Raw markup, for elements with attributes (the in-book search). */
	Xml raw(String markup) {
		sb.append(markup);
		return this;
	}

	@Override
	public String toString() {
		return sb + "</response>";
	}
}
