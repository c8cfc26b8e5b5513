/*
 * Drives an image pick through startActivityForResult. showChooseWay either opens a dialog with
 * two choices (gallery or camera) or goes straight to the gallery, and onActivityResult dispatches
 * on the request code. Camera shots go to a timestamped file in the cache photo directory, and
 * gallery results are resolved to a file path from a file URI or a MediaStore row. With cropping,
 * the system crop screen writes a second timestamped file whose result returns through the same
 * dispatcher. prepareImage is the only place that calls showImageChangedCallback.
 */
package com.cyravan.chetuanapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.adapter.IAdapterClick;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.DirUtils;
import com.rl01.lib.utils.FileUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.logger;
import com.rl01.lib.widget.RLToast;

import java.io.File;
import java.util.List;

/**
 * Base for screens that pick an image from the gallery or camera, may crop it and correct its
 * orientation, and then pass the final path to showImageChangedCallback. Subclasses change this
 * behaviour by overriding needCamera, needChangeImage, needAdjustOrientation, getImageW and
 * getImageH.
 */
public abstract class RLPicActivity extends TopActivity {

    /**
     * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
     */
    private static final int REQUEST_LOCAL_IMAGE = 0x193;
    private static final int REQUEST_CAMERA = 0x191;
    private static final int REQUEST_CROP = 0x192;

    /**
     * Name and path of the picture in progress; set when the camera starts or a gallery result is
     * resolved, and reset to empty on any cancelled request.
     */
    private String photoName = "";
    private String photoPath;

