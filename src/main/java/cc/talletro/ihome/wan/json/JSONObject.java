/*
 * Insertion-ordered map that serves both as the builder for outgoing messages (chained put calls)
 * and as the result of parsing an incoming line. Parsing runs through JSONParser, which builds a
 * temporary object whose entries are then copied in. Serialising walks the map in insertion order
 * and hands each value to JSONParser.
 */
package cc.talletro.ihome.wan.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一条协议消息的 JSON 对象，键按写入顺序保存。值为 String、Number、Boolean、JSONObject、JSONArray 或 null
 */
public class JSONObject {
	final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/**
	 * @throws IllegalArgumentException 文本不是一个 JSON 对象
	 */
	public JSONObject(String source) {
		JSONParser parser = new JSONParser(source);
		Object value = parser.readValue();
		parser.end();
		if (!(value instanceof JSONObject)) {
			throw new IllegalArgumentException("not a JSON object: " + source);
		}
		// Copies the parser's entries because a constructor cannot return the object the parser
		// built.
		map.putAll(((JSONObject) value).map);
	}

	public JSONObject put(String key, Object value) {
		// A null value is stored under the key, not removed: toString writes it as null, while
		// getString and optString treat it as absent.
		map.put(key, value);
		return this;
	}

	/**
	 * @throws IllegalArgumentException 没有这个键或值为 null
	 */
	public String getString(String key) {
		Object value = map.get(key);
		if (value == null) {
			throw new IllegalArgumentException("JSONObject[\"" + key + "\"] not found");
		}
		return value.toString();
	}

	public String optString(String key) {
		// A missing or null key gives an empty string here, unlike the two-argument form, which
		// the entity classes call with null.
		return optString(key, "");
	}

	public String optString(String key, String defaultValue) {
		Object value = map.get(key);
		return value == null ? defaultValue : value.toString();
	}

	public JSONArray optJSONArray(String key) {
		Object value = map.get(key);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> e = it.next();
			JSONParser.quote(sb, e.getKey());
			sb.append(':');
			// Strings are quoted and escaped; every other value uses its own toString, so nested
			// objects and arrays recurse.
			JSONParser.write(sb, e.getValue());
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		return sb.append('}').toString();
	}
}
