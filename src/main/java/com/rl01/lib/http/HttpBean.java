/*
 * Carries one HTTP request and its reply between the caller, HttpTask and HttpUtil.excute. The
 * caller fills in the URL, the POST/GET flag, the parameter and header maps and an optional file.
 * HttpUtil reads those and writes back either the parsed JSON or the raw text, depending on
 * responseDataType. The map getters return the live maps, so callers add entries to them directly.
 */
package com.rl01.lib.http;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class HttpBean implements Serializable {

	private static final long serialVersionUID = -3621073717516223092L;
	private String baseUrl;
	/**
	 * Sent as a url-encoded form for POST, as multipart text parts when a file is set, or as the
	 * query string for GET. Each value is turned to text with + "", so a null value is sent as
	 * "null".
	 */
	private Map<String, Object> mPostData = new HashMap<String, Object>();
	/**
	 * Each entry becomes a request header, with its value converted the same way.
	 */
	private Map<String, Object> mHeaderData = new HashMap<String, Object>();
	/**
	 * Has a getter but no setter; callers add to the map the getter returns.
	 */
	private Map<String, Object> otherData = new HashMap<String, Object>();

	private boolean isPost = true;// post OR get
	private String dataCode;
	private String dataMsg;
	private int uniqueType;// http请求的唯一标识,可用来区分

	/**
	 * Only one of these two fields is filled per reply, chosen by responseDataType. Both keep
	 * their previous value on a non-200 status, an empty body or any exception.
	 */
	private JSONObject responseJson;
	private String responsetext;

	/**
	 * Set together through setFileAndFileKey. A non-null file switches a POST to multipart.
	 */
	private String fileKey;
	private File file;

	// 1 = parse the response as JSON, otherwise keep it as plain text
	private int responseDataType=1;

	// Callers that read the reply through getResponseGson set this, and MyHttp then does too.
	private boolean isGsonUsed = false;

	public boolean isGsonUsed() {
		return isGsonUsed;
	}

	public void setIsGsonUsed(boolean isGsonUsed) {
		this.isGsonUsed = isGsonUsed;
	}

	/**
	 * The parsed reply as a Gson tree, built from responseJson on each call; an empty object when
	 * there is no reply.
	 */
	public JsonObject getResponseGson() {
		if (responseJson == null) {
			return new JsonObject();
		}
		// Converts by serialising the org.json object and re-parsing it, so edits to the returned
		// tree don't reach responseJson.
		return JsonParser.parseString(responseJson.toString()).getAsJsonObject();
	}

	public void setFileAndFileKey(String fileKey,File file){
		this.fileKey=fileKey;
		this.file=file;
	}

	public String getFileKey() {
		return fileKey;
	}

	public File getFile() {
		return file;
	}

	public String getDataCode(){
		return dataCode;
	}

	public void setDataCode(String dataCode){
		this.dataCode=dataCode;
	}

	
	public String getDataMsg(){
		return dataMsg;
	}

	public void setDataMsg(String dataMsg){
		this.dataMsg=dataMsg;
	}

	public int getResponseDataType() {
		return responseDataType;
	}

	public void setResponseDataType(int responseDataType) {
		this.responseDataType = responseDataType;
	}
	
	
	public Map<String, Object> getmPostData() {
		return mPostData;
	}


	/**
	 * Replaces the map wholesale. A null map makes excute throw on first use; its catch only logs
	 * this, so no request is sent.
	 */
	public void setmPostData(Map<String, Object> mPostData) {
		this.mPostData = mPostData;
	}

	public Map<String, Object> getmHeaderData() {
		return mHeaderData;
	}

	public Map<String, Object> getOtherData() {
		return otherData;
	}

	public int getUniqueType() {
		return uniqueType;
	}

	public void setUniqueType(int uniqueType) {
		this.uniqueType = uniqueType;
	}

	public JSONObject getResponseJson() {
		return responseJson;
	}

	public void setResponseJson(JSONObject responseJson) {
		this.responseJson = responseJson;
	}
	
	
	public String getResponsetext() {
		return responsetext;
	}

	public void setResponsetext(String responsetext) {
		this.responsetext = responsetext;
	}
	
	
	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public boolean isPost() {
		return isPost;
	}

	/**
	 * false sends a GET with mPostData in the query string, and any file is then ignored.
	 */
	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

}
