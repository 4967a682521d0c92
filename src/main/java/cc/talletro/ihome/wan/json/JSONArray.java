/*
 * Ordered list of parsed values, filled only by JSONParser through the package-visible list. Index
 * access comes in two styles: the opt method returns null and the get methods throw
 * IllegalArgumentException. toString serialises each element back through JSONParser.write.
 */
package cc.talletro.ihome.wan.json;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息里的 data 数组
 */
public class JSONArray {
	final List<Object> list = new ArrayList<Object>();

	public int length() {
		return list.size();
	}

	public JSONObject optJSONObject(int index) {
		// An out-of-range index, including a negative one, gives null instead of an exception, and
		// so does an element that is not an object.
		Object value = index >= 0 && index < list.size() ? list.get(index) : null;
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/**
	 * @throws IllegalArgumentException 该位置不是对象
	 */
	public JSONObject getJSONObject(int index) {
		JSONObject value = optJSONObject(index);
		if (value == null) {
			throw new IllegalArgumentException("JSONArray[" + index + "] is not a JSONObject");
		}
		return value;
	}

	/**
	 * @throws IllegalArgumentException 该位置不存在或为 null
	 */
	public String getString(int index) {
		Object value = index >= 0 && index < list.size() ? list.get(index) : null;
		if (value == null) {
			throw new IllegalArgumentException("JSONArray[" + index + "] not found");
		}
		// Any non-null element is accepted and turned into text, so the number 5 gives "5"; a JSON
		// null counts as missing.
		return value.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			JSONParser.write(sb, list.get(i));
		}
		return sb.append(']').toString();
	}
}
