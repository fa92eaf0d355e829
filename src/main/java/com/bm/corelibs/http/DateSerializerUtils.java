/*
 * Turns a Date into a JSON number for Gson, using the date's milliseconds since the 1970 epoch as
 * returned by getTime.
 */
package com.bm.corelibs.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateSerializerUtils implements JsonSerializer<Date> {
	@Override
	public JsonElement serialize(Date date, Type type,
								 JsonSerializationContext content) {
		return new JsonPrimitive(date.getTime());
	}
}
