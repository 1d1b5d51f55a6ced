/*
 * Builds a scrolling home screen with an advert banner, a featured subject above a grid of further
 * subjects, a hot-books block, an everyone-watches grid and a block of videos grouped by type.
 * Each section is fetched through Cache_Http_Util.thread_Method. Its callbacks parse the JSON with
 * Gson and post numbered messages to the shared handler. handleMessage fills the adapters and
 * starts follow-up loads: the subject header leads to the subject grid, and the type list leads to
 * the per-type video request. Push records kept in a content provider and in the application-wide
 * push list decide which subjects carry a label, and clicks and EventBus delete events clear those
 * labels in both places.
 */
package com.dalvoto.fanxi.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.HotVideoItemAdapter;
import com.dalvoto.fanxi.adapter.Hot_All_Like_Adapter;
import com.dalvoto.fanxi.adapter.Hot_Books_Adapter;
import com.dalvoto.fanxi.adapter.Hot_Subject_Adapter;
import com.dalvoto.fanxi.adapter.Hot_Type_Video_Adapter;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.BookFace;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.Buy_Item;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.bean.EduType;
import com.dalvoto.fanxi.bean.EventBus_Push;
import com.dalvoto.fanxi.bean.EventBus_Push_Delete;
import com.dalvoto.fanxi.bean.Game;
import com.dalvoto.fanxi.bean.Hot_Push_Select;
import com.dalvoto.fanxi.bean.Login_Bus;
import com.dalvoto.fanxi.bean.Push_Data;
import com.dalvoto.fanxi.bean.Subject;
import com.dalvoto.fanxi.bean.TypeAndResourceBo;
import com.dalvoto.fanxi.bean.VideoWithTypeBo;
import com.dalvoto.fanxi.contentObserverBase.PushContentProvider;
import com.dalvoto.fanxi.ui.AllCourseActivity;
import com.dalvoto.fanxi.ui.Channel_Info;
import com.dalvoto.fanxi.ui.CourseDetailActivity;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.MostHotCourseActivity;
import com.dalvoto.fanxi.ui.RecommendedTopicsMoreActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.dalvoto.fanxi.util.Cache_Http_Util;
import com.dalvoto.fanxi.util.Cache_Http_Util.CallBack_Handle;
import com.dalvoto.fanxi.util.ImageUtil;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.PicassoUtil;
import com.dalvoto.fanxi.util.Play_SDK;
import com.dalvoto.fanxi.util.PreferencesDB;
import com.dalvoto.fanxi.util.ResUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.dalvoto.fanxi.view.BorderScrollView;
import com.dalvoto.fanxi.view.BorderScrollView.OnBorderListener;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.view.MyGallery;
import com.dalvoto.fanxi.view.MyGridView;
import com.dalvoto.fanxi.view.MyImageView;
import com.dalvoto.fanxi.view.RoundAngleImageView;
import com.dalvoto.fanxi.view.TypeCustomScorllGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the views of every section and the lists behind them. Loaders write the lists and
 * handleMessage reads them, so both sides must agree on which list each message number refers to.
 */
@SuppressLint("InflateParams")
public class NewMian_Fragment extends Fragment {

	private static String TAG = "NewMian_Fragment";

	/**
	 * Counts bottom-of-scroll events. It starts at LOAD_TYPE (0), so the border listener reacts to
	 * the first time the bottom is reached, moves the value to 1, and matches nothing after that.
	 */
	private int index = 0;

	private Context mContext;

	private View rootView;

	private BorderScrollView bslv;
	private LinearLayout sv_ll;

	private LinearLayout view_Subject;
	private LinearLayout view_All_Like;
	private FrameLayout view_Ad;
	private LinearLayout view_Books;

	private LinearLayout view_Type;

	private MyGallery banner_gallery;
	/**
	 * Adverts shown by the banner. It starts with one built-in entry; message 1 clears and refills
	 * it, and the error path resets it to that entry.
	 */
	private List<BookShelf> list_Advert = new ArrayList<BookShelf>();
	private LinearLayout ll_focus_indicator_container;
	private HotVideoItemAdapter advert_Adapter;
	private TextView hot_title;
	/**
	 * View id of the dot currently drawn as selected. Dots get their list index as id, so this is
	 * also the index of the advert last selected.
	 */
	private int preSelImgIndex = 0;

	private Bundle bundle_huawei = null;
	private ArrayList<Game> handler_list = new ArrayList<>();

	private LinearLayout hot_subject_ll;
	private RelativeLayout hot_rl_subject;
	private ImageView hot_iv_subject_head;
	private TextView hot_tv_subject_tv;
	private MyGridView hot_gv_subject;
	private Hot_Subject_Adapter hot_Subject_Adapter;
	/**
	 * Main subjects. Element 0 becomes the header item, and push matching scans the whole list.
	 */
	private List<Subject> list_main_Subject;
	/**
	 * Subjects behind the subject grid. Grid clicks, label messages and delete_Status all index
	 * into this list.
	 */
	private List<Subject> list_child_Subject;
	private ImageView iv_subject_label;

	private LinearLayout hot_mostbook_ll;
	private RelativeLayout hot_rl_books;
	private ImageView hot_iv_books_head;
	private TextView hot_tv_books_tv;
	private MyGridView hot_gv_books;
	private Hot_Books_Adapter hot_Books_Adapter;

	private List<BookFace> list_Books;
	/**
	 * First hot book, shown in the books header.
	 */
	private BookFace bookFace;

	private TypeCustomScorllGridView hot_type_video_custom_gv;
	/**
	 * Per-type buckets built before the type-video request and filled with the videos it returns.
	 */
	private List<TypeAndResourceBo> list_Type_Vdeio;
	/**
	 * Buckets last delivered through message 9 and handed to the type-video adapter.
	 */
	private List<TypeAndResourceBo> list_Http_Type_Video;
	private Hot_Type_Video_Adapter hot_Type_Video_Adapter;

	private MyGridView hot_all_like_gv;
	private RelativeLayout hot_rl_all_like;
	private MyImageView hot_tv_doings;
	private LinearLayout hot_doings_ll;
	private Hot_All_Like_Adapter hot_all_like_adapter;
	private List<VideoWithTypeBo> list_All_Like;

	private SimpleDateFormat sdf;
	/**
	 * The header subject, which is element 0 of list_main_Subject. It stays null until message 3
	 * has run, and the header click guards against that.
	 */
	private Subject subject;

