/*
 * Shows the signed-in user's profile and lets the user change the avatar, open the edit screens
 * for single fields, or log out. Profile data is read from UserInfoMgr in onResume, and again
 * after a retry fetch succeeds. To change the avatar, a chooser dialog leads to the camera or the
 * gallery, then to the system crop action. onActivityResult saves the cropped bitmap as a JPEG and
 * uploads it on a pool thread. Worker threads report back through handler codes, and handler makes
 * every view change.
 */
package com.dalvoto.fanxi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.api.FileHelper;
import com.dalvoto.fanxi.bean.EventBus_UpdateUserInfoSuccess;
import com.dalvoto.fanxi.bean.MobileUserBo;
import com.dalvoto.fanxi.ui.fragment.Channel_Fragment;
import com.dalvoto.fanxi.util.AppTools;
import com.dalvoto.fanxi.util.Lg;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.dalvoto.fanxi.view.OverScrollView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Handles clicks for every row and button registered in findViewById, choosing the action by view
 * id in onClick.
 */
public class Activity_UserInfo extends BaseActivity implements
		OnClickListener {
	private final static String TAG = "Activity_UserInfo";

	/**
	 * Content type declared for the image part of the multipart avatar upload.
	 */
	private final static MediaType MEDIA_TYPE_PNG = MediaType
			.parse("image/png");

	/**
	 * Profile being shown. onPause sets it to null, and while it is null gotoUpdateInfo and
	 * updateSchoolAndClass do nothing.
	 */
	private MobileUserBo mobileUserBo = null;

	private FrameLayout user_info_fl_code;// 用户账号
	private RelativeLayout user_info_fl_name;// 用户姓名

	private RelativeLayout user_info_fl_email;// 用户邮箱

	private RelativeLayout user_info_fl_phone;// 用户手机号

	private RelativeLayout user_info_fl_school;// 用户学校

	private RelativeLayout user_info_fl_class;// 用户班级

	private RelativeLayout user_info_fl_number;// 用户学号

	private FrameLayout user_info_fl_head;// 用户头像

	private RelativeLayout user_info_fl_nickname;// 用户昵称

	private RelativeLayout user_info_fl_resetcode;// 重置密码

	private Button user_info_fl_logout;// 退出

	private TextView user_info_tv_code;
	private TextView user_info_tv_name;
	private TextView user_info_tv_email;
	private TextView user_info_tv_phone;
	private TextView user_info_tv_school;
	private TextView user_info_tv_class;
	private TextView user_info_tv_number;
	private TextView user_info_tv_nickname;// 用户昵称

	private Button btn_try_network;
	private RelativeLayout error_network;// 没有网络
	private OverScrollView scrollview;

	private ImageView user_info_img_head;

	private TextView tv_title;

	private Dialog dialog;

	/**
	 * mImageFile is where the camera writes its photo; mFile is the JPEG that the cropped result
	 * is saved to.
	 */
	private File mFile, mImageFile;// 图片源
	/**
	 * Source image handed to the crop intent: either the camera file's URI or the URI returned by
	 * the gallery.
	 */
	private Uri mImageUri;// 图片源

	/**
	 * Path of the last saved cropped JPEG; upload_UserIcon_Thread reads it on a worker thread and
	 * sends it back with message 2.
	 */
	private String url_iamge;
	private Bitmap bmp;

	/**
	 * Passed to the crop intent, so the result is a square bitmap of 300 by 300 at a 1:1 ratio.
	 */
	private int outputX = 300;
	private int outputY = 300;
	private int aspectX = 1;
	private int aspectY = 1;

	// Request code
	private static final int REQUEST_IMAGE_CAPTURE = 0;
	/**
	 * Request codes tell results apart in onActivityResult: capture and library both lead to crop,
	 * and crop leads to save and upload.
	 */
	private static final int REQUEST_PHOTO_LIBRARY = 1;
	private static final int REQUEST_PHOTO_CUT = 2;

	/**
	 * Runs retry fetches one at a time, in the order they were tapped; onDestroy shuts it down.
	 */
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	/**
	 * Result codes from worker threads: 1 means the server rejected the user id, 2 means the
	 * upload succeeded and obj holds the saved path, 3 covers every other upload failure, and 4
	 * means the profile was fetched and stored.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(Activity_UserInfo.this, "上传失败，用户id错误", 0)
						.show();
				break;
			case 2:
				Toast.makeText(Activity_UserInfo.this, "上传成功", 0).show();
				String url = (String) msg.obj;
				ImageLoader.getInstance().displayImage("file://" + url,
						user_info_img_head ,ECApplication.getCacheCicleOptions(R.drawable.user_null));
				// Lets subscribers know the profile changed so they can refresh it.
				EventBus.getDefault().post(new EventBus_UpdateUserInfoSuccess());
				break;
			case 3:
				Toast.makeText(Activity_UserInfo.this, "上传失败，请求异常", 0).show();
				break;
			case 4:
				error_network.setVisibility(View.GONE);
				scrollview.setVisibility(View.VISIBLE);
				tv_title.setText("个人资料");
				// Reads the profile that UserInfoRunnable has just saved, then fills the views.
				mobileUserBo = UserInfoMgr.getInstance().getMyUserInfo();
				refreshUserInfoData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the application's activity list.
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_info);
		// Calls the class's own no-argument findViewById below, which binds views and listeners;
		// it is not the Activity lookup by id.
		findViewById();
	}

	private void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人资料");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		scrollview = (OverScrollView) findViewById(R.id.scrollview);
		error_network = (RelativeLayout) findViewById(R.id.error_network);
		btn_try_network = (Button) findViewById(R.id.btn_try_network);
		user_info_fl_code = (FrameLayout) findViewById(R.id.user_info_fl_code);
		user_info_fl_name = (RelativeLayout) findViewById(R.id.user_info_fl_name);
		user_info_fl_phone = (RelativeLayout) findViewById(R.id.user_info_fl_phone);
		user_info_fl_school = (RelativeLayout) findViewById(R.id.user_info_fl_school);
		user_info_fl_number = (RelativeLayout) findViewById(R.id.user_info_fl_number);
		user_info_fl_head = (FrameLayout) findViewById(R.id.user_info_fl_head);
		user_info_fl_nickname = (RelativeLayout) findViewById(R.id.user_info_fl_nickname);
		user_info_fl_resetcode = (RelativeLayout) findViewById(R.id.user_info_fl_resetcode);
		user_info_fl_logout = (Button) findViewById(R.id.user_info_fl_logout);

		user_info_tv_code = (TextView) findViewById(R.id.user_info_tv_code);
		user_info_tv_name = (TextView) findViewById(R.id.user_info_tv_name);
		user_info_tv_phone = (TextView) findViewById(R.id.user_info_tv_phone);
		user_info_tv_school = (TextView) findViewById(R.id.user_info_tv_school);
		user_info_tv_number = (TextView) findViewById(R.id.user_info_tv_number);
		user_info_tv_nickname = (TextView) findViewById(R.id.user_info_tv_nickname);
		user_info_img_head = (ImageView) findViewById(R.id.user_info_img_head);

		user_info_fl_code.setOnClickListener(this);
		user_info_fl_name.setOnClickListener(this);
		user_info_fl_phone.setOnClickListener(this);
		user_info_fl_school.setOnClickListener(this);
		user_info_fl_number.setOnClickListener(this);
		user_info_fl_head.setOnClickListener(this);
		user_info_fl_nickname.setOnClickListener(this);
		user_info_fl_resetcode.setOnClickListener(this);
		user_info_fl_logout.setOnClickListener(this);
		btn_try_network.setOnClickListener(this);

		// Without a connection at creation, the error panel replaces the profile. The retry button
		// then runs UserInfoRunnable, and message 4 restores the profile view.
		boolean network_status = NetworkHelper.verifyConnection(this);
		if (!network_status) {
			error_network.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
			tv_title.setText("网络不可用");
		}

	}

	/**
	 * Needs mobileUserBo to be non-null. Each row shows its field, or the placeholder "未填写" when
	 * TextUtils.isEmpty finds it null or empty. nickName fills the name row and secondName fills
	 * the nickname row.
	 */
	private void refreshUserInfoData() {
		user_info_tv_code.setText(mobileUserBo.userName);
		if (TextUtils.isEmpty(mobileUserBo.nickName)) {
			user_info_tv_name.setText("未填写");
		}else{
			user_info_tv_name.setText(mobileUserBo.nickName);
		}
		if (TextUtils.isEmpty(mobileUserBo.cellphone)) {
			user_info_tv_phone.setText("未填写");
		}else{
			user_info_tv_phone.setText(mobileUserBo.cellphone);
		}
		if (TextUtils.isEmpty(mobileUserBo.schoolName)) {
			user_info_tv_school.setText("未填写");
		}else{
			user_info_tv_school.setText(mobileUserBo.schoolName);
		}
		if (TextUtils.isEmpty(mobileUserBo.studentNum)) {
			user_info_tv_number.setText("未填写");
		}else{
			user_info_tv_number.setText(mobileUserBo.studentNum);
		}
		if (TextUtils.isEmpty(mobileUserBo.secondName)) {
			user_info_tv_nickname.setText("未填写");
		}else{
			user_info_tv_nickname.setText(mobileUserBo.secondName);
		}
		// The avatar comes from the icon URL stored in UserInfoMgr, with the user_null drawable as
		// the fallback.
		ImageLoader.getInstance().displayImage(
				UserInfoMgr.getInstance().getUserIconUrl(),
				user_info_img_head ,ECApplication.getCacheCicleOptions(R.drawable.user_null));

	}

	@Override
	public void onClick(View view) {
		// Registered views with no case here, such as the code and number rows, fall through to
		// default and do nothing.
		switch (view.getId()) {
		case R.id.btn_try_network:
			executorService.execute(new UserInfoRunnable());
			break;
		case R.id.user_info_fl_head:
			change_image_heard(user_info_img_head);
			break;
		case R.id.user_info_fl_nickname:
			// The type extra tells Activity_UpdateInfo which field to edit: 4 for the nickname row
			// here, 0 for the name row below.
			gotoUpdateInfo(4);
			break;
		case R.id.user_info_fl_resetcode:
			jump2ModifyPassword();
			break;
		case R.id.user_info_fl_name:
			gotoUpdateInfo(0);
			break;
		case R.id.user_info_fl_school:
			updateSchoolAndClass(3);
			break;
		case R.id.user_info_fl_phone:
			Intent intent = new Intent().setClass(Activity_UserInfo.this, Activity_Modify_Phone.class);
			startActivity(intent);
			break;
		case R.id.user_info_fl_logout:
			showLogoutAlertDialog("温馨提示", "确定要退出当前帐号吗？");
			break;
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the avatar chooser as a full-width dialog. Setting wl.y to the display height places
	 * it at the bottom of the screen.
	 */
	private void change_image_heard(View v) {
		View view = getLayoutInflater().inflate(R.layout.item_heard, null);

		dialog = new Dialog(this, R.style.MyShareDialogStyle);

		dialog.setContentView(view, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;

		// Applies the edited window attributes to the dialog after the fields are changed.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		TextView tv_gralley = (TextView) view.findViewById(R.id.tv_gralley);
		TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

		tv_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// true opens the camera and false opens the gallery; the chooser is dismissed
				// either way.
				takeMessagePicture(true);
				dialog.dismiss();
			}
		});
		tv_gralley.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takeMessagePicture(false);
				dialog.dismiss();
			}
		});
		tv_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	// 拍照选择
	private void takeMessagePicture(boolean isSelectedMode) {
		// The camera writes the full image to mImageFile under a date-based name in the temp
		// directory. The capture result carries no URI, so the result handler uses the URI saved
		// in mImageUri.
		if (isSelectedMode) {// 相机
			try {
				String filename = FileHelper
						.getPhotoFilename(new Date());
				mImageFile = new File(FileHelper.getTempPath(),
						filename);
				mImageUri = Uri.fromFile(mImageFile);
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
				startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
			} catch (Exception e) {
				// If the target file cannot be prepared, the error is only logged and no camera
				// opens.
				LogUtils.e("====picfromcarameClickListener Exception",
						e.getMessage());
			}

		} else { // 相册
			// Gallery pick limited to images; the chosen URI comes back in the result data.
			Intent intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
		}
	}

	// 对获取的图片进行裁剪
	private void getPic(Uri Uri) {
		// Starts the system crop action on the given image. With return-data true, the cropped
		// bitmap comes back in the result extras under "data" and not as a file.
		mFile = null;
		mImageUri = Uri;
		if (bmp != null) {
			bmp.recycle();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mImageUri, "image/*");
		intent.putExtra("crop", "true");

		// 设置裁剪图片宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// 设置宽高比例
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("scale", true);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_PHOTO_CUT);

	}

	// 对获取的图片保存本地以便上传
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap mBitmap = null;
		// Cancelled or failed results are ignored, so the previous image state stays as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 拍照
			case REQUEST_IMAGE_CAPTURE:
				// Relies on mImageUri set in takeMessagePicture before the camera was launched.
				getPic(mImageUri);
				break;
			// 相册选取
			case REQUEST_PHOTO_LIBRARY:
				mImageUri = data.getData();
				getPic(mImageUri);
				break;
			// 裁剪
			case REQUEST_PHOTO_CUT:
				mBitmap = data.getExtras().getParcelable("data");
				String save_path = FileHelper.getTempPath();
				// nanoTime divided by 1,000,000 gives milliseconds: for example 5,123,456,789 ns
				// becomes 5123, so the name is "5123.jpg". save_path is joined without a
				// separator, so it must already end with one.
				String fileName = System.nanoTime() / 1000000 + ".jpg";
				String toPath = save_path + fileName;
				mFile = new File(toPath);
				try {
					// A failure to create the file is only logged; the stream open below decides
					// whether to go on.
					mFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(mFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the file cannot be opened, break skips both the save and the upload.
					break;
				}

				// Writes the cropped bitmap as a JPEG at quality 100.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				try {
					fOut.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				url_iamge = toPath;
				// Stores the path under "heard_url" in the "userinfo" preferences; mode 0 is
				// MODE_PRIVATE, and commit writes synchronously.
				SharedPreferences sf = getSharedPreferences("userinfo", 0);
				SharedPreferences.Editor edit = sf.edit();
				edit.putString("heard_url", toPath);
				edit.commit();
				Runnable r = new Runnable(){
					@Override
					public void run() {
						upload_UserIcon_Thread();
					}
				};
				// The upload does network I/O, so it runs on a pool thread and not on the main
				// thread.
				ThreadPoolManager.getInstance().addTask(r);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts a multipart form with userId and the saved file under the name "1.png". The server's
	 * "result" field maps 1 to code 1 and 2 to code 2, and any other value to 3. A non-2xx
	 * response or any exception also gives 3, so exactly one message is sent.
	 */
	private void upload_UserIcon_Thread() {
		String jsonData = "";
		String url = "http://203.0.113.10:9080/fanxixuexi/uploadImage";
		RequestBody formBody = new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addFormDataPart("userId",
						String.valueOf(UserInfoMgr.getInstance().getUserId()))
				.addFormDataPart("image", "1.png",
						RequestBody.create(MEDIA_TYPE_PNG, new File(url_iamge)))
				.build();
		Request request = new Request.Builder().url(url).post(formBody).build();
		Message msg = handler.obtainMessage();
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.isSuccessful()) {
				jsonData = response.body().string();
				JSONObject jo = new JSONObject(jsonData);
				// result is read as a string and parsed; a missing or non-numeric value throws and
				// ends up as code 3.
				Integer result = Integer.parseInt(jo.getString("result"));
				switch (result) {
				case 1:
					msg.what = 1;
					break;
				case 2:
					// 上传成功
					msg.what = 2;
					msg.obj = url_iamge;
					break;
				default:
					msg.what = 3;
					break;
				}
			} else {
				// Closes the body of a failed response so its connection is released.
				response.body().close();
				msg.what = 3;
			}
			LogUtils.e(TAG, "loading_heard\n" + jsonData);
		} catch (Exception e) {
			msg.what = 3;
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}

	/**
	 * 修改密码
	 */
	private void jump2ModifyPassword() {
		// Opens the password change screen.
		Intent intent = new Intent().setClass(Activity_UserInfo.this, Activity_Modify_password.class);
		startActivity(intent);
	}

	/**
	 * 更新学校和班级
	 * 
	 * @param type
	 */
	private void updateSchoolAndClass(int type) {
		// Acts only once a profile is loaded; type 3 is passed for the school row.
		if (mobileUserBo != null) {
			Intent i = new Intent(this, Activity_UpdateSchoolInfo.class);
			i.putExtra("type", type);
			startActivity(i);
			AppTools.setStartAnimation(this);
		}
	}

	/**
	 * 跳转更新个人资料界面
	 * 
	 * @param nType
	 */
	private void gotoUpdateInfo(int nType) {
		if (mobileUserBo != null) {
			Intent i = new Intent(this, Activity_UpdateInfo.class);
			i.putExtra("type", nType);
			// Sends the whole profile as the "userinfo" extra, so MobileUserBo must be
			// Serializable or Parcelable.
			i.putExtra("userinfo", mobileUserBo);
			startActivity(i);
			AppTools.setStartAnimation(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause sets the profile to null, so each return to this screen rereads UserInfoMgr and
		// shows edits made in the edit screens.
		if (mobileUserBo == null) {
			mobileUserBo = UserInfoMgr.getInstance().getMyUserInfo();
			refreshUserInfoData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mobileUserBo != null) {
			mobileUserBo = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages so that no toast or view update runs after destroy. shutdown lets
		// a fetch already running finish but accepts no new task.
		handler.removeCallbacksAndMessages(null);
		executorService.shutdown();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Closes the screen with the app's exit animation.
		finish();
		AppTools.setFinishAnimation(this);
	}

	/**
	 * 弹出自定义对话框
	 * 
	 * @param title
	 * @param content
	 */
	private void showLogoutAlertDialog(String title, String content) {
		// Confirming logs out: it clears the login state, marks the channel data as changed,
		// starts a full course fetch, empties the cached course and task lists, and opens the
		// login screen.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_view,
				null, false);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_positive = (TextView) view.findViewById(R.id.tv_positive);
		TextView tv_nagtive = (TextView) view.findViewById(R.id.tv_nagtive);
		tv_title.setText(title);
		tv_content.setText(content);
		tv_positive.setText("确认");
		tv_positive.setTextColor(getResources().getColor(R.color.btn_postive));
		tv_nagtive.setText("取消");
		tv_nagtive.setTextColor(getResources().getColor(R.color.text_65));
		tv_positive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoMgr.saveLogOut(Activity_UserInfo.this);
				Channel_Fragment.isDataChange = true;
				UserInfoMgr.getInstance().get_allcourse_Thread();
				UserInfoMgr.getInstance().getMyCourseList().clear();
				UserInfoMgr.getInstance().getMyTaskList().clear();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Intent intent = new Intent().setClass(Activity_UserInfo.this,
						Activity_Login.class);
				startActivity(intent);
			}
		});
		tv_nagtive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		// dialog is shared with the avatar chooser, so any dialog it still holds is dismissed
		// before it is replaced.
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(this, R.style.MyShareDialogStyle);
		dialog.getWindow().setContentView(view,
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,

				LayoutParams.WRAP_CONTENT));

		// Touching outside does not close this dialog; the user must pick confirm or cancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Fetches the profile by user id with a GET request, parses it with Gson, runs checkDate, and
	 * saves the profile and its icon to UserInfoMgr.
	 */
	private class UserInfoRunnable implements Runnable {

		@Override
		public void run() {
			String url = "http://203.0.113.10:9080/fanxixuexi/rest/user/userInfo?userId=" + String.valueOf(UserInfoMgr.getInstance().getUserId());
			Request request = new Request.Builder().url(url).build();
			MobileUserBo userBo = null;
			try {
				Response response = OkHttpUtil.execute(request);
				Lg.e(response.toString());
				if (response.isSuccessful()) {
					String jsonData = response.body().string();
					LogUtils.i(TAG,jsonData);
					userBo = new Gson().fromJson(jsonData, MobileUserBo.class);
					userBo.checkDate();
					UserInfoMgr.getInstance().saveMyUserInfo(userBo);
					UserInfoMgr.getInstance().saveUserIcon(userBo.getUserIcon());
					LogUtils.e(TAG, "userinfo:\n" + UserInfoMgr.getInstance().getMyUserInfo().toString());
				}else {
					response.body().close();
					Lg.e("获取数据失败");
				}
			} catch(Exception e) {
				e.printStackTrace();
				// On any exception it returns without sending a message, so the error panel stays
				// visible and can be retried.
				return;
			}
			// Message 4 is sent only when parsing gave a profile with a non-zero id; a failed HTTP
			// status leaves userBo null.
			if (userBo != null && userBo.id != 0) {
				handler.sendEmptyMessage(4);
			}
		}
	}



}
