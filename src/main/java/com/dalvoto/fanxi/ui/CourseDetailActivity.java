/*
 * Shows one course's detail screen: header, a grid of its units, and a bar for buying or adding
 * the course. Startup reads the course from the launching intent, then a pool task fetches the
 * unit list. That result reaches the handler as a numbered message, which fills the grid and
 * starts a second request that works out the user's progress, after which the grid is rebuilt. Buy
 * and add requests follow the same route, each outcome becoming its own message number. The unit
 * list, the two progress fields and the single dialog slot are shared between these steps, the
 * grid adapter and the click handlers.
 */
package com.dalvoto.fanxi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.UnitListAdapter;
import com.dalvoto.fanxi.bean.BookUnit;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.bean.EventBus_GetCourceProgress;
import com.dalvoto.fanxi.bean.EventBus_UpdateUserInfoSuccess;
import com.dalvoto.fanxi.bean.VideoWithTypeBo;
import com.dalvoto.fanxi.enums.LogEnum;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.PicassoUtil;
import com.dalvoto.fanxi.util.ResUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.view.MyGridView;
import com.dalvoto.fanxi.view.OverScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Course passed in under the "course" extra; every label and request reads it, so it must be
	 * set in initView before any fetch runs.
	 */
	private CourseInfo mCourseInfo;
	/**
	 * Backing list for the grid adapter; message 1 clears and refills it in place rather than
	 * replacing it.
	 */
	private ArrayList<BookUnit> mUnitList = new ArrayList<BookUnit>();
	/**
	 * Resource to resume from, handed to the unit video screen; set to 0 when the last watched
	 * resource was the final video of the current unit.
	 */
	private long mCompeleteResourceId;
	/**
	 * Unit count treated as completed, given to the adapter and the unit screen; stays 0 until the
	 * progress request answers.
	 */
	private int mCompeletedUnit;
	private MyGridView gv_unit;
	private ImageView iv_thumbnail;
	private TextView tv_cousetitle;
	private TextView tv_coursedesc;
	private UnitListAdapter mAdapter;
	private TextView tv_title;
	private Button btnAdd;
	private CustomProgressDialog pdLoad;
	private RelativeLayout error_network;
	/**
	 * One slot shared by the buy, add and recharge dialogs, so showing any of them first dismisses
	 * whichever is open.
	 */
	private Dialog dialog;
	private RelativeLayout rl_add;
	private OverScrollView scrollview;
	private static final String TAG = "CourseDetailActivity";
	private RelativeLayout rl_direction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spinner goes up before the layout is set and is cleared by hideProgress when the
		// unit fetch reports success (message 1) or failure (message 8).
		showProgress();
		ECApplication.getInstance().addActivity(this);
		// Unregistered in onDestroy; while registered, progress events reach onEventMainThread.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_coursedetail);
		initView();
		// Must follow initView, because getUnitList reads mCourseInfo, which initView loads from
		// the intent.
		get_unit_Thread();
	}

	private void initView() {
		// 新手指南界面
		rl_direction = (RelativeLayout) findViewById(R.id.rl_direction);
		// Any touch on the guide overlay hides it and clears the first-add flag, so showDirections
		// will not bring it back.
		rl_direction.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction.getVisibility() == View.VISIBLE) {
					rl_direction.setVisibility(View.GONE);
				}
				UserInfoMgr.getInstance().saveFirstAddCourse(false);
				return true;

			}
		});
		ImageView iv_direction = (ImageView) findViewById(R.id.iv_direction);
		// Consuming touches on the guide image keeps them from reaching the overlay's listener, so
		// only touches outside the image dismiss the guide.
		iv_direction.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		scrollview = (OverScrollView) findViewById(R.id.scrollview);
		error_network = (RelativeLayout) findViewById(R.id.error_network);
		mCourseInfo = (CourseInfo) getIntent().getSerializableExtra("course");
		getIntent().getBooleanExtra("myCourse", false);
		LogUtils.i(TAG, mCourseInfo.toString());
		tv_title = (TextView) findViewById(R.id.actionbar).findViewById(
				R.id.tv_title);
		tv_title.setText(mCourseInfo.getTitle());
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		gv_unit = (MyGridView) findViewById(R.id.gv_unit);
		iv_thumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
		tv_cousetitle = (TextView) findViewById(R.id.tv_coursetitle);
		tv_coursedesc = (TextView) findViewById(R.id.tv_coursedesc);
		btnAdd = (Button) findViewById(R.id.btn_add);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);

		Button btn_try_network = (Button) findViewById(R.id.btn_try_network);
		btn_try_network.setOnClickListener(this);
		
		btnAdd.setOnClickListener(this);
		// Bar label for a course the user does not own: buy status 0 shows the buy label with the
		// price in coins, switched to the add label when the price parses to exactly zero; any
		// other buy status shows the add label.
		if (!UserInfoMgr.getInstance().isMyCourse(mCourseInfo)) {
			if (mCourseInfo.getBuystatus() == 0) {
				btnAdd.setText("购买课程(" + mCourseInfo.getPrice() + "金币)");
				rl_add.setVisibility(View.VISIBLE);
				if (Float.parseFloat(mCourseInfo.getPrice()) == 0) {
					btnAdd.setText("添加课程");
				}
			} else {
				btnAdd.setText("添加课程");
				rl_add.setVisibility(View.VISIBLE);
			}
		}

		tv_cousetitle.setText(mCourseInfo.getName());
		// Unit count from the course data; message 1 replaces it with the size of the fetched
		// list.
		tv_coursedesc.setText("内容：" + mCourseInfo.getTotalLevel() + "个单元");
		PicassoUtil.loadingNetImage(this, mCourseInfo.getUnlockiconUrl(),
				iv_thumbnail);
		// With no connection the content is swapped for the retry panel; the unit fetch still
		// runs, and if it fails message 8 keeps this panel showing.
		boolean network_status = NetworkHelper.verifyConnection(this);
		if (!network_status) {
			error_network.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
			rl_direction.setVisibility(View.GONE);
			rl_add.setVisibility(View.GONE);
			tv_title.setText("网络不可用");

		}

	}

	private void initGridView() {
		// A new adapter is built on each call because mCompeletedUnit is passed only through its
		// constructor here; this runs once when the units arrive and again when progress is known.
		mAdapter = new UnitListAdapter(this, mUnitList, mCompeletedUnit);
		gv_unit.setAdapter(mAdapter);
		gv_unit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Guests go to login, tagged with the course-detail source; owners open the tapped
				// unit's video screen with the progress values; others get the buy dialog if
				// unpaid with a price of at least 0.01, otherwise the add dialog.
				if (UserInfoMgr.getInstance().isLogin()) {
					if (UserInfoMgr.getInstance().isMyCourse(mCourseInfo)) {
						BookUnit info = mUnitList.get(position);
						Intent curIntent = new Intent(CourseDetailActivity.this,
								UnitVideoListActivity.class);
						curIntent.putExtra("unitinfo", info);
						curIntent.putExtra("bookId", mCourseInfo.getId());
						curIntent.putExtra("UnitLevel", info.getUnitLevel());
						curIntent.putExtra("CourseInfo", mCourseInfo);
						curIntent.putExtra("CompeletedUnit", mCompeletedUnit);
						curIntent.putExtra("compeleteResourceId",
								mCompeleteResourceId);
						// Request code 2 is matched in onActivityResult to redraw the grid on
						// return.
						startActivityForResult(curIntent, 2);
					} else {
						if (mCourseInfo.getBuystatus() == 0) {
							if (Float.parseFloat(mCourseInfo.getPrice()) >= 0.01F) {
								showBuyCourseDialog();
							} else {
								showAddCourseDialog();
							}
						} else {
							showAddCourseDialog();
						}

					}
				} else {
					Intent intent = new Intent(CourseDetailActivity.this,
							Activity_Login.class);
					intent.putExtra(LogEnum.KEY.toString(),
							LogEnum.COURSE_DETAIL.toString());
					startActivity(intent);
				}
			}

		});

	}

	private void showBuyCourseDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_view,
				null, false);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_positive = (TextView) view.findViewById(R.id.tv_positive);
		TextView tv_nagtive = (TextView) view.findViewById(R.id.tv_nagtive);
		tv_title.setText("温馨提示");
		tv_content.setText("要观看视频请先购买该课程，确定要支付" + mCourseInfo.getPrice()
				+ "金币购买该课程吗？");
		tv_positive.setText("确认购买");
		tv_positive.setTextColor(getResources().getColor(R.color.btn_postive));
		tv_nagtive.setText("取消");
		tv_nagtive.setTextColor(getResources().getColor(R.color.text_65));
		tv_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 购买课程
				buyCourse_Thread();
				// The buy request is already queued; its outcome arrives later as message 2, 3, 4
				// or 5.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		tv_nagtive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		// Clears whatever dialog is still in the shared slot so two prompts never stack.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(this, R.style.MyShareDialogStyle);
		dialog.getWindow().setContentView(
				view,
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Only the two buttons close the dialog; touches outside it are ignored.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showAddCourseDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_view,
				null, false);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_positive = (TextView) view.findViewById(R.id.tv_positive);
		TextView tv_nagtive = (TextView) view.findViewById(R.id.tv_nagtive);
		tv_title.setText("温馨提示");
		tv_content.setText("要观看视频请先添加该课程，确定要添加该课程吗？");
		tv_positive.setText("确认");
		tv_positive.setTextColor(getResources().getColor(R.color.btn_postive));
		tv_nagtive.setText("取消");
		tv_nagtive.setTextColor(getResources().getColor(R.color.text_65));
		tv_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收藏课程
				collectedCourse_Thread();
				// The add request is already queued; its outcome arrives as message 6 or 7.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		tv_nagtive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(this, R.style.MyShareDialogStyle);
		dialog.getWindow().setContentView(
				view,
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showEnchargeCoinDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_view,
				null, false);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_positive = (TextView) view.findViewById(R.id.tv_positive);
		TextView tv_nagtive = (TextView) view.findViewById(R.id.tv_nagtive);
		tv_title.setText("温馨提示");
		tv_content.setText("当前帐户金币余额不足，是否进行充值？");
		tv_positive.setText("确认");
		tv_positive.setTextColor(getResources().getColor(R.color.btn_postive));
		tv_nagtive.setText("取消");
		tv_nagtive.setTextColor(getResources().getColor(R.color.text_65));
		tv_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 充值
				Intent intent = new Intent().setClass(CourseDetailActivity.this,
						Activity_Encharge.class);
				// Opens the recharge screen; nothing here repeats the purchase, so the user taps
				// buy again afterwards.
				startActivity(intent);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		tv_nagtive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(this, R.style.MyShareDialogStyle);
		dialog.getWindow().setContentView(
				view,
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 2 comes from the unit video screen; mAdapter is already set because that screen is
		// only opened from a grid click.
		if (requestCode == 2) {
			mAdapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	public void get_unit_Thread() {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				getUnitList();
			}
		};
		// Runs getUnitList on a pool thread; getUnitList itself only enqueues the call.
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * Fetches units for this course and user: a 200 body parsed by Gson into a BookUnit list
	 * becomes message 1, while any other status or an I/O failure becomes message 8.
	 */
	public void getUnitList() {
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/resource/bookUnitInfo?bookId=" + mCourseInfo.getId()
				+ "&userId=" + UserInfoMgr.getInstance().getUserId();
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				if (response.code() == 200) {
					String json = response.body().string();
					Gson g = new Gson();
					List<BookUnit> curList = g.fromJson(json,
							new TypeToken<List<BookUnit>>() {
							}.getType());
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = curList;
					handler.sendMessage(msg);
				} else {
					// Closes the unread body so OkHttp can release the connection.
					response.body().close();
					handler.sendEmptyMessage(8);
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				LogUtils.e("TAG", "获取网络数据失败");
				handler.sendEmptyMessage(8);
			}
		});

	}

	/**
	 * Picks which unit's videos to fetch from stored progress, clamped to the list: completed 0
	 * asks for unit 1, completed 5 with 3 units asks for unit 3, completed 2 with 5 units asks for
	 * unit 2. mUnitList is filled first because only message 1 calls this.
	 */
	private void getUnitVideoList() {
		int compeletedUnit = 0;
		if (mCourseInfo.getCompeletedUnit() == 0) {
			// 说明用户完成的单元为0，那么此时进来，会默认打开该book的第一个视频
			compeletedUnit = 1;
		} else {
			if (mCourseInfo.getCompeletedUnit() >= mUnitList.size()) {
				// 进入book界面后，找到用户完成最新的单元,切换最后一单元
				compeletedUnit = mUnitList.size();
			} else {
				compeletedUnit = mCourseInfo.getCompeletedUnit();
			}
		}
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/resource/book/bookunit?bookId=" + mCourseInfo.getId()
				+ "&unitLevel=" + compeletedUnit + "&userId="
				+ UserInfoMgr.getInstance().getUserId();
		LogUtils.i(TAG, url);
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				if (response.code() == 200) {
					String json = response.body().string();
					Gson g = new Gson();
					List<VideoWithTypeBo> curList = g.fromJson(json,
							new TypeToken<List<VideoWithTypeBo>>() {
							}.getType());
					// If the last watched resource is that unit's final video the unit counts as
					// finished: completed 2 and last resource 40 matching the final video's id 40
					// give mCompeletedUnit 3 and resource 0; otherwise both values come straight
					// from the course data.
					if (curList != null && !curList.isEmpty() && mCourseInfo.getLastedResourceId() == curList.get(
							curList.size() - 1).getId()) {
						// 刚刚好播放完了最后一条数据，我们把它加1，表示用户已经完成完最后一个单元
						mCompeletedUnit = mCourseInfo.getCompeletedUnit() + 1;
						mCompeleteResourceId = 0;
					} else {
						mCompeletedUnit = mCourseInfo.getCompeletedUnit();
						mCompeleteResourceId = mCourseInfo
								.getLastedResourceId();

					}
					// Message 9 rebuilds the grid with the new progress; a non-200 status or
					// failure sends nothing, leaving the grid built with the earlier values.
					handler.sendEmptyMessage(9);
				} else {
					response.body().close();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				LogUtils.e("TAG", "获取网络数据失败");
			}
		});
	}

	private void collectedCourse_Thread() {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				postCollectedCourse();
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * Posts action 1 for this user and course; a 200 status becomes message 6, while any other
	 * status or a failure becomes message 7.
	 */
	private void postCollectedCourse() {
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/book/postCollection";
		RequestBody formBody = new FormEncodingBuilder()
				.add("userId", String.valueOf(UserInfoMgr.getInstance()
						.getUserId()))
				.add("bookId", String.valueOf(mCourseInfo.getId()))
				.add("action", String.valueOf(1)).build();
		Request request = new Request.Builder().url(url).post(formBody)
				.addHeader("Content Type", "application/x-www-form-urlencoded")
				.build();
		OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				LogUtils.i(TAG, "success");
				response.body().close();
				handler.sendEmptyMessage(response.code() == 200 ? 6 : 7);

			}

			@Override
			public void onFailure(Request request, IOException e) {
				handler.sendEmptyMessage(7);
				LogUtils.i(TAG, "failuer");
			}
		});
	}

	public void buyCourse_Thread() {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				postBuyCourse();
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * Executes synchronously, so it must run off the UI thread via buyCourse_Thread. Result 1
	 * sends message 2 (bought), 2 sends 3 (coins short), 3 sends 5 (already bought); other results
	 * send nothing. A non-200 status sends 4.
	 */
	public void postBuyCourse() {
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/order/buyBook";
		RequestBody formBody = new FormEncodingBuilder()
				.add("userId", String.valueOf(UserInfoMgr.getInstance()
						.getUserId()))
				.add("bookId", String.valueOf(mCourseInfo.getId())).build();
		Request request = new Request.Builder().url(url).post(formBody)
				.addHeader("Content Type", "application/x-www-form-urlencoded")
				.build();
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				JSONObject jsonObj = new JSONObject(response.body().string());
				int result = jsonObj.getInt("result");
				switch (result) {
				case 1:
					this.handler
							.sendEmptyMessage(2);
					break;
				case 2:
					this.handler
							.sendEmptyMessage(3);
					break;
				case 3:
					this.handler
							.sendEmptyMessage(5);
					break;

				default:
					break;
				}
			} else {
				response.body().close();
				this.handler.sendEmptyMessage(4);
			}

		} catch (Exception e) {
			// Any exception while calling or parsing is only printed, so no message is sent and
			// the user sees no toast.
			e.printStackTrace();
		}
	}

	/**
	 * Every network result is reported here by number, so view changes happen in this handler
	 * instead of in the request callbacks; onDestroy drops its pending messages.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mUnitList.clear();
				// msg.obj is the list Gson built in getUnitList.
				mUnitList.addAll((List<BookUnit>) msg.obj);
				hideProgress();
				error_network.setVisibility(View.GONE);
				scrollview.setVisibility(View.VISIBLE);
				// For guests the bar keeps whatever state initView gave it.
				if (UserInfoMgr.getInstance().isLogin()) {
					if (UserInfoMgr.getInstance().isMyCourse(mCourseInfo)) {
						rl_add.setVisibility(View.GONE);
					} else {
						rl_add.setVisibility(View.VISIBLE);

					}
				}

				// 更新课程的title和description，要显示多少个单元
				tv_title.setText(mCourseInfo.getTitle());
				//弹出新手帮助
				showDirections();
				// 更新课程下所有单元列表
				initGridView();
				// Replaces the count from the course data with the number of units actually
				// fetched.
				tv_coursedesc.setText("内容：" + mUnitList.size() + "个单元");
				// Must follow the refill above, since getUnitVideoList clamps against
				// mUnitList.size().
				getUnitVideoList();
				break;
			case 8:
				hideProgress();
				error_network.setVisibility(View.VISIBLE);
				scrollview.setVisibility(View.GONE);
				break;
			case 9:
				initGridView();
				break;
			case 6:
				// After a successful add, both course lists are reloaded through UserInfoMgr,
				// other listeners are told user info changed, and the bar is hidden because the
				// course is now owned.
				UserInfoMgr.getInstance().get_mycourse_Thread(
						UserInfoMgr.getInstance().getUserId());
				UserInfoMgr.getInstance().get_allcourse_Thread();
				EventBus.getDefault().post(new EventBus_UpdateUserInfoSuccess());
				Toast.makeText(CourseDetailActivity.this, "添加成功！",
						Toast.LENGTH_SHORT).show();
				rl_add.setVisibility(View.GONE);
				break;
			case 7:
				Toast.makeText(CourseDetailActivity.this, "添加失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// A successful purchase refreshes the same state as a successful add.
				UserInfoMgr.getInstance().get_mycourse_Thread(
						UserInfoMgr.getInstance().getUserId());
				UserInfoMgr.getInstance().get_allcourse_Thread();
				EventBus.getDefault().post(new EventBus_UpdateUserInfoSuccess());
				Toast.makeText(CourseDetailActivity.this, "购买成功！",
						Toast.LENGTH_SHORT).show();
				rl_add.setVisibility(View.GONE);
				break;
			case 3:
				// Buy result 2: offers recharge along with the toast.
				showEnchargeCoinDialog();
				Toast.makeText(CourseDetailActivity.this, "金币不足，请充值",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(CourseDetailActivity.this, "购买失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(CourseDetailActivity.this, "重复购买",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 给eventbus一个监听事件 ，在主线程里面
	 * 
	 * @param event
	 */
	public void onEventMainThread(EventBus_GetCourceProgress event) {
		// 更新课程的内容alldata，user mybookbean，并刷新单元列表
		UserInfoMgr.getInstance().get_allcourse_Thread();
		// Reloads both course lists and the units, so progress is recomputed through messages 1
		// and 9.
		UserInfoMgr.getInstance().get_mycourse_Thread(
				UserInfoMgr.getInstance().getUserId());
		get_unit_Thread();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_try_network:
			get_unit_Thread();
			break;
		case R.id.btn_add:
			// Same rules as a grid tap by a non-owner, except an add is sent straight away without
			// a confirmation dialog.
			if (UserInfoMgr.getInstance().isLogin()) {
				if (mCourseInfo.getBuystatus() == 0) {
					if (Float.parseFloat(mCourseInfo.getPrice()) >= 0.01F) {
						showBuyCourseDialog();
					} else {
						collectedCourse_Thread();
					}
				} else {
					collectedCourse_Thread();
				}
			} else {
				Intent intent = new Intent(CourseDetailActivity.this,
						Activity_Login.class);
				intent.putExtra(LogEnum.KEY.toString(),
						LogEnum.COURSE_DETAIL.toString());
				startActivity(intent);
			}
			break;
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//刷新界面
		if (UserInfoMgr.getInstance().isLogin()) {
			if (UserInfoMgr.getInstance().isMyCourse(mCourseInfo)) {
				rl_add.setVisibility(View.GONE);
			} else {
				// The bar reappears only when online, matching the offline layout set in initView.
				if(NetworkHelper.verifyConnection(this)){
					rl_add.setVisibility(View.VISIBLE);	
				}

			}
		}
		// The adapter is null until the first unit list has arrived.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();		
			}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Drops queued results so a late response cannot touch the views of a destroyed screen.
		handler.removeCallbacksAndMessages(null);
		hideProgress();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	private void showProgress() {
		// Creates the spinner only if none exists; hideProgress nulls the field, so a later call
		// would create a new one.
		if (pdLoad == null) {
			pdLoad = CustomProgressDialog.createDialog(this);
			pdLoad.setMessage(ResUtil.getStringRES(this,
					R.string.my_loading));
			pdLoad.setCancelable(true);
			pdLoad.setCanceledOnTouchOutside(false);
			pdLoad.setCanceledOnTouchOutside(false);
			pdLoad.show();
		}

	}

	private void hideProgress() {
		if (pdLoad != null) {
			pdLoad.dismiss();
			pdLoad = null;
		}
	}

	// 显示新手教程
	private void showDirections() {
		// The guide appears for a logged-in user on an unowned course whose price string is
		// exactly "0.00" or whose buy status is nonzero, while the first-add flag is still set;
		// for guests its visibility is left unchanged.
		if (UserInfoMgr.getInstance().isLogin()) {
			if (!UserInfoMgr.getInstance().isMyCourse(mCourseInfo)
					&& (mCourseInfo.getPrice().equals("0.00")
							|| mCourseInfo.getBuystatus() != 0)
					&& UserInfoMgr.getInstance().getFirstAddCourse()) {
				rl_direction.setVisibility(View.VISIBLE);
			} else {
				rl_direction.setVisibility(View.GONE);
			}
		}


	}
}
