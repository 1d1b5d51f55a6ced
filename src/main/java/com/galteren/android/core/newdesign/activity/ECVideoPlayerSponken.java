package com.galteren.android.core.newdesign.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.asset.AssetManager;
import com.galteren.android.core.audio.EcAudioRecorder;
import com.galteren.android.core.audio.StatusListener;
import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderStopEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderVolumeEvent;
import com.galteren.android.core.audio.player.ECMediaPlayer;
import com.galteren.android.core.audio.player.RAWAudioPlayer;
import com.galteren.android.core.audio.player.WordStudyCardAudioPlayer;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.EcResult;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.adapters.EcSponken_Adapter;
import com.galteren.android.core.newdesign.bean.SpokenBean;
import com.galteren.android.core.newdesign.bean.Spoken_Progree;
import com.galteren.android.core.newdesign.events.EcSlowSpeakEndEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlayPhonemesEvent;
import com.galteren.android.core.newdesign.events.WordDialog;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.galteren.android.core.newdesign.util.EcSponkenUtils;
import com.galteren.android.core.newdesign.util.MDProgressWheel;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.newdesign.util.ScreenUtils;
import com.galteren.android.core.newdesign.util.SponkenMethodUtils;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.galteren.android.core.newdesign.widgets.EcWordPhonemeTile;
import com.galteren.android.core.speakresult.SpeakResultScore;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.video.widget.VUMeterView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

/**
 * Activity that also receives token state changes, which it ignores, and its own VideoView's
 * prepared, completion and error callbacks, which keep videoState in step with the player.
 */
