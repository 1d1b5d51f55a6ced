package com.dalvoto.fanxi.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.ReplacementServer;

/**
 * Runs the app in Robolectric as its host and the phone around it would: starts the launcher
 * activity, follows every activity the app starts (with their launch modes and results), delivers
 * started and bound services, and acts on the screen by view id names. It also does the device's
 * part: media of one length that plays as time passes, the microphone, pictures from the camera or
 * the gallery, and the web pages' scripts. Used by the start runner and by the tests.
 */
public class AppDriver {

    /** How long every media source is, as the phone's decoder would report it: one length for all. */
    public static final int MEDIA_MS = 90000;

    /** A common phone's screen, for the session and the tests that share it. */
    public static final String PHONE = "w360dp-h800dp-xhdpi";

    /** The time one step of the phone takes: the looper, the clocks and the videos move on by as much. */
    private static final int STEP_MS = 50;

    /** The functions a study screen calls on its page when it stops, for the page to report again. */
    private static final List<String> REPORTS = java.util.Arrays.asList("javascript:videoStop()", "javascript:setresult()");

    /** Singletons that a new process would start without; tests in one JVM share them otherwise. */
    private static final String[][] PROCESS_STATICS = {
            {"com.dalvoto.fanxi.ui.UserInfoMgr", "gUserInfoMgr"},
            {"com.dalvoto.fanxi.db.DBHelper", "helper"},
            {"de.greenrobot.event.EventBus", "defaultInstance"},
            {"com.nostra13.universalimageloader.core.ImageLoader", "instance"},
    };

    /** A start for a result: who asked, with which intent, and where the result goes. */
    private static final class Request {
        final Activity caller;
        final Intent intent;
        final String target;
        final int code;
        int resultCode = Activity.RESULT_CANCELED;
        Intent data;

        Request(Activity caller, Intent intent, String target, int code) {
            this.caller = caller;
            this.intent = intent;
            this.target = target;
            this.code = code;
        }
    }

    private final Application app;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The start each open activity came from when its caller asked for a result. */
    private final Map<Activity, Request> requests = new HashMap<>();
    /** Results of finished activities, handed to their callers when these resume. */
    private final List<Request> results = new ArrayList<>();
    /** The latest start for a result that another app (camera, gallery, crop) would answer. */
    private Request outside;
    /** Each video view's player, once its video is prepared. */
    private final Map<VideoView, MediaPlayer> videos = new WeakHashMap<>();
    /** How often each kind of main-looper message has run since the wait began. */
    private final Map<String, Integer> ran = new HashMap<>();
    /** The value each page has handed to the app, and the page's address then. */
    private final Map<WebView, String[]> pages = new WeakHashMap<>();
    /** What the microphone hears, 16 kHz mono 16-bit PCM; then silence. */
    private volatile byte[] heard = new byte[0];

