/*
 * Performs one blocking HTTP exchange described by an HttpBean and writes the reply body back into
 * it. excute builds a fresh client for each call and shapes a POST (form or multipart) or a GET
 * (query string) from the bean's maps. It adds the headers and sends the request with a
 * process-wide cookie store, so cookies carry over between calls. Any X-TOKEN header is saved
 * through PreferUtils, and a 200 body is stored as JSON or text. Every exception is caught and
 * logged, so callers see a failure only as the bean's response fields staying unchanged.
 */
package com.rl01.lib.http;

import com.rl01.lib.utils.PreferUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * In milliseconds, 30 000, applied separately to connecting and to waiting for data.
	 */
	private static int TIMEOUT = 30 * 1000;
	/**
	 * Created on first use and then shared by every request for the life of the process.
	 */
	private static CookieStore localCookies =null;

	public static DefaultHttpClient getClient() {

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// Entity-bearing requests send "Expect: 100-continue" and wait for the server's go-ahead
		// before the body.
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		// The http and https schemes registered above supply default ports 80 and 443 when a URL
		// gives none.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(ccm, params);
		// Up to 2 retries, but false means a request whose body was already sent is not retried.
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(2,
				false));

		return client;
	}

	private static CookieStore getCookieStore() {
		if (localCookies == null) {
			localCookies = new BasicCookieStore();
		}
		return localCookies;
	}
	/*
	 * Get Or Post http
	 */
	public static void excute(HttpBean bean) {

		DefaultHttpClient mHttpClient = getClient();

		try {
			
			String url=bean.getBaseUrl();

	 if(StringUtils.notNull(url)){
		 if(!url.contains("?")){
			 url=url+"?1=1"; 
		 }}
			
			StringBuffer sb = new StringBuffer(url);
			
			HttpUriRequest request = null;

			if (bean.isPost()) {
				request = new HttpPost(url);
				// Without a file, the body is a UTF-8 url-encoded form.
				if(bean.getFile() == null){//上传纯文本数据
					List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
					for (String key : bean.getmPostData().keySet())
						paramList.add(new BasicNameValuePair(key, bean
								.getmPostData().get(key) + ""));
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
				}else{//上传文件以及文本数据
					MultipartEntity mpEntity = new MultipartEntity();
					for (String key : bean.getmPostData().keySet())
						mpEntity.addPart(key,new StringBody(bean.getmPostData().get(key) + "", Charset.forName("UTF-8"))); 
					
					// The file part is added only if the file exists and the key passes notNull.
					// Otherwise the multipart body carries the text parts alone.
					if (bean.getFile().exists() && StringUtils.notNull(bean.getFileKey())) {
						FileBody fileBody = new FileBody(bean.getFile());
						mpEntity.addPart(bean.getFileKey(),fileBody);
					}
					
					((HttpPost) request).setEntity(mpEntity);
					
				}
				
			} else {
				// Keys and values are appended URL-encoded (UTF-8), in HashMap iteration order.
				if (bean.getmPostData().size() > 0) {
					String query = "";
					for (String key : bean.getmPostData().keySet())
						query = query + "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(bean.getmPostData().get(key) + "", "UTF-8");
					sb.append(query);
					url =sb.toString();
				}

				request = new HttpGet(url);
			}

		
			// Headers are applied after the body is built. setHeader replaces any header already
			// set under that name.
			for (String key : bean.getmHeaderData().keySet())
				request.setHeader(key, bean.getmHeaderData().get(key) + "");

		
			// A new context is made per request but holds the shared store, so cookies set by one
			// response are sent on later requests.
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute("http.cookie-store",
					getCookieStore());
			HttpResponse response = mHttpClient.execute(request, localContext);
			
			int statusCode = response.getStatusLine().getStatusCode();
			logger.e("HttpResponse statusCode = "+statusCode);
			
			
			// If several X-TOKEN headers arrive, the last one wins. The token is stored whatever
			// the status code.
			Header header = response.getLastHeader("X-TOKEN");//获取服务端的token
	    	if(header!=null){
	    		if(!StringUtils.isNull(header.getValue())){//保存token到SP
	    			PreferUtils.getInstance().storeToken(header.getValue());
	    		 }
	    	}
			
	    	UIUtils.logResponse(response, url);
	    	
			// For any other status, the bean is left untouched and no exception is raised.
			if (statusCode == HttpStatus.SC_OK) {
				
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String rdata = EntityUtils.toString(entity);
					logger.i("http response data--->:" + rdata);

					if(bean.getResponseDataType()==1){
					// JSONObject throws on text that isn't a JSON object, for example an array.
					// The catch below then leaves the bean unchanged.
					bean.setResponseJson(new JSONObject(StringUtils
							.nullToString(rdata)));
					}else{
				   bean.setResponsetext(rdata);	
					}
					
				}
				
			} 

		} catch (Exception e) {
			// Timeouts, I/O errors and bad JSON all end here and are only logged.
			logger.e(e);
		} finally {
			// Closes this call's own connection manager. Since getClient creates a new one each
			// time, no connections are pooled across calls.
			mHttpClient.getConnectionManager().shutdown();
		}
	}
	
	
}
