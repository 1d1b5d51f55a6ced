package com.dalvoto.fanxi.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import stubserver.ReplacementServer;

/**
 * Runs the app in Robolectric as its host would: starts the launcher activity, follows every
 * activity the app starts, delivers started and bound services, and acts on the screen by view
 * id names. Used by the start runner and by the tests.
 */
public class AppDriver {

    /** Singletons that a new process would start without; tests in one JVM share them otherwise. */
    private static final String[][] PROCESS_STATICS = {
            {"com.dalvoto.fanxi.ui.UserInfoMgr", "gUserInfoMgr"},
            {"com.dalvoto.fanxi.db.DBHelper", "helper"},
            {"de.greenrobot.event.EventBus", "defaultInstance"},
            {"com.nostra13.universalimageloader.core.ImageLoader", "instance"},
    };

    private final Application app;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Starts the app's process state afresh; the Application of the current test is already created. */
    public AppDriver() {
        for (String[] field : PROCESS_STATICS) {
            try {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        app = RuntimeEnvironment.getApplication();
        app.onCreate();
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
        start(launcher);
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

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(c -> c.get().getClass() == cls);
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        while ((clearTop || clearTask) && !stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.pop();
            top.get().finish();
            top.pause().stop().destroy();
            if (top.get().getClass() == cls && !clearTask) {
                break;
            }
        }
        if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.push(controller);
        controller.setup();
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
            if (next != null && next.getComponent() != null) {
                start(next);
                any = true;
            } else if (next != null) {
                System.out.println("not an activity of the app: " + next);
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
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
            if (c.get().isFinishing()) {
                topDropped |= c == stack.peek();
                stack.remove(c);
                c.pause().stop().destroy();
                dropped = true;
            }
        }
        if (topDropped && !stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.peek();
            if (!top.get().isFinishing()) {
                top.restart().resume();
            }
        }
        return dropped;
    }

    /** Runs the main looper and lets background work finish, until nothing is left to do. */
    public void waitIdle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            boolean wasIdle = looper.isIdle();
            looper.idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            follow();
            quiet = wasIdle && looper.isIdle() ? quiet + 1 : 0;
        }
    }

    /** The view of the showing dialog or, without one, of the current activity with this id name. */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = dialog.getWindow().getDecorView().findViewById(id);
            if (v != null) {
                return v;
            }
        }
        View v = current().getWindow().getDecorView().findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + current().getClass().getSimpleName());
        }
        return v;
    }

    public void click(String idName) throws Exception {
        find(idName).performClick();
        follow();
        waitIdle();
    }

    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
    }

    public void item(String idName, int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) find(idName);
        Adapter adapter = list.getAdapter();
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, adapter.getItemId(position));
        follow();
        waitIdle();
    }

    /** Presses Back on the current activity (key down and up, as the device does). */
    public void back() throws Exception {
        Activity activity = current();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        waitIdle();
    }

    /** The current activity, the showing dialog, the latest toast, and the shown views: id name, class, text. */
    public String screen() {
        StringBuilder out = new StringBuilder("activity " + current().getClass().getName() + "\n");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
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
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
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

    /** Draws the current window (the showing dialog's, if any) into a PNG file. */
    public void shot(String file) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : current().getWindow().getDecorView();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Ends every activity still open. */
    public void close() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.pop();
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }
}
