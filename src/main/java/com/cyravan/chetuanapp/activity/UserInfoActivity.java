/*
 * Shows the cached user's avatar, name and phone, and lets the user edit them through other
 * activities. A tap opens either the name editor or a bottom dialog offering camera or gallery,
 * and each target is started for a result with its own request code, which onActivityResult
 * routes. A gallery pick is resolved to a file path and passed to UserHeadLocalActivity. A
 * successful return from the name editor, the camera screen or that activity triggers a
 * getUserInfo request, whose callback stores the response as the cached user before resetUserInfo
 * redraws the views from that cache.
 */
package com.cyravan.chetuanapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.User;
import com.cyravan.chetuanapp.util.ImgUtil;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cyravan.chetuanapp.widget.RadiusImageView;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.logger;

public class UserInfoActivity extends TopActivity implements View.OnClickListener {
	
	private static final int MSG_USE_CAMERA = 0;
	
	/**
	 * Request code for the system image picker. It shares the switch in onActivityResult with the
	 * literal codes 0, 2 and 3, so it must stay distinct from them.
	 */
	private static final int MSG_FROM_LOCAL = 1;
    
    private static final String IMAGE_UNSPECIFIED = "image/*";
	
	private RadiusImageView headImg;
	
	private TextView name;
	
	private TextView phone;
	
	private ChooseHeadDialog chooseHeadDialog;
	
	/**
	 * Shared callback for every request sent by loadData. On success the Gson response is mapped
	 * to a User, written to MyPrefer, and the views are redrawn from that cache; the other
	 * overrides only delegate to MyHttp.
	 */
	private MyHttp task = new MyHttp() {

		@Override
        public boolean doHttpInBackground(HttpBean httpBean, Object cxt) {
	        return super.doHttpInBackground(httpBean, cxt);
        }

		@Override
        public void onHttpExecuteSuccess(HttpBean httpBean, Object cxt) {
			super.onHttpExecuteSuccess(httpBean, cxt);
			MyPrefer.getInstance().saveUser(ModelUtil.jsonToModel(httpBean.getResponseGson(), User.class));
			resetUserInfo();
        }

		@Override
        public void onHttpExecuteFailed(HttpBean httpBean, Object cxt) {
	        super.onHttpExecuteFailed(httpBean, cxt);
        }
		
	};
	
