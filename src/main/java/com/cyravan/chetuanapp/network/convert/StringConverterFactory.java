/*
 * Supplies a converter only for String response types. Returning null for any other type lets
 * Retrofit try the next registered factory, and the call fails if no factory accepts the type.
 */
package com.cyravan.chetuanapp.network.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 回复体为 String 时交给 StringResponseBodyConverter
 */
public class StringConverterFactory extends Converter.Factory {

	public static StringConverterFactory create() {
		return new StringConverterFactory();
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		if (type == String.class) {
			return new StringResponseBodyConverter();
		}
		return null;
	}
}
