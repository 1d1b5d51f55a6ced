/*
 * Shows the resources under one type, passed in the "type" intent extra, as an expandable list
 * with one group per child type. On start, show_Type runs on the thread pool and loads the type
 * tree from a time-checked database cache or from the server. The children of this type are picked
 * by parent id, and show_data then chooses between cached and fetched resource JSON. The
 * background steps report only through numbered handler messages; the handler builds the adapter
 * and closes the loading dialog. The list starts with the first child type, and each
 * pull-to-refresh appends the next one until none remain, tracked by group_Count.
 */
package com.dalvoto.fanxi.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.Boutique_Expandable;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.Json_Cache;
import com.dalvoto.fanxi.bean.TypeAndResourceBo;
import com.dalvoto.fanxi.bean.TypeGroup;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.ResUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.Util;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.view.pullExpandable.PullToRefreshBase;
import com.dalvoto.fanxi.view.pullExpandable.PullToRefreshExpandableListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QualityActivity extends BaseActivity {
	private LinearLayout ll_view;
	private PullToRefreshExpandableListView pull_refresh_expandable_list;

	private CustomProgressDialog pd;
	private TypeAndResourceBo mType;
	private Boutique_Expandable e_adapter;
	private int[] mSub;
	/**
	 * Index of the next child type a pull may append. It is set from the list count once the first
	 * adapter is built, and it rises by one for each appended group.
	 */
	private int group_Count = 0;
	private RelativeLayout error_network;
	private Button btn_try_network;
	/**
	 * Holds three level labels at start. show_Adapter_Data replaces it with the child type names,
	 * one per entry of mSubTypeList.
	 */
	private String[] title = null;
	String strTitle = "";
	private TextView tv_title;
	private String my_loading = "";
	private SimpleDateFormat sdf;
	// 主类型
	private ArrayList<TypeGroup> mTypeList = new ArrayList<TypeGroup>();
	// 传入子类型
	ArrayList<TypeGroup> mSubTypeList = new ArrayList<TypeGroup>();

	// 基本数据展示哪一级适配器
	private List<List<BookShelf>> list_child = new ArrayList<List<BookShelf>>();
	// 存放哪一级别的适配器
	private Map<Integer, List<List<BookShelf>>> map_adapter = new HashMap<Integer, List<List<BookShelf>>>();
	/**
	 * Holds one single-name list per child type, at the same index as that type's key in
	 * map_adapter. set_Adapter_Data and notifyData copy one entry at a time into the displayed
	 * lists.
	 */
	private LinkedList<LinkedList<String>> linked_list = new LinkedList<LinkedList<String>>();
	// 默认显示
	private LinkedList<String> default_group_list = new LinkedList<String>();
	/**
	 * Together with default_group_list, these are the lists the adapter was built on. Groups are
	 * added to them in place and the adapter is told to redraw, so both must grow together in the
	 * same order.
	 */
	private List<List<BookShelf>> default_child_list = new ArrayList<List<BookShelf>>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this); 
		// The extra must be present. Its name becomes the title and the resource cache key, and
		// its id selects the child types.
		mType = (TypeAndResourceBo) getIntent().getSerializableExtra("type");
		strTitle = mType.getTypeName();
		setContentView(R.layout.fragment_show_child);
		title = new String[] {
				ResUtil.getStringRES(this, R.string.level_small),
				ResUtil.getStringRES(this, R.string.level_easy),
				ResUtil.getStringRES(this, R.string.level_hard)};
		my_loading = ResUtil.getStringRES(this, R.string.my_loading);
		findViewById();
		pull_refresh_expandable_list.getLoadingLayoutProxy().setPullLabel("");
		// 取消组关闭默认Group所有事情
		pull_refresh_expandable_list.mRefreshableView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});

		pull_refresh_expandable_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// A pull appends the group at index group_Count if show_Adapter_Data
						// stored one there (message 6). Otherwise message 7 ends the refresh with
						// a no-more-data toast. With two child types, the first pull appends index
						// 1 and the second finds no index 2.
						if (map_adapter.get(group_Count) == null) {
							Message msg = handler.obtainMessage();
							msg.what = 7;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 6;
							handler.sendMessage(msg);
						}
					}
				});

		// The same pattern writes the cache timestamps that StringUtils.time_equals later compares
		// with the current time.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Runnable r_json = new Runnable() {
			public void run() {
				show_Type();
			}
		};

		// Any earlier dialog is closed and dropped so only one is shown. The handler clears pd
		// when a message that ends loading arrives.
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			pd = null;
		}

		if (pd == null) {
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage(my_loading);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		ThreadPoolManager.getInstance().addTask(r_json);

	}

	/**
	 * 展示类型
	 */
	protected void show_Type() {
		// The type tree is cached under a fixed key shared by every instance of this screen, while
		// resources are cached under each type's name.
		Json_Cache json_typegroup = DBHelper.getInstance().query_json_cache(
				"TYPEGROUP_JSON");
		if (json_typegroup == null) {
			// 联网获得数据
			ex_Doinbackgroud();

		} else {
			// 当前时间
			String start_time = json_typegroup.getTime();
			String current_time = sdf.format(new Date());
			// false 跟新数据 true 不更新
			boolean is_update = StringUtils
					.time_equals(start_time, current_time);

			if (is_update) {
				paseTypeGroupData(json_typegroup.getJson());
			} else {
				ex_Doinbackgroud();
			}

		}

	}

	private void ex_Doinbackgroud() {
		String url = "http://203.0.113.1:9080/fanxixuexi/rest/resource/edutype";
		Request request = new Request.Builder().url(url).build();
		// The request is asynchronous, so the result is handled in the callback. A transport
		// failure becomes message 12, which shows the network error view.
		OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				String json = response.body().string();
				// A non-empty body of a successful response is cached. The old row is deleted
				// before the new one is written.
				if (response.isSuccessful() && json != null && !"".equals(json)) {
					DBHelper.getInstance().delete_cache("TYPEGROUP_JSON");
					DBHelper.getInstance().update_json_cache("TYPEGROUP_JSON",
							0, json, sdf.format(new Date()));
					paseTypeGroupData(json);
				} else {
					// An empty body or an error status only closes the loading dialog (13).
					Message msg = handler.obtainMessage();
					msg.what = 13;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 解析类型数据
	 * 
	 * @param json
	 */
	private void paseTypeGroupData(String json) {
		if (json != null && !"".equals(json)) {
			Gson g = new Gson();
			// The body is expected to be a JSON array of all types. The children of this screen's
			// type are then picked out and the resource step starts.
			List<TypeGroup> list = g.fromJson(json,
					new TypeToken<List<TypeGroup>>() {
					}.getType());
			mTypeList.clear();
			mTypeList.addAll(list);
			// The type id is narrowed to int so it can be compared with each parentId.
			mSubTypeList = getSubType((int) mType.getTypeId());
			show_data();

		} else {
			Message msg = handler.obtainMessage();
			msg.what = 13;
			handler.sendMessage(msg);
		}
	}

	// 获取某主类型下的所有子类型
	public ArrayList<TypeGroup> getSubType(int parentType) {
		ArrayList<TypeGroup> curList = new ArrayList<TypeGroup>();
		// Keeps list order. If no type has this parent, the list is empty, the resource URL
		// carries no typeId and no group can be shown.
		for (int i = 0; i < mTypeList.size(); ++i) {
			if (mTypeList.get(i).parentId == parentType) {
				curList.add(mTypeList.get(i));
			}
		}
		return curList;

	}

	public void btn_try(View v) {
		boolean network_status = NetworkHelper.verifyConnection(this);
		// Retries the whole load, starting from the type tree, when a connection exists. Without
		// one, only a toast appears and the error view stays.
		if (!network_status) {
			Toast.makeText(QualityActivity.this,
					ResUtil.getStringRES(this, R.string.network_status), 0)
					.show();
		} else {
			// 显示主页面
			error_network.setVisibility(View.GONE);
			pull_refresh_expandable_list.setVisibility(View.VISIBLE);

			// Message 11 shows the type name through Util.getSysTheme.
			Message msg1 = handler.obtainMessage();
			msg1.what = 11;
			handler.sendMessage(msg1);

			Runnable r_json = new Runnable() {
				public void run() {
					show_Type();
				}
			};

			if (pd != null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				pd = null;
			}

			if (pd == null) {
				pd = CustomProgressDialog.createDialog(this);
				pd.setMessage(my_loading);
				pd.setCancelable(true);
				pd.setCanceledOnTouchOutside(false);
				pd.show();
			}

			ThreadPoolManager.getInstance().addTask(r_json);
		}
	}

	private void findViewById() {
		// 标题解析
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(strTitle);
		pull_refresh_expandable_list = (PullToRefreshExpandableListView) this
				.findViewById(R.id.pull_refresh_expandable_list);
		error_network = (RelativeLayout) this.findViewById(R.id.error_network);
		btn_try_network = (Button) this.findViewById(R.id.btn_try_network);
	}

	private void show_Data() {

		// 这里请求服务器
		String url = "http://203.0.113.1:9080/fanxixuexi/rest/resource/type?";
		// Each child type id is appended as a repeated parameter. With ids 3 and 5 the query
		// becomes "?&typeId=3&typeId=5".
		for (int i = 0; i < mSubTypeList.size(); ++i) {
			url += "&typeId=" + mSubTypeList.get(i).getId();
		}

		Request request = new Request.Builder().url(url).build();

		try {
			// This is a blocking call, so this method runs only from the thread-pool task built in
			// show_data.
			Response response = OkHttpUtil.execute(request);
			// 解析Json 成功
			if (response.code() == 200) {
				String json = "";
				try {
					json = response.body().string();
					// The body is cached under the type name with the current time, which
					// show_data later compares to decide whether it is fresh.
					DBHelper.getInstance().update_json_cache(
							mType.getTypeName(), 0, json,
							sdf.format(new Date()));
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = 12;
					handler.sendMessage(msg);
					// Returning here keeps a failed read from sending the empty string as message
					// 1.
					return;
				}

				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = json;
				handler.sendMessage(msg);
				// 无数据
			} else if (response.code() == 204) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
				// Bodies of non-200 responses are closed here because they are never read.
				response.body().close();
			}
			// 请求出错
			else {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 12;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 展示数据去加载ADAPTER
	 * 
	 * @param json
	 * @param count
	 */
	private void show_Adapter_Data(String json, int count) {
		Gson g = new Gson();
		List<BookShelf> list = g.fromJson(json, new TypeToken<List<BookShelf>>() {
		}.getType());
		// Grouping starts from an empty list_child on every call.
		if (list_child != null)
			list_child.clear();

		// 获取子项
		title = new String[mSubTypeList.size()];
		// 获取子项试图列表
		for (int i = 0; i < mSubTypeList.size(); ++i) {
			TypeGroup curGroup = mSubTypeList.get(i);
			List<BookShelf> list1 = new ArrayList<BookShelf>();
			for (BookShelf bookShelf : list) {
				if (bookShelf.getTypeId() == curGroup.getId()) {
					list1.add(bookShelf);
				}
			}
			title[i] = curGroup.getTypeName();
			list_child.add(list1);
		}

		// 加入到数据源
		for (int i = 0; i < title.length; i++) {
			LinkedList<String> list_title_adapter = new LinkedList<String>();
			list_title_adapter.add(title[i]);
			linked_list.add(list_title_adapter);
			List<List<BookShelf>> value = new ArrayList<List<BookShelf>>();
			value.add(list_child.get(i));
			map_adapter.put(i, value);
		}
		set_Adapter_Data(count);
	}

	/**
	 * 设置ADAPTER参数
	 * 
	 * @param count
	 */
	private void set_Adapter_Data(int count) {
		// A count past the last child type, including the case of no child types at all, shows the
		// no-data notice and builds no adapter.
		if (count >= linked_list.size()) {
			Util.getSysTheme(this, ResUtil.getStringRES(this, R.string.no_data));
			return;
		}
		default_group_list.addAll(linked_list.get(count));
		default_child_list.addAll(map_adapter.get(count));
		e_adapter = new Boutique_Expandable(mType.getTypeName(), this,
				default_group_list, default_child_list);
		pull_refresh_expandable_list.mRefreshableView.setGroupIndicator(null);
		pull_refresh_expandable_list.mRefreshableView.setAdapter(e_adapter);
		// The list's item count is taken as group_Count. It bounds the expand loop and is the
		// index the next pull looks up in map_adapter.
		group_Count = pull_refresh_expandable_list.mRefreshableView.getCount();
		for (int i = 0; i < group_Count; i++) {
			pull_refresh_expandable_list.mRefreshableView.expandGroup(i);
		}
		e_adapter.notifyDataSetChanged();
	}

	// 刷新操作
	private void notifyData(int count) {
		// Appends group count to the adapter's lists in place and expands it at that position.
		// group_Count then moves on, so the following pull asks for the next index.
		default_group_list.addAll(linked_list.get(count));
		default_child_list.addAll(map_adapter.get(count));
		e_adapter.notifyDataSetChanged();
		pull_refresh_expandable_list.onRefreshComplete();
		pull_refresh_expandable_list.mRefreshableView.expandGroup(count);
		group_Count += 1;
	}

	/**
	 * 判断数据从哪里来
	 */
	private void show_data() {
		Runnable r = new Runnable() {
			public void run() {
				show_Data();
			}
		};
		// 查询数据库缓存
		Json_Cache json_cache = DBHelper.getInstance().query_json_cache(
				mType.getTypeName());

		// Network status is read before the cache check. A stale cache with no connection
		// therefore shows the error view instead of the old data.
		boolean network_status = NetworkHelper.verifyConnection(this);
		if (json_cache == null) {
			// 联网获得数据
			if (!network_status) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				handler.sendMessage(msg);
			} else {
				ThreadPoolManager.getInstance().addTask(r);
			}
		} else {
			// 当前时间
			String start_time = json_cache.getTime();

			String current_time = sdf.format(new Date());
			// false 跟新数据 true 不更新
			boolean is_update = StringUtils
					.time_equals(start_time, current_time);
			// A fresh cache is shown without checking the connection.
			if (is_update) {
				// 展示数据
				Message msg = handler.obtainMessage();
				msg.what = 5;
				msg.obj = json_cache.getJson();
				handler.sendMessage(msg);
			} else if (!is_update) {
				if (!network_status) {
					Message msg = handler.obtainMessage();
					msg.what = 10;
					handler.sendMessage(msg);
				} else {
					// 联网获得数据
					// The stale entry is removed before refetching, and show_Data writes the new
					// one.
					DBHelper.getInstance().delete_cache(mType.getTypeName());
					ThreadPoolManager.getInstance().addTask(r);
				}
			}
		}
	}

	/**
	 * Message codes: 1 fresh server JSON, 2 no data (204), 4 any other status, 5 cached JSON, 6
	 * show next group, 7 no more groups, 10 no network, 11 shows the type name, 12 type request
	 * failed, 13 empty type JSON. Every code except 6, 7 and 11 closes the loading dialog.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fresh JSON and cached JSON (case 5) take the same path. Both build from group_Count,
			// which is 0 on the first load.
			case 1:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				error_network.setVisibility(View.GONE);
				pull_refresh_expandable_list.setVisibility(View.VISIBLE);
				String json = (String) msg.obj;
				show_Adapter_Data(json, group_Count);
				break;
			case 2:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				Util.getSysTheme(QualityActivity.this,
						ResUtil.getStringRES(QualityActivity.this,
								R.string.no_data));
				break;
			case 4:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				break;
			case 5:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				error_network.setVisibility(View.GONE);
				pull_refresh_expandable_list.setVisibility(View.VISIBLE);
				String json_cache = (String) msg.obj;
				show_Adapter_Data(json_cache, group_Count);
				break;
			case 6:
				notifyData(group_Count);
				break;
			// Closes the pull without appending anything.
			case 7:
				Toast.makeText(QualityActivity.this,
						ResUtil.getStringRES(QualityActivity.this, R.string.finish_no_data), 300)
						.show();
				pull_refresh_expandable_list.onRefreshComplete();
				break;
			// Cases 10 and 12 both swap the list for the error_network retry view.
			case 10:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				error_network.setVisibility(View.VISIBLE);
				pull_refresh_expandable_list.setVisibility(View.GONE);
				Util.getSysTheme(QualityActivity.this,
						ResUtil.getStringRES(QualityActivity.this,
								R.string.network_error));
				break;
			case 11:
				Util.getSysTheme(QualityActivity.this, mType.getTypeName());
				break;
			case 12:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				error_network.setVisibility(View.VISIBLE);
				pull_refresh_expandable_list.setVisibility(View.GONE);
				Util.getSysTheme(QualityActivity.this,
						ResUtil.getStringRES(QualityActivity.this,
								R.string.network_error));
				break;
			case 13:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				break;
			}

		}
	};


	@Override
	public void onStop() {
		super.onStop();
	}

}
