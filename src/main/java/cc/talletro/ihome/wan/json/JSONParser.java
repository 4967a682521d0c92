/*
 * Recursive-descent reader over one string with a single cursor, pos. readValue consumes exactly
 * one value and leaves pos just after it, so a caller must call end to reject trailing text.
 * Whitespace is skipped only inside peek and next. Every error is an IllegalArgumentException that
 * carries the cursor position and the whole text. The static write and quote methods do the
 * reverse for toString.
 */
package cc.talletro.ihome.wan.json;

/**
 * 读写 JSON 文本，供 JSONObject 和 JSONArray 使用
 */
class JSONParser {
	private final String s;
	private int pos;

	JSONParser(String s) {
		this.s = s;
	}

	Object readValue() {
		char c = next();
		if (c == '{') {
			JSONObject obj = new JSONObject();
			// peek skips whitespace without consuming, so both {} and { } give an empty object;
			// pos++ then consumes the closing brace.
			if (peek() == '}') {
				pos++;
				return obj;
			}
			do {
				if (next() != '"') {
					throw error("key expected");
				}
				String key = readString();
				if (next() != ':') {
					throw error("':' expected");
				}
				// A repeated key overwrites the earlier value but keeps its first position in the
				// map.
				obj.map.put(key, readValue());
				c = next();
			} while (c == ',');
			if (c != '}') {
				throw error("'}' expected");
			}
			return obj;
		}
		if (c == '[') {
			JSONArray arr = new JSONArray();
			if (peek() == ']') {
				pos++;
				return arr;
			}
			do {
				arr.list.add(readValue());
				c = next();
			} while (c == ',');
			if (c != ']') {
				throw error("']' expected");
			}
			return arr;
		}
		if (c == '"') {
			return readString();
		}
		// Anything else is a bare word: step back over the character next consumed, then read up
		// to a delimiter or whitespace. Example: in 12,3 the word is 12 and the comma is left for
		// the caller.
		int start = --pos;
		while (pos < s.length() && ",:]} \t\r\n".indexOf(s.charAt(pos)) < 0) {
			pos++;
		}
		String word = s.substring(start, pos);
		if (word.equals("null")) {
			return null;
		}
		if (word.equals("true") || word.equals("false")) {
			return Boolean.valueOf(word);
		}
		try {
			// A word with no dot or exponent becomes a Long, anything else a Double: 7 gives Long
			// 7, while 7.0 and 1e3 give Doubles. An integer too large for long falls into the bad
			// value error.
			if (word.indexOf('.') < 0 && word.indexOf('e') < 0 && word.indexOf('E') < 0) {
				return Long.valueOf(word);
			}
			return Double.valueOf(word);
		} catch (NumberFormatException e) {
			throw error("bad value '" + word + "'");
		}
	}

	void end() {
		// peek returns 0 at the end of the text, so only whitespace may follow the value.
		if (peek() != 0) {
			throw error("text after the end");
		}
	}

	private String readString() {
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= s.length()) {
				throw error("unterminated string");
			}
			char c = s.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				if (pos >= s.length()) {
					throw error("unterminated string");
				}
				c = s.charAt(pos++);
				switch (c) {
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'u':
					if (pos + 4 > s.length()) {
						throw error("bad \\u escape");
					}
					// Takes exactly four hex digits as one char. A non-hex digit makes parseInt
					// throw NumberFormatException, which is itself an IllegalArgumentException, so
					// callers see one exception type.
					c = (char) Integer.parseInt(s.substring(pos, pos + 4), 16);
					pos += 4;
					break;
				// Any other escaped character stands for itself, which covers the escaped quote,
				// backslash and slash.
				default: break;
				}
			}
			sb.append(c);
		}
	}

	/** 跳过空白，返回下一个字符，已到末尾时返回 0 */
	private char peek() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
			pos++;
		}
		return pos < s.length() ? s.charAt(pos) : 0;
	}

	private char next() {
		char c = peek();
		// Running out of text inside a value is reported here, which lets readValue rely on next
		// never returning 0.
		if (c == 0) {
			throw error("unexpected end");
		}
		pos++;
		return c;
	}

	private IllegalArgumentException error(String msg) {
		return new IllegalArgumentException(msg + " at " + pos + ": " + s);
	}

	static void write(StringBuilder sb, Object value) {
		if (value instanceof String) {
			quote(sb, (String) value);
		} else {
			// Numbers, booleans, nested objects and arrays append their toString; a null value
			// appends null.
			sb.append(value);
		}
	}

	static void quote(StringBuilder sb, String str) {
		sb.append('"');
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}
}
