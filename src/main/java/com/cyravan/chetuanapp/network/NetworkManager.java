/*
 * Sends a GET request with query parameters through the Retrofit Client and parses the string body
 * as HttpResult of a type chosen at runtime. The request runs asynchronously with enqueue. An HTTP
 * 200 response is parsed, and its data, code and message go to success. Any other status, a parse
 * error or a transport failure goes to fail.
 */
package com.cyravan.chetuanapp.network;

import com.cyravan.chetuanapp.network.client.Client;
import com.cyravan.chetuanapp.network.gson.GsonUtils;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkManager {

    private static final String TAG = "NetworkManager";

    public interface CallBack<T> {
        void success(T result, String code, String msg);

        void fail(Throwable e);
    }

    /**
     * Only status 200 counts as success. Other 2xx codes are sent to fail with the HTTP reason
     * phrase.
     */
    public static <T> void call(String path, Map<String, Object> reqParams, final Type dataType, final CallBack<T> callBack) {

        Client client = ServiceGenerator.createService(Client.class);
        Call<String> call = client.get(path, reqParams);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        // 解析为 HttpResult<dataType>
                        Type type = $Gson$Types.newParameterizedTypeWithOwner(null, HttpResult.class, dataType);
                        HttpResult<T> result = (HttpResult<T>) GsonUtils.fromJson(response.body(),type);
                        // This sits inside the try, so an exception thrown by success() itself is
                        // caught and also reported through fail().
                        callBack.success(result.getDataList(), result.getCode(), result.getMsg());
                    } else {
                        callBack.fail(new Throwable(response.message()));
                    }
                } catch (Exception e) {
                    callBack.fail(e);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // Called for transport errors where no HTTP response arrived.
                callBack.fail(t);
            }
        });
    }

    /**
     * Sends an empty map, so no query string is added.
     */
    public static <T> void call(String path, final Type dataType, final CallBack<T> callBack) {
        call(path, new HashMap<String, Object>(), dataType, callBack);
    }
}
