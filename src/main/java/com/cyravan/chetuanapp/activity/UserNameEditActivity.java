/*
 * Lets the user edit their name and submits it to the server, returning RESULT_OK to the caller
 * once the server accepts it. onCreate seeds the field from the cached user, the title bar's right
 * button sends the change, and the shared task callback saves the user and finishes the activity.
 */
package com.cyravan.chetuanapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.User;
import com.google.gson.JsonObject;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.StringUtils;

public class UserNameEditActivity extends TopActivity implements View.OnClickListener {
	
	private EditText nameInput;
	
	private MyHttp task = new MyHttp() {

		@Override
        public boolean doHttpInBackground(HttpBean httpBean, Object cxt) {
	        return super.doHttpInBackground(httpBean, cxt);
        }

		@Override
        public void onHttpExecuteSuccess(HttpBean httpBean, Object cxt) {
			super.onHttpExecuteSuccess(httpBean, cxt);
			// curUser already holds the new name set in onRightTextClick, so the cache is written
			// only after the request succeeds. RESULT_OK makes UserInfoActivity refetch the user.
			MyPrefer.getInstance().saveUser(curUser);
			setResult(RESULT_OK, null);
			finish();
        }

		@Override
        public void onHttpExecuteFailed(HttpBean httpBean, Object cxt) {
	        super.onHttpExecuteFailed(httpBean, cxt);
	        // The activity stays open after a failure, so the user can send the name again.
	        Toast.makeText(UserNameEditActivity.this,"名字修改失败", Toast.LENGTH_SHORT).show();
        }
		
	};
	
	private User curUser;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.user_name_edit);
	    setMyTitle(R.string.title_edit_name);
	    setRightText(R.string.right_bt_finish);
	    setRightTextVisibility(View.VISIBLE);
	    
	    curUser = MyPrefer.getInstance().getUser();
	    
	    // With no cached user a blank User is used, so curUser is never null afterwards.
	    if (curUser == null) {
	    	curUser = new User();
	    }
	    
	    nameInput = (EditText)findViewById(R.id.name_input);
	    nameInput.setText(curUser.name);
	    
	    findViewById(R.id.clear).setOnClickListener(this);
    }
	
	@Override
	public void onRightTextClick(View view) {
		String newName = nameInput.getText().toString();
		// Input that StringUtils.isNull rejects only shows a prompt, and no request is sent.
		if (StringUtils.isNull(newName)) {
			Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
		} else {
			curUser.name = newName;
			// The payload is JSON holding the cached phone and the new name, which loadData places
			// Base64-encoded into the URL.
			JsonObject data = new JsonObject();
			data.addProperty("phone", MyPrefer.getInstance().getPhone());
			data.addProperty("name", newName);
			loadData(HttpUrlStore.get("changeUserNameByphone"), 
					Base64.encodeUTF8(data.toString()), 0);
		}
	}

	@Override
    public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.clear:
        	nameInput.setText("");
        	break;
        
        default:
        	break;
        }
    }
	
	//------------------------------------Send Request----------------------------------------//
	private void loadData(String base, String data, int uniqueType) {
		// Builds the URL as base + "?data=" + payload with Gson parsing on, and results arrive in
		// task.
		MyHttpBean httpBean = new MyHttpBean();
		httpBean.setBaseUrl(base + "?data=" + data);
		httpBean.setUniqueType(uniqueType);
		httpBean.setIsGsonUsed(true);
		Log.e("jdoe", httpBean.getBaseUrl());
		new HttpTask(httpBean, task, this);
	}
}
