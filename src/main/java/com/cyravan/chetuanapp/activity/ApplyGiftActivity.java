/*
 * Collects a gift application made of name, carPai, address, two dates picked in dialogs, an
 * optional note and four photos, and uploads it. Each input path (text watcher, date dialogs,
 * image callback, delete buttons) ends in updateStatus, which enables the submit button only when
 * every required part is present. Submitting builds a JSON of the fields and passes it to upload.
 * On a background thread, upload zips the four photos and POSTs the zip, with the base64-encoded
 * JSON in the URL. The response comes back through handler, which either opens
 * ApplyGiftQueryActivity and finishes or shows the server message.
 */
package com.cyravan.chetuanapp.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.util.Utils;
import com.cyravan.chetuanapp.util.ZipUtil;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.DirUtils;
import com.rl01.lib.utils.FileUtils;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Relies on inherited helpers for the photo chooser (showChooseWay), dialogs (showRlDialog) and
 * the loading indicator; picked images come back through showImageChangedCallback.
 */
public class ApplyGiftActivity extends RLPicActivity implements View.OnClickListener {

	private Button button = null;

	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	/**
	 * Local file paths of the four chosen photos. showImageChangedCallback fills them and the
	 * delete buttons clear them. upload copies them in slot order as giftProve, carInvoiceProve,
	 * drivingProve and cardProve.
	 */
	private String photoPath1;
	private String photoPath2;
	private String photoPath3;
	private String photoPath4;

	/**
	 * Hold the chosen dates; they start at the current time, but the button stays disabled until
	 * the matching flag below is set, so that default is never submitted unconfirmed.
	 */
	private Calendar drivingCalendar;
	private Calendar invoiceCalendar;

