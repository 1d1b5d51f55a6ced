/*
 * Shows a list of video items chosen by the "title", "id" and "videoType" extras, and opens
 * CourseStudyActivity for a tapped item. On create, show_cache looks up a JSON cache row keyed
 * "channel_" plus id. If StringUtils.time_equals accepts the row's saved time against now, the row
 * is shown at once. Otherwise the row is deleted and, when a connection exists, a progress dialog
 * appears while a pool thread fetches the list with OkHttp. Network callbacks write the cache and
 * post codes to the WeakRefHandler, which parses the JSON with Gson on the main thread and
 * rebuilds the adapter. btn_try repeats the same cache-or-fetch choice as a retry.
 */
package com.dalvoto.fanxi.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.VideoItemAdapter;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.Json_Cache;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.ResUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.Util;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Channel_Info extends BaseActivity implements View.OnClickListener  {
	private TextView tv_title;
	private String title = "";
	private BookShelf v_item;
	private ListView my_grid;
	private CustomProgressDialog pd;
	private Button btn_try_network;
	private RelativeLayout error_network;

	/**
	 * Read from the "id" extra, defaulting to 0. It goes into the request URL in http_data and
	 * forms the cache key "channel_" plus id.
	 */
	private long id;
	private String videoType = "";
	private VideoItemAdapter adapter;// 所有视频显示界面用到的Adapter
	private ArrayList<BookShelf> mHotPointList = new ArrayList<BookShelf>();
	// 加载中对话框的提示文字
	private String my_loading = "";
	/**
	 * Cache rows written by this class and the current time they are compared with are both
	 * formatted with this one pattern.
	 */
	private SimpleDateFormat sdf;
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.channel_info);
		// Must exist before show_cache runs at the end of onCreate, since show_cache formats the
		// current time with it.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		my_loading = ResUtil.getStringRES(this, R.string.my_loading);
		title = getIntent().getStringExtra("title");
		id = getIntent().getLongExtra("id", 0);
		videoType = getIntent().getStringExtra("videoType");
		initView();
		show_cache("channel_"+id);
	}
	/**
	 * Multiplies the progress value by 100 and appends "title:percentage% " to the buffer. For
	 * example, title "read" with 0.25 appends "read:25.0% ". A null progress appends nothing.
	 */
	protected void setTextProgress(String title, EcActivityProgress speakProgress, StringBuffer progress) {
		 if (speakProgress != null) {
	            final double percentage = speakProgress.getProgress() * 100;
	            progress.append(title + ":");
	            progress.append(percentage);
	            progress.append("% ");
	        }
	}

	private void initView() {
		my_grid = (ListView) findViewById(R.id.my_grid);
		error_network = (RelativeLayout) findViewById(R.id.error_network);
		btn_try_network = (Button) findViewById(R.id.btn_try_network);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		my_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long itemId) {
				// position indexes mHotPointList, the list the current adapter was built on. The
				// item's subtitle and id become the "title" and "videoid" extras.
				v_item = mHotPointList.get(position);
				Intent curIntent = new Intent(Channel_Info.this, CourseStudyActivity.class);
				curIntent.putExtra("title", v_item.getSubTitle());
				curIntent.putExtra("videoid", v_item.getId());
				startActivity(curIntent);
				videoType.equals("channel");
			}
		});
		
	}
	/**
	 * Moves the network call onto a pool thread so the caller returns at once. The string passed
	 * in becomes the key the response is cached under.
	 */
	private void show_Data(final String id) {
        Runnable r = new Runnable() {
            public void run() {
                http_data(id);
            }
        };
        ThreadPoolManager.getInstance().addTask(r);
    }
	private void http_data(final String cache_id) {
		String url = "";
		// "ourLike" ignores id. "subject" sends id as subjectId. "hotType" and any other value
		// send id as typeId.
		if(videoType.equals("ourLike")){
			url = "http://203.0.113.1:9080/fanxixuexi/rest/resource/ourLike";
		}else if(videoType.equals("subject")){
			url = "http://203.0.113.1:9080/fanxixuexi/rest/subject/getSubjectResource?subjectId="+ id;
		}else if(videoType.equals("hotType")){
			url = "http://203.0.113.1:9080/fanxixuexi/rest/resource/type?typeId=" + id;
		}else{
			url =   "http://203.0.113.1:9080/fanxixuexi/rest/resource/type?typeId=" + id;
		}
		Request request = new Request.Builder().url(url).build();
		try {
			// enqueue returns immediately and the callbacks run on OkHttp's own threads. That is
			// why every UI change is handed to handler as a message instead of being made here.
			OkHttpUtil.enqueue(request, new Callback() {
				public void onResponse(Response response) throws IOException {
					int status = response.code();
					// Only a 200 response is cached and shown. Other codes are reported as a failed request.
					if (status == 200) {
						// The body is read and cached before the message goes out, so the stored
						// time is the moment this fetch completed.
						String json = response.body().string();
						DBHelper.getInstance().update_json_cache(cache_id, 0, json,sdf.format(new Date()));
						Message msg =handler. obtainMessage();
						msg.what = 1;
						msg.obj = json;
						handler.sendMessage(msg);
					} else {
						// The unread body is closed so the connection is released. Code 2 then
						// shows the no-data toast.
						response.body().close();
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
				// A transport failure sends the same code 2 as a non-200 status, so the user sees
				// one message for both.
				public void onFailure(Request request, IOException e) {
					Message msg =handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the main thread. Code 1 carries fresh JSON, 2 a failed fetch, 3 cached JSON, 10 the
	 * offline header text and 11 the title header text.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 解析网络返回的数据并刷新列表
				   final String json = (String) msg.obj;
					// Clearing first lets a fetch replace whatever the cache or an earlier fetch
					// had shown.
					mHotPointList.clear();
					Gson g = new Gson();
					ArrayList<BookShelf> list = g.fromJson(json, new TypeToken<List<BookShelf>>() {}.getType());
					mHotPointList.addAll(list);
					 adapter = new VideoItemAdapter(Channel_Info.this,mHotPointList,true);
					my_grid.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Dropping the reference means the next show_cache or btn_try call builds a
					// new dialog.
					if (pd != null) {
						pd.dismiss();
						pd = null;
					}

				break;
			case 2:
				Toast.makeText(Channel_Info.this,ResUtil.getStringRES(Channel_Info.this, R.string.no_data), 300).show();
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				break;
			case 3:// 显示缓存数据
				final String json_cache = (String) msg.obj;
				Gson g_cache = new Gson();
				ArrayList<BookShelf> cache_list = g_cache.fromJson(json_cache,new TypeToken<List<BookShelf>>() {}.getType());
				// No dialog is dismissed here, because the cache paths that send code 3 never show
				// one.
				mHotPointList.addAll(cache_list);
				adapter = new VideoItemAdapter(Channel_Info.this, mHotPointList,true);
				my_grid.setAdapter(adapter);
				break;

			case 10:
				Util.getSysTheme(Channel_Info.this, getResources().getString(R.string.network_error));
				break;
			case 11:
				Util.getSysTheme(Channel_Info.this, title);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * No row and offline: code 10 and the error panel. No row and online: code 11, the loading
	 * dialog and a fetch. Fresh row: codes 11 and 3 with the cached JSON. Stale row: the row is
	 * deleted, then the same offline or online split as with no row.
	 */
	public void show_cache(String id) {
		Json_Cache json_cache = DBHelper.getInstance().query_json_cache(id);
		boolean network_status = NetworkHelper.verifyConnection(this);
		if (json_cache == null) {
			if (!network_status) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				handler.sendMessage(msg);
				error_network.setVisibility(View.VISIBLE);
			} else {
				error_network.setVisibility(View.GONE);
				Message msg = handler.obtainMessage();
				msg.what = 11;
				handler.sendMessage(msg);
				// A dialog already on screen is dismissed and then shown again with the loading
				// text. The same instance is reused whenever pd is not null.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (pd == null) {
					pd = CustomProgressDialog.createDialog(this);
				}
				pd.setMessage(my_loading);
				pd.setCancelable(true);
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				show_Data(String.valueOf(id));
			}
		} else {
			String start_time = json_cache.getTime();
			String current_time = sdf.format(new Date());
			// Freshness is decided entirely by StringUtils.time_equals on the two formatted
			// strings.
			boolean is_update = StringUtils.time_equals(start_time, current_time);
			// 缓存未过时，直接显示
			if (is_update) {
				error_network.setVisibility(View.GONE);
				Message msg = handler.obtainMessage();
				msg.what = 11;
				handler.sendMessage(msg);
				msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = json_cache.getJson();
				handler.sendMessage(msg);
			}
			if (!is_update) {
				// 缓存过时，删除该缓存
				DBHelper.getInstance().delete_cache(id);
				if (!network_status) {
					Message msg1 = handler.obtainMessage();
					msg1.what = 10;
					handler.sendMessage(msg1);
					error_network.setVisibility(View.VISIBLE);
				} else {
					Message msg1 = handler.obtainMessage();
					msg1.what = 11;
					handler.sendMessage(msg1);
					error_network.setVisibility(View.GONE);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					if (pd == null) {
						pd = CustomProgressDialog.createDialog(this);
					}
					pd.setMessage(my_loading);
					pd.setCancelable(true);
					pd.setCanceledOnTouchOutside(false);
					pd.show();
					show_Data(String.valueOf(id));
				}
			}
		}
	}

	/**
	 * Retry entry that takes a View, the shape Android needs for an android:onClick attribute.
	 * When offline it changes nothing. When online it hides the error panel, sets the title
	 * header, and repeats show_cache's cache-or-fetch choice for the key "channel_" plus id.
	 */
	public void btn_try(View v) {
		boolean network_status = NetworkHelper.verifyConnection(this);
		if (network_status) {
			error_network.setVisibility(View.GONE);
			Message msg1 = handler.obtainMessage();
			msg1.what = 11;
			handler.sendMessage(msg1);
			Json_Cache json_cache = DBHelper.getInstance().query_json_cache("channel_"+id);

			if (json_cache == null) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (pd == null) {
					pd = CustomProgressDialog.createDialog(this);
				}
				pd.setMessage(my_loading);
				pd.setCancelable(true);
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				show_Data("channel_"+id);

			} else {
				String start_time = json_cache.getTime();
				String current_time = sdf.format(new Date());
				boolean is_update = StringUtils.time_equals(start_time,current_time);

				if (is_update) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = json_cache.getJson();
					handler.sendMessage(msg);
				} else {
					// 缓存过时，删除该缓存
					DBHelper.getInstance().delete_cache("channel_"+id);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					if (pd == null) {
						pd = CustomProgressDialog.createDialog(this);

					}
					pd.setMessage(my_loading);
					pd.setCancelable(true);
					pd.setCanceledOnTouchOutside(false);
					pd.show();
					show_Data("channel_"+id);
				}
			}
		} 
	}
	@Override
	protected void onDestroy() {
		// Removes every queued message and callback so that none queued before destroy is handled
		// against a torn-down screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			onBackPressed();
		}
	}
}
