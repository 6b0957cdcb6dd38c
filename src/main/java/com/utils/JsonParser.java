/*
 * Turns JSON text into plain Java collections: parse() opens a lenient Gson JsonReader and read()
 * walks it recursively. read() builds a HashMap per object, an ArrayList per array, a Long or
 * Double per number, and a Boolean, null or String for the rest. The two get...FromJson readers
 * cast that tree to the expected top-level shape. Serialization and bean binding go straight to
 * the shared Gson instance instead.
 */
package com.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * json解析：对象转为HashMap&lt;String,Object&gt;，数组转为ArrayList，整数为Long（输出不带".0"），
 * null保留为null；接受单引号等不规范的json
 */
public class JsonParser {

	private static final Gson gson = new Gson();

	/**
	 * Throws ClassCastException when the top-level value is not an object, for example "[1,2]".
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getMapFromJson(String json) {
		return (HashMap<String, Object>) parse(json);
	}

	@SuppressWarnings("unchecked")
	public static List<Object> getListFromJson(String json) {
		return (ArrayList<Object>) parse(json);
	}

	public static String getJsonFromMap(HashMap<String, Object> map) {
		return gson.toJson(map);
	}

	public static String getJsonFromList(List<HashMap<String, Object>> list) {
		return gson.toJson(list);
	}

	/**
	 * Binds through Gson's own type mapping for the fields of c, not through read(), so the
	 * Long/Double rule below does not apply here.
	 */
	public static <T> T getBeanFromJson(String json, Class<T> c) {
		return gson.fromJson(json, c);
	}

	/**
	 * Any IOException, including malformed input that even lenient mode rejects, is rethrown as
	 * the unchecked JsonSyntaxException.
	 */
	@SuppressWarnings("deprecation")
	private static Object parse(String json) {
		try {
			JsonReader reader = new JsonReader(new StringReader(json));
			// Lenient mode lets read() accept single-quoted or unquoted names and strings.
			reader.setLenient(true);
			return read(reader);
		} catch (IOException e) {
			throw new JsonSyntaxException(e);
		}
	}

	private static Object read(JsonReader reader) throws IOException {
		switch (reader.peek()) {
		case BEGIN_OBJECT:
			HashMap<String, Object> map = new HashMap<String, Object>();
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				map.put(name, read(reader));
			}
			reader.endObject();
			return map;
		case BEGIN_ARRAY:
			ArrayList<Object> list = new ArrayList<Object>();
			reader.beginArray();
			while (reader.hasNext()) {
				list.add(read(reader));
			}
			reader.endArray();
			return list;
		case NUMBER:
			// The raw token text decides the type: "12" becomes Long 12, while "1.0" or "1e3" fail
			// Long.valueOf and become Double 1.0 or 1000.0.
			String number = reader.nextString();
			try {
				return Long.valueOf(number);
			} catch (NumberFormatException e) {
				return Double.valueOf(number);
			}
		case BOOLEAN:
			return reader.nextBoolean();
		case NULL:
			reader.nextNull();
			return null;
		default:
			return reader.nextString();
		}
	}
}