    /**
     * File the crop screen was told to write; set just before the crop starts and read when
     * REQUEST_CROP returns.
     */
    private File changedImageFile = null;
    /**
     * JPEG quality passed to IImage.adjustOritation when orientation is corrected.
     */
    private static final int PICTURE_QUALITY = 80;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private static final int DIALOG_CHOOSE_LOCAL = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated while the camera or the crop screen was open gets back the files
        // that screen writes to.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            String changedPath = savedInstanceState.getString("changedImageFile");
            // A missing key yields null, so a saved state without a crop file leaves
            // changedImageFile null.
            changedImageFile = changedPath == null ? null : new File(changedPath);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoPath is saved even when null, but the crop file only when one is set, which the
        // null check on restore expects.
        outState.putString("photoPath", photoPath);
        if (changedImageFile != null) {
            outState.putString("changedImageFile", changedImageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showChooseWay() {
        // needCamera decides between the dialog with two choices and going straight to the
        // gallery.
        if (needCamera()) {
            showRlDialog(DIALOG_CHOOSE_LOCAL, null);
        } else {
            selectPic();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle b) {
        Dialog result;
        if (id == DIALOG_CHOOSE_LOCAL) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            // Item 0 is the gallery and item 1 the camera, following the order of the strings
            // given to setItems.
            ab.setItems(new String[]{getString(R.string.local_pic), getString(R.string.camera_pic)},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                selectPic();
                            } else if (which == 1) {
                                selectCamera();
                            }
                        }
                    });
            result = ab.create();
        } else {
            // Other dialog ids are left to the parent class.
            result = super.onCreateDialog(id, b);
        }
        return result;
    }

    public boolean needCamera() {
        return true;
    }

    // 选择本地图片
    private void selectPic() {
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型
        // Wrapped in a chooser so the user picks which app supplies the image.
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        this.startActivityForResult(wrapperIntent, REQUEST_LOCAL_IMAGE);
    }

    /**
     * 拍照
     */
    private void selectCamera() {
        // The current time in milliseconds makes the file name distinct for each shot.
        photoName = System.currentTimeMillis() + "_photo.jpg";
        photoPath = DirUtils.getInstance().getCachePhotoPath() + photoName;
        logger.i("photoPath:" + photoPath + ", photoName:" + photoName);
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is asked to write to this file, so onActivityResult reads photoPath
        // rather than the result intent.
        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        startActivityForResult(it, REQUEST_CAMERA);
    }

    // 准备进行设置尺寸与格式
    private void startPhotoZoomForBitmap(Uri uri) {
        logger.e("changed to :" + getImageW() + "---" + getImageH());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // Ratio and output size both come from getImageW and getImageH; e.g. 300 and 200 give a
        // 3:2 crop box and a 300 by 200 pixel output.
        intent.putExtra("aspectX", getImageW()); // 设置剪切框比例
        intent.putExtra("aspectY", getImageH());
        intent.putExtra("outputX", getImageW()); // 设置输出图片大小
        intent.putExtra("outputY", getImageH());
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Each crop gets a new timestamped file, so it never overwrites an earlier result.
        String changedPath = DirUtils.getInstance().getCachePhotoPath() + System.currentTimeMillis() + "_photo_changed.jpg";
        changedImageFile = new File(changedPath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(changedImageFile));
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pending path is cleared so that a later result does not reuse it.
        if (resultCode == RESULT_CANCELED) {
            photoName = "";
            photoPath = "";
            return;
        }

        // Only RESULT_CANCELED stops early; any other result code reaches this dispatch.
        try {
            if (requestCode == REQUEST_CAMERA) {
                // With cropping on, the shot goes to the crop screen and returns as REQUEST_CROP;
                // if the camera file is missing, nothing happens and no message is shown.
                if (needChangeImage()) {
                    File picture = new File(photoPath);
                    if (picture.exists()) {
                        startPhotoZoomForBitmap(Uri.fromFile(picture));
                    }
                } else {
                    // false keeps the camera file after the orientation step.
                    prepareImage(photoPath, false);
                }
            } else if (requestCode == REQUEST_CROP) {
                // The crop result is read from changedImageFile; a crop screen may return no data.
                // 裁剪结果已输出到文件
                if (changedImageFile != null && changedImageFile.exists()) {
                    prepareImage(changedImageFile.getAbsolutePath(), false);
                }
            } else if (requestCode == REQUEST_LOCAL_IMAGE) { // 相册
                logger.e("data------>" + data);
                if (data != null) {
                    Uri uri = data.getData();
                    // A file URI already carries the path, a content URI is looked up in
                    // MediaStore, and any other scheme shows the picture error.
                    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                        photoPath = uri.getPath();
                        photoName = uri.getLastPathSegment();
                        if (needChangeImage()) {
                            File picture = new File(photoPath);
                            if (picture.exists()) {
                                startPhotoZoomForBitmap(Uri.fromFile(picture));
                            } else {
                                RLToast.showRLToast(RLPicActivity.this, getString(R.string.post_error_image));
                            }
                        } else {
                            prepareImage(photoPath, false);
                        }

                    } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        // The last path segment is taken as the row id and matched against _ID,
                        // e.g. a URI ending in /images/media/42 gives 42.
                        String resId = uri.getLastPathSegment();
                        // 通过DATA列的值获取图片的文件路径
                        String where = MediaStore.Images.Media._ID + "=?";
                        Cursor cursor = getContentResolver().query(uri, null, where, new String[]{resId}, null);
                        try {
                            // Exactly one matching row is needed; zero or several rows show the
                            // picture error.
                            if (cursor != null && cursor.getCount() == 1) {
                                cursor.moveToFirst();
                                photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                // The name keeps the leading slash, e.g. /sdcard/DCIM/a.jpg gives
                                // /a.jpg; a null DATA column throws here and ends in the outer
                                // catch.
                                photoName = photoPath.substring(photoPath.lastIndexOf("/"));

                                if (needChangeImage()) {
                                    File picture = new File(photoPath);
                                    if (picture.exists()) {
                                        startPhotoZoomForBitmap(Uri.fromFile(picture));
                                    } else {
                                        RLToast.showRLToast(RLPicActivity.this, getString(R.string.post_error_image));
                                    }
                                } else {
                                    prepareImage(photoPath, false);
                                }
                            } else {
                                RLToast.showRLToast(RLPicActivity.this, getString(R.string.post_error_image));
                            }
                        } finally {
                            // Closed after either branch, also when reading the row fails.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else {
                        logger.e(uri);
                        RLToast.showRLToast(RLPicActivity.this, getString(R.string.post_error_image));
                    }
                } else {
                    RLToast.showRLToast(RLPicActivity.this, getString(R.string.post_error_image));
                }
            }
        } catch (Exception e) {
            // A result that cannot be read shows the same message as an unreadable picture.
            logger.e(e);
            RLToast.showRLToast(RLPicActivity.this, getString(R.string.post_error_image));
        }
    }

    public void prepareImage(final String url, final boolean needDelete) {
        // With correction on, the file is rewritten off the main thread and the callback gets the
        // path IImage.adjustOritation returns; otherwise the callback gets url at once on the
        // calling thread.
        if (needAdjustOrientation()) {// 在压缩图片前以方向纠正一次
            new AsyncTask<String, Integer, String>() { // 在压缩图片前以方向纠正一次

                @Override
                protected String doInBackground(String... params) {
                    return IImage.adjustOritation(params[0], PICTURE_QUALITY);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    showImageChangedCallback(result);
                    // When needDelete is set, the file at the photoPath field is deleted after the
                    // callback has run.
                    if (needDelete)
                        FileUtils.deleteFile(photoPath);
                }

            }.execute(url);
        } else {
            showImageChangedCallback(url);
        }
    }

    /**
     * 该方法一般用于在文件未被压缩或裁剪前调用以纠正方向
     */
    public boolean needAdjustOrientation() {
        return false;
    }

    /**
     * Receives the final image path; it does nothing here, so a subclass overrides it to use the
     * picture.
     */
    public void showImageChangedCallback(String url) {

    }

    /**
     * 是否需要裁剪图片
     */
    public boolean needChangeImage() {
        // Cropping is off by default; when on, camera and gallery pictures go through
        // startPhotoZoomForBitmap first.
        return false;
    }

    // 获取默认图片的宽度
    public int getImageW() {
        // Used for both the crop ratio and the crop output size, so overriding it changes the
        // shape and size of every cropped picture.
        return getResources().getDimensionPixelSize(R.dimen.image_default_width);
    }

    // 获取默认图片的高度
    public int getImageH() {
        return getResources().getDimensionPixelSize(R.dimen.image_default_hight);
    }

    /**
     * Renders plain strings into ba_list_dialog_item rows, passing each entry through
     * StringUtils.nullToString so a null entry can still be shown.
     */
    private class MyDialogAdapter extends IAdapter<List<String>> {

        public MyDialogAdapter(Context cxt, IAdapterClick clicker, List<String> datas) {
            super(cxt, clicker, datas);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            String content = datas.get(position);
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.ba_list_dialog_item, null);
            }
            TextView tv = (TextView) contentView.findViewById(R.id.textView);
            tv.setText(StringUtils.nullToString(content));
            return contentView;
        }
    }

}