@SuppressLint("ResourceAsColor")
public class ECVideoPlayerSponken extends DefaultActivity implements EcSessionManager.TokenStateChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

    private static final int MSTOP =1 ;
    private static final int MPAUSE =2;
    private static final int MPLAY =0;
    /**
     * Message codes for handler. Several share values with the IMG_* tags below: CHANGETIME and
     * IMG_RECORDING_START_TAG are both 3, and SHOWWORDCONTENT and IMG_RECORDING_FINISH_TAG are
     * both 4. A message "what" and a view tag are told apart only by where they are used.
     */
    private static final int NO_DATA_SOCRE = 11;
    private static final int SHOWWORDCONTENT = 4;
    private static final int UPDATA_LISTVIEW = 10;
    private static final int BUTTON_TAG = 20;
    private static final int DISPLAYLOADING = 21;
    private static final int HIDELOADING = 22;
    private  static final  int PROGRESSBAR = 23;
    private static final int AGAIN_START = 24;
    /**
     * Values stored as iv_control's tag, which the iv_control click listener switches on.
     * IMG_PLAY_TAG, IMG_NEXT_TAG, IMG_LISTEN_MY_TAG, IMG_REPEAT_TAG and IMG_AUTOMATIC_STOP are
     * also sent as handler messages that swap the icon.
     */
    private static final int IMG_PLAY_TAG = 1;
    private static final int IMG_PAUSE_TAG = 2;
    private static final int IMG_RECORDING_START_TAG = 3;
    private static final int IMG_RECORDING_FINISH_TAG = 4;
    private static final int IMG_NEXT_TAG = 5;
    private static final int IMG_LISTEN_MY_TAG = 6;
    private static final int IMG_REPEAT_TAG = 7;
    private static final int IMG_AUTOMATIC_STOP = 9;
    /**
     * Tag put on ecvideocompare. A click while this tag is set replays the kept recording for the
     * current line.
     */
    private static final int BUTTON_TAG_COMPARED=1;
    /**
     * Message that refreshes the elapsed-time label and reposts itself every 200 ms. It is the
     * literal 3 that onError and onCompletion remove.
     */
    private static final int CHANGETIME=3;
    private static final int SHOW_LEVEL=25;
    /**
     * Pool names for ThreadPoolManager. Each name is the key passed to getAndCreateThreadPool and
     * also the handle passed to shutdownThreadPool in onDestroy.
     */
    private static final String THREAD_GETALL_DATA="获取页面数据";
    private static final String THREAD_GETRECORDER_DATA="初始化录音数据";
    private static final String THREAD_PLAYER="视频播放";
    private static final String THREAD_SLOW_PLAY="慢放";
    private static final String THREAD_CARDAUDIOPLAYER="播放语法";
    private static final String THREAD_CACHE="查询缓存进度";
    /**
     * Colours for list_color entries: the first marks a line with a non-zero score, the second a
     * line without one.
     */
    private static final String bg_progree="#7FFF00";
    private static final String default_bg_progree="#f7f7f7";
    /**
     * Created on the THREAD_GETRECORDER_DATA pool, so startRecording and stopRecording depend on
     * that task having finished.
     */
    private  EcAudioRecorder audioRecorder;
    /**
     * Set once the pre-draw listener in getHeightView has computed viewHeight. Later calls skip
     * the measurement.
     */
    private boolean hasMeasured;
    /**
     * Space left below the video area. Message 100 passes it to EcSponken_Adapter when it builds
     * the list.
     */
    private int viewHeight=0;
    private  Preferences pref ;
    /**
     * Two-decimal format used to round ratios by formatting and parsing back. With the pattern
     * "##.00", 0.87 formats as ".87", and Double.parseDouble reads that back as 0.87.
     */
    private DecimalFormat df=null;
    private EcConstants.ActivityType activityType;
    private Button btn_normal,btn_slowmotion;
    private VideoView videoview;
    private ImageView iv_control;
    private TextView tv_all_time;
    private TextView tv_change_time;
    private TextView tv_control_hint;
    private ListView lv_content;
    private RelativeLayout rl_show_word_dialog;
    private LinearLayout ll_time;
    private Button eccloseStudyCard;
    private VUMeterView ecVideoStatusVuMeter;
    private RelativeLayout rl_videoview;
    private RelativeLayout rl_videoinfo;
    private LinearLayout ll_play_btn;
    private ProgressBar prbbar;
    private EcSponken_Adapter adapter;
    private FrameLayout fl_top,fl_statuc;
    private Random random;
    private ProgressDialog progressDialog;
    private ProgressDialog slowProgressDialog;
    private RAWAudioPlayer rawAudioPlayer;
    /**
     * Word statuses ("GOOD", "OKAY" or "BAD") for the line being graded. getWordStatus appends to
     * whatever list this field holds, so every caller assigns a fresh list before walking a line's
     * words.
     */
    private List<String> list_status=null;
    /**
     * Per-line speaking progress keyed by EcLine. initializeProgress builds it, and each accepted
     * recording result replaces its line's entry.
     */
    private ArrayMap<EcLine, EcSpokenLine> spokenLineMap;
    /**
     * Playback position in milliseconds saved before a pause. playerSeekTo and onPrepared use it
     * to resume, and a value of 0 means nothing to resume.
     */
    private int mLastPos = 0;
    /**
     * Index into list_Spoken of the line in play. Message 100 reverses list_Spoken, so index
     * size-1 is the dialog's first line and index 0 is its last; moving forward through the dialog
     * therefore decrements this value.
     */
    private int current_point = 0;
    /**
     * Kept by this class rather than read from the VideoView. pauseVideo, playerSeekTo and
     * VideoPositionWatcher all check it before acting.
     */
    private VIDEO_STATE videoState = VIDEO_STATE.IDLE;
    private String videoPath = "";
    private long courseId = -1;
    private long dialogId = 0 ;
    private EcDialog ecDialog = null;
    private EcWordPhonemeTile ecWordPhonemeTile;
    private ImageView ecWordSpeaker;
    private TextView ecWordTitle;
    private TextView ecWordPartOfSpeech;
    private TextView ecWordDefinition;
    private TextView ecWordExample;
    private LinearLayout ecPhonemesContainer;
    private HorizontalScrollView ecPhonemesScrollView;
    /**
     * Sound resource ids for the study-card word's phonemes, refilled on each SHOWWORDCONTENT
     * message. phonemeSoundIdsIndex steps through it by one on each phoneme event.
     */
    private List<Integer> phonemeSoundIds = new ArrayList<Integer>();
    private String audioUrl = "";
    private int phonemeSoundIdsIndex = 0;
    private Button ecvideocompare;
    private long msec=0;
    /**
     * One SpokenBean per practised line, holding its words, score, level and word statuses.
     * getWordList fills it in dialog order, and message 100 then reverses it once.
     */
    private List<SpokenBean> list_Spoken;
    private ImageView iv_level;
    /**
     * Progress colours kept in dialog order, unlike list_Spoken. The completion handler therefore
     * converts current_point with size - current_point - 1 before indexing it.
     */
    List<Spoken_Progree> list_color=new ArrayList<Spoken_Progree>();
    private  CustomProgressDialog myprogressDialog;
    private MDProgressWheel progress_wheel;
    private TextView  tv_result;
    /**
     * Percentage of lines with a non-zero score, shown by prbbar. With 3 of 4 lines scored it is
     * 75.
     */
    private int allPro=0;
    private LinearLayout ll_vidoe_status;
    /**
     * Main-thread handler that worker tasks and event methods post UI changes to. It also runs the
     * VideoPositionWatcher polls, so removeCallbacksAndMessages(null) stops both the time ticker
     * and the watcher.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                // Icon-only updates: the sender sets iv_control's tag itself before posting these
                // codes.
                case IMG_PLAY_TAG:
                    UITools.show(iv_control);
                    iv_control.setImageResource(R.drawable.btn_ico_play_big_bg);

                    break;
                case IMG_NEXT_TAG:

                    UITools.show(iv_control);
                    iv_control.setImageResource(R.drawable.btn_ico_play_big_bg);
                    break;
                case IMG_LISTEN_MY_TAG:

                    UITools.show(iv_control);
                    iv_control.setImageResource(R.drawable.btn_compare_bg);
                    break;

                case IMG_REPEAT_TAG :

                    UITools.show(iv_control);
                    iv_control.setImageResource(R.drawable.btn_mic_bg);
                    UITools.show(ecvideocompare);
                    break;

                // Shows the compare button. For BUTTON_TAG_COMPARED in msg.obj it also tags the
                // button so the next click replays the learner's recording; other values leave the
                // tag as it was.
                case BUTTON_TAG :

                    if(ecvideocompare.getVisibility()!=View.VISIBLE){
                        UITools.show(ecvideocompare);
                    }
                    int ecbutton_tag=(Integer)msg.obj;
                    switch (ecbutton_tag) {
                        case BUTTON_TAG_COMPARED:
                            ecvideocompare.setTag(BUTTON_TAG_COMPARED);
                            ecvideocompare.setText(R.string.comparing_recordings);
                            break;
                    }
                    break;
                // Shows the control with the stop icon while the video is held for the word study
                // card.
                case IMG_AUTOMATIC_STOP:
                    UITools.show(iv_control);
                    iv_control.setImageResource(R.drawable.btn_stop_recording_bg);

                    break;
                // Scrolls to the current line and hands the updated beans to the adapter, so new
                // levels and word colours appear.
                case UPDATA_LISTVIEW:
                    lv_content.setSelection(current_point);
                    adapter.notifyDataSetChanged_Socre(list_Spoken);
                    break;
                // Sent when the recognizer rejected or failed the recording. The mic icon returns,
                // and msg.obj carries the rejection code that picks the toast.
                case NO_DATA_SOCRE:
                    UITools.show(iv_control);
                    iv_control.setImageResource(R.drawable.btn_mic_bg);
                    int isOK=(Integer)msg.obj;
                    EcSponkenUtils.showToastBasedOnRejectionCode(ECVideoPlayerSponken.this,isOK);
                    break;
                // Fills the word study card from the EcWord and, when one was found, the learner's
                // EcSpokenWord for that word.
                case SHOWWORDCONTENT:
                    Bundle bundle = msg
                            .getData();
                    EcWord word = (EcWord) bundle
                            .getSerializable("ecword");
                    EcSpokenWord ecSpokenWord = (EcSpokenWord) bundle
                            .getSerializable("ecSpokenWord");
                    ecWordTitle.setText(word.getShow_word());

                    // The old tile's phonemes are cleared and the id list emptied before anything
                    // new is built. A word without a pronunciation therefore leaves an empty
                    // container and no phoneme sounds.
                    if (ecWordPhonemeTile != null) {
                        ecWordPhonemeTile.clearPhonemeContainer();
                    }
                    phonemeSoundIds.clear();
                    if (word.getPronunciation() != null) {
                        ecWordPhonemeTile = new EcWordPhonemeTile(
                                ECVideoPlayerSponken.this, ecPhonemesScrollView,
                                ecPhonemesContainer, activityType, word,
                                ecSpokenWord);
                        addAllPhonemeSoundsIdsToList();
                    }
                    String partOfSpeech = ECStringUtils.getPartsOfSpeech(
                            ECVideoPlayerSponken.this, word.getPartOfSpeech());
                    ecWordPartOfSpeech.setText(partOfSpeech + "");

                    String localizedDefinition = word
                            .getLocalizedDefinition();
                    String definition = word.getDefinition();
                    // Uses the definition in the learner's language when it exists, otherwise the
                    // default definition.
                    if (localizedDefinition != null) {
                        ecWordDefinition.setText(localizedDefinition);
                    } else {
                        ecWordDefinition.setText(definition);
                    }

                    ecWordExample.setText(word.getExample());
                    break;
                case  DISPLAYLOADING:
                    EcSponkenUtils.displayloading(progress_wheel);
                    break;
                case HIDELOADING:
                    EcSponkenUtils.hideLoading(progress_wheel);
                    break;
                case  PROGRESSBAR:
                    prbbar.setProgress(allPro);
                    break;
                case CHANGETIME:
                    int time=videoview.getCurrentPosition();
                    tv_change_time.setText(ECStringUtils
                            .formatTime(time) + " / ");
                    // Reposts itself 200 ms later. The loop ends only when message 3 is removed by
                    // onError, onCompletion or a removeCallbacksAndMessages call.
                    handler.sendEmptyMessageDelayed(3, 200L);
                    break;
                // Sent after slow playback finishes. The tabs switch back to normal speed and the
                // same line replays from its padded start.
                case  AGAIN_START:
                    again_start();
                    startVideo(list_Spoken.get(current_point).getEcLine());
                    break;
                // Shows the overall grade only when is_level is false, which means every line
                // already has a non-zero score.
                case  SHOW_LEVEL:
                    Bundle b=msg.getData();
                    boolean is_level=b.getBoolean("is_level");
                    double all_Score=b.getDouble("all_Score",0);
                    if(!is_level){
                        // Averages the line scores, rounds to two decimals and compares the result
                        // as a percentage. For scores 0.84 and 0.90 the average is 0.87, or 87,
                        // which falls in 80–92 and shows A.
                        double avg_Score=Double.parseDouble(df.format(all_Score/list_Spoken.size()));
                        UITools.show(tv_result);
                        String levevString;
                        if(((100.0*avg_Score)>=93)&&((100.0*avg_Score)<=100)){
                            tv_result.setBackgroundResource(R.drawable.ec_grade_bg_green);
                            levevString="A+";
                        }else if(((100.0*avg_Score)>=80)&&((100.0*avg_Score)<=92)){
                            tv_result.setBackgroundResource(R.drawable.ec_grade_bg_green);
                            levevString="A";
                        }else if(((100.0*avg_Score)>=70)&&((100.0*avg_Score)<=79)){
                            tv_result.setBackgroundResource(R.drawable.ec_grade_bg_yellow);
                            levevString="B+";
                        }else if(((100.0*avg_Score)>=60)&&((100.0*avg_Score)<=69)){
                            tv_result.setBackgroundResource(R.drawable.ec_grade_bg_yellow);
                            levevString="B";
                        }
                        else{
                            tv_result.setBackgroundResource(R.drawable.ec_grade_bg_red);
                            levevString="C";

                        }
                        tv_result.setText(levevString);

                    }
                    break;
                // Posted last by initializeProgress, once the dialog, progress and list_Spoken are
                // ready. It reverses list_Spoken in place, so running it a second time would put
                // the list back in dialog order and break every index rule that relies on the
                // reversal.
                case 100:
                    prbbar.setProgress(allPro);
                    Collections.reverse(list_Spoken);
                    adapter = new EcSponken_Adapter(ECVideoPlayerSponken.this, list_Spoken,
                            viewHeight);
                    lv_content.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Setting the URI starts preparation; onPrepared later sets videoState and
                    // starts the time ticker.
                    videoPath = ecDialog.getVideoUrl();
                    videoview.setVideoURI(Uri.parse(videoPath));
                    tv_all_time.setText(ECStringUtils.formatTime(ECStringUtils.parseStringTimeToLong(ecDialog.getDuration())));
                    // Finds the first unscored line in dialog order using a reversed copy, then
                    // maps that index back into the reversed list. With 5 lines and the first
                    // unscored line at dialog index 2, current_point becomes 5 - 3 = 2. If every
                    // line is scored, temp_index stays 0 and playback starts at the dialog's first
                    // line, index 4.
                    List<SpokenBean> temp_list=new ArrayList<SpokenBean>();
                    temp_list.addAll(list_Spoken);
                    Collections
                            .reverse(temp_list);
                    int temp_index=0;

                    int size=temp_list.size();
                    LOOP:     for(int i=0;i<size;i++){
                        if((temp_list.get(i).getLine_Score()==null)||(temp_list.get(i).getLine_Score()==0)){
                            temp_index=i;
                            break LOOP;
                        }
                    }
                    current_point=list_Spoken.size()-(temp_index+1);
                    startVideo(list_Spoken.get(current_point).getEcLine());
                    break;
            }
        }
    };

    /**
     * Reads activityType, dialogId, courseId and the title from the intent extras. Views are bound
     * before listeners are wired because videoViewsetting and OnClickListener use the fields that
     * findViewById fills. executeLoadingDialog starts the background loads that end in message
     * 100; until then list_Spoken is empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_video_player_sponken_activity);
        // Registers for the recorder, word-tap and phoneme events handled by the onEvent methods;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        showActionbarBackButton(true);
        activityType = (EcConstants.ActivityType) getIntent().getExtras()
                .getSerializable("activityType");
        dialogId = getIntent().getExtras().getLong("dialogId");
        courseId = getIntent().getExtras().getLong("courseId");
        String dialogTitle = getIntent().getExtras().getString("dialogTitle");
        setActionBarTitle(dialogTitle);
        list_Spoken=new ArrayList<SpokenBean>();
        findViewById();
        videoViewsetting();
        executeLoadingDialog();
        OnClickListener();
        // Starts with the normal-speed tab selected and the slow-motion tab unselected.
        ll_play_btn.setVisibility(View.VISIBLE);
        btn_normal.setBackgroundResource(R.drawable.speak_tab_left_selected);
        btn_normal.setTextColor(Color.parseColor("#28c06c"));
        btn_slowmotion
                .setBackgroundResource(R.drawable.speak_tab_right_normal);
        btn_slowmotion.setTextColor(getResources().getColor(R.color.text_65));

    }

    /**
     * Routes the VideoView's prepare, completion and error callbacks to this activity so
     * videoState follows the player.
     */
    private void videoViewsetting() {
        videoview.setOnPreparedListener(this);
        videoview.setOnCompletionListener(this);
        videoview.setOnErrorListener(this);
    }

    /**
     * Binds all views and creates df. The study-card views are looked up inside
     * rl_show_word_dialog.
     */
    private void findViewById() {
        df=new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US));
        ll_vidoe_status=(LinearLayout)findViewById(R.id.ll_vidoe_status);
        videoview = (VideoView) findViewById(R.id.videoview);
        rl_videoview = (RelativeLayout) findViewById(R.id.rl_videoview);
        iv_control = (ImageView) findViewById(R.id.iv_control);
        tv_all_time = (TextView) findViewById(R.id.tv_all_time);
        tv_change_time = (TextView) findViewById(R.id.tv_change_time);
        lv_content = (ListView) findViewById(R.id.lv_content);
        rl_show_word_dialog = (RelativeLayout) findViewById(R.id.rl_show_word_dialog);
        tv_control_hint = (TextView) findViewById(R.id.tv_control_hint);
        ecWordSpeaker = (ImageView) rl_show_word_dialog.findViewById(R.id.ecWordSpeaker);
        ecWordTitle = (TextView) rl_show_word_dialog.findViewById(R.id.ecWordTitle);
        ecWordPartOfSpeech = (TextView) rl_show_word_dialog.findViewById(R.id.ecWordPartOfSpeech);
        ecWordDefinition = (TextView) rl_show_word_dialog.findViewById(R.id.ecWordDefinition);
        ecWordExample = (TextView) rl_show_word_dialog.findViewById(R.id.ecWordExample);
        ecPhonemesContainer = (LinearLayout) rl_show_word_dialog.findViewById(R.id.ecPhonemesContainer);
        ecPhonemesScrollView = (HorizontalScrollView) rl_show_word_dialog.findViewById(R.id.ecPhonemesScrollView);
        eccloseStudyCard = (Button) rl_show_word_dialog.findViewById(R.id.eccloseStudyCard);
        ecVideoStatusVuMeter = (VUMeterView) findViewById(R.id.ecVideoStatusVuMeter);
        rl_videoinfo = (RelativeLayout) findViewById(R.id.rl_videoinfo);
        fl_top = (FrameLayout) findViewById(R.id.fl_top);
        fl_statuc = (FrameLayout) findViewById(R.id.fl_statuc);
        ecvideocompare = (Button) findViewById(R.id.ecvideocompare);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        progress_wheel = (MDProgressWheel) findViewById(R.id.mdprogress_wheel);
        prbbar = (ProgressBar) findViewById(R.id.prbbar);
        btn_normal = (Button) findViewById(R.id.btn_normal);
        btn_slowmotion = (Button) findViewById(R.id.btn_slowmotion);
        ll_play_btn = (LinearLayout) findViewById(R.id.ll_play_btn);
        iv_level = (ImageView) findViewById(R.id.iv_level);
        tv_result = (TextView) findViewById(R.id.tv_result);

    }

    /**
     * Installs the click handlers. Most of them stop slow or recording playback, call pauseVideo
     * and then startVideo, because startVideo only seeks and starts when the VideoView is not
     * already playing.
     */
    private void OnClickListener() {
        // Jumps to the tapped line. position is used directly as the list_Spoken index, which
        // matches the rows because the adapter was built from the already reversed list.
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (rl_show_word_dialog.getVisibility() == View.VISIBLE) {
                    UITools.hide(rl_show_word_dialog);
                    UITools.show(ll_vidoe_status);

                }
                // If a recording playback thread is still alive, the loading wheel is hidden and
                // the static RAWAudioPlayer.over is set to -1 before switching lines.
                if (rawAudioPlayer != null
                        && rawAudioPlayer.isAlive()) {
                    EcSponkenUtils.sendMsg(handler, 22);
                    RAWAudioPlayer.over = -1;
                }
                 new ECMediaPlayer().stop_Play();

                EcSponkenUtils.hideLoading(progress_wheel);
                btn_normal.setBackgroundResource(R.drawable.speak_tab_left_selected);
                btn_normal.setTextColor(Color.parseColor("#28c06c"));
                btn_slowmotion
                        .setBackgroundResource(R.drawable.speak_tab_right_normal);
                btn_slowmotion.setTextColor(getResources().getColor(R.color.text_65));
                pauseVideo();

                current_point = position;
                startVideo(list_Spoken.get(current_point).getEcLine());

            }
        });
        ecvideocompare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing or non-Integer tag counts as 0 and does nothing. With
                // BUTTON_TAG_COMPARED the whole kept recording is replayed, because start 0 and
                // end -1 leave comparing_Recordings' range unpadded.
                int tag = ecvideocompare.getTag() instanceof Integer ? (Integer) ecvideocompare.getTag() : 0;
                switch (tag) {
                    case BUTTON_TAG_COMPARED:
                        comparing_Recordings(list_Spoken.get(current_point).getEcLine(), 0, -1L);
                        break;
                    default:
                        break;

                }
            }
        });
        ecWordSpeaker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Plays the word audio on the THREAD_CARDAUDIOPLAYER pool.
                // setAudioButtonClickable(true) first resets phonemeSoundIdsIndex to 0, so a later
                // phoneme sequence starts from the first phoneme.
                ThreadPoolManager.getInstance()
                        .getAndCreateThreadPool(THREAD_CARDAUDIOPLAYER)
                        .execute(new Runnable() {

                            @Override
                            public void run() {
                                setAudioButtonClickable(true);

                                WordStudyCardAudioPlayer.play(
                                        ECVideoPlayerSponken.this, audioUrl, true);
                            }
                        });
            }
        });
        eccloseStudyCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the card, shows the status bar again and stops the word audio and its
                // pool. Any exception from stopping is printed and ignored.
                UITools.hide(rl_show_word_dialog);
                UITools.show(ll_vidoe_status);

                try {
                    WordStudyCardAudioPlayer.stop();
                    ThreadPoolManager.getInstance().shutdownThreadPool(
                            THREAD_CARDAUDIOPLAYER);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Tapping the video pauses it only while it is playing. It saves the position and tags
        // iv_control with IMG_PAUSE_TAG so the next tap resumes from mLastPos.
        rl_videoview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (isVideoOnPlay()) {

                    mLastPos = videoview.getCurrentPosition();
                    pauseVideo();
                    iv_control.setVisibility(View.VISIBLE);
                    iv_control.setImageResource(R.drawable.btn_ico_play_big_bg);
                    iv_control.setTag(IMG_PAUSE_TAG);
                }
            }
        });
        // Pauses the video and plays the current line from the dialog's slow audio. When that
        // finishes, the AGAIN_START message replays the line at normal speed.
        btn_slowmotion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pauseVideo();
                btn_normal.setBackgroundResource(R.drawable.speak_tab_left_normal);
                btn_normal.setTextColor(getResources().getColor(R.color.text_65));
                btn_slowmotion
                        .setBackgroundResource(R.drawable.speak_tab_right_selected);
                btn_slowmotion.setTextColor(Color.parseColor("#28c06c"));
                lv_content.setSelection(current_point);

                slowSpeak(ecDialog,
                        list_Spoken.get(current_point).getEcLine(),
                        current_point);
            }
        });
        // Switches back to normal speed by replaying the current line from its padded start. The
        // pause comes first because startVideo does nothing while the video is playing.
        btn_normal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_normal.setBackgroundResource(R.drawable.speak_tab_left_selected);
                btn_normal.setTextColor(Color.parseColor("#28c06c"));
                btn_slowmotion
                        .setBackgroundResource(R.drawable.speak_tab_right_normal);
                btn_slowmotion.setTextColor(getResources().getColor(R.color.text_65));
                if (rl_show_word_dialog.getVisibility() == View.VISIBLE) {
                    UITools.hide(rl_show_word_dialog);
                    UITools.show(ll_vidoe_status);
                }
                if (rawAudioPlayer != null
                        && rawAudioPlayer.isAlive()) {
                    EcSponkenUtils.sendMsg(handler, 22);
                    RAWAudioPlayer.over = -1;
                }
                pauseVideo();
                startVideo(list_Spoken.get(current_point).getEcLine());
            }
        });
        iv_control.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag set by earlier steps chooses the action. A missing tag counts as 0 and
                // matches no case.
                int tag = iv_control.getTag() instanceof Integer ? (Integer) iv_control.getTag() : 0;
                switch (tag) {
                    case IMG_PLAY_TAG:
                        // Same resume-point search as message 100: restarts at the first unscored
                        // line in dialog order.
                        List<SpokenBean> temp_list=new ArrayList<SpokenBean>();
                        temp_list.addAll(list_Spoken);
                        Collections
                                .reverse(temp_list);
                        int temp_index=0;

                        int size=temp_list.size();
                        for(int i=0;i<size;i++){
                            if((temp_list.get(i).getLine_Score()==null)||(temp_list.get(i).getLine_Score()==0)){
                                temp_index=i;
                                break;
                            }
                        }
                        current_point=list_Spoken.size()-(temp_index+1);
                        startVideo(list_Spoken.get(current_point).getEcLine());
                        break;
                    // Resumes from mLastPos only when the video is paused, and playerSeekTo also
                    // needs mLastPos to be above 0.
                    case IMG_PAUSE_TAG:
                        if (isVideoOnPause()) {

                            iv_control.setVisibility(View.GONE);
                            playerSeekTo(mLastPos);
                            iv_control.setTag(IMG_PLAY_TAG);
                        }
                        break;
                    case IMG_RECORDING_START_TAG:

                        recording();
                        break;
                    case IMG_RECORDING_FINISH_TAG:
                        stopRecording();
                        break;
                    // Advances to the next dialog line, which has a lower index, and marks the
                    // control as a play button.
                    case IMG_NEXT_TAG:
                        nextVideo();
                        iv_control.setTag(IMG_PLAY_TAG);
                        break;
                    // Only retags the control; no playback starts here.
                    case IMG_LISTEN_MY_TAG:
                        iv_control.setTag(IMG_PLAY_TAG);


                        break;
                    case IMG_REPEAT_TAG:
                        recording();
                        break;
                    // Ends the hold set when a word was tapped mid-play. The video resumes from
                    // the saved position if it is not playing, and mLastPos is then cleared so
                    // onPrepared will not seek back to it.
                    case IMG_AUTOMATIC_STOP:
                        UITools.hide(iv_control);
                        if (!videoview.isPlaying()) {
                            playerSeekTo(mLastPos);
                        }

                        mLastPos = 0;
                        break;



                }
            }
        });
    }


    /**
     * Starts two independent pool tasks: one loads the dialog and chains into progress loading,
     * the other builds pref and audioRecorder. Nothing orders the two, so the recorder may be
     * ready before or after the list appears.
     */
    private void executeLoadingDialog() {
        ThreadPoolManager.getInstance()
                .getAndCreateThreadPool(THREAD_GETALL_DATA)
                .execute(new LoadingDialog(dialogId));


        ThreadPoolManager.getInstance()
                .getAndCreateThreadPool(THREAD_GETRECORDER_DATA)
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        // accountId stays 0, so the recorder is always built with account id 0.
                        long accountId = 0;
                        pref = new Preferences(
                                ECVideoPlayerSponken.this);
                        audioRecorder = new EcAudioRecorder(
                                Config.getRecognizerUrl(ECVideoPlayerSponken.this),(int) accountId,
                                pref.getSiteLanguage());

                    }
                });
    }


    /**
     * Pool task that loads the dialog in the site language. On success it stores the dialog in the
     * activity's ecDialog field and queues progress loading. When loading throws EcException the
     * exception is only wrapped in result and no further step runs, so list_Spoken stays empty.
     */
    private class LoadingDialog implements Runnable{
        private long dialogId_Thread;
        public LoadingDialog(long dialogId_Thread){
            this.dialogId_Thread=dialogId_Thread;
        }

        @Override
        public void run() {
            EcResult<EcDialog, EcException> result = null;
            Preferences preference = new Preferences(ECVideoPlayerSponken.this);
            String nativeLanguage = preference.getSiteLanguage();

            try {
                EcDialog ecDialog = EcContentManager.getInstance().loadDialog(
                        ECVideoPlayerSponken.this, dialogId_Thread, nativeLanguage);
                result = new EcResult<EcDialog, EcException>(ecDialog);

            } catch (EcException e) {
                result = new EcResult<EcDialog, EcException>(null, e);

            }
            if (result != null && result.getResult() != null) {
                ecDialog = result.getResult();
                executeLoadingDialogProgress(ecDialog);
            }
        }
    }




    /**
     * Picks the lines to practise; only DIALOG_SPEAK is handled. With the featured-lines
     * preference it uses the course's featured lines when courseId is set and that list is
     * non-empty, otherwise the dialog's featured lines; without the preference it uses all lines.
     * The result is also appended to list_EcLine, which getWordList reads.
     */
    private List<EcLine> getLines(EcDialog ecDialog,EcConstants.ActivityType activityType) {
        List<EcLine> lines = null;
        switch (activityType) {
            case DIALOG_SPEAK:
                if (new Preferences(this).getSpeakFeaturedLinesOnly()) {
                    if (courseId != -1 && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
                        lines = ecDialog.getCourseFeaturedLines(courseId);
                    } else {
                        lines = ecDialog.getFeaturedLines();
                    }
                } else {
                    lines = ecDialog.getLines();
                }
                break;
        }
        list_EcLine.addAll(lines);
        return lines;
    }

    /**
     * Marks the error state and stops the time ticker. Returning false tells the player the error
     * was not handled here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("TAG", "视频播放错误：onError()");
        videoState = VIDEO_STATE.ERROR;
        handler.removeMessages(3);
        return false;
    }
    /**
     * Reached when the video plays to its end. The state returns to IDLE and the time ticker
     * stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("TAG", "视频播放完毕：onCompletion()");
        videoState = VIDEO_STATE.IDLE;
        handler.removeMessages(3);
    }

    /**
     * Called once setVideoURI has prepared the video. A positive mLastPos, such as one saved by
     * onPause, is restored and playback resumed; the time ticker starts either way.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("TAG", "视频准备播放：onPrepared()");
        videoState = VIDEO_STATE.PLAYING;
        UITools.hide(iv_control);
        videoview.setBackgroundColor(Color.TRANSPARENT);
        if (mLastPos > 0 && videoview != null) {
            videoview.seekTo(mLastPos);
            videoState = VIDEO_STATE.PLAYING;
            videoview.start();
        }
        handler.sendEmptyMessage(CHANGETIME);
    }
    /**
     * Plays one line. Pending handler messages and watchers are cleared first so an older line's
     * watcher cannot end this line. The player pool is recreated, and its task hands the seek and
     * start back to the UI thread through runOnUiThread. A watcher with this line's cue end is
     * posted at once.
     */
    private void startVideo(final EcLine bean) {

        UITools.show(ll_time);
        UITools.hide(iv_control);
        UITools.hide(ecvideocompare);
        lv_content.setSelection(current_point);

        ThreadPoolManager.getInstance().shutdownThreadPool(THREAD_PLAYER);
        handler.removeCallbacksAndMessages(null);
        ThreadPoolManager.getInstance()
                .getAndCreateThreadPool(THREAD_PLAYER).execute(new Runnable() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!videoview.isPlaying()) {
                            // Seeks a little before the cue start; getCurrentLinePaddedCueStart
                            // picks the point.
                            int msec = getCurrentLinePaddedCueStart(bean);
                            videoview.seekTo(msec);
                            videoview.start();
                            videoState = VIDEO_STATE.PLAYING;
                            handler.sendEmptyMessage(CHANGETIME);
                        }
                    }
                });

            }
        });

        handler.post(new VideoPositionWatcher(bean.getCueEnd(), bean));
    }
    /**
     * Like startVideo, but seeks to a millisecond position given by the caller and leaves the
     * control views and videoState unchanged.
     */
    private void continuousstartVideo(final EcLine bean,final int msec) {
        handler.removeCallbacksAndMessages(null);

        ThreadPoolManager.getInstance().shutdownThreadPool(THREAD_PLAYER);
        lv_content.setSelection(current_point);

        ThreadPoolManager.getInstance()
                .getAndCreateThreadPool(THREAD_PLAYER).execute(new Runnable() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!videoview.isPlaying()) {
                            videoview.seekTo(msec);
                            videoview.start();
                            handler.sendEmptyMessage(CHANGETIME);
                        }
                    }
                });

            }
        });

        handler.post(new VideoPositionWatcher(bean.getCueEnd(), bean));
    }
    /**
     * Moves to the next dialog line by decrementing current_point, since list_Spoken is reversed.
     * Any exception from the list lookup is caught and printed.
     */
    private void nextVideo() {
        try {
            if (current_point < 0) {
                Log.e("TAG", "下标出界了");
            } else {

                current_point--;
                startVideo(list_Spoken.get(current_point)
                        .getEcLine());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks where to seek so a line's start is not clipped. With a cue start of 5000: if the
     * previous line ended at 4000, the 1000 ms gap exceeds 750 and playback starts at 4250; if it
     * ended at 4800, the start moves back by half of the 200 ms gap, to 4900. A negative result
     * falls back to the cue start itself.
     */
    private int getCurrentLinePaddedCueStart(EcLine ecLine) {
        int cueStart = ecLine.getCueStart();
        int paddedCueStart = cueStart - 750;
        int prevLineEndAndStartLength = cueStart - getPrevLineEnd();
        int padding = cueStart;

        if (getPrevLineEnd() > 0) {
            if (prevLineEndAndStartLength > 750) {
                padding = paddedCueStart;
            } else {
                padding = (int) (cueStart - (prevLineEndAndStartLength * 0.5));
            }
        }

        // A previous end of 0 covers both the dialog's first line and a previous line whose cue
        // end is 0. Both get a 200 ms lead, so a cue start of 5000 gives 4800.
        if (getPrevLineEnd() == 0) {
            padding = cueStart - 200;
        }

        if (padding < 0) {
            padding = cueStart;
        }
        return padding;
    }

    /**
     * Returns the cue end of the line before the current one in dialog order, which sits at
     * current_point + 1 in the reversed list. For the dialog's first line (index size - 1) it
     * returns 0.
     */
    private int getPrevLineEnd() {
        int prevLineEnd = 0;
        if (current_point != list_Spoken.size() - 1) {
            prevLineEnd = list_Spoken.get(current_point + 1).getEcLine()
                    .getCueEnd();
        }
        return prevLineEnd;
    }

    // 视频控制方法
    private void pauseVideo() {

        // Pauses only from PLAYING and only when the VideoView allows it, so later calls do
        // nothing and videoState stays PAUSED for playerSeekTo.
        if (isVideoOnPlay() && videoview.canPause()) {
            try {
                videoview.pause();
                videoState = VIDEO_STATE.PAUSED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as pauseVideo but records STOP; playerSeekTo accepts either state.
     */
    private void stopVideo() {
        if (isVideoOnPlay() && videoview.canPause()) {
            videoview.pause();
            videoState = VIDEO_STATE.STOP;
        }
    }

    /**
     * Resumes from a saved position. It does nothing for a position of 0 or less, or when the
     * state is neither PAUSED nor STOP.
     */
    private void playerSeekTo(int current) {
        if (videoview != null
                && current > 0
                && (videoState == VIDEO_STATE.PAUSED || videoState == VIDEO_STATE.STOP)) {
            videoview.seekTo(current);
            videoState = VIDEO_STATE.PLAYING;
            videoview.start();
        }
    }

    private boolean isVideoOnIdle() {
        return videoState == VIDEO_STATE.IDLE;
    }

    private boolean isVideoOnStop() {
        return videoState == VIDEO_STATE.STOP;
    }

    private boolean isVideoOnPause() {
        return videoState == VIDEO_STATE.PAUSED;
    }

    private boolean isVideoOnPlay() {
        return videoState == VIDEO_STATE.PLAYING;
    }

    private boolean isVideoOnError() {
        return videoState == VIDEO_STATE.ERROR;
    }

    /**
     * A null title leaves the action bar title unchanged.
     */
    private void setActionBarTitle(String title) {
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Hides the home and up affordances and keeps the title visible.
     */
    private void showActionbarBackButton(boolean isBackButtonEnabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * States this class tracks for the VideoView: IDLE after completion, ERROR after onError,
     * PLAYING from start or prepare, PAUSED or STOP from the pause methods.
     */
    private enum VIDEO_STATE {
        IDLE, STOP, PLAYING, PAUSED, ERROR
    }



    /**
     * Polls the player from the main thread. Each run either finishes the line or posts a fresh
     * watcher with the same end time, so the check repeats on every loop turn until the line end
     * is passed while PLAYING, or until handler callbacks are cleared. The reposted watcher
     * carries no EcLine; onePlayFinish decides by current_point rather than by its argument.
     */
    private class VideoPositionWatcher implements Runnable {
        private int endTime;
        private EcLine line;

        public VideoPositionWatcher(int endTime) {
            this.endTime = endTime;
        }

        public VideoPositionWatcher(int endTime, EcLine line) {
            this.line = line;
            this.endTime = endTime;
        }

        @Override
        public void run() {

            // Both conditions must hold. A paused video never finishes the line, so polling
            // continues until playback resumes past the end or the handler is cleared.
            if (isVideoOnPlay() && isCurrentPositionOnLineEnd(endTime)) {
                onePlayFinish(line);
                pauseVideo();
            } else {
                // wait...
                handler.post(new VideoPositionWatcher(endTime));
            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears viewHeight and registers the pre-draw listener; getHeightView fills viewHeight
        // only on its first measurement.
        viewHeight=0;
        getHeightView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position so onPrepared or a play tap can resume there, then pauses.
        mLastPos = videoview.getCurrentPosition();
        pauseVideo();
    }

    /**
     * Reads the cached progress on the THREAD_CACHE pool; this step runs only after the dialog has
     * loaded.
     */
    private void executeLoadingDialogProgress(EcDialog ecDialog) {
        ThreadPoolManager.getInstance()
                .getAndCreateThreadPool(THREAD_CACHE)
                .execute(new LoadDialogProgressFromCache(ecDialog));
    }

    /**
     * Pool task that reads cached speaking progress for the dialog. A load failure is printed, and
     * initializeProgress still runs with null, so the lines appear without earlier scores.
     */
    private class LoadDialogProgressFromCache implements Runnable {
        private EcDialog ecDialog;

        private LoadDialogProgressFromCache(EcDialog ecDialog) {
            this.ecDialog = ecDialog;
        }

        @Override
        public void run() {
            EcDialogProgress ecDialogProgress = null;

            try {
                ecDialogProgress = EcProgressManager.getInstance()
                        .loadDialogProgressFromCache(ECVideoPlayerSponken.this, ecDialog);
            } catch (EcException e) {
                e.printStackTrace();
            }

            initializeProgress(ecDialogProgress);
        }
    }

    /**
     * Runs on the THREAD_CACHE thread. It builds spokenLineMap and list_Spoken, restores scores
     * from cached word results when any progress exists, and fills list_color and allPro. It then
     * posts SHOW_LEVEL and message 100 in that order, so the main thread shows the grade before
     * building the list.
     */
    private void initializeProgress(EcDialogProgress ecDialogProgress) {
        EcActivityProgress ecSpeakActivityProgress = null;
        if(ecDialogProgress!=null){
            ecSpeakActivityProgress = ecDialogProgress.getSpeakActivityProgress();
        }

        spokenLineMap = ProgressUtil.createSpokenLineMap(
                getLines(ecDialog, activityType), ecSpeakActivityProgress);
        getWordList(list_EcLine);
        if(spokenLineMap.size()>0){
            getOldWordStatus();
        }

        // Counts lines with a non-zero score. Any unscored line sets is_level, which keeps the
        // overall grade hidden.
        int count=0;
        boolean is_level=false;
        double all_Score=0;
        for(int i=0;i<list_Spoken.size();i++){
            if((list_Spoken.get(i).getLine_Score()==null)||(list_Spoken.get(i).getLine_Score()==0)){
                list_color.add(new Spoken_Progree(Color.parseColor(default_bg_progree)));
                is_level=true;
            }else{
                all_Score+=list_Spoken.get(i).getLine_Score();
                count++;
                list_color.add(new Spoken_Progree(Color.parseColor(bg_progree)));
            }
        }
        Double d_count=new Double(count);
        Double d_size=new Double(list_Spoken.size());
        // Ratio rounded to two decimals, then turned into a percentage: 3 of 4 lines gives .75 and
        // an allPro of 75.
        double d_pro=Double.parseDouble(df.format(d_count/d_size));
        allPro=(int) (d_pro*100);
        Message msg_level=handler.obtainMessage();
        msg_level.what=SHOW_LEVEL;
        Bundle b=new Bundle();
        b.putBoolean("is_level",is_level);
        b.putDouble("all_Score",all_Score);
        msg_level.setData(b);
        handler.sendMessage(msg_level);
        Message msg = handler.obtainMessage();
        msg.what = 100;
        handler.sendMessage(msg);
    }

    /**
     * True once the position is more than 250 ms past the line's cue end. With an end of 8000, the
     * watcher finishes the line at the first poll after 8250.
     */
    private boolean isCurrentPositionOnLineEnd(int endTime) {
        return endTime + 250 < videoview.getCurrentPosition()
                || (!hasNextLine() && videoview.getCurrentPosition() - endTime > 250);
    }

    /**
     * True while current_point + 1 is a valid index, that is, while the current line is not the
     * dialog's first line.
     */
    private boolean hasNextLine() {
        return current_point + 1 < list_Spoken.size();
    }

    /**
     * Builds one SpokenBean per line, in the order given, holding the line's matched words and no
     * score yet.
     */
    private void getWordList(List<EcLine> ecLine){
        ArrayMap<Integer, List<EcWord>> map=new ArrayMap<Integer, List<EcWord>>();
        List<EcWord> list;
        int size=ecLine.size();
        for(int i=0;i<size;i++){
            list=new ArrayList<EcWord>();
            List<EcLineWordMatch> lineWordMatches=ecLine.get(i).getLineWordMatches();
            for (EcLineWordMatch lineWordMatch : lineWordMatches) {
                EcWord ecWord = lineWordMatch.getEcWord();
                list.add(ecWord);
            }
            map.put(i,list);
            list_Spoken.add(new SpokenBean(ecLine.get(i).getLineId(),ecLine.get(i),list,null,null,""));
        }
        map.clear();
    }


    /**
     * Token changes are ignored on this screen.
     */
    @Override
    public void tokenStateChanged(EcSessionManager.TOKEN_STATE newState) {
    }

    /**
     * 点击生词
     */
    public void onEventMainThread(WordDialog event) {
        // A tapped word opens the study card. If the video was playing, it is paused, the position
        // is saved and iv_control becomes the IMG_AUTOMATIC_STOP button that resumes it.
        if (videoview.isPlaying()) {
            pauseVideo();
            // 如果正在播放，记录播放的位置
            mLastPos = videoview.getCurrentPosition();
            iv_control.setTag(IMG_AUTOMATIC_STOP);
            EcSponkenUtils.sendMsg(handler, IMG_AUTOMATIC_STOP);
        }
        pauseVideo();
        UITools.show(rl_show_word_dialog);
        UITools.hide(ll_vidoe_status);
        EcWord ecWord = event.getEcWord();
        // event.getLine() is used as the list_Spoken index. The learner's spoken-word record is
        // looked up only when that line has a score and the activity is DIALOG_SPEAK.
        int position=event.getLine();
        // 如果存在则判断缓存进度单词颜色
        EcSpokenWord ecSpokenWord = null;
        try {
            if((!list_Spoken.isEmpty())&& (list_Spoken.get(position).getLine_Score() != null) && activityType == EcConstants.ActivityType.DIALOG_SPEAK){
                // The sequence map is created empty here, so the lookup always uses sequence 1,
                // the word's first occurrence in the line.
                Map<String, Integer> wordSequence = new HashMap<String, Integer>();
                int sequence = 1;
                String sequenceKey = ""+ecWord.getWordRootId() + ecWord.getWordInstanceId();
                if (wordSequence.containsKey(sequenceKey)) {
                    sequence = wordSequence.get(sequenceKey) + 1;
                }
                ecSpokenWord = getEcSpokenWord(ecWord,sequence,list_Spoken.get(position).getEcLine());
            }

            // Kept for the speaker button and the phoneme sequence; the card itself is filled by
            // the SHOWWORDCONTENT message.
            audioUrl = ecWord.getAudioUrl();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ecword", ecWord);
            bundle.putSerializable("ecSpokenWord", ecSpokenWord);
            Message msg = handler.obtainMessage();
            msg.what = SHOWWORDCONTENT;
            msg.setData(bundle);
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onEventMainThread(EcAudioRecorderVolumeEvent event) {
        // Drives the VU meter from the recorder's volume events while recording.
        ecVideoStatusVuMeter.update(event.getVolume());
    }

    @Override
    protected void onDestroy() {
        // Stops playback and unregisters from EventBus. It then drops pending handler work,
        // including any watcher, and shuts down each pool this screen creates.
        super.onDestroy();
        videoState = VIDEO_STATE.STOP;
        if (videoview != null) {
            videoview.stopPlayback();
        }
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);

        ThreadPoolManager.getInstance().shutdownThreadPool(THREAD_GETALL_DATA);
        ThreadPoolManager.getInstance().shutdownThreadPool(THREAD_GETRECORDER_DATA);
        ThreadPoolManager.getInstance().shutdownThreadPool(THREAD_CARDAUDIOPLAYER);
        ThreadPoolManager.getInstance().shutdownThreadPool(THREAD_PLAYER);
        ThreadPoolManager.getInstance().shutdownThreadPool(THREAD_CACHE);
    }

    // 播放语法
    private void addAllPhonemeSoundsIdsToList() {
        // Appends the new tile's phoneme sound ids; the SHOWWORDCONTENT case clears the list
        // first.
        phonemeSoundIds.addAll(ecWordPhonemeTile.getPhonemeSoundIds());
    }

    public void onEvent(EcWordStudyCardPlayPhonemesEvent event) {
        // Each event plays the next phoneme and highlights its tile. Once the index reaches the
        // list size, the whole word plays and the index resets to 0. With three phonemes, events
        // one to three play phonemes 0 to 2 and the fourth plays the word.
        if (phonemeSoundIds.size() == phonemeSoundIdsIndex) {
            WordStudyCardAudioPlayer.play(this, audioUrl, false);
            setAudioButtonClickable(true);
        } else {
            playWordAudio(phonemeSoundIds.get(phonemeSoundIdsIndex));
            ecWordPhonemeTile
                    .highLightCurrentPhonemeTile(phonemeSoundIdsIndex);
            phonemeSoundIdsIndex++;
        }
    }

    private void playWordAudio(int soundResId) {
        WordStudyCardAudioPlayer.play(this, soundResId);
    }

    protected void setAudioButtonClickable(boolean isClickable) {
        // Enabling the speaker also resets the phoneme index, so the next sequence starts at the
        // first phoneme.
        if (isClickable) {
            phonemeSoundIdsIndex = 0;
        }
        ecWordSpeaker.setClickable(isClickable);
    }

    public void onePlayFinish(EcLine line) {
        // Ends playback of a line. Clearing the handler also stops the time ticker and the
        // watcher, and the mic is shown so the next iv_control tap records. When the current line
        // already has a score, the compare button is shown as well.
        handler.removeCallbacksAndMessages(null);
        ThreadPoolManager.getInstance().shutdownThreadPool(THREAD_PLAYER);
        UITools.hide(ll_time);
        iv_control.setVisibility(View.VISIBLE);
        if (list_Spoken.get(current_point).getLine_Score() == null) {

            iv_control.setImageResource(R.drawable.btn_mic_bg);
            iv_control.setTag(IMG_RECORDING_START_TAG);
        }else{

            EcSponkenUtils.sendMsg(handler, BUTTON_TAG,
                    BUTTON_TAG_COMPARED);
            iv_control.setImageResource(R.drawable.btn_mic_bg);
            iv_control.setTag(IMG_RECORDING_START_TAG);
        }

    }

    // 录音
    private void startRecording() {
        // Records into the temporary file for the current line, with a timeout from
        // getCurrentLineRecordTimeOut. A false return, an EcException or an IllegalStateException
        // shows the recognizer error and restores the mic control. On success, a speed-tracking
        // analytics event starts.
        try {
            if (!audioRecorder.start(getAudioFile(true), ecDialog.getDialogId().intValue(), list_Spoken.get(current_point).getEcLine(), System.currentTimeMillis(), pref.getSiteLanguage(), getCurrentLineRecordTimeOut())) {
                toastMessage(getString(R.string.default_recognizer_error));
                resetRecordingControl();
            } else {
                EcGaManager.getInstance().startSpeedGaTrackingEvent("timeToGetSpeechFeedBack", "RecognitionRequest", EcGaEventsUtil.getGaRecordLineEvent(this, ecDialog.getDialogId(), list_Spoken.get(current_point).getEcLine().getLineId(), "RecordLine"));
            }
        } catch (EcException | IllegalStateException e) {
            toastMessage(getString(R.string.default_recognizer_error));
            resetRecordingControl();

        }
    }

    /**
     * Undoes recording(): mic icon back, VU meter hidden, info shown, and the start-recording tag
     * so the next tap records again.
     */
    private void resetRecordingControl() {
        iv_control.setImageResource(R.drawable.btn_mic_bg);
        UITools.hide(ecVideoStatusVuMeter);
        UITools.show(rl_videoinfo);
        iv_control.setTag(IMG_RECORDING_START_TAG);
    }

    private void stopRecording() {
        // Does nothing unless the recorder is recording. Otherwise it stops the recorder, restores
        // the status views and shows the processing dialog, which stays until the completion
        // handler calls dismissDialog.
        if (audioRecorder.isRecording()) {
            audioRecorder.stopRecording(false);
            UITools.hide(ecVideoStatusVuMeter);
            UITools.show(rl_videoinfo);
            iv_control.setTag(IMG_RECORDING_FINISH_TAG);
            showDialog();
        }
    }
    public void onEventMainThread(EcAudioRecorderStopEvent event) {
        // A stop reported by the recorder takes the same path as the stop tap.
        stopRecording();
    }
    /**
     * Grades a finished recording. Rejected or failed results only dismiss the dialog and show a
     * rejection toast. current_point must still point at the recorded line here: the word list,
     * score, audio file name and colour index all read it before nextVideo changes it.
     */
    public void onEventMainThread(EcAudioRecorderCompleteEvent event) {
        com.galteren.android.core.speakresult.SpeakResult speakResult = event.getSpeakResult();
        speakResult.getSpeakResultScore().getStatus();
        if (speakResult.getSpeakResultScore().getStatus() != EcConstants.SpokenLineStatus.REJECTED && speakResult.getSpeakResultScore().getStatus() != EcConstants.SpokenLineStatus.FAILED) {

            // The result's line id finds the EcLine key, and the old points are kept to work out
            // the points awarded.
            EcSpokenLine line = spokenLineMap.get(getSpeakEcLine(speakResult.getSpeakResultRequest().getDialogLineId().intValue()));
            int oldPoints = 0;
            if (line != null) {
                oldPoints = line.getPoints();
            }

            // SponkenMethodUtils builds or updates the EcSpokenLine from the result, and that
            // replaces the map entry for the same key.
            line = SponkenMethodUtils.setEcSpokenLineData(getApplicationContext(), line, speakResult, ecDialog);
            spokenLineMap.put(getSpeakEcLine(speakResult.getSpeakResultRequest().getDialogLineId().intValue()), line);
            try {
                SpeakResultScore speakResultScore = speakResult.getSpeakResultScore();
                int linePoints = speakResult.getSpeakResultScore().getLinePoints();
                int totalSpeakPoints = SponkenMethodUtils.getSpeakTotalPoints(spokenLineMap);
                double speakProgress = SponkenMethodUtils.getSpeakProgress(getApplicationContext(), ecDialog, spokenLineMap);
                int i = 0;
                // Points are awarded only when speaking progress is exactly 1: the full total if
                // this line had no points before, otherwise the change in its points. Old points 6
                // and new points 9 give 3.
                if (Double.compare(speakProgress, 1) == 0) {
                    if (oldPoints == 0) {
                        i = totalSpeakPoints;
                    } else {
                        i = linePoints - oldPoints;
                    }
                }

                // Queues a progress event with this line's points, score, grade and codes. A
                // non-numeric session key throws NumberFormatException, which is printed like the
                // other failures while local grading carries on.
                EcProgressManager.getInstance().queueEvent(this, EcProgressManager.createDialogLineSpeakEvent(this, linePoints, i, totalSpeakPoints, line.getScore(), line.getGrade(), speakResultScore.getErrorCode(), speakResultScore.getRejectionCode(), speakResult.getSpeakResultMeta().getXmlUrl(), line.getLineId(), speakProgress, 1, spokenLineMap.size(), ecDialog.getSpeakActivity().getActivityId(), Long.parseLong(speakResult.getSpeakResultRequest().getSessionLineTimeKey())));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (EcException e) {
                e.printStackTrace();
            }
            // Rebuilds list_status for the current line. A word whose key repeats in the line gets
            // sequences 1, 2 and so on, where the key joins word id and instance id, so ids 12 and
            // 3 give "123".
            List<EcWord> listecword = list_Spoken.get(current_point).getList_word();
            list_status = new ArrayList<String>();
            ArrayMap<String, Integer> wordSequence = new ArrayMap<String, Integer>();
            for (int i = 0; i < listecword.size(); i++) {
                // 统计单词的重复
                int sequence = 1;
                String sequenceKey = listecword.get(i).getWordId() + "" + listecword.get(i).getWordInstanceId();
                if (wordSequence.containsKey(sequenceKey)) {
                    sequence = wordSequence.get(sequenceKey) + 1;
                }
                wordSequence.put(sequenceKey, sequence);
                getWordStatus(ecDialog, listecword.get(i), sequence, list_Spoken.get(current_point).getEcLine());
            }


            // size counts only the words for which getWordStatus found a spoken-word record, which
            // can be fewer than the line's words.
            int size = list_status.size();
            // 录音评分
            double score = 0;
            // When newAllOk returns true, the score comes from the share of red words. With 2 red
            // out of 20 the ratio is 0.1, giving 0.77 if isYellow also returns true and 0.92 - 0.1
            // = 0.82 otherwise. Ratios outside the listed bands, including 0, give 0.89 minus the
            // ratio.
            boolean ok_is_wrong = EcSponkenUtils.newAllOk(list_status);
            if (ok_is_wrong == true) {
                boolean is_Yellow = EcSponkenUtils.isYellow(list_status);
                int redWord = EcSponkenUtils.newCountWordRed(list_status);
                // 计算出错单词的比例
                Double d_redword = new Double(redWord);
                Double d_size = new Double(size);
                double redScore = Double.parseDouble(df.format(d_redword / d_size));
                if (is_Yellow == true) {
                    if ((redScore >= 0.01 && redScore <= 0.03)) {
                        score = 0.79;
                    } else if ((redScore >= 0.04 && redScore <= 0.06)) {
                        score = 0.78;
                    } else if ((redScore >= 0.07 && redScore <= 0.1)) {
                        score = 0.77;
                    } else if ((redScore >= 0.11 && redScore <= 0.16)) {
                        score = 0.76;
                    } else if (redScore >= 0.89 && redScore <= 1) {
                        score = 0;
                    } else {
                        score = (0.89 - redScore);

                    }
                } else {
                    score = (0.92 - redScore);
                }

            } else {
                int greedWord = EcSponkenUtils.newCountWordGood(list_status);
                int yellowWord = EcSponkenUtils.newCountWordOkay(list_status);
                Log.e("TAG", "绿色单词:" + greedWord + " 黄色单词:" + yellowWord);
                Double d_yellowWord = new Double(yellowWord);
                Double d_size = new Double(size);
                // Yellow share of the counted words, computed in double because d_size is a
                // Double, then rounded to two decimals.
                double yellowScore = Double.parseDouble(df.format(yellowWord / d_size));
                // When every counted status is good, the score is random: 83–96 percent for lines
                // of 1 to 10 words, 80–90 for 11 to 20, and 80–89 for 21 or more.
                if (greedWord == size) {
                    Random r = new Random();
                    double r_100 = Double.parseDouble(df.format((long) 100));
                    double r_score = 0;
                    int size_word = listecword.size();
                    if (size_word >= 1 && size_word <= 10) {
                        r_score = Double.parseDouble(df.format((r.nextInt(14) + 83)));
                        score = Double.parseDouble(df.format(r_score / r_100));
                    } else if (size_word >= 11 && size_word <= 20) {
                        r_score = Double.parseDouble(df.format((r.nextInt(11) + 80)));
                        score = Double.parseDouble(df.format(r_score / r_100));
                    } else if (size_word >= 21) {
                        r_score = Double.parseDouble(df.format((r.nextInt(10) + 80)));
                        score = Double.parseDouble(df.format(r_score / r_100));
                    }
                } else {
                    // 加入黄色单词的计算
                    if (yellowScore >= 0.92 && yellowScore <= 1) {
                        // Otherwise the yellow share sets the score: 0.95 gives 0.6, 0.5 gives
                        // 0.75, 0.8 gives 0.71, and 0.2 gives 0.8.
                        score = 0.6;
                    } else if (yellowScore >= 0.4 && yellowScore <= 0.65) {
                        score = (1 - yellowScore + 0.25);
                    } else if (yellowScore >= 0.66 && yellowScore <= 0.91) {
                        score = (1 - yellowScore + 0.51);
                    } else {
                        score = (1 - yellowScore);
                    }

                }

            }
            // The level string from EcSponkenUtils.getLevel is stored on the current bean together
            // with the statuses, for the adapter to show.
            String line_level = EcSponkenUtils.getLevel(score);
            Log.e("TAG", "分数:" + score + "等级:" + line_level);
            list_Spoken.get(current_point).setLevel(line_level);
            // 存入出错单词状态
            list_Spoken.get(current_point).setList_status(list_status);
            // A score of 59% or less is stored as 0.0, which every other check treats as unscored.
            // Above that, progress is recounted over lines with a non-zero score.
            if ((100.0 * score) <= 59) {
                list_Spoken.get(current_point).setLine_Score(0.0);
            } else {
                list_Spoken.get(current_point).setLine_Score(score);
                // Only a passing score recounts progress; a failing one leaves allPro and the bar
                // as they were.
                int count=0;
                for(int i=0;i<list_Spoken.size();i++){
                    if((list_Spoken.get(i).getLine_Score()!=null)&&(list_Spoken.get(i).getLine_Score()>0)){
                        count++;
                    }
                }
                Double d_count=new Double(count);
                Double d_size2=new Double(list_Spoken.size());
                double d_pro=Double.parseDouble(df.format(d_count/d_size2));
                allPro=(int) (d_pro*100);
                prbbar.setProgress(allPro);
            }

             // Marks this line green in list_color, converting the reversed index to dialog order:
             // with 5 lines and current_point 3, entry 1 changes.
             for(int i=0;i<list_Spoken.size();i++){
                 if(i==(list_Spoken.size()-current_point-1)){
                     list_color.get(i).setColor(Color.parseColor(bg_progree));
                 }
             }
            //隐藏录音提示框
            dismissDialog();
            if ((100.0 * score) <= 59) {
                // A failing score asks for another attempt and deletes the line's kept recording
                // from an earlier pass, if there is one.
                iv_control.setTag(IMG_REPEAT_TAG);
                EcSponkenUtils.sendMsg(handler, IMG_REPEAT_TAG);
                pauseVideo();
                try {
                    if (hasAudio()) {
                        getAudioFile(false).delete();
                    }
                } catch (EcException e) {
                    e.printStackTrace();
                }

            } else {

                try {
                    // A passing recording replaces the kept file for this line. The rename must
                    // happen before nextVideo moves current_point, because the file name is built
                    // from it.
                    getAudioFile(true).renameTo(getAudioFile(false));
                } catch (EcException e) {
                    e.printStackTrace();
                }
                // 判断是否播放完毕
                if (current_point != 0) {
                    // 录音完成后播放下一句
                    nextVideo();

                } else {
                    // Index 0 is the dialog's last line, so the control becomes a play button
                    // instead of advancing.
                    iv_control.setTag(IMG_PLAY_TAG);
                    EcSponkenUtils.sendMsg(handler, IMG_PLAY_TAG);
                }
            }
            // The list refresh is queued and runs after this method returns.
            EcSponkenUtils.sendMsg(handler, UPDATA_LISTVIEW);
            // 判断所有语句是否录制完毕
            boolean is_level = false;
            double all_Score = 0;
            // Stops at the first unscored line. Only when every line has a non-zero score is the
            // average graded and the grade icon animated, using the same bands as SHOW_LEVEL.
            for (SpokenBean bean : list_Spoken) {
                // 判断是否有语句获取到分数
                if ((bean.getLine_Score() == null) || (bean.getLine_Score() == 0)) {
                    is_level = true;
                    break;
                } else {
                    all_Score += bean.getLine_Score();
                }

            }
            // 全部录音完毕显示等级
            if (is_level == false) {
                double avg_Score = Double.parseDouble(df.format(all_Score / list_Spoken.size()));
                UITools.show(iv_level);
                UITools.show(tv_result);
                String levevString;
                if (((100.0 * avg_Score) >= 93) && ((100.0 * avg_Score) <= 100)) {
                    tv_result.setBackgroundResource(R.drawable.ec_grade_bg_green);
                    iv_level.setImageResource(R.drawable.ec_icon_speak_done);
                    levevString = "A+";
                } else if (((100.0 * avg_Score) >= 80) && ((100.0 * avg_Score) <= 92)) {
                    tv_result.setBackgroundResource(R.drawable.ec_grade_bg_green);
                    iv_level.setImageResource(R.drawable.ec_icon_speak_done);
                    levevString = "A";
                } else if (((100.0 * avg_Score) >= 70) && ((100.0 * avg_Score) <= 79)) {
                    tv_result.setBackgroundResource(R.drawable.ec_grade_bg_yellow);
                    iv_level.setImageResource(R.drawable.ec_icon_speak_incomplete);
                    levevString = "B+";
                } else if (((100.0 * avg_Score) >= 60) && ((100.0 * avg_Score) <= 69)) {
                    tv_result.setBackgroundResource(R.drawable.ec_grade_bg_yellow);
                    iv_level.setImageResource(R.drawable.ec_icon_speak_incomplete);
                    levevString = "B";
                } else {
                    tv_result.setBackgroundResource(R.drawable.ec_grade_bg_red);
                    iv_level.setImageResource(R.drawable.ec_icon_speak_failed);
                    levevString = "C";

                }
                tv_result.setText(levevString);
                // ecLineGradeAnimateListener hides the icon again when the animation ends.
                Animation lineGradeAnimation = AnimationUtils.loadAnimation(this,
                        R.animator.speak_grade_animation);
                lineGradeAnimation
                        .setAnimationListener(ecLineGradeAnimateListener);
                iv_level.startAnimation(lineGradeAnimation);

            }
        } else {

            // The mic tag is set here directly; the NO_DATA_SOCRE message swaps the icon and shows
            // the toast for the rejection code.
            dismissDialog();
            iv_control.setTag(IMG_RECORDING_START_TAG);

            int rejectionCode = event.getSpeakResult().getSpeakResultScore().getRejectionCode();
            EcSponkenUtils.sendMsg(handler, NO_DATA_SOCRE,rejectionCode);
            }
    }

    private void showDialog() {
        // Creates the processing dialog only when none is open, and the user can cancel it. It
        // also hides iv_control, and dismissDialog clears the field so the next recording creates
        // a new dialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.processing_audio), true, true);
            progressDialog.show();
            UITools.hide(iv_control);
        }
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void recording() {

        // Needs a network connection; without one, only a toast appears. Otherwise the control
        // becomes the stop button (IMG_RECORDING_FINISH_TAG) before recording starts, and
        // startRecording reverts it if the start fails.
        lv_content.setSelection(current_point);
        if (!NetworkHelper.verifyConnection(this)) {
            Toast.makeText(this, getString(R.string.no_connection_videos), Toast.LENGTH_SHORT).show();
        } else {
            iv_control.setImageResource(R.drawable.btn_stop_recording_bg);
            UITools.hide(rl_videoinfo);
            UITools.show(ecVideoStatusVuMeter);
            iv_control.setTag(IMG_RECORDING_FINISH_TAG);
            startRecording();
        }

    }

    /**
     * Path of the current line's recording in the app cache: speakmode/<lineId>.raw, with a .temp
     * suffix until the result is accepted. The folder is created when missing, but the file is
     * not. The name depends on current_point at the moment of the call.
     */
    public File getAudioFile(boolean temp) throws EcException {
        File dir =new File(getCacheDir()+ File.separator+"speakmode");
        if(!dir.exists()){
            dir.mkdirs();
        }
        File fileAduioFile = new File(getCacheDir() + File.separator + "speakmode" + File.separator + list_Spoken.get(current_point).getEcLine().getLineId() + ".raw" + (temp ? ".temp" : ""));
        return fileAduioFile;
    }

    /**
     * Three times the line's cue length, capped at 20000 ms: a 3000 ms line gets 9000, an 8000 ms
     * line gets 20000.
     */
    private int getCurrentLineRecordTimeOut() {
        int totMsec = (this.list_Spoken.get(this.current_point).getEcLine().getCueEnd().intValue() - this.list_Spoken.get(this.current_point).getEcLine().getCueStart().intValue()) * 3;
        if (totMsec > 20000) {
            totMsec = 20000;
        }
        return totMsec;
    }

    private void toastMessage(String msg) {

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Linear search of spokenLineMap's keys by line id; returns null when no key matches.
     */
    private EcLine getSpeakEcLine(long dialogLineId) {
        for (Map.Entry<EcLine, EcSpokenLine> entry : spokenLineMap.entrySet()) {
            if ((entry.getKey() != null) && (entry.getKey().getLineId() == dialogLineId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Finds this line's record in the dialog's speaking progress, then the spoken word with the
     * same instance id, root id and sequence. A match appends GOOD, OKAY or BAD to list_status,
     * with deletions counted as BAD. With no spoken line or no matching word, nothing is appended.
     * Both callers ignore the returned string.
     */
    private String getWordStatus(EcDialog ecDialog, EcWord ecWord, int sequence, EcLine ecLine) {
        String state = null;
        try {
            EcSpokenLine spokenLine = null;
                EcActivityProgress activityProgress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(this, ecDialog);
                if (activityProgress != null) {
                    activityProgress.resetSpokenLines();
                    for (EcSpokenLine line : activityProgress.getSpokenLines()) {
                        if (line.getLineId() == ecLine.getLineId()) {
                            spokenLine = line;
                            break;
                        }
                    }
                    if (spokenLine != null) {
                        spokenLine.resetSpokenWords();
                        state = "BAD";
                        List<EcSpokenWord> list_spoKenWord = spokenLine.getSpokenWords();
                        FOR:
                        for (int i = 0; i < list_spoKenWord.size(); i++) {
                            EcSpokenWord type_word = list_spoKenWord.get(i);
                            if ((type_word.getWordInstanceId() == ecWord.getWordInstanceId())
                                   && (type_word.getWordRootId() == ecWord.getWordRootId()) &&
                                   (type_word.getSequence() == sequence)) {
                                    if (type_word.getStatus() == EcConstants.SpokenWordStatus.GOOD.getValue()) {
                                        state = "GOOD";
                                    } else {
                                        state = "OKAY";
                                    }
                                    if (type_word.getEvaluation() == EcConstants.SpokenWordEvaluation.DELETION.getValue()) {
                                        state = "BAD";
                                    }
                                    //记录显示出错单词的状态改变颜色
                                    list_status.add(state);
                                    break FOR;
                                }

                        }
                    }
                }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Restores scores for the lines in spokenLineMap from cached word results. It uses the
     * completion handler's grading with two differences: the red ratio divides by the line's word
     * count, and a score of 19% or less (rather than 59%) is stored as 0.0. Lines whose words have
     * no matching records get no score.
     */
    private void getOldWordStatus() {
        for (Map.Entry<EcLine, EcSpokenLine> map : spokenLineMap.entrySet()) {
            EcLine ecLine = map.getKey();
            ArrayMap<String, Integer> wordSequence = new ArrayMap<String, Integer>();
            list_status = new ArrayList<String>();
            //存储每句话的单词序列
            List<EcLineWordMatch> lineWordMatches = ecLine.getLineWordMatches();
            for (EcLineWordMatch lineWordMatch : lineWordMatches) {
                EcWord ecWord = lineWordMatch.getEcWord();
                //统计单词的重复
                int sequence = 1;
                // Same sequence rule as the completion handler: a key seen before in this line
                // gets the previous sequence plus 1.
                String sequenceKey = ecWord.getWordId() + "" + ecWord.getWordInstanceId();
                if (wordSequence.containsKey(sequenceKey)) {
                    sequence = wordSequence.get(sequenceKey) + 1;
                }
                wordSequence.put(sequenceKey, sequence);
                getWordStatus(ecDialog, ecWord, sequence, ecLine);
            }
            int size = list_status.size();
            if (size > 0) {
                double score = 0;
                boolean ok_is_wrong = EcSponkenUtils.newAllOk(list_status);
                if (ok_is_wrong == true) {
                    boolean is_Yellow = EcSponkenUtils.isYellow(list_status);
                    int redWord = EcSponkenUtils.newCountWordRed(list_status);
                    //计算出错单词的比例
                    Double d_redword = new Double(redWord);
                    Double d_size = new Double(ecLine.getLineWordMatches().size());
                    double redScore = Double.parseDouble(df.format(d_redword / d_size));
                    if (is_Yellow == true) {
                        if ((redScore >= 0.01 && redScore <= 0.03)) {
                            score = 0.79;
                        } else if ((redScore >= 0.04 && redScore <= 0.06)) {
                            score = 0.78;
                        } else if ((redScore >= 0.07 && redScore <= 0.1)) {
                            score = 0.77;
                        } else if ((redScore >= 0.11 && redScore <= 0.16)) {
                            score = 0.76;
                        } else if (redScore >= 0.89 && redScore <= 1) {
                            score = 0;
                        } else {
                            score = (0.89 - redScore);

                        }
                    } else {
                        score = (0.92 - redScore);
                    }

                } else {
                    int greedWord = EcSponkenUtils.newCountWordGood(list_status);
                    int yellowWord = EcSponkenUtils.newCountWordOkay(list_status);
                    Log.e("TAG", "绿色单词:" + greedWord + " 黄色单词:" + yellowWord);
                    Double d_yellowWord = new Double(yellowWord);
                    Double d_size = new Double(size);
                    double yellowScore = Double.parseDouble(df.format(yellowWord / d_size));
                    if (greedWord == size) {
                        Random r = new Random();
                        double r_100 = Double.parseDouble(df.format((long) 100));
                        double r_score = 0;
                        int size_word = ecLine.getLineWordMatches().size();
                        if (size_word >= 1 && size_word <= 10) {
                            r_score = Double.parseDouble(df.format((r.nextInt(14) + 83)));
                            score = Double.parseDouble(df.format(r_score / r_100));
                        } else if (size_word >= 11 && size_word <= 20) {
                            r_score = Double.parseDouble(df.format((r.nextInt(11) + 80)));
                            score = Double.parseDouble(df.format(r_score / r_100));
                        } else if (size_word >= 21) {
                            r_score = Double.parseDouble(df.format((r.nextInt(10) + 80)));
                            score = Double.parseDouble(df.format(r_score / r_100));
                        }
                    } else {
                        //加入黄色单词的计算
                        if (yellowScore >= 0.92 && yellowScore <= 1) {
                            score = 0.6;
                        } else if (yellowScore >= 0.4 && yellowScore <= 0.65) {
                            score = (1 - yellowScore + 0.25);
                        } else if (yellowScore >= 0.66 && yellowScore <= 0.91) {
                            score = (1 - yellowScore + 0.51);
                        } else {
                            score = (1 - yellowScore);
                        }
                    }

                }
                String line_level = EcSponkenUtils.getLevel(score);
                // Copies the result onto the bean with the same line id. list_Spoken is still in
                // dialog order here, because message 100 has not run yet.
                for (SpokenBean bean : list_Spoken) {
                    if (ecLine.getLineId() == bean.getLineID()) {
                        bean.setLevel(line_level);
                        if ((100.0 * score) <= 19) {
                            bean.setLine_Score(0.0);

                        } else {
                            bean.setLine_Score(score);
                        }
                        bean.setList_status(list_status);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same lookup as getWordStatus, but returns the spoken-word record itself. It returns null
     * when there is no progress, no line or no word, or when loading throws EcException.
     */
    private EcSpokenWord getEcSpokenWord(EcWord ecWord, int sequence, EcLine ecLine) {
        try {
            EcSpokenLine spokenLine = null;
                EcActivityProgress activityProgress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(this, ecDialog);
                if (activityProgress != null) {
                    activityProgress.resetSpokenLines();
                    for (EcSpokenLine line : activityProgress.getSpokenLines()) {
                        if (line.getLineId() == ecLine.getLineId())  {
                            spokenLine = line;
                            break;
                        }
                    }
                    if (spokenLine != null) {
                        spokenLine.resetSpokenWords();
                        for (EcSpokenWord word : spokenLine.getSpokenWords()) {
                            if ((word.getWordInstanceId() == ecWord.getWordInstanceId()) &&
                                    (word.getWordRootId() == ecWord.getWordRootId()) &&
                                    (word.getSequence() == sequence)) {
                                return word;
                            }
                        }
                    }
                }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Measures the space left for the list after the first layout pass: screen height minus the
     * status bar, the action bar and the top video frame, for example 1920 - 72 - 168 - 600 =
     * 1080. The listener removes itself on its first call.
     */
    private void getHeightView(){
        final int windownHeight=ScreenUtils.getScreenHeight(this);
        final int winstatusHeigh=ScreenUtils.getStatusHeight(this);
        ViewTreeObserver vto = fl_top.getViewTreeObserver();

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                fl_top.getViewTreeObserver().removeOnPreDrawListener(this);
                if (!hasMeasured) {
                    int videoHight = fl_top.getMeasuredHeight();
                    int actionBarHeight = getActionBar().getHeight();
                    prbbar.getMeasuredHeight();
                    viewHeight = windownHeight-winstatusHeigh-actionBarHeight-videoHight;
                    hasMeasured = true;
                }
                return true;
            }
        });
    }
    /**
     * Plays back the kept recording of the line at current_point; the ecLine argument is not read.
     * A non-zero start moves 50 ms earlier, floored at 0, and an end other than -1 moves 50 ms
     * later, so 0 and -1 play the whole file. Nothing happens when there is no kept recording.
     */
    public void comparing_Recordings(EcLine ecLine , long startTime ,long endTime){
        if (hasAudio()) {
            if(startTime!=0){
                startTime=(long) (startTime-50);
                if(startTime<0){
                    startTime=0;
                }
            }
            try {
                if (endTime != -1) {
                    endTime = (long) (endTime + 50);
                }
                rawAudioPlayer = new RAWAudioPlayer(
                        getAudioFile(false),
                        comparePlayerStatusListener,
                        startTime, endTime);
                rawAudioPlayer.start();
                EcSponkenUtils.sendMsg(handler, DISPLAYLOADING);
                UITools.hide(iv_control);
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * True only when the kept (non-temp) recording for the current line exists; an EcException
     * counts as false.
     */
    private boolean hasAudio() {
        boolean foundAudio = false;
        try {
            foundAudio = getAudioFile(false).exists();
        } catch (EcException e) {
            e.printStackTrace();
        }
        return foundAudio;
    }
    /**
     * Each callback from the recording playback hides the loading wheel on the UI thread, and an
     * error also shows its message.
     */
    private StatusListener comparePlayerStatusListener = new StatusListener() {

        @Override
        public void onError(final String errorMessage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ECVideoPlayerSponken.this, errorMessage, Toast.LENGTH_LONG).show();
                    EcSponkenUtils.sendMsg(handler,HIDELOADING);
                }
            });
        }

        @Override
        public void onComplete(SpeakResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EcSponkenUtils.sendMsg(handler,HIDELOADING);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EcSponkenUtils.sendMsg(handler,HIDELOADING);
                }
            });
        }

    };


    /**
     * Shows or dismisses a single compare-playing dialog, creating it only when none exists.
     */
    private void showComparePlayingProgress(Context context, boolean isShowProgress) {
        if (isShowProgress) {
            if (myprogressDialog == null) {
                myprogressDialog = CustomProgressDialog.createDialog(context);
                myprogressDialog.setMessage(context.getResources().getString(R.string.playing_your_speech));
                myprogressDialog.show();
            }
        } else {
            if (myprogressDialog != null) {
                myprogressDialog.dismiss();
                myprogressDialog = null;
            }
        }
    }

    /**
     * Plays the line from the dialog's slow audio, cached through AssetManager. Without a
     * slow-audio URL, the loading wheel is hidden and the control shown. lineIndex is passed on to
     * the end event.
     */
    private void slowSpeak(EcDialog ecDialog, EcLine ecLine, int lineIndex) {
        String audioPath = ecDialog.getSlowSpeakAudioUrl();
        if (audioPath != null) {
            String cachedAudioPath = AssetManager.getInstance().getOrCreateCache(AssetManager.createCacheIdForSlowSpeak(ecDialog), audioPath);
            EcSponkenUtils.sendMsg(handler,DISPLAYLOADING);
            UITools.hide(iv_control);
            playSlowSpeak(cachedAudioPath, audioPath, ecLine, lineIndex);
         } else {
            EcSponkenUtils.sendMsg(handler, HIDELOADING);
            UITools.show(iv_control);
          }
    }

    /**
     * Plays the line's slow-speak segment with ECMediaPlayer. On completion it posts
     * EcSlowSpeakEndEvent and AGAIN_START, which replays the line at normal speed. Without a
     * cached path, the end event is posted straight away.
     */
    protected void playSlowSpeak(final String cachedAudioPath, String audioPath, final EcLine ecLine, final int lineIndex) {

        if (cachedAudioPath != null) {
            MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    EcSponkenUtils.sendMsg(handler, HIDELOADING);
                    UITools.show(iv_control);
                    // err ends up as the general slow-speak error message in each branch.
                    String err = "";
                    if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                        err = ECVideoPlayerSponken.this.getApplicationContext().getString(R.string.playing_slow_speak_error_general);
                    }
                    if (err.length() == 0) {
                        err = ECVideoPlayerSponken.this.getApplicationContext().getString(R.string.playing_slow_speak_error_general);
                    }
                    Toast.makeText(ECVideoPlayerSponken.this.getApplicationContext(), err, Toast.LENGTH_LONG).show();

                    // For MEDIA_ERROR_UNKNOWN with extra equal to Integer.MIN_VALUE, the cached
                    // file is removed and the cache requested again from the slow-audio URL.
                    if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN) && (extra == Integer.MIN_VALUE)) {
                        AssetManager.getInstance().removeCache(AssetManager.createCacheIdForSlowSpeak(ecDialog), cachedAudioPath);
                        AssetManager.getInstance().getOrCreateCache(AssetManager.createCacheIdForSlowSpeak(ecDialog), ecDialog.getSlowSpeakAudioUrl());
                    }

                    return true;
                }
            };
            MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    EventBus.getDefault().post(new EcSlowSpeakEndEvent(lineIndex));
                    EcSponkenUtils.sendMsg(handler,HIDELOADING);
                    UITools.show(iv_control);
                    EcSponkenUtils.sendMsg(handler, AGAIN_START);


                }
            };
            ECMediaPlayer mp = new ECMediaPlayer();
            mp.start(this, cachedAudioPath, audioPath, completionListener, errorListener, ecLine.getSlowSpeakStart(), ecLine.getSlowSpeakEnd()) ;
        } else {
            EventBus.getDefault().post(new EcSlowSpeakEndEvent(lineIndex));
            EcSponkenUtils.sendMsg(handler,HIDELOADING);
            UITools.show(iv_control);
        }
    }
    private void slowProgressShowDialog() {
        // Creates a non-cancellable dialog once; it is reused until slowProgressHideDialog clears
        // it.
        if (slowProgressDialog == null) {
            slowProgressDialog = new ProgressDialog(this);
            slowProgressDialog.setMessage(getString(R.string.slow_audio_playing));
            slowProgressDialog.setCancelable(false);
            slowProgressDialog.show();
        }
    }

    private void slowProgressHideDialog() {
        if (slowProgressDialog != null) {
            slowProgressDialog.dismiss();
            slowProgressDialog = null;
        }
    }
    protected void hideProgressDialog() {
        slowProgressHideDialog();
    }

    private void again_start() {
        // Restores normal-speed tab styling.
        btn_normal.setBackgroundResource(R.drawable.speak_tab_left_selected);
        btn_normal.setTextColor(Color.parseColor("#28c06c"));
        btn_slowmotion
                .setBackgroundResource(R.drawable.speak_tab_right_normal);
        btn_slowmotion.setTextColor(getResources().getColor(R.color.text_65));
    }
    /**
     * Hides the grade icon once its animation ends.
     */
    private ECLineGradeAnimateListener ecLineGradeAnimateListener = new ECLineGradeAnimateListener();

    private class ECLineGradeAnimateListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            iv_level.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Lines chosen by getLines, in dialog order; getWordList builds list_Spoken from them. The
     * field is initialised where it is declared, so it exists before any background task uses it.
     */
    private List<EcLine> list_EcLine = new ArrayList<>();

}