	/**
	 * Set only when the positive button of the matching date dialog is pressed; nothing resets
	 * them.
	 */
	private boolean drivingDateSet = false;
	private boolean invoiceDateSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_gift_main);
		// 设置标题
		setMyTitle(R.string.title_apply_gift);

		// 必填字段 开始

		etName = (EditText) findViewById(R.id.name);

		etCarPai = (EditText) findViewById(R.id.carPai);

		tvXszDate = (TextView) findViewById(R.id.xszDate);

		tvFpri = (TextView) findViewById(R.id.fpri);

		etAddress = (EditText) findViewById(R.id.address);

		// 必填字段 结束
		etBeizhu = (EditText) findViewById(R.id.beizhu);

		findViewById(R.id.nameLayout).setOnClickListener(this);
		findViewById(R.id.cardPaiLayout).setOnClickListener(this);
		findViewById(R.id.xingshizDate).setOnClickListener(this);
		findViewById(R.id.fapiaoriqiLayout).setOnClickListener(this);
		findViewById(R.id.addressLayout).setOnClickListener(this);

		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);
		findViewById(R.id.layout3).setOnClickListener(this);
		findViewById(R.id.layout4).setOnClickListener(this);
		findViewById(R.id.delete1).setOnClickListener(this);
		findViewById(R.id.delete2).setOnClickListener(this);
		findViewById(R.id.delete3).setOnClickListener(this);
		findViewById(R.id.delete4).setOnClickListener(this);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);

		imageView1.setOnClickListener(clicker);
		imageView2.setOnClickListener(clicker);
		imageView3.setOnClickListener(clicker);
		imageView4.setOnClickListener(clicker);

		button = (Button) findViewById(R.id.button);
		// Starts disabled; updateStatus is the only code that turns it on.
		button.setEnabled(false);

		button.setOnClickListener(this);

		// getInstance gives the current date, so each picker opens on today until a date is
		// confirmed.
		drivingCalendar = Calendar.getInstance();
		invoiceCalendar = Calendar.getInstance();

		// Only the three required text fields are watched; etBeizhu is optional and never affects
		// the button.
		etName.addTextChangedListener(tw);
		etCarPai.addTextChangedListener(tw);
		etAddress.addTextChangedListener(tw);
	}

	/**
	 * Enables submit only when name, carPai and address are non-blank after trimming, both dates
	 * have been confirmed and all four photo paths are present. It runs after every change to any
	 * of these, so the button always reflects the latest state.
	 */
	private void updateStatus() {
		String name = etName.getText().toString().trim();
		String carPai = etCarPai.getText().toString().trim();
		String address = etAddress.getText().toString().trim();
		if (!StringUtils.isNull(name) && !StringUtils.isNull(carPai)
				&& !StringUtils.isNull(address) && drivingDateSet && invoiceDateSet && !StringUtils.isNull(photoPath1)
				&& !StringUtils.isNull(photoPath2)
				&& !StringUtils.isNull(photoPath3)
				&& !StringUtils.isNull(photoPath4)) {
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}
	}

	/**
	 * Hides the keyboard for the three watched fields before a date dialog or the chooser opens;
	 * etBeizhu is not included.
	 */
	private void dismissInput() {
		UIUtils.dismissInput(etAddress);
		UIUtils.dismissInput(etName);
		UIUtils.dismissInput(etCarPai);
	}

	/**
	 * The slot (1 to 4) that the next picked image belongs to, set just before showChooseWay and
	 * read in showImageChangedCallback; while it is 0 a callback stores nothing.
	 */
	private int currentImage = 0;
	private TextView tvFpri;
	private EditText etCarPai;
	private EditText etName;
	private EditText etAddress;
	private EditText etBeizhu;
	private TextView tvXszDate;

	/**
	 * An image tap on an empty slot opens the chooser for that slot; on a filled slot it opens
	 * PreImageViewActivity with the path as extra_first. The layoutN rows in onClick always open
	 * the chooser, so they replace a filled slot.
	 */
	private View.OnClickListener clicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.imageView1 == v.getId()) {
				if (StringUtils.isNull(photoPath1)) {
					dismissInput();
					currentImage = 1;
					showChooseWay();
				} else {
					Intent intent = new Intent(ApplyGiftActivity.this,
							PreImageViewActivity.class);
					intent.putExtra("extra_first", photoPath1);
					startActivity(intent);
				}
			} else if (R.id.imageView2 == v.getId()) {
				if (StringUtils.isNull(photoPath2)) {
					dismissInput();
					currentImage = 2;
					showChooseWay();
				} else {
					Intent intent = new Intent(ApplyGiftActivity.this,
							PreImageViewActivity.class);
					intent.putExtra("extra_first", photoPath2);
					startActivity(intent);
				}
			} else if (R.id.imageView3 == v.getId()) {
				if (StringUtils.isNull(photoPath3)) {
					dismissInput();
					currentImage = 3;
					showChooseWay();
				} else {
					Intent intent = new Intent(ApplyGiftActivity.this,
							PreImageViewActivity.class);
					intent.putExtra("extra_first", photoPath3);
					startActivity(intent);
				}
			} else if (R.id.imageView4 == v.getId()) {
				if (StringUtils.isNull(photoPath4)) {
					dismissInput();
					currentImage = 4;
					showChooseWay();
				} else {
					Intent intent = new Intent(ApplyGiftActivity.this,
							PreImageViewActivity.class);
					intent.putExtra("extra_first", photoPath4);
					startActivity(intent);
				}
			}
		}
	};

	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Rechecks the button after each edit so it follows typing.
			updateStatus();
		}
	};

	/**
	 * Text rows focus their field and show the keyboard, date rows open a date dialog, layout rows
	 * pick a slot and open the chooser, and delete buttons clear a slot.
	 */
	@Override
	public void onClick(View v) {
		if (R.id.nameLayout == v.getId()) {
			UIUtils.showInput(etName);
		} else if (R.id.cardPaiLayout == v.getId()) {
			UIUtils.showInput(etCarPai);
		} else if (R.id.xingshizDate == v.getId()) {
			dismissInput();
			// Ids 1 and 2 match the driving-date and invoice-date cases in onCreateDialog.
			showRlDialog(1, null);
		} else if (R.id.fapiaoriqiLayout == v.getId()) {
			dismissInput();
			showRlDialog(2, null);
		} else if (R.id.addressLayout == v.getId()) {
			UIUtils.showInput(etAddress);
		} else if (R.id.layout1 == v.getId()) {
			dismissInput();
			currentImage = 1;
			showChooseWay();
		} else if (R.id.layout2 == v.getId()) {
			dismissInput();
			currentImage = 2;
			showChooseWay();
		} else if (R.id.layout3 == v.getId()) {
			dismissInput();
			currentImage = 3;
			showChooseWay();
		} else if (R.id.layout4 == v.getId()) {
			dismissInput();
			currentImage = 4;
			showChooseWay();
		} else if (R.id.delete1 == v.getId()) {
			// Clears the slot, hides this delete button, restores the add icon and rechecks the
			// submit button.
			photoPath1 = "";
			v.setVisibility(View.INVISIBLE);
			imageView1.setImageResource(R.drawable.apply_gift_add_icon);
			updateStatus();
		} else if (R.id.delete2 == v.getId()) {
			photoPath2 = "";
			v.setVisibility(View.INVISIBLE);
			imageView2.setImageResource(R.drawable.apply_gift_add_icon);
			updateStatus();
		} else if (R.id.delete3 == v.getId()) {
			photoPath3 = "";
			v.setVisibility(View.INVISIBLE);
			imageView3.setImageResource(R.drawable.apply_gift_add_icon);
			updateStatus();
		} else if (R.id.delete4 == v.getId()) {
			photoPath4 = "";
			v.setVisibility(View.INVISIBLE);
			imageView4.setImageResource(R.drawable.apply_gift_add_icon);
			updateStatus();
		} else if (R.id.button == v.getId()) {
			// 提交申请信息
			try {
				// Only metadata goes in this JSON; the photos are sent separately as a zip in
				// upload().
				JSONObject jsonobj = new JSONObject();
				// The phone number comes from MyPrefer rather than from a field on this screen;
				// both dates are formatted as yyyy-MM-dd, and the four proof flags are sent as
				// fixed "0" strings.
				jsonobj.put("cellPhone", MyPrefer.getInstance().getPhone());
				jsonobj.put("driverName", etName.getText().toString().trim());
				jsonobj.put("driverNo", etCarPai.getText().toString().trim());
				jsonobj.put("drivingDate", new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(drivingCalendar.getTimeInMillis())));
				jsonobj.put("carInvoiceDate", new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(invoiceCalendar.getTimeInMillis())));
				jsonobj.put("comment", etBeizhu.getText().toString().trim());
				jsonobj.put("address", etAddress.getText().toString().trim());
				jsonobj.put("giftProve", "0");
				jsonobj.put("carInvoiceProve", "0");
				jsonobj.put("drivingProve", "0");
				jsonobj.put("cardProve", "0");
				// upload reads photoPath1 to photoPath4 on its own thread; the enabled button
				// means all four were set when the tap happened.
				upload(jsonobj);
			} catch (Exception e) {
				logger.e(e);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle b) {
		// Dialog 1 edits drivingCalendar and tvXszDate; dialog 2 edits invoiceCalendar and tvFpri.
		// Each picker opens at its calendar's current value.
		if (id == 1) {
			final DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
						}
					}, drivingCalendar.get(Calendar.YEAR), drivingCalendar.get(Calendar.MONTH),
					drivingCalendar.get(Calendar.DATE));
			// The date is read from the picker when the positive button is pressed, and the
			// OnDateSetListener above does nothing. DatePicker and Calendar both count months from
			// zero, so month goes straight into set.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.apply_gift_date_complete),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog1, int which) {
							DatePicker datePicker = dialog.getDatePicker();
							int year = datePicker.getYear();
							int month = datePicker.getMonth();
							int day = datePicker.getDayOfMonth();
							// set keeps the time of day taken from getInstance; only the date part
							// is ever formatted or sent.
							drivingCalendar.set(year, month, day);
							drivingDateSet = true;
							try {
								tvXszDate
										.setText(new SimpleDateFormat(
												"yyyy-MM-dd")
												.format(new Date(
														drivingCalendar.getTimeInMillis())));
							} catch (Exception e) {
								logger.e(e);
							}
							updateStatus();
						}
					});
			return dialog;
		} else if (id == 2) {
			final DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
						}
					}, invoiceCalendar.get(Calendar.YEAR), invoiceCalendar.get(Calendar.MONTH),
					invoiceCalendar.get(Calendar.DATE));
			// Same flow as dialog 1, writing invoiceCalendar, invoiceDateSet and tvFpri.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.apply_gift_date_complete),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog1, int which) {
							DatePicker datePicker = dialog.getDatePicker();
							int year = datePicker.getYear();
							int month = datePicker.getMonth();
							int day = datePicker.getDayOfMonth();
							invoiceCalendar.set(year, month, day);
							invoiceDateSet = true;
							try {
								tvFpri.setText(new SimpleDateFormat(
										"yyyy-MM-dd").format(new Date(invoiceCalendar
										.getTimeInMillis())));
							} catch (Exception e) {
								logger.e(e);
							}
							updateStatus();
						}
					});
			return dialog;
		}
		// Any other id is left to the superclass.
		return super.onCreateDialog(id, b);
	}

	@Override
	public void showImageChangedCallback(String url) {
		super.showImageChangedCallback(url);
		if (currentImage == 1) {
			photoPath1 = url;
			findViewById(R.id.delete1).setVisibility(View.VISIBLE);
			IImage.displayImage("file://" + url, imageView1);
		} else if (currentImage == 2) {
			photoPath2 = url;
			findViewById(R.id.delete2).setVisibility(View.VISIBLE);
			IImage.displayImage("file://" + url, imageView2);
		} else if (currentImage == 3) {
			photoPath3 = url;
			findViewById(R.id.delete3).setVisibility(View.VISIBLE);
			IImage.displayImage("file://" + url, imageView3);
		} else if (currentImage == 4) {
			photoPath4 = url;
			findViewById(R.id.delete4).setVisibility(View.VISIBLE);
			IImage.displayImage("file://" + url, imageView4);
		}
		updateStatus();
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread and can touch
	 * views. upload posts what = 1 with the raw response text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String json = (String) msg.obj;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// Code 0000 counts as success: toast the server message, open
					// ApplyGiftQueryActivity and finish this screen. Any other code shows the
					// message and stays, keeping the entered data for another try. A response that
					// cannot be parsed lands in the catch and shows the network error message.
					String code = JsonUtils.getString(jsonObj, "code");
					String content = JsonUtils.getString(jsonObj, "msg");
					if ("0000".equals(code)) {
						UIUtils.showToast(content);
						dismissLoading();
						// 提交成功，跳转到查询页面
						Intent intent = new Intent(ApplyGiftActivity.this,
								ApplyGiftQueryActivity.class);
						startActivity(intent);
						finish();
					} else {
						UIUtils.showToast(content);
						dismissLoading();
					}
				} catch (Exception e) {
					logger.e(e);
					UIUtils.showToast(getString(R.string.network_error_message));
					dismissLoading();
				}
			}
		}
	};

	/**
	 * 打包图片并上传礼品申请信息
	 */
	private void upload(final JSONObject jsonObj) {
		showLoading(false);
		new Thread() {
			@Override
			public void run() {
				// Stays empty if any step throws. The handler message is sent after the catch, so
				// handleMessage runs whether or not the request succeeded.
				String result = "";
				FileInputStream fis = null;
				try {
					// A new folder under the photo cache named by the current millis, such as
					// <cache>/T/ where T is System.currentTimeMillis(), keeps repeated submissions
					// apart.
					File file = new File(DirUtils.getInstance()
							.getCachePhotoPath() + System.currentTimeMillis()
							+ "/");
					if (!file.exists()) {
						file.mkdirs();
					}
					// 把文件复制到对应的目录下；选中的照片留在原处，失败后可以重新提交
					Utils.copyFile(
							photoPath1,
							file.getAbsolutePath()
									+ "/giftProve."
									+ photoPath1.substring(photoPath1
											.lastIndexOf(".") + 1));
					// Each copy keeps its source extension: for /x/img.jpg, lastIndexOf(".") + 1
					// points just past the dot, giving carInvoiceProve.jpg.
					Utils.copyFile(
							photoPath2,
							file.getAbsolutePath()
									+ "/carInvoiceProve."
									+ photoPath2.substring(photoPath2
											.lastIndexOf(".") + 1));
					Utils.copyFile(
							photoPath3,
							file.getAbsolutePath()
									+ "/drivingProve."
									+ photoPath3.substring(photoPath3
											.lastIndexOf(".") + 1));
					Utils.copyFile(
							photoPath4,
							file.getAbsolutePath()
									+ "/cardProve."
									+ photoPath4.substring(photoPath4
											.lastIndexOf(".") + 1));
					// The zip sits beside the folder as T.zip, so deleting the folder afterwards
					// leaves it in place. Its length is written into the JSON as contentLength, so
					// the zip must exist before the JSON is encoded.
					File zipFile = new File(file.getAbsolutePath() + ".zip");
					ZipUtil.zip(file.getAbsolutePath(),
							zipFile.getAbsolutePath());
					jsonObj.put("contentLength", zipFile.length());
					// Deletes only the copies; the user's selected photos stay where they were.
					FileUtils.delFolder(file.getAbsolutePath());
					// The metadata travels base64-encoded in the data query parameter, while the
					// request body carries only the zip bytes.
					String param = Utils.getBASE64(jsonObj.toString());
					logger.e("==========>filesize:" + zipFile.length());
					logger.e("=====>data=" + jsonObj.toString());
					logger.e("=====>param=" + param);
					String urlString = HttpUrlStore.get("saveGiftInfo")
							+ "?data=" + param;
					logger.e("=====>urlString="
							+ StringUtils.getEncodeText(urlString));
					URL url = new URL(urlString);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					/*
					 * Output to the connection. Default is false, set to true
					 * because post method must write something to the
					 * connection
					 */
					connection.setDoInput(true);
					connection.setDoOutput(true);
					// A chunk length of 0 selects the default chunk size, so the body is streamed
					// rather than buffered whole.
					connection.setChunkedStreamingMode(0);
					connection.setRequestMethod("POST");
					fis = new FileInputStream(zipFile);

					connection.setRequestProperty("Content-Type", "text/xml"
							.replaceAll("\\s", ""));
					connection.setRequestProperty("Content-Length",
							String.valueOf(zipFile.length()));
					OutputStream out = connection.getOutputStream();
					int length = -1;
					byte[] buffer = new byte[1024];
					// Copies the zip into the request body 1024 bytes at a time until read returns
					// -1.
					while ((length = fis.read(buffer)) != -1) {
						out.write(buffer, 0, length);
					}
					out.flush();
					out.close();
					fis.close();
					InputStream in;
					// getResponseCode waits for the reply. A non-200 reply is read from the error
					// stream so that the server's message still reaches the handler.
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						in = new BufferedInputStream(connection.getInputStream());
					} else {
						in = new BufferedInputStream(connection.getErrorStream());
					}
					result = readInStream(in);
					connection.disconnect();
					logger.e("=====>" + result);
				} catch (Exception e) {
					logger.e(e);
					// A failure skips the close above, so the zip stream is closed here.
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (Exception e1) {
						logger.e(e1);
					}
				}
				// Sent from the worker thread; obtainMessage(1, result) routes the text to the
				// what == 1 branch on the main thread.
				handler.sendMessage(handler.obtainMessage(1, result));
			};
		}.start();
	}

	/**
	 * The \A delimiter matches only at the start of input, so next() returns the whole stream as
	 * one token; an empty stream yields "".
	 */
	private String readInStream(InputStream in) {
		Scanner scanner = new Scanner(in).useDelimiter("\\A");
		String result = scanner.hasNext() ? scanner.next() : "";
		// Closing the scanner also closes the response stream.
		scanner.close();
		return result;
	}
}