	private boolean is_Subject = false;
	/**
	 * True after fresh grid subjects arrived from the network, false after cached or
	 * error-fallback data.
	 */
	private boolean is_HistorySubject = false;
	private List<Integer> is_List = new ArrayList<Integer>();
	private static final String PATH = "http://203.0.113.10:9080/fanxixuexi/rest";
	/**
	 * Message 0 shows the no-connection toast. The bottom-border switch also compares index with
	 * this value.
	 */
	private static final int LOAD_TYPE = 0;
	private static final int PUSH_SUBJECT = 1;
	private static final int PUSH_HISTORYSUBJECT = 2;
	private List<Integer> tempList = new ArrayList<>();
	private List<Hot_Push_Select> list_result = new ArrayList<>();
	/**
	 * Progress dialog shared by the game-list fetch and updateInfo. Any existing one is dismissed
	 * and dropped before a new one is made, and messages 16 and 17 close it.
	 */
	private CustomProgressDialog pd_info;
	/**
	 * User id read from the userinfo preferences, 0 when none is stored. upLoading overwrites it
	 * after a successful login request.
	 */
	private long userId;
	Game game;
	/**
	 * Parts of a game link after it is split on underscores.
	 */
	String[] gameslip;
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets both onEventMainThread methods receive push events; onDestroy undoes
		// it.
		EventBus.getDefault().register(this);
		mContext = getActivity();
		// Date format passed to every Cache_Http_Util.thread_Method call made here.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root view is inflated once and reused when the view is recreated. onDestroyView
		// detaches it from its old parent so it can be returned again.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.hot_main_fragment, null);

		}

		// Order matters here. The sections must be inflated before findViewById looks inside them,
		// and the views must exist before default data and listeners are attached.
		getLoadView();

		findViewById();

		show_Default_Data();

		viewOnClickListener();

		// Starts the five section loads. Each result comes back through the handler, so sections
		// fill in whatever order their callbacks finish. For the subject chain, false makes
		// message 4 reload push records from the provider before labelling.
		getAD(true);
		getSubject(false);
		getHotBooks(false);
		getAllLike(false);
		get_TypeID(false);
		// Both listeners undim the last pressed image when a touch ends or moves, so a press that
		// slides off an item does not leave it darkened.
		container.setOnTouchListener(VIEW_TOUCH_DARK_GROUP);
		rootView.setOnTouchListener(VIEW_TOUCH_DARK);

		return rootView;
	}

	/**
	 * Inflates fresh section views on every call, which is why the scroll column is emptied first.
	 * The type section is not added here; message 7 adds it later, once its type list is known,
	 * below the four fixed sections.
	 */
	private void getLoadView() {
		bslv = (BorderScrollView) rootView.findViewById(R.id.bslv);
		sv_ll = (LinearLayout) rootView.findViewById(R.id.sv_ll);

		view_Subject = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hot_main_fragment_subject_child,
				null);
		view_All_Like = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hot_main_fragment_all_like, null);
		view_Ad = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.hot_main_fragment_bulletin, null);
		view_Books = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hot_main_fragment_hotbook_child,
				null);
		view_Type = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hot_main_fragment_type, null);

		sv_ll.removeAllViews();
		sv_ll.addView(view_Ad);
		sv_ll.addView(view_Subject);
		sv_ll.addView(view_Books);
		sv_ll.addView(view_All_Like);
	}

	/**
	 * Looks up child views inside each section's own inflated layout rather than the root, because
	 * the sections are added to the scroll column separately.
	 */
	private void findViewById() {

		// Banner
		banner_gallery = (MyGallery) view_Ad.findViewById(R.id.banner_gallery);
		hot_title = (TextView) view_Ad.findViewById(R.id.hot_title);
		ll_focus_indicator_container = (LinearLayout) view_Ad.findViewById(R.id.ll_focus_indicator_container);

		// 专题
		hot_subject_ll = (LinearLayout) view_Subject.findViewById(R.id.hot_subject_ll);
		hot_rl_subject = (RelativeLayout) view_Subject.findViewById(R.id.hot_rl_subject);
		hot_iv_subject_head = (ImageView) view_Subject.findViewById(R.id.hot_iv_subject_head);
		hot_tv_subject_tv = (TextView) view_Subject.findViewById(R.id.hot_tv_subject_tv);
		hot_gv_subject = (MyGridView) view_Subject.findViewById(R.id.hot_gv_subject);
		iv_subject_label = (ImageView) view_Subject.findViewById(R.id.iv_subject_label);

		// 热门图书
		hot_mostbook_ll = (LinearLayout) view_Books.findViewById(R.id.hot_mostbook_ll);
		hot_rl_books = (RelativeLayout) view_Books.findViewById(R.id.hot_rl_books);
		hot_iv_books_head = (ImageView) view_Books.findViewById(R.id.hot_iv_books_head);
		hot_tv_books_tv = (TextView) view_Books.findViewById(R.id.hot_tv_books_tv);
		hot_gv_books = (MyGridView) view_Books.findViewById(R.id.hot_gv_books);
		// The hot-book header block starts hidden.
		hot_mostbook_ll.setVisibility(View.GONE);

		// 零散视频

		hot_type_video_custom_gv = (TypeCustomScorllGridView) view_Type.findViewById(R.id.hot_type_video_custom_gv);

		// 大家都在看
		hot_all_like_gv = (MyGridView) view_All_Like.findViewById(R.id.hot_all_like_gv);
		hot_rl_all_like = (RelativeLayout) view_All_Like.findViewById(R.id.hot_rl_all_like);
		hot_tv_doings = (MyImageView) view_All_Like.findViewById(R.id.hot_tv_doings);
		hot_doings_ll = (LinearLayout) view_All_Like.findViewById(R.id.hot_doings_ll);
		// The doings block starts hidden.
		hot_doings_ll.setVisibility(View.GONE);
	}

	private void viewOnClickListener() {

		// Reaching the bottom of the scroll view only moves index from 0 to 1; later bottom events
		// fall through the switch.
		bslv.setOnBorderListener(new OnBorderListener() {

			@Override
			public void onBottom() {

				switch (index) {
				case LOAD_TYPE:

					index++;
					break;
				}
			}
		});

		// 专题标题点击事件
		hot_rl_subject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RecommendedTopicsMoreActivity.class);
				startActivity(intent);
			}
		});

		// 最热专题item
		hot_subject_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// changeLight with 0 restores the pressed image's brightness before the new screen
				// opens.
				ImageUtil.changeLight((MyImageView) v.findViewById(R.id.hot_iv_subject_head), 0);
				// Until message 3 sets subject there is nothing to open, so the tap only undims
				// the image.
				if (subject == null) {
					return;
				}
				Intent iSubject = new Intent(mContext, Channel_Info.class);
				iSubject.putExtra("title", subject.getName());
				iSubject.putExtra("id", subject.getId());
				iSubject.putExtra("videoType", "subject");
				startActivity(iSubject);
				// Status 1 marks a subject that carries a push label. Opening it removes its push
				// record and hides the header label; -1 tells delete_Status this is the header,
				// not a grid cell.
				if (subject.getStatus() == 1) {
					long subject_id = subject.getId();
					delete_Status(subject_id, -1);
				}

			}
		});

		// 专题gridview
		hot_gv_subject.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageUtil.changeLight((MyImageView) view.findViewById(R.id.hot_item_bookshelf_iv), 0);
				// The position is reduced modulo the list size. For example, position 7 with 5
				// subjects opens subject 2.
				Subject b = list_child_Subject.get(position % list_child_Subject.size());
				Intent iSubject = new Intent(mContext, Channel_Info.class);
				iSubject.putExtra("title", b.getName());
				iSubject.putExtra("id", b.getId());
				iSubject.putExtra("videoType", "subject");
				startActivity(iSubject);
				if (b.getStatus() == 1) {
					long subject_id = b.getId();
					delete_Status(subject_id, position);
				}
			}
		});

		// 热门图书标题点击事件
		hot_rl_books.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AllCourseActivity.class);
				startActivity(intent);
			}
		});

		// 最热图书item
		hot_mostbook_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageUtil.changeLight((MyImageView) v.findViewById(R.id.hot_iv_books_head), 0);

				BookShelf b = new BookShelf();
				b.setId(bookFace.getBookId());
				b.setTitle(bookFace.getDescription());
				b.setStatus(2);

				// Tapping the hot-book header opens the full hot-course list.
				Intent i = new Intent(mContext, MostHotCourseActivity.class);
				startActivity(i);

			}
		});
		// 热门图书gridview
		hot_gv_books.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				RoundAngleImageView view1 = (RoundAngleImageView) view.findViewById(R.id.hot_item_bookshelf_iv);
				// The book id is matched against the course list held by UserInfoMgr. The first
				// course with an equal id is opened; if none matches, the tap does nothing.
				long nBookId = list_Books.get(position).getBookId();

				ArrayList<CourseInfo> curList = UserInfoMgr.getInstance().getAllCourseList();
				for (int i = 0; i < curList.size(); i++) {
					if (nBookId == Long.valueOf(curList.get(i).getId())) {
						Intent iDetail = new Intent(mContext, CourseDetailActivity.class);
						iDetail.putExtra("course", curList.get(i));
						startActivity(iDetail);
						break;
					}
				}

			}
		});

		// 大家都在看标题
		hot_rl_all_like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ourLike = new Intent(mContext, Channel_Info.class);
				ourLike.putExtra("title", ResUtil.getStringRES(mContext, R.string.hot_all_like));
				// Id 0 with video type ourLike asks Channel_Info for the everyone-watches list
				// rather than a single subject.
				ourLike.putExtra("id", 0l);
				ourLike.putExtra("videoType", "ourLike");
				startActivity(ourLike);
			}
		});

		// 大家都在做什么
		hot_doings_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageUtil.changeLight((MyImageView) v.findViewById(R.id.hot_tv_doings), 0);
			}
		});
		// 大家都在看gridview
		hot_all_like_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageUtil.changeLight((MyImageView) view.findViewById(R.id.hot_all_liek_iv), 0);

				// Null grid entries are ignored. Otherwise the item is converted to a BookShelf
				// and handed to Play_SDK together with the home-page string.
				final VideoWithTypeBo curItem = list_All_Like.get(position);
				if (curItem != null) {
					final BookShelf newItem = new BookShelf();
					newItem.fromTypeBo(curItem);

					Play_SDK.setPlaySDK(newItem, mContext, ResUtil.getStringRES(mContext, R.string.main_home));
				}
			}
		});
	}

	private void show_Default_Data() {

		// Built-in advert, so the banner has an entry before any network or cache result arrives.
		list_Advert.add(new BookShelf(1, 17381, "http://cdn.example/dialogs/17381/demopicture_1168756_20120928193646.jpg", "", 0, "Making Cookies",
				"Making Cookies", "Making Cookies"));

		advert_Adapter = new HotVideoItemAdapter(mContext, list_Advert);
		banner_gallery.setAdapter(advert_Adapter);
		banner_gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (list_Advert.size() > 0) {

					// Gallery positions run past the list length and are folded back. For example,
					// position 10 with 4 adverts selects advert 2.
					int nIndex = position % list_Advert.size();

					final BookShelf bookshelf = list_Advert.get(nIndex);

					final int video = bookshelf.getVideoId();
					// A positive video id opens the study screen for that video; otherwise the
					// link URL decides the action.
					if (video > 0) {
						Intent curIntent = new Intent(mContext, CourseStudyActivity.class);
						curIntent.putExtra("title", bookshelf.getVideoTitle());
						curIntent.putExtra("videoid", bookshelf.getVideoId());
						curIntent.putExtra("isFromAct", "NewMain");
						mContext.startActivity(curIntent);

					} else {
						// Links containing game are split on underscores into gameslip and trigger
						// the game-list fetch.
						if (bookshelf.getLinkUrl().toString().contains("game")) {
							gameslip = bookshelf.getLinkUrl().toString().split("_");
							// Without a connection a toast is shown and nothing is fetched.
							if (!NetworkHelper.verifyConnection(mContext)) {
								Toast.makeText(mContext, getResources().getString(R.string.no_connection_videos), 0).show();
								return;
							} else {
								/************ 显示正在加载图标 **********/
								if (pd_info != null) {
									// A dialog still open from an earlier tap is dismissed first
									// so only one is shown. Messages 16 and 17 close the new one
									// when the fetch ends.
									if (pd_info.isShowing()) {
										pd_info.dismiss();
									}
									pd_info = null;
								}
								pd_info = CustomProgressDialog.createDialog(mContext);
								pd_info.setMessage(ResUtil.getStringRES(mContext, R.string.my_loading));
								pd_info.setCancelable(true);
								pd_info.setCanceledOnTouchOutside(false);
								pd_info.show();
								// The stored user id is read before the game-list request is
								// queued.
								getUserInfo();
								getGame();

							}

						} else {
							// Any other link is handed to the system as a view intent.
							Uri uri = Uri.parse(bookshelf.getLinkUrl().toString());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}

					}
				}
			}
		});
	}

	/**
	 * Loads the banner adverts. Fresh and cached JSON both go to message 1. An error restores the
	 * built-in advert in list_Advert, refreshes the adapter and sends message 2, which only builds
	 * the indicator dots.
	 */
	private void getAD(boolean is_push) {

		String url = PATH + "/ad";
		Cache_Http_Util.thread_Method(mContext, url, "hot_ad", sdf, "", is_push, true, new CallBack_Handle() {

			@Override
			public void showHttpJson(String httpjson) {

				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = httpjson;
				handler.sendMessage(msg);
			}

			@Override
			public void showErr(int tag, String messageInfo) {
				list_Advert.clear();
				list_Advert.add(new BookShelf(1, 17381, "http://cdn.example/dialogs/17381/demopicture_1168756_20120928193646.jpg", "", 0, "Making Cookies", "Making Cookies",
						"Making Cookies"));

				advert_Adapter.notifyDataSetChanged(list_Advert);

				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void showCahce(String cache_json) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = cache_json;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Adds one dot per advert to the indicator row. Each dot gets its list index as view id, so
	 * onItemSelected can find it with findViewById.
	 */
	private void InitFocusIndicatorContainer() {

		for (int i = 0; i < list_Advert.size(); i++) {
			ImageView localImageView = new ImageView(ECApplication.getAppContext());
			localImageView.setId(i);
			ScaleType localScaleType = ScaleType.FIT_XY;
			localImageView.setScaleType(localScaleType);

			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(ResUtil.dip2px(mContext, 6), ResUtil.dip2px(mContext, 6));
			// Each dot is 6 dp square with a 3 dp left margin, converted to pixels for the screen
			// density.
			localLayoutParams.setMargins(ResUtil.dip2px(mContext, 3), ResUtil.dip2px(mContext, 0), ResUtil.dip2px(mContext, 0), ResUtil.dip2px(mContext, 0));
			localImageView.setLayoutParams(localLayoutParams);
			localImageView.setImageResource(R.drawable.ic_focus);

			ll_focus_indicator_container.addView(localImageView);
		}

		banner_gallery.setFocusable(true);
		// Starts the banner in the middle of the list; for example, 5 adverts select position 2.
		banner_gallery.setSelection(list_Advert.size() / 2);
		banner_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int selIndex, long arg3) {
				int i = 0;
				if (list_Advert.size() > 0) {
					// Maps the gallery position to a dot; with 3 adverts, position 7 gives dot 1.
					// The previous dot is reset, the new one is highlighted and its title is
					// shown.
					i = selIndex % list_Advert.size();
					ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
					// The drawables and title are updated only while the fragment is attached to
					// an activity.
					if (getActivity() != null) {
						preSelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_focus));
						ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(i);
						curSelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_focus_select));
						preSelImgIndex = i;
						hot_title.setText(list_Advert.get(i).getVideoTitle());
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Loads the main subjects. Any non-null parse result goes to message 3, which shows the header
	 * and then starts getHistorySubject with the same push flag.
	 */
	private void getSubject(boolean is_push) {

		String url = PATH + "/subject/getSubjectInfo?typecode=1";
		Cache_Http_Util.thread_Method(mContext, url, "hot_subject_json", sdf, "main_subject.json", is_push, true, new CallBack_Handle() {

			@Override
			public void showHttpJson(String httpjson) {
				Gson g = new Gson();
				list_main_Subject = g.fromJson(httpjson, new TypeToken<List<Subject>>() {
				}.getType());
				if (list_main_Subject != null) {
					// 添加顶_新Subject
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = is_push;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void showErr(int tag, String messageInfo) {
				// Tag 1 means messageInfo carries JSON, which is parsed like a normal result. Any
				// other tag shows the no-connection toast through message 0.
				if (tag == 1) {
					Gson g = new Gson();
					list_main_Subject = g.fromJson(messageInfo, new TypeToken<List<Subject>>() {
					}.getType());
					if (list_main_Subject != null) {
						// 添加顶_新Subject
						Message message = handler.obtainMessage();
						message.what = 3;
						message.obj = is_push;
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage();
					message.what = LOAD_TYPE;
					handler.sendMessage(message);
				}
			}

			@Override
			public void showCahce(String cache_json) {
				Gson g = new Gson();
				list_main_Subject = g.fromJson(cache_json, new TypeToken<List<Subject>>() {
				}.getType());

				if (list_main_Subject != null) {
					// 添加叠加Subject
					Message message = handler.obtainMessage();
					message.what = 3;
					message.obj = is_push;
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Loads the subjects for the grid. A non-empty result goes to message 4 with the push flag; an
	 * empty one sends nothing.
	 */
	private void getHistorySubject(boolean is_push) {

		String url = PATH + "/subject/getSubjectInfo?typecode=2";
		Cache_Http_Util.thread_Method(mContext, url, "hot_history_subject_json", sdf, "history_subject.json", is_push, true, new CallBack_Handle() {

			@Override
			public void showHttpJson(String httpjson) {
				Gson g = new Gson();
				list_child_Subject = g.fromJson(httpjson, new TypeToken<List<Subject>>() {
				}.getType());
				if (list_child_Subject.size() > 0) {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = is_push;
					handler.sendMessage(msg);
					// Only a network result sets this flag; the error and cache paths clear it.
					is_HistorySubject = true;
				}
			}

			@Override
			public void showErr(int tag, String messageInfo) {
				is_HistorySubject = false;
				if (tag == 1) {
					Gson g = new Gson();
					list_child_Subject = g.fromJson(messageInfo, new TypeToken<List<Subject>>() {
					}.getType());
					if (list_child_Subject.size() > 0) {
						Message message = handler.obtainMessage();
						message.what = 4;
						message.obj = is_push;
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage();
					message.what = LOAD_TYPE;
					handler.sendMessage(message);
				}
			}

			@Override
			public void showCahce(String cache_json) {
				is_HistorySubject = false;
				Gson g = new Gson();
				list_child_Subject = g.fromJson(cache_json, new TypeToken<List<Subject>>() {
				}.getType());

				if (list_child_Subject.size() > 0) {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = is_push;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Loads the hot books. Only a non-empty list is sent to message 5, which reads element 0 for
	 * the header.
	 */
	private void getHotBooks(boolean is_push) {

		String url = PATH + "/book/bookface?typecode=1";
		Cache_Http_Util.thread_Method(mContext, url, "hot_most_bookshelf", sdf, "hotbooks.json", is_push, true, new CallBack_Handle() {

			@Override
			public void showHttpJson(String httpjson) {

				Gson g = new Gson();
				List<BookFace> list_Books_Msg = g.fromJson(httpjson, new TypeToken<List<BookFace>>() {
				}.getType());

				if (list_Books_Msg.size() > 0) {
					// 添加顶_新Books
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.obj = list_Books_Msg;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void showErr(int tag, String messageInfo) {
				if (tag == 1) {
					Gson g = new Gson();
					List<BookFace> list_Books_Msg = g.fromJson(messageInfo, new TypeToken<List<BookFace>>() {
					}.getType());

					if (list_Books_Msg.size() > 0) {
						// 添加顶_新Books
						Message message = handler.obtainMessage();
						message.what = 5;
						message.obj = list_Books_Msg;
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage();
					message.what = LOAD_TYPE;
					handler.sendMessage(message);
				}
			}

			@Override
			public void showCahce(String cache_json) {
				Gson g = new Gson();
				List<BookFace> list_Books_Msg = g.fromJson(cache_json, new TypeToken<List<BookFace>>() {
				}.getType());

				if (list_Books_Msg.size() > 0) {
					// 添加叠加Books
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.obj = list_Books_Msg;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Loads the child types of type 1. The parsed list goes to message 7 in a Bundle, and that
	 * case starts getType_Video with it.
	 */
	private void get_TypeID(boolean is_push) {

		String url = PATH + "/resource/getTypeByParentId?parentTypeId=1";
		Cache_Http_Util.thread_Method(mContext, url, "type_id", sdf, "newtype.json", is_push, true, new CallBack_Handle() {

			@Override
			public void showHttpJson(String httpjson) {
				Gson g = new Gson();
				List<EduType> list_EduType = g.fromJson(httpjson, new TypeToken<List<EduType>>() {
				}.getType());
				// 零散视频展示
				Message msg = handler.obtainMessage();
				msg.what = 7;
				Bundle b = new Bundle();
				// The Gson list is cast to Serializable so it can travel in the Bundle.
				b.putSerializable("list", (Serializable) list_EduType);
				b.putBoolean("is_push", is_push);
				// key is true for network and cached results and false for error-fallback data.
				// getType_Video passes it on as the second boolean of its own request.
				b.putBoolean("key", true);
				msg.setData(b);
				handler.sendMessage(msg);

			}

			@Override
			public void showErr(int tag, String messageInfo) {
				if (tag == 1) {
					Gson g = new Gson();
					List<EduType> list_EduType = g.fromJson(messageInfo, new TypeToken<List<EduType>>() {
					}.getType());
					// 零散视频展示
					Message message = handler.obtainMessage();
					message.what = 7;
					Bundle b = new Bundle();
					b.putSerializable("list", (Serializable) list_EduType);
					b.putBoolean("is_push", is_push);
					b.putBoolean("key", false);
					message.setData(b);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage();
					message.what = LOAD_TYPE;
					handler.sendMessage(message);
				}
			}

			@Override
			public void showCahce(String cache_json) {
				Gson g = new Gson();
				List<EduType> list_EduType = g.fromJson(cache_json, new TypeToken<List<EduType>>() {
				}.getType());
				// 零散视频展示
				Message msg = handler.obtainMessage();
				msg.what = 7;
				Bundle b = new Bundle();
				b.putSerializable("list", (Serializable) list_EduType);
				b.putBoolean("is_push", is_push);
				b.putBoolean("key", true);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Builds one empty bucket per type, requests the videos of all those types in a single call,
	 * and sorts the returned videos into the buckets before sending them to message 9.
	 */
	private void getType_Video(List<EduType> listTypeID, boolean is_push, boolean key) {

		list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();
		String url = PATH + "/resource/type?";
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		for (EduType Type : listTypeID) {
			long id = Type.getId();
			list_Type_Vdeio.add(new TypeAndResourceBo(id, Type.getTypeName(), new ArrayList<VideoWithTypeBo>()));
			sb.append("typeId="+id+"&");
		}
		// Drops the last character, the trailing ampersand: ids 3 and 8 give
		// type?typeId=3&typeId=8. With an empty type list, the character removed is the question
		// mark.
		sb.deleteCharAt(sb.length() - 1);
		Cache_Http_Util.thread_Method(mContext, sb.toString(), "type_video", sdf, "newtypevideo.json", is_push, key, new CallBack_Handle() {

			@Override
			public void showHttpJson(String httpjson) {
				Gson g = new Gson();
				List<VideoWithTypeBo> list_TypeVideo = g.fromJson(httpjson, new TypeToken<List<VideoWithTypeBo>>() {
				}.getType());
				// Each video goes into the first bucket whose type id equals its own. Videos whose
				// type is not in listTypeID are left out.
				for (VideoWithTypeBo videoBo : list_TypeVideo) {
					for (TypeAndResourceBo typeBo : list_Type_Vdeio) {
						if (videoBo.getTypeId() == typeBo.getTypeId()) {
							typeBo.add(videoBo);
							break;
						}
					}
				}

				// 零散视频展示
				Message msg = handler.obtainMessage();
				msg.what = 9;
				msg.obj = list_Type_Vdeio;
				handler.sendMessage(msg);

			}

			@Override
			public void showErr(int tag, String messageInfo) {
				if (tag == 1) {
					// The error and cache paths rebuild the buckets from listTypeID before filling
					// them, so they start empty instead of reusing the list built for the request.
					list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();
					for (EduType Type : listTypeID) {
						long id = Type.getId();
						list_Type_Vdeio.add(new TypeAndResourceBo(id, Type.getTypeName(), new ArrayList<VideoWithTypeBo>()));
					}
					Gson g = new Gson();
					List<VideoWithTypeBo> list_TypeVideo = g.fromJson(messageInfo, new TypeToken<List<VideoWithTypeBo>>() {
					}.getType());
					for (VideoWithTypeBo videoBo : list_TypeVideo) {
						for (TypeAndResourceBo typeBo : list_Type_Vdeio) {
							if (videoBo.getTypeId() == typeBo.getTypeId()) {
								typeBo.add(videoBo);
								break;
							}
						}
					}

					// 零散视频展示
					Message message = handler.obtainMessage();
					message.what = 9;
					message.obj = list_Type_Vdeio;
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage();
					message.what = LOAD_TYPE;
					handler.sendMessage(message);
				}
			}

			@Override
			public void showCahce(String cache_json) {
				list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();
				for (EduType Type : listTypeID) {
					long id = Type.getId();
					list_Type_Vdeio.add(new TypeAndResourceBo(id, Type.getTypeName(), new ArrayList<VideoWithTypeBo>()));
				}
				Gson g = new Gson();
				List<VideoWithTypeBo> list_TypeVideo = g.fromJson(cache_json, new TypeToken<List<VideoWithTypeBo>>() {
				}.getType());
				for (VideoWithTypeBo videoBo : list_TypeVideo) {
					for (TypeAndResourceBo typeBo : list_Type_Vdeio) {
						if (videoBo.getTypeId() == typeBo.getTypeId()) {
							typeBo.add(videoBo);
							break;
						}
					}
				}

				// 零散视频展示
				Message msg = handler.obtainMessage();
				msg.what = 9;
				msg.obj = list_Type_Vdeio;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Loads the everyone-watches videos. A network result is sent only when non-empty, while error
	 * and cache results are sent as parsed; message 10 skips only a null list.
	 */
	private void getAllLike(boolean is_push) {

		String url = PATH + "/resource/ourLike";
		Cache_Http_Util.thread_Method(mContext, url, "hot_all_like", sdf, "alllike.json", is_push, true, new CallBack_Handle() {

			@Override
			public void showHttpJson(String httpjson) {
				Gson g = new Gson();
				List<VideoWithTypeBo> list_All_Like_Msg = g.fromJson(httpjson, new TypeToken<List<VideoWithTypeBo>>() {
				}.getType());

				if (list_All_Like_Msg.size() > 0) {
					// 添加顶_新AllLike
					Message msg = handler.obtainMessage();
					msg.what = 10;
					msg.obj = list_All_Like_Msg;
					handler.sendMessage(msg);

				}

			}

			@Override
			public void showErr(int tag, String messageInfo) {
				if (tag == 1) {
					Gson g = new Gson();
					List<VideoWithTypeBo> list_All_Like = g.fromJson(messageInfo, new TypeToken<List<VideoWithTypeBo>>() {
					}.getType());

					// 添加顶_新AllLike
					Message message = handler.obtainMessage();
					message.what = 10;
					message.obj = list_All_Like;
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage();
					message.what = LOAD_TYPE;
					handler.sendMessage(message);
				}
			}

			@Override
			public void showCahce(String cache_json) {
				Gson g = new Gson();
				List<VideoWithTypeBo> list_All_Like = g.fromJson(cache_json, new TypeToken<List<VideoWithTypeBo>>() {
				}.getType());

				// 添加叠加AllLike
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = list_All_Like;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Push event 5 reloads subjects with the push flag set, so message 4 labels them from the
	 * in-memory push list. Event 6 reloads without it, so push records are first read again from
	 * the provider.
	 */
	public void onEventMainThread(EventBus_Push push) {
		int push_id = push.getId();

		if (push_id == 5) {
			getSubject(true);
		} else if (push_id == 6) {
			getSubject(false);
		}

	}

	/**
	 * Clears the push status of every subject with the event's id in either list. A main-subject
	 * match hides the header label via message 14, and a grid match refreshes the grid via message
	 * 12, with one message per match.
	 */
	public void onEventMainThread(EventBus_Push_Delete event) {
		long id = event.getId();
		if (list_main_Subject != null)
		for (Subject s : list_main_Subject) {
			if (s.getId() == id) {
				s.setStatus(0);
				Message msg = handler.obtainMessage();
				msg.what = 14;
				handler.sendMessage(msg);
			}
		}

		if (list_child_Subject != null)
		for (Subject s : list_child_Subject) {
			if (s.getId() == id) {
				s.setStatus(0);
				Message msg = handler.obtainMessage();
				msg.what = 12;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Message numbers for label handling: 15 shows the header label, 12 refreshes the grid labels,
	 * and 13 clears the status of one grid cell.
	 */
	private static final int PUSH_SUBJECT_LABEL = 15;
	private static final int PUSH_SUBJECT_CHILD_LABEL = 12;
	private static final int PUSH_SUBJECT_CHILD_DELETE_LABEL = 13;

	/**
	 * Receives every numbered message posted by loaders, worker tasks and event methods, and does
	 * the view updates for them. onDestroyView removes its pending messages.
	 */
	private WeakRefHandler handler = new WeakRefHandler(mContext) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LOAD_TYPE:
				Toast.makeText(mContext, ResUtil.getStringRES(mContext, R.string.no_connection_videos), Toast.LENGTH_SHORT).show();
				break;
			// msg.obj holds the grid index, already reduced modulo the grid list size by
			// delete_Status.
			case PUSH_SUBJECT_CHILD_DELETE_LABEL:
				int position = (Integer) msg.obj;
				list_child_Subject.get(position).setStatus(0);
				hot_Subject_Adapter.notifyDataSetChanged(list_child_Subject);
				break;
			case PUSH_SUBJECT_CHILD_LABEL:
				hot_Subject_Adapter.notifyDataSetChanged(list_child_Subject);
				break;
			// 14 hides the header subject label.
			case 14:
				iv_subject_label.setVisibility(View.GONE);
				break;
			case PUSH_SUBJECT_LABEL:
				StringUtils.setLable(iv_subject_label, 1);
				iv_subject_label.setVisibility(View.VISIBLE);
				break;
			// 16 arrives after the game list was fetched; it closes the loading dialog and empties
			// the previous game list.
			case 16:
				if (pd_info != null) {
					pd_info.dismiss();
					pd_info = null;
				}
				String json = (String) msg.obj;
				Gson g = new Gson();
				handler_list.clear();
				break;
			case 17:
				if (pd_info != null) {
					pd_info.dismiss();
					pd_info = null;
				}
				break;
			// 1 replaces the adverts with the parsed list, refreshes the banner and builds one
			// indicator dot per advert.
			case 1:
				String adv_json = (String) msg.obj;
				list_Advert.clear();
				Gson g1 = new Gson();
				List<BookShelf> list = g1.fromJson(adv_json, new TypeToken<List<BookShelf>>() {
				}.getType());
				list_Advert.addAll(list);
				advert_Adapter.notifyDataSetChanged(list_Advert);
				InitFocusIndicatorContainer();
				break;
			// 2 follows an advert error and only builds dots for the built-in advert.
			case 2:
				InitFocusIndicatorContainer();
				break;
			// 3 shows element 0 of the main subjects as the header and keeps it in subject. It
			// then chains to the grid load, so subject is set before for_push_lable can use it.
			case 3:
				if (!list_main_Subject.isEmpty()) {
					PicassoUtil.loadingNetImage(mContext, list_main_Subject.get(0).getImageUrl(), hot_iv_subject_head);
					hot_tv_subject_tv.setText(list_main_Subject.get(0).getName() + "");
					subject = list_main_Subject.get(0);
				}

				boolean is3_push = (boolean) msg.obj;
				getHistorySubject(is3_push);
				break;
			case 4:
				boolean is_first_push = (boolean) msg.obj;
				hot_Subject_Adapter = new Hot_Subject_Adapter(list_child_Subject, mContext);
				hot_gv_subject.setAdapter(hot_Subject_Adapter);
				// Without the push flag, stored push records are reloaded from the provider before
				// labelling; with it, the in-memory push list is used directly.
				if (!is_first_push) {
					select_Push_Data();
				} else {
					for_push_lable();
				}

				break;
			// 5 shows the first book as the header and gives the whole list, first book included,
			// to the grid.
			case 5:
				list_Books = (List<BookFace>) msg.obj;
				// 添加bookshelf数据
				PicassoUtil.loadingNetImage(mContext, list_Books.get(0).getImageUrl(), hot_iv_books_head);
				hot_tv_books_tv.setText(list_Books.get(0).getDescription() + "");
				bookFace = list_Books.get(0);
				hot_Books_Adapter = new Hot_Books_Adapter(list_Books, mContext);
				hot_gv_books.setAdapter(hot_Books_Adapter);
				break;
			// 7 starts the type-video request and adds the type section at the bottom of the
			// scroll column.
			case 7:
				Bundle bundle = msg.getData();
				List<EduType> list_EduType = (List<EduType>) bundle.getSerializable("list");
				boolean is_push = bundle.getBoolean("is_push");
				boolean key = bundle.getBoolean("key");
				getType_Video(list_EduType, is_push, key);

				sv_ll.addView(view_Type);

				break;

			// 9 builds the type-video adapter only when at least one bucket exists.
			case 9:
				list_Http_Type_Video = (List<TypeAndResourceBo>) msg.obj;

				if (list_Http_Type_Video != null && list_Http_Type_Video.size() != 0) {

					hot_Type_Video_Adapter = new Hot_Type_Video_Adapter(mContext, list_Http_Type_Video);
					LogUtils.i(TAG, list_Http_Type_Video.size() + "\n" + list_Http_Type_Video.toString());
					hot_type_video_custom_gv.setAdapter(hot_Type_Video_Adapter);

				}
				break;
			// 10 replaces the everyone-watches list and adapter when the list is non-null.
			case 10:
				if (msg.obj != null) {
					list_All_Like = (List<VideoWithTypeBo>) msg.obj;
					hot_all_like_adapter = new Hot_All_Like_Adapter(list_All_Like, mContext);
					hot_all_like_gv.setAdapter(hot_all_like_adapter);
				}
				break;

			}
		}
	};

	/**
	 * Set on the fragment's container. On ACTION_UP or ACTION_MOVE it restores the brightness of
	 * the image last darkened through ImageUtil.
	 */
	public OnTouchListener VIEW_TOUCH_DARK_GROUP = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
				ImageUtil.changeLight(ImageUtil.g_selectView, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				ImageUtil.changeLight(ImageUtil.g_selectView, 0);
				break;

			}

			// Returning false leaves the event to normal touch handling, so clicks and scrolling
			// still work.
			return false;
		}
	};

	/**
	 * Same behaviour for the root view, which also reacts to ACTION_CANCEL.
	 */
	public OnTouchListener VIEW_TOUCH_DARK = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
				ImageUtil.changeLight(ImageUtil.g_selectView, 0);
				break;
			case MotionEvent.ACTION_UP:
				ImageUtil.changeLight(ImageUtil.g_selectView, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				ImageUtil.changeLight(ImageUtil.g_selectView, 0);
				break;

			}

			return false;
		}
	};

	/**
	 * Runs on the thread pool and reads every push row from the provider. When any exist, it
	 * replaces the application push list with them and labels the subjects through the handler;
	 * with no rows, nothing changes.
	 */
	private void select_Push_Data() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Uri uri = Uri.parse(PushContentProvider.URI_QUERY);
				Cursor c = mContext.getContentResolver().query(uri, null, null, null, null);
				List<Push_Data> list = new ArrayList<Push_Data>();
				while (c != null && c.moveToNext()) {
					list.add(new Push_Data(c.getInt(c.getColumnIndex("category_id")), c.getInt(c.getColumnIndex("video_id")), c.getInt(c
							.getColumnIndex("bookshelf_id")), c.getString(c.getColumnIndex("category_name"))));
				}

				// The cursor is closed once all rows have been read.
				if (c != null) {
					c.close();
				}

				if (list == null || list.size() == 0) {

				} else {
					// Posted to the handler, so the list replacement and labelling run where the
					// views and subject lists are updated.
					handler.post(new Runnable() {
						@Override
						public void run() {
							ECApplication.getInstance().clearPushList();
							ECApplication.getInstance().addPushListSize(list);
							for_push_lable();
						}
					});
				}

			}
		};

		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * Matches each push record by its video id against both subject lists. A main-subject match
	 * marks the header subject and queues message 15; a grid match marks that subject with status
	 * 1. Afterwards the grid is refreshed, and category-0 records that matched nothing are deleted
	 * from the provider and the list. deletePush then handles the other categories.
	 */
	private void for_push_lable() {
		List<Push_Data> list_push = ECApplication.getInstance().getPushList();
		// Records found in either subject list. The removal loop below keeps these, judged by
		// Push_Data equality.
		List<Push_Data> push_Data_CacheList = new ArrayList<Push_Data>();
		for (int j = 0; j < list_push.size(); j++) {

			Push_Data p = list_push.get(j);
			for (int i = 0; i < list_main_Subject.size(); i++) {

				if (p.getVideo_id() == list_main_Subject.get(i).getId()) {
					subject.setStatus(1);
					push_Data_CacheList.add(new Push_Data(0, (int) list_main_Subject.get(i).getId(), 0, ResUtil.getStringRES(mContext, R.string.main_home)));
					Message msg_subject = handler.obtainMessage();
					msg_subject.what = PUSH_SUBJECT_LABEL;
					handler.sendMessage(msg_subject);
					// break stops at the first matching main subject for this record.
					break;
				}
			}

			for (int i = 0; i < list_child_Subject.size(); i++) {
				if (p.getVideo_id() == list_child_Subject.get(i).getId()) {
					// A grid match keeps the original record in the cache list.
					push_Data_CacheList.add(p);
					list_child_Subject.get(i).setStatus(1);
					break;
				}

			}
		}
		Message msg_subject_child = handler.obtainMessage();
		msg_subject_child.what = PUSH_SUBJECT_CHILD_LABEL;
		handler.sendMessage(msg_subject_child);

		for (Iterator<Push_Data> it = list_push.iterator(); it.hasNext();) {
			Push_Data data = it.next();

			if (!push_Data_CacheList.contains(data) && data.getCategory_id() == 0) {
				int id = data.getVideo_id();
				Uri uri = Uri.parse("content://" + PushContentProvider.AUTHORITY + "/delete");
				mContext.getContentResolver().delete(uri, "video_id=?", new String[] { String.valueOf(id) });
				// Removing through the iterator keeps the loop valid while the shared list
				// shrinks.
				it.remove();
			}
		}
		push_Data_CacheList.clear();
		deletePush();
	}

	/**
	 * On the thread pool, deletes from the provider and the application push list every record
	 * whose category is neither 0 nor 2. Category-0 records are handled by for_push_lable.
	 */
	private void deletePush() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				List<Push_Data> list_push = ECApplication.getInstance().getPushList();

				for (Iterator<Push_Data> it = list_push.iterator(); it.hasNext();) {
					Push_Data data = it.next();

					if (data.getCategory_id() != 0 && data.getCategory_id() != 2) {
						int id = data.getCategory_id();
						Uri uri = Uri.parse("content://" + PushContentProvider.AUTHORITY + "/delete");
						mContext.getContentResolver().delete(uri, "category_id=?", new String[] { String.valueOf(id) });
						it.remove();
					}
				}

			}
		};

		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * The banner scrolls on its own only while the fragment is resumed; onPause stops it.
	 */
	@Override
	public void onResume() {
		LogUtils.i(TAG, "onResume");
		super.onResume();
		banner_gallery.startFling();
	}

	@Override
	public void onPause() {
		LogUtils.i(TAG, "onPause");
		super.onPause();
		banner_gallery.stopFling();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Matches the register call in onCreate, so events stop reaching this fragment once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending messages are dropped so they cannot touch the views of a destroyed screen. The
		// root view is detached because onCreateView reuses it and a view can have only one
		// parent.
		handler.removeCallbacksAndMessages(null);
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	/**
	 * On the thread pool, removes every push record for the subject from the application list and
	 * the provider. It then hides the header label when position is -1, or clears one grid cell's
	 * status via message 13.
	 */
	private void delete_Status(final long subject_id, final int position) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				List<Push_Data> list = ECApplication.getInstance().getPushList();

				for (Iterator<Push_Data> it = list.iterator(); it.hasNext();) {
					Push_Data data = it.next();
					// The long id is compared as an int parsed from its decimal text.
					if (data.getVideo_id() == Integer.valueOf(String.valueOf(subject_id))) {
						it.remove();
					}
				}

				Uri uri = Uri.parse("content://" + PushContentProvider.AUTHORITY + "/delete");
				mContext.getContentResolver().delete(uri, "video_id=?", new String[] { String.valueOf(subject_id) });
				if (position == -1) {
					Message msg = handler.obtainMessage();
					msg.what = 14;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = PUSH_SUBJECT_CHILD_DELETE_LABEL;
					// The position is folded into the grid list; for example, position 9 with 4
					// subjects clears subject 1.
					msg.obj = position % list_child_Subject.size();
					handler.sendMessage(msg);
				}

			}
		};

		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * Acts only when both userName and userID are present. With userValidStatus 1 it saves the
	 * picture URL and name to the userinfo preferences, shows a sending dialog and uploads the id;
	 * otherwise it shows a toast.
	 */
	private void updateInfo(HashMap<String, Object> map) {
		if (map != null) {
			if (map.get("userName") != null && map.get("userID") != null) {

				String userName = String.valueOf(map.get("userName"));
				String userID = String.valueOf(map.get("userID"));
				StringBuffer result = new StringBuffer();
				result.append("userName:").append(userName).append(" userID:").append(userID);

				// userValidStatus must be present and an Integer, because the value is unboxed
				// directly.
				int status = (int) map.get("userValidStatus");

				if (status == 1) {
					Editor editor = mContext.getSharedPreferences("userinfo", 0).edit();
					editor.putString("headPictureURL", String.valueOf(map.get("headPictureURL")));
					editor.putString("userName", userName);
					editor.commit();

					String accesstoken = String.valueOf(map.get("accesstoken"));
					Bundle bundle = new Bundle();
					bundle.putInt("getNickName", 1);

					if (pd_info != null) {
						if (pd_info.isShowing()) {
							pd_info.dismiss();
						}
						pd_info = null;
					}
					pd_info = CustomProgressDialog.createDialog(mContext);
					pd_info.setMessage("正在发送数据...");
					pd_info.setCancelable(true);
					pd_info.setCanceledOnTouchOutside(false);
					pd_info.show();
					upLoadingId_Thread(userID);
				} else {
					Toast.makeText(mContext, getResources().getString(R.string.nostatususer), Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Moves the login request off the calling thread onto the thread pool.
	 */
	private void upLoadingId_Thread(final String userid) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				upLoading(userid);

			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * Posts the user id as a form field to the login endpoint. code records the outcome: 1 for
	 * HTTP 200 with the body read, 2 for any other status, 3 for an exception.
	 */
	private void upLoading(String userid) {
		String url = PATH + "/login";
		RequestBody formBody = new FormEncodingBuilder().add("huaweiId", userid).build();
		Request request = new Request.Builder().url(url).post(formBody).addHeader("Content Type", "application/x-www-form-urlencoded").build();
		int code = 0;
		String json = "";
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				json = response.body().string();
				code = 1;
			} else {
				response.body().close();
				code = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 3;
		}
		// On success the returned userId is stored in preferences and in the field, a Buy_Item
		// event and a Login_Bus event are posted, and message 18 is sent. A body without a numeric
		// userId ends in the catch without sending 18.
		if (code == 1 ) {

			try {
				JSONObject jsonObject = new JSONObject(json);
				String userId_sf = jsonObject.getString("userId");
				Editor editor = mContext.getSharedPreferences("userinfo", 0).edit();
				editor.putLong("userId", Long.valueOf(userId_sf));
				editor.commit();
				userId = Long.valueOf(userId_sf);
				EventBus.getDefault().post(new Buy_Item(3000));
				EventBus.getDefault().post(new Login_Bus(1, Long.parseLong(userId_sf)));
				Message msg = handler.obtainMessage();
				msg.what = 18;
				handler.sendMessage(msg);
				PreferencesDB.getInstance().setLogin(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// A non-200 status or an exception also sends message 18.
			Message msg = handler.obtainMessage();
			msg.what = 18;
			handler.sendMessage(msg);
		}
	}

	// ****************游戏********************//
	private void getUserInfo() {

		// Reads the stored user id into userId, falling back to 0 when no login has been saved.
		SharedPreferences preferences = mContext.getSharedPreferences("userinfo", 0);

		userId = preferences.getLong("userId", 0l);
	}
	// 游戏
	public void getGame() {
		// Queues show_Data on the thread pool so the network call runs off the click handler's
		// thread.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				show_Data(0, 10, 1);
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * Blocks on one request for the game list. HTTP 200 sends the body as message 16; any other
	 * status or an exception sends message 17. Both close the loading dialog.
	 */
	private void show_Data(int typecode, int pageSize, int pageNum) {

		String url = "http://203.0.113.10:9080/fanxixuexi/rest/game/gamelist";

		Request request = new Request.Builder().url(url).build();
		Response response = null;
		try {
			response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				String json = "";
				// If reading the body fails, the message still goes out carrying an empty string.
				try {
					json = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = 16;
				msg.obj = json;
				handler.sendMessage(msg);

			} else {
				// The body of a non-200 response is closed so its connection is released.
				response.body().close();
				Message msg = handler.obtainMessage();
				msg.what = 17;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 17;
			handler.sendMessage(msg);

		}
	}

}
