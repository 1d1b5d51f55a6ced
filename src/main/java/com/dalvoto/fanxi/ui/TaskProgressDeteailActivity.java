/*
 * Shows the per-item progress of one task as a list, with a "completed/total" counter in the
 * action bar, built from a parcelable list of TaskprogressInfo and a task name passed in the
 * launching intent. Each item is sorted by its action type (1 to 4) and the matching percentage
 * field into not started, in progress or completed, and ListAdapter draws each row from that
 * state. Tapping a row opens TaskStudyActivity with the whole list and the tapped index. The JSON
 * map that activity returns is put back into list order by dataOrder, after which the list and
 * counter are rebuilt and the list scrolls back to the tapped row.
 */
package com.dalvoto.fanxi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.CustomAdapter;
import com.dalvoto.fanxi.adapter.CustomViewHolder;
import com.dalvoto.fanxi.bean.TaskprogressInfo;
import com.dalvoto.fanxi.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskProgressDeteailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "TaskProgressDeteailActivity";

	/**
	 * Holds the items in display order; onActivityResult replaces it with a new list rather than
	 * editing it in place.
	 */
	private ArrayList<TaskprogressInfo> mTaskProgerssInfos;

	private Button btn_right;
	private ListView lv_content;
	private ListAdapter mListAdapter;
	private String taskName ;
	/**
	 * Used by onActivityResult through setSelection, so the list returns to the row that was
	 * opened.
	 */
	private int mSelectPosition = 0 ; //选中的条目在列表中的位置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		// The task name is used as the action bar title and is passed on again as the "taskname"
		// extra to TaskStudyActivity.
		taskName = getIntent().getStringExtra("taskname");
		setContentView(R.layout.activity_task_progress);
		mTaskProgerssInfos = getIntent().getParcelableArrayListExtra(
				"taskProgressInfos");
		View view = findViewById(R.id.actionbar);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(taskName);
		TextView tv_back = (TextView) view.findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		initViewPager();
	}

	private void initViewPager() {
		// The counter shows completed items over all items, e.g. 5 items of which 3 have their
		// type's percentage at 100 or more gives "3/5".
		btn_right = (Button) findViewById(R.id.actionbar).findViewById(R.id.btn_right);
		btn_right.setText(getCompleteTaskCount(mTaskProgerssInfos) + "/"
				+ mTaskProgerssInfos.size());
		// Colour 0 is fully transparent, so the button shows as plain text over the action bar.
		btn_right.setBackgroundColor(0);
		btn_right.setVisibility(View.VISIBLE);
		lv_content = (ListView) findViewById(R.id.lv_content);
		LogUtils.i(TAG, mTaskProgerssInfos.toString());
		// On the first call mListAdapter is still null, so an adapter is built; the else branch
		// only matters if this method runs again on the same instance.
		if (mListAdapter == null) {
			mListAdapter = new ListAdapter(this, mTaskProgerssInfos,
					R.layout.item_task_progresses);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
		lv_content.setAdapter(mListAdapter);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is kept so onActivityResult can scroll back to this row.
				mSelectPosition = position ;
				Intent intent = new Intent().setClass(
						TaskProgressDeteailActivity.this, TaskStudyActivity.class);
				intent.putExtra("index", position);
				intent.putParcelableArrayListExtra("taskProgressInfos",
						mTaskProgerssInfos);
				intent.putExtra("taskname", taskName);
				// Request code 0 is the one onActivityResult checks before it reads
				// "progressInfos".
				startActivityForResult(intent, 0);
			}

		});
	}

	/**
	 * Maps action types 1 to 4 to the coloured circle used once an item is complete; any other
	 * type yields 0.
	 */
	private int getTypeIcon(TaskprogressInfo taskProgressInfo) {
		int res = 0;
		switch (taskProgressInfo.getActionType()) {
		case 1:
			res = R.drawable.taskprogress_listen_circle;
			break;
		case 2:
			res = R.drawable.taskprogress_watch_circle;
			break;
		case 3:
			res = R.drawable.taskprogress_practise_circle;
			break;
		case 4:
			res = R.drawable.taskprogress_speek_circle;
			break;
		default:
			break;
		}
		return res;
	}

	/**
	 * Gives the one-character label shown inside the row icon for types 1 to 4, and an empty
	 * string for any other type.
	 */
	private String getTypeDescription(TaskprogressInfo taskProgressInfo) {
		String text = "";
		switch (taskProgressInfo.getActionType()) {
		case 1:
			text = "听";
			break;
		case 2:
			text = "看";
			break;
		case 3:
			text = "练";
			break;
		case 4:
			text = "说";
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * Returns the percentage for the item's type; practice (3) and speak (4) are capped at 100, so
	 * 130 becomes 100, while listen (1) and watch (2) are returned as stored. Unknown types give
	 * 0.
	 */
	private int getTypeTaskPercentage(TaskprogressInfo taskProgressInfo) {
		int text = 0;
		switch (taskProgressInfo.getActionType()) {
		case 1:
			if (taskProgressInfo.getListenPercentage() != 0) {
				text = taskProgressInfo.getListenPercentage();
			}
			break;
		case 2:
			if (taskProgressInfo.getWatchPercentage() != 0) {
				text = taskProgressInfo.getWatchPercentage();
			}
			break;
		case 3:
			if (taskProgressInfo.getPracticePercentage() != 0) {
				text = taskProgressInfo.getPracticePercentage();
				if (taskProgressInfo.getPracticePercentage() >= 100) {
					text = 100;
				}
			}
			break;
		case 4:
			if (taskProgressInfo.getSpeakPercentage() != 0) {
				text = taskProgressInfo.getSpeakPercentage();
				if (taskProgressInfo.getSpeakPercentage() >= 100) {
					text = 100;
				}
			}
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * Starts TaskDetailActivity with the current list instead of calling super, so the back key
	 * does not finish this activity.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent().setClass(
				TaskProgressDeteailActivity.this, TaskDetailActivity.class);
		intent.putParcelableArrayListExtra("taskProgressInfos",
				mTaskProgerssInfos);
		startActivity(intent);
		
	}

	/**
	 * An item counts as started when its type's percentage is above 0; unknown types are never
	 * started.
	 */
	private boolean isTaskHasStart(TaskprogressInfo taskProgressInfo) {
		boolean res = false;
		switch (taskProgressInfo.getActionType()) {
		case 1:
			if (taskProgressInfo.getListenPercentage() > 0) {
				res = true;
			}
			break;
		case 2:
			if (taskProgressInfo.getWatchPercentage() > 0) {
				res = true;
			}
			break;
		case 3:
			if (taskProgressInfo.getPracticePercentage() > 0) {
				res = true;
			}
			break;
		case 4:
			if (taskProgressInfo.getSpeakPercentage() > 0) {
				res = true;
			}
			break;
		default:
			break;
		}
		return res;
	}

	/**
	 * Completion uses the same per-type field with a threshold of 100 or more;
	 * getCompleteTaskCount applies the same rule across the whole list.
	 */
	private boolean isTaskHasComleted(TaskprogressInfo taskProgressInfo) {
		boolean res = false;
		switch (taskProgressInfo.getActionType()) {
		case 1:
			if (taskProgressInfo.getListenPercentage() >= 100) {
				res = true;
			}
			break;
		case 2:
			if (taskProgressInfo.getWatchPercentage() >= 100) {
				res = true;
			}
			break;
		case 3:
			if (taskProgressInfo.getPracticePercentage() >= 100) {
				res = true;
			}
			break;
		case 4:
			if (taskProgressInfo.getSpeakPercentage() >= 100) {
				res = true;
			}
			break;
		default:
			break;
		}
		return res;
	}

	/**
	 * Binds one TaskprogressInfo to a row of item_task_progresses.
	 */
	private class ListAdapter extends CustomAdapter<TaskprogressInfo> {

		public ListAdapter(Context context, List<TaskprogressInfo> datas,
				int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		/**
		 * Rows fall into three states: not started, started but below 100, and completed. Each
		 * branch sets the visibility of ll_pratic_part, tv_progress and progressbar and the icon
		 * background and text colour, so a row's look depends only on the current item.
		 */
		@Override
		public void invokered(final CustomViewHolder holder,
				TaskprogressInfo task, final int position) {
			holder.setText(R.id.tv_icon, getTypeDescription(task));
			// Reset to normal black here because the not-started branch switches it to the lighter
			// text_black_65.
			holder.setTextColor(R.id.tv_progress, getResources().getColor(
					R.color.text_black));
			if (isTaskHasStart(task)) {
				if (isTaskHasComleted(task)) {
					holder.setTextBackground(
							R.id.tv_icon,
							getResources()
									.getDrawable(getTypeIcon(task)));
					holder.setTextColor(R.id.tv_icon, getResources()
							.getColor(R.color.white));
					// Completed practice items hide the progress text and instead show right and
					// wrong counts parsed from the practise result string.
					if (task.getActionType() == 3) {
						holder.setVisible(R.id.ll_pratic_part, View.VISIBLE);
						holder.setVisible(R.id.tv_progress, View.GONE);
						int[] rightAndWrongNum = getRightAndWrongNum(task.getPractiseResult());
						holder.setText(R.id.tv_practice_right, rightAndWrongNum[0]+"");
						holder.setText(R.id.tv_practice_wrong, rightAndWrongNum[1]+"");
					} else {
						holder.setVisible(R.id.ll_pratic_part, View.GONE);
						holder.setVisible(R.id.tv_progress, View.VISIBLE);
						// Completed speak items show the score text; completed listen and watch
						// items show "已完成".
						if (task.getActionType() == 4) {
							holder.setText(R.id.tv_progress, task.getScroe());
						} else {
							holder.setText(R.id.tv_progress, "已完成");
						}
					}
					holder.setVisible(R.id.progressbar, View.GONE);
				} else {
					holder.setVisible(R.id.ll_pratic_part, View.GONE);
					holder.setVisible(R.id.tv_progress, View.VISIBLE);
					// For example, a listen item at 40 shows "完成40%" and a progress ring at 40 in
					// the listen colour.
					holder.setText(R.id.tv_progress, "完成"
							+ getTypeTaskPercentage(task) + "%");
					holder.setTextBackground(
							R.id.tv_icon,
							getResources()
									.getDrawable(
											R.drawable.taskprogress_unfinish_circle));
					// Only the ring colour and icon text colour change by type; the background is
					// the shared unfinished circle.
					if (task.getActionType() == 1) {
						holder.setRoundProgressBarColor(R.id.progressbar, getResources().getColor(R.color.course_listen));
						holder.setTextColor(R.id.tv_icon, getResources().getColor(R.color.course_listen));
					} else if (task.getActionType() == 2) {
						holder.setRoundProgressBarColor(R.id.progressbar, getResources().getColor(R.color.course_watch));
						holder.setTextColor(R.id.tv_icon, getResources().getColor(R.color.course_watch));
					} else if (task.getActionType() == 3) {
						holder.setRoundProgressBarColor(R.id.progressbar, getResources().getColor(R.color.course_practise));
						holder.setTextColor(R.id.tv_icon, getResources().getColor(R.color.course_practise));
					} else if (task.getActionType() == 4) {
						holder.setRoundProgressBarColor(R.id.progressbar, getResources().getColor(R.color.course_speek));
						holder.setTextColor(R.id.tv_icon, getResources().getColor(R.color.course_speek));
					}
					holder.setRoundProgressBarPercentage(
							R.id.progressbar, getTypeTaskPercentage(task));
					holder.setVisible(R.id.progressbar, View.VISIBLE);
				}
			} else {
				holder.setTextBackground(
						R.id.tv_icon,
						getResources().getDrawable(
								R.drawable.taskprogress_unstart_circle));
				holder.setVisible(R.id.ll_pratic_part, View.GONE);
				holder.setVisible(R.id.tv_progress, View.VISIBLE);
				holder.setText(R.id.tv_progress, "未开始");
				holder.setTextColor(R.id.tv_progress, getResources()
						.getColor(R.color.text_black_65));
				holder.setTextColor(R.id.tv_icon,
						getResources().getColor(R.color.white));
				holder.setVisible(R.id.progressbar, View.GONE);
			}
		}

	}

	/**
	 * Counts the items whose type's percentage is 100 or more; null or empty input gives 0, and
	 * items of any other type are never counted.
	 */
	private int getCompleteTaskCount(
			ArrayList<TaskprogressInfo> taskProgressInfos) {
		int count = 0;
		if (taskProgressInfos == null || taskProgressInfos.size() == 0) {
			return count;
		}
		int taskCount = taskProgressInfos.size();
		for (int i = 0; i < taskCount; i++) {
			TaskprogressInfo taskProgressInfo = taskProgressInfos.get(i);
			switch (taskProgressInfo.getActionType()) {
			case 1:
				if (taskProgressInfo.getListenPercentage() >= 100) {
					count++;
				}
				break;
			case 2:
				if (taskProgressInfo.getWatchPercentage() >= 100) {
					count++;
				}
				break;
			case 3:
				if (taskProgressInfo.getPracticePercentage() >= 100) {
					count++;
				}
				break;
			case 4:
				if (taskProgressInfo.getSpeakPercentage() >= 100) {
					count++;
				}
				break;
			default:
				break;
			}
		}
		return count;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the TaskStudyActivity request (code 0) that carry data are handled; a
		// missing or empty "progressInfos" string leaves the list unchanged.
		if (requestCode == 0 && data != null) {
			String content = data.getStringExtra("progressInfos");
			LogUtils.i(TAG, "onActivityResult" + content);
			if (content == null || "".equals(content)) {
				return;
			}
			Gson gson = new Gson();
			// The TypeToken keeps the generic type, so Gson builds TaskprogressInfo values keyed
			// by the string form of each item's dataOrder.
			java.lang.reflect.Type type = new TypeToken<HashMap<String, TaskprogressInfo>>() {
			}.getType();
			Map<String, TaskprogressInfo> taskprogressMaps = gson.fromJson(
					content, type);
			// A map whose size differs from the current list is only logged, and the old list and
			// counter are kept.
			if (taskprogressMaps != null && taskprogressMaps.size() != mTaskProgerssInfos.size()) {
				LogUtils.e(TAG, "TaskStudyActivity获取数据异常");
			} else {
				mTaskProgerssInfos = changeTaskprogressInfo2List(
						mTaskProgerssInfos, taskprogressMaps);
				// A new adapter is created and set instead of notifying the old one, because
				// mTaskProgerssInfos now points to a new list that the old adapter was never
				// given.
				if (mListAdapter != null) {
					mListAdapter = new ListAdapter(this,
							mTaskProgerssInfos, R.layout.item_task_progresses);
					lv_content.setAdapter(mListAdapter);
					// Scrolls back to the row that was tapped before TaskStudyActivity opened.
					lv_content.setSelection(mSelectPosition);
				}
				btn_right.setText(getCompleteTaskCount(mTaskProgerssInfos)
						+ "/" + mTaskProgerssInfos.size());

			}
		}
	}

	/**
	 * Rebuilds the list in its current order by looking up each item's dataOrder as a string key.
	 * For example, an item with order 7 takes the map value under "7"; a missing key puts null at
	 * that position.
	 */
	private ArrayList<TaskprogressInfo> changeTaskprogressInfo2List(
			ArrayList<TaskprogressInfo> mTaskProgerssInfos,
			Map<String, TaskprogressInfo> taskprogressMaps) {
		ArrayList<TaskprogressInfo> infos = new ArrayList<TaskprogressInfo>();
		int size = mTaskProgerssInfos.size();
		for (int i = 0; i < size; i++) {
			TaskprogressInfo taskProgressInfo=mTaskProgerssInfos.get(i);
			int order = taskProgressInfo.getDataOrder();
			TaskprogressInfo info = taskprogressMaps.get(String.valueOf(order));
			infos.add(info);
		}
		return infos;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	/**
	 * Parses the practise result into counts. The split yields single characters, entries that are
	 * empty or "|" are dropped, and each remaining digit is read. So "1|0|1|2" gives right 2
	 * (value 1) and wrong 1 (value 0), while the 2 is counted as unselected but not returned.
	 * Returns {right, wrong}.
	 */
	private int[] getRightAndWrongNum(String str){
		String[] result=str.split("|");
		int totleNum = result.length;
		int rightNum=0;
		int wrongNum=0;
		int unSelected=0;
		List<Integer> list = new ArrayList<>();
		for (int i = 0 ; i < totleNum ;i++){
			if(!"".equals(result[i])  && !"|".equals(result[i])){
				list.add(Integer.parseInt(result[i]));
			}
		}
		totleNum = list.size();
		for (int i = 0; i < totleNum ; i++){
			if (list.get(i)==0) {
				wrongNum++;
			}else if (list.get(i)==1){
				rightNum++;
			}else if (list.get(i)==2){
				unSelected++;
			}
		}
		return new int[]{rightNum,wrongNum};
	}
}
