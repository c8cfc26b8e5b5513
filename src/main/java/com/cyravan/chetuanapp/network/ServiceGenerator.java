/*
 * Builds one shared Retrofit instance over an OkHttp client with 30-second connect and read
 * timeouts, and hands out service proxies from it. String responses go through
 * StringConverterFactory.
 */
package com.cyravan.chetuanapp.network;

import com.cyravan.chetuanapp.network.convert.StringConverterFactory;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Retrofit 接口生成。每个请求都以 @Url 传入完整地址，基础地址只为满足 Retrofit。
 */
public class ServiceGenerator {

	private static final String BASE_URL = "https://app1.dealer.example/";

	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	private static final Retrofit retrofit = new Retrofit.Builder()
			.baseUrl(BASE_URL)
			.client(client)
			.addConverterFactory(StringConverterFactory.create())
			// 回调在主线程
			.callbackExecutor(new Executor() {
				// The Handler is bound to the main looper, so the executor posts callbacks to the
				// main thread whichever thread first loads this class.
				private final Handler handler = new Handler(Looper.getMainLooper());

				@Override
				public void execute(Runnable command) {
					handler.post(command);
				}
			})
			.build();

	public static <S> S createService(Class<S> serviceClass) {
		return retrofit.create(serviceClass);
	}
}