	/**
	 * Last user read from MyPrefer by resetUserInfo, replaced on every refresh.
	 */
	private User curUser;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.user_info);
	    
	    setMyTitle(R.string.title_user_info);
	    
	    headImg = (RadiusImageView)findViewById(R.id.head_img);
	    name = (TextView)findViewById(R.id.user_name_label);
	    phone = (TextView)findViewById(R.id.user_phone_label);
	    
	    findViewById(R.id.user_head).setOnClickListener(this);
	    findViewById(R.id.user_name).setOnClickListener(this);
	    
	    // Fills the views from whatever is already cached, before any request is made.
	    resetUserInfo();
    }
	
	/**
	 * Reads the user from MyPrefer and redraws, doing nothing when no user is cached or the views
	 * are not yet bound. An empty photo shows the bundled default image, otherwise ImgUtil loads
	 * curUser.photo. The phone comes from MyPrefer rather than from the User.
	 */
	private void resetUserInfo() {
		curUser = MyPrefer.getInstance().getUser();
		
		if (curUser != null && name != null) {
			if (StringUtils.isNull(curUser.photo)) {
				headImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_headimg_default));
				headImg.invalidate();
			} else {
				new ImgUtil().load(curUser.photo, headImg);
			}
			name.setText(curUser.name);
			phone.setText(MyPrefer.getInstance().getPhone());
		}
	}

	@Override
    public void onClick(View v) {
	    switch (v.getId()) {
        // 修改头像
        case R.id.user_head:
        	// The dialog is built on the first tap and reused afterwards.
        	if (chooseHeadDialog == null) {
        		chooseHeadDialog = new ChooseHeadDialog(this);
        	}
        	
        	chooseHeadDialog.show();
        	break;
        // 修改昵称
        case R.id.user_name:
        	Intent intent = new Intent(this, UserNameEditActivity.class);
        	// Request code 0 makes a successful return refresh the user info in onActivityResult.
        	startActivityForResult(intent, 0);
        	break;
        
        default:
        	break;
        }
	    
    }
	
	//-----------------------------------------Send Request---------------------------------------//
	
	
	private void loadData(String base, String data, int uniqueType) {
		// Sends the payload as a query parameter, so the URL is base + "?data=" + payload: base
		// "/u" with payload "abc" gives "/u?data=abc". Gson parsing is switched on so the success
		// callback can read getResponseGson.
		MyHttpBean httpBean = new MyHttpBean();
		httpBean.setBaseUrl(base + "?data=" + data);
		httpBean.setUniqueType(uniqueType);
		httpBean.setIsGsonUsed(true);
		Log.e("jdoe", httpBean.getBaseUrl());
		// The bean is given to HttpTask with task as the callback, so results arrive in task's
		// onHttpExecute methods.
		new HttpTask(httpBean, task, this);
	}
	
	//---------------------------------------------Activity Call Back-------------------------//
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Cancelled or failed returns from every screen are ignored.
	    if (resultCode != RESULT_OK) 
            return;
     
        // Codes 0 (name editor), 2 (camera screen) and 3 (local head screen) all fetch fresh user
        // info, sending the cached phone in a single-quoted JSON-like text that is Base64-encoded
        // with uniqueType 0. Code 1 is the gallery pick.
        switch (requestCode) {
        case 0: 
        case 3: 
        case 2: 
        	// 更新用户信息
        	loadData(HttpUrlStore.get("getUserInfo"), 
					Base64.encodeUTF8("{'phone': '" + MyPrefer.getInstance().getPhone() + "'}"), 0);
            break; 
        // 照片选择完成
        case MSG_FROM_LOCAL:
            String filePath = null;
            
            // With no returned Intent, filePath stays null and the failure toast is shown.
            if (null != data){ 
                try{   
                    Uri uri = data.getData();
                     
                    // A file URI already carries the path, while a content URI is resolved through
                    // the content resolver.
                    if ("file".equals(uri.getScheme())) {
                    	filePath = uri.getPath();
                    } else if ("content".equals(uri.getScheme())) {
                    	// The last path segment is used as the media id, so a URI ending in /42 is
                    	// queried with _ID = "42".
                    	String id = uri.getLastPathSegment();
                    	
                        Cursor cursor = getContentResolver().query(uri, null, MediaStore.Images.Media._ID + "=?", new String[]{id}, null);
                       
                        try {
                            // The DATA column is read only when exactly one row matches. Zero or
                            // several rows leave filePath null.
                            if (cursor != null && cursor.getCount() == 1) { 
                            	// 选择了照片
                                cursor.moveToFirst(); 
                                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            }
                        } finally {
                            if (cursor !=  null) {
                            	cursor.close();
                            }
                        }
                    }
                }   
                catch (Exception e) {
                	// Any exception while resolving, the query included, is logged and leaves
                	// filePath null, which leads to the failure toast.
                	logger.e(e);
                }
            }
             
            if (StringUtils.isNull(filePath)) {
                Toast.makeText(this, "图片打开失败", Toast.LENGTH_SHORT).show();
            } else if (filePath.endsWith(".png") 
            		|| filePath.endsWith(".jpg") 
            		|| filePath.endsWith(".jpeg") 
            		|| filePath.endsWith(".bmp")){
            	
            	// Only paths ending in .png, .jpg, .jpeg or .bmp reach this branch, compared
            	// case-sensitively. The path goes to UserHeadLocalActivity under the extra
            	// "filePath", and code 3 makes its successful return refresh the user info.
            	Intent intent = new Intent(this, UserHeadLocalActivity.class);
            	intent.putExtra("filePath", filePath);
            	startActivityForResult(intent, 3);
            } else {
                Toast.makeText(this, "请选择图片文件", Toast.LENGTH_SHORT).show();
            } 
        }
	}
	//---------------------------------------------Local Usage--------------------------------//
	
	class ChooseHeadDialog extends Dialog implements View.OnClickListener {

		public ChooseHeadDialog(Context context) {
			// Uses the MyDialog style, stretches the window to full width, pins it to the bottom
			// of the screen, and closes it on a touch outside.
			super(context, R.style.MyDialog);
			
			setContentView(R.layout.choose_head_dialog);
			
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);
			
			setCanceledOnTouchOutside(true);
			
			findViewById(R.id.use_camera).setOnClickListener(this);
			findViewById(R.id.from_local).setOnClickListener(this);
			findViewById(R.id.cancle).setOnClickListener(this);
		}

		@Override
        public void show() {
			super.show();
        }

		@Override
        public void onClick(View v) {
			switch (v.getId()) {
            case R.id.use_camera:
            	// startActivityForResult here is the enclosing activity's method, so results land
            	// in UserInfoActivity.onActivityResult, where code 2 refreshes the user info on
            	// success.
            	Intent intent = new Intent(UserInfoActivity.this, UserHeadCameraActivity.class);
            	startActivityForResult(intent, 2);
            	
            	dismiss();
            	break;
            case R.id.from_local:
            	Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                innerIntent.setType(IMAGE_UNSPECIFIED);
                Intent wrapperIntent = Intent.createChooser(innerIntent, null);
                startActivityForResult(wrapperIntent, MSG_FROM_LOCAL);
                
                dismiss();
            	break;
            case R.id.cancle:
            	dismiss();
            	break;
            
            default:
            	break;
            }
        }
		
	}
}