    /** The app of this process, as Robolectric created it; the device's media and microphone. */
    public AppDriver() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        Map<AudioRecord, Microphone> takes = java.util.Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> takes.computeIfAbsent(record, r -> new Microphone(r, heard)));
    }

    /** Starts a replacement server on a free port and points the JVM's proxy settings at it. */
    public static ReplacementServer startServer() throws IOException {
        return ReplacementServer.start(0).useAsProxy();
    }

    /** Starts the manifest's launcher activity and follows what it starts. */
    public AppDriver launch() throws Exception {
        hostServices();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            launcher.setComponent(new ComponentName(app, "com.dalvoto.fanxi.ui.SplashActivity"));
        }
        start(launcher, null);
        follow();
        return this;
    }

    /** Creates the app's services and answers bindService with each one's own binder. */
    private void hostServices() throws Exception {
        ServiceInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        if (infos == null) {
            return;
        }
        for (ServiceInfo info : infos) {
            Class<? extends Service> cls;
            try {
                cls = Class.forName(info.name).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                continue;
            }
            ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
            services.put(info.name, controller);
            Intent intent = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, cls), controller.get().onBind(intent));
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Starts the activity as the system does: a singleTask activity, or one the intent reorders to
     * the front, comes to the top with the intent (onNewIntent); so does a singleTop one already on
     * top; CLEAR_TOP and CLEAR_TASK end the activities above it, or all of them.
     */
    private void start(Intent intent, Request request) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        int flags = intent.getFlags();
        ActivityController<? extends Activity> existing = stack.stream()
                .filter(c -> c.get().getClass() == cls && !c.get().isFinishing()).findFirst().orElse(null);
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean reuse = existing != null && !clearTask && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && !clearTop
                || singleTop && (clearTop || existing == stack.peek()));
        ActivityController<? extends Activity> resumed = stack.peek();
        while ((clearTask || clearTop && existing != null) && !stack.isEmpty() && stack.peek() != (reuse ? existing : null)) {
            ActivityController<? extends Activity> top = stack.peek();
            top.get().finish();
            drop(top, top == resumed);
            if (top == existing) {
                break;
            }
        }
        if (reuse && existing == resumed) {
            existing.pause().newIntent(intent).resume();
            return;
        }
        if (resumed != null && stack.peek() == resumed) {
            resumed.pause().stop();
        }
        if (reuse) {
            stack.remove(existing);
            stack.push(existing);
            existing.newIntent(intent).restart();
            resume(existing);
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.push(controller);
        if (request != null) {
            requests.put(controller.get(), request);
        }
        // As setup() does, but the looper runs a bounded number of messages, not until idle: a
        // watcher that posts itself again at once would never let idle() end.
        Activity activity = controller.create().start().postCreate(null).resume().get();
        activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(Activity.class, activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
        runDue();
        controller.topActivityResumed(true);
    }

    /** Ends the activity (resumed or stopped); a caller that asked for its result gets it when it resumes. */
    private void drop(ActivityController<? extends Activity> c, boolean resumed) {
        stack.remove(c);
        if (resumed) {
            c.pause().stop();
        }
        c.destroy();
        Request request = requests.remove(c.get());
        if (request != null) {
            request.resultCode = shadowOf(c.get()).getResultCode();
            request.data = shadowOf(c.get()).getResultIntent();
            results.add(request);
        }
    }

    /** Resumes a restarted activity, handing it the results of what it started first. */
    private void resume(ActivityController<? extends Activity> c) {
        for (Iterator<Request> it = results.iterator(); it.hasNext(); ) {
            Request r = it.next();
            if (r.caller == c.get()) {
                it.remove();
                shadowOf(c.get()).internalCallDispatchActivityResult(r.target, r.code, r.resultCode, r.data);
            }
        }
        c.resume();
    }

    /** Delivers the activities and services the app has started since the last call. */
    public void follow() throws Exception {
        for (int guard = 0; guard < 20; guard++) {
            boolean any = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                ServiceController<? extends Service> controller = service.getComponent() == null ? null
                    : services.get(service.getComponent().getClassName());
                if (controller != null) {
                    controller.get().onStartCommand(service, 0, 1);
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Object started = ReflectionHelpers.callInstanceMethod(
                        Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                        "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, next));
                int code = ReflectionHelpers.getField(started, "requestCode");
                Request request = code < 0 || current() == null ? null
                        : new Request(current(), next, ReflectionHelpers.getField(started, "target"), code);
                if (next.getComponent() != null) {
                    start(next, request);
                } else {
                    System.out.println("not an activity of the app: " + next);
                    outside = request;
                }
                any = true;
            }
            any |= dropFinished();
            if (!any) {
                return;
            }
        }
    }

    /** Destroys finished activities, and resumes the one then on top if the top one finished. */
    private boolean dropFinished() {
        boolean dropped = false;
        boolean topDropped = false;
        ActivityController<? extends Activity> resumed = stack.peek();
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
            if (c.get().isFinishing()) {
                topDropped |= c == resumed;
                drop(c, c == resumed);
                dropped = true;
            }
        }
        if (topDropped && !stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.peek();
            if (!top.get().isFinishing()) {
                resume(top.restart());
            }
        }
        return dropped;
    }

    /**
     * One step of the phone: the main looper runs what is due (a bounded number of messages, as a
     * looper that also draws and plays does), then the clocks, the media and the playing videos
     * move on by STEP_MS, and the wall clock as much.
     */
    private void step() throws Exception {
        runDue();
        ShadowSystemClock.advanceBy(Duration.ofMillis(STEP_MS));
        Thread.sleep(STEP_MS);
        playVideos();
        answerPages();
        follow();
    }

    /** Runs what is due on the main looper, a bounded number of messages. */
    private void runDue() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        MessageQueue queue = Looper.getMainLooper().getQueue();
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            synchronized (queue) {
                Message next = ReflectionHelpers.getField(queue, "mMessages");
                if (next != null) {
                    ran.merge(kind(next), 1, Integer::sum);
                }
            }
            looper.runOneTask();
        }
    }

    /** Runs the main looper and lets background work finish, until nothing is left to do soon. */
    public void waitIdle() throws Exception {
        ran.clear();
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 8; i++) {
            step();
            quiet = busySoon() ? 0 : quiet + 1;
        }
    }

    /**
     * Whether the app has a message on the main looper due within two seconds. The framework's own
     * (a cursor's blink, scroll bars fading, animation frames) are not the app's work, nor is a kind
     * of message that has come back twice while waiting: a ticker (a progress bar, a position watcher).
     */
    private boolean busySoon() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        long soon = SystemClock.uptimeMillis() + 2000;
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getWhen() <= soon && (appCode(m.getCallback()) || appCode(m.getTarget())) && ran.getOrDefault(kind(m), 0) < 2) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean appCode(Object o) {
        return o != null && !o.getClass().getName().startsWith("android.");
    }

    private static String kind(Message m) {
        return (m.getCallback() == null ? "" : m.getCallback().getClass().getName()) + " "
                + (m.getTarget() == null ? "" : m.getTarget().getClass().getName()) + " " + m.what;
    }

    /** That much time passes: the looper's, the media's, the videos' and the wall clock. */
    public void play(double seconds) throws Exception {
        for (long ms = 0; ms < seconds * 1000; ms += STEP_MS) {
            step();
        }
    }

    /**
     * The phone's decoder for the shown video views: a video whose address is set is prepared (the
     * app's prepared listener gets its player), a playing one moves on and completes at its end.
     */
    private void playVideos() throws Exception {
        if (current() == null) {
            return;
        }
        for (View view : shown(current().getWindow().getDecorView(), v -> v instanceof VideoView)) {
            VideoView video = (VideoView) view;
            ShadowVideoView shadow = shadowOf(video);
            String source = shadow.getVideoURIString() != null ? shadow.getVideoURIString() : shadow.getVideoPath();
            MediaPlayer player = videos.get(video);
            if (source == null) {
                continue;
            }
            if (player == null || !DataSource.toDataSource(source).equals(shadowOf(player).getDataSource())) {
                player = new MediaPlayer();
                player.setDataSource(source);
                player.prepare();
                videos.put(video, player);
                shadow.setDuration(MEDIA_MS);
                if (shadow.getOnPreparedListener() != null) {
                    shadow.getOnPreparedListener().onPrepared(player);
                }
            }
            if (shadow.getCurrentVideoState() == ShadowVideoView.START) {
                int at = Math.min(MEDIA_MS, video.getCurrentPosition() + STEP_MS);
                video.seekTo(at);
                if (at == MEDIA_MS) {
                    ReflectionHelpers.setField(shadow, "currentState", ShadowVideoView.STOP);
                    if (shadow.getOnCompletionListener() != null) {
                        shadow.getOnCompletionListener().onCompletion(player);
                    }
                }
            }
        }
    }

    /**
     * The view of the showing dialog or, without one, of the current activity with this id name (a
     * shown one before a hidden one);
     * "name#N" is the N-th shown view with that id, "text:T" the first shown view with the text T.
     * For views without an id, a class name stands for the id (WebView#2).
     */
    public View find(String idName) {
        return find(idName, current());
    }

    private View find(String idName, Activity on) {
        int hash = idName.startsWith("text:") ? -1 : idName.indexOf('#');
        String name = hash < 0 ? idName : idName.substring(0, hash);
        int n = hash < 0 ? 1 : Integer.parseInt(idName.substring(hash + 1));
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        final int wanted = id;
        java.util.function.Predicate<View> match = idName.startsWith("text:")
                ? v -> v instanceof TextView && idName.substring(5).equals(((TextView) v).getText().toString().trim())
                : id == 0 ? v -> v.getClass().getSimpleName().equals(name) : v -> v.getId() == wanted;
        View v = null;
        List<View> found = new ArrayList<>();
        for (View root : windows(on)) {
            if (hash < 0 && id != 0) {
                v = v != null ? v : root.findViewById(id);
            }
            found.addAll(shown(root, match));
        }
        if (n >= 1 && n <= found.size()) {
            v = found.get(n - 1);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + on.getClass().getSimpleName());
        }
        return v;
    }

    /** The view that a finger can reach: shown, with all its parents, in a showing window. */
    private View reach(String idName) {
        View view = find(idName);
        if (!view.isShown()) {
            throw new IllegalArgumentException("view " + idName + " is not shown on " + current().getClass().getSimpleName());
        }
        return view;
    }

    /** The dialogs showing over the activity, the latest first. */
    private static List<Dialog> dialogs(Activity on) {
        List<Dialog> showing = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && context != on) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && context == on) {
                showing.add(dialogs.get(i));
            }
        }
        return showing;
    }

    /** The windows of the dialogs showing over the activity, the latest first, then the activity's own. */
    private static List<View> windows(Activity on) {
        List<View> windows = new ArrayList<>();
        for (Dialog dialog : dialogs(on)) {
            windows.add(dialog.getWindow().getDecorView());
        }
        windows.add(on.getWindow().getDecorView());
        return windows;
    }

    private static List<View> shown(View view, java.util.function.Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) view).getChildAt(i), match));
            }
        }
        return found;
    }

    /**
     * Clicks the view; "text:T" is first a key of a shown keyboard with the label T (a key without
     * a label: its key code), which is touched.
     */
    public void click(String idName) throws Exception {
        List<View> keyboards = idName.startsWith("text:")
                ? shown(current().getWindow().getDecorView(), v -> v instanceof KeyboardView) : new ArrayList<>();
        for (View v : keyboards) {
            for (Keyboard.Key key : ((KeyboardView) v).getKeyboard().getKeys()) {
                CharSequence label = key.label != null ? key.label : String.valueOf(key.codes[0]);
                if (idName.substring(5).contentEquals(label)) {
                    press(v, key.x + key.width / 2f, key.y + key.height / 2f);
                    return;
                }
            }
        }
        reach(idName).performClick();
        follow();
        waitIdle();
    }

    private void press(View view, float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        follow();
        waitIdle();
    }

    /** A finger put down on the middle of the view, or where none of its children is when one covers it, and lifted. */
    public void touch(String idName) throws Exception {
        View view = reach(idName);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (int i = 0; i < 81 && covered(view, x, y); i++) {
            x = view.getWidth() * (1 + i % 9) / 10f;
            y = view.getHeight() * (1 + i / 9) / 10f;
        }
        press(view, x, y);
    }

    private static boolean covered(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.isShown() && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger put down on the middle of the view, moved by (dx, dy) dp in ten steps while time passes, then lifted. */
    public void drag(String idName, float dx, float dy) throws Exception {
        View view = reach(idName);
        float density = view.getResources().getDisplayMetrics().density;
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            step();
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * density * i / 10, y + dy * density * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx * density, y + dy * density, 0));
        follow();
    }

    public void type(String idName, String text) {
        ((TextView) reach(idName)).setText(text);
    }

    public void item(String idName, int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) reach(idName);
        Adapter adapter = list.getAdapter();
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, adapter.getItemId(position));
        follow();
        waitIdle();
    }

    /** A finger held on the list's row: its long click. */
    public void hold(String idName, int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) reach(idName);
        Adapter adapter = list.getAdapter();
        list.getOnItemLongClickListener().onItemLongClick(list, adapter.getView(position, null, list), position, adapter.getItemId(position));
        follow();
        waitIdle();
    }

    /**
     * The page in the web view hands the value to the app's JavaScript bridge, and again whenever
     * the app asks it to report; a page keeps running under the activities started over its own.
     */
    public void page(String idName, String value) throws Exception {
        View web = null;
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); web == null; ) {
            Activity on = it.next().get();
            try {
                web = find(idName, on);
            } catch (IllegalArgumentException e) {
                if (!it.hasNext()) {
                    throw e;
                }
            }
        }
        pages.put((WebView) web, new String[] {value, shadowOf((WebView) web).getLastLoadedUrl()});
        hand((WebView) web, value);
        follow();
        waitIdle();
    }

    /** The pages the app has asked to report since the last step hand their values again; a destroyed web view's page is gone. */
    private void answerPages() throws Exception {
        for (Map.Entry<WebView, String[]> page : new ArrayList<>(pages.entrySet())) {
            if (shadowOf(page.getKey()).wasDestroyCalled()) {
                pages.remove(page.getKey());
            } else if (REPORTS.contains(shadowOf(page.getKey()).getLastLoadedUrl())) {
                ReflectionHelpers.setField(shadowOf(page.getKey()), "lastUrl", page.getValue()[1]);
                hand(page.getKey(), page.getValue()[0]);
            }
        }
    }

    private static void hand(WebView web, String value) throws Exception {
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
        for (Object bridge : bridges.values()) {
            for (Method method : bridge.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)
                        && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == String.class) {
                    method.setAccessible(true);
                    method.invoke(bridge, value);
                }
            }
        }
    }

    /** From now on the microphone hears the WAV file (16 kHz mono 16-bit PCM) from its start in each take, then silence. */
    public void mic(String wavFile) throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(wavFile).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        for (int at = 12; at + 8 <= wav.limit(); at += 8 + wav.getInt(at + 4)) {
            if (wav.getInt(at) == 0x61746164) { // "data"
                byte[] pcm = new byte[Math.min(wav.getInt(at + 4), wav.limit() - at - 8)];
                wav.position(at + 8);
                wav.get(pcm);
                heard = pcm;
                return;
            }
        }
        throw new IOException("no PCM data in " + wavFile);
    }

    /** The phone's microphone for one recording: it gives sound as fast as it is heard, nothing once stopped. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final AudioRecord record;
        private final byte[] pcm;
        private int at;

        Microphone(AudioRecord record, byte[] pcm) {
            this.record = record;
            this.pcm = pcm;
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return 0;
            }
            try {
                Thread.sleep(sizeInBytes / 32); // 16000 samples of 2 bytes a second
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            int n = Math.max(0, Math.min(sizeInBytes, pcm.length - at));
            System.arraycopy(pcm, Math.min(at, pcm.length), audioData, offsetInBytes, n);
            java.util.Arrays.fill(audioData, offsetInBytes + n, offsetInBytes + sizeInBytes, (byte) 0);
            at += sizeInBytes;
            return sizeInBytes;
        }
    }

    /**
     * Answers the latest request for a picture with the file, as the camera, gallery and crop
     * apps do: a photo is written where the caller asked, a picked one is given by its address,
     * a cropped one comes back scaled to the asked size; a crop that a picture leads to is answered too.
     */
    public void picture(String file) throws Exception {
        if (outside == null) {
            throw new IllegalStateException("no app asked for a picture");
        }
        while (outside != null) {
            Request r = outside;
            outside = null;
            Intent data = null;
            String action = r.intent.getAction();
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                Uri output = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Files.copy(new File(file).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else if (Intent.ACTION_PICK.equals(action)) {
                data = new Intent().setData(Uri.fromFile(new File(file).getAbsoluteFile()));
            } else if ("com.android.camera.action.CROP".equals(action)) {
                byte[] bytes = Files.readAllBytes(new File(r.intent.getData().getPath()).toPath());
                Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                data = new Intent().putExtra("data", Bitmap.createScaledBitmap(picture,
                        r.intent.getIntExtra("outputX", picture.getWidth()), r.intent.getIntExtra("outputY", picture.getHeight()), true));
            } else {
                throw new IllegalStateException("not a picture request: " + r.intent);
            }
            shadowOf(r.caller).internalCallDispatchActivityResult(r.target, r.code, Activity.RESULT_OK, data);
            follow();
        }
        waitIdle();
    }

    /** Presses Back (key down and up, as the device does) on the top dialog or, without one, the current activity. */
    public void back() throws Exception {
        List<Dialog> dialogs = dialogs(current());
        Window.Callback window = dialogs.isEmpty() ? current() : dialogs.get(0);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitIdle();
    }

    /** The current activity, the showing dialogs, the latest toast, and the shown views: id name, class, text. */
    public String screen() {
        StringBuilder out = new StringBuilder("activity " + current().getClass().getName() + "\n");
        for (Dialog dialog : dialogs(current())) {
            out.append("dialog\n");
            describe(dialog.getWindow().getDecorView(), out);
            out.append("end dialog\n");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("toast ").append(toast).append('\n');
        }
        describe(current().getWindow().getDecorView(), out);
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? idName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
        if (name != null || (text != null && text.length() > 0)) {
            out.append(name == null ? "-" : name).append(' ').append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                out.append(' ').append(text.toString().replace('\n', ' '));
            }
            if (view instanceof AdapterView) {
                out.append(" [").append(((AdapterView<?>) view).getCount()).append(" items]");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView && ((AdapterView<?>) view).getCount() > 1000)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Draws the current window (the latest showing dialog's, if any) into a PNG file. */
    public void shot(String file) throws IOException {
        View root = windows(current()).get(0);
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Ends every activity still open, lets the background work they leave finish, then forgets the
     * process's singletons, as the end of the process does: the next test's app starts without them.
     */
    public void close() throws Exception {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.pop();
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        ThreadPoolExecutor asyncTasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ThreadPoolExecutor background = ReflectionHelpers.getStaticField(BackgroundExecutor.class, "executor");
        for (int i = 0; i < 400 && (asyncTasks.getActiveCount() > 0 || !asyncTasks.getQueue().isEmpty()
                || background.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            step();
        }
        for (String[] field : PROCESS_STATICS) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
