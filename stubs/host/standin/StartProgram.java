/*
 * The host's part of a start, for the README's start command: starts the stand-in server, points
 * the app at it, launches the manifest's launcher activity under Robolectric as Android would,
 * follows the screens that each one starts (agreeing to the first-run privacy consent and tapping
 * the guide as a user would), plays
 * LocalActivityManager's part for the home screen's tabs (Robolectric only records them), and
 * leaves a PNG of the screen it reached and that screen's visible texts in target/.
 * Run: mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("weixiaobao.server", server.baseUrl());
        try {
            Activity screen = launch();
            File out = new File("target");
            out.mkdirs();
            writeScreen(screen, new File(out, "start-screen.png"), new File(out, "start-screen.txt"));
            System.out.println("start reached " + screen.getClass().getName() + "; see target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    /** Launches the launcher activity and follows the activities it starts; returns the last one. */
    public static Activity launch() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        Activity screen = start(new Intent(main).setClassName(context, launcher.activityInfo.name));
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                // a system screen (e.g. the permission request) that the host answers by no
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                android.app.Dialog consent = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                int agree = context.getResources().getIdentifier("tv_open", "id", context.getPackageName());
                if (consent != null && consent.isShowing() && consent.findViewById(agree) != null) {
                    consent.findViewById(agree).performClick();   // the first-run privacy consent: agree
                    continue;
                }
                int guide = context.getResources().getIdentifier("ll_guide", "id", context.getPackageName());
                View tap = screen.findViewById(guide);
                if (tap == null || !tap.isShown()) {
                    break;
                }
                tap.performClick();
                // the launcher opens the next screen once its start-up request has answered
                for (int w = 0; w < 500 && !screen.isFinishing(); w++) {
                    Thread.sleep(20);
                    ShadowLooper.idleMainLooper();
                }
                continue;
            }
            screen = start(next);
        }
        if (screen instanceof ActivityGroup) {
            hostTabs((ActivityGroup) screen);
        }
        return screen;
    }

    /**
     * Does what Android's LocalActivityManager does for an ActivityGroup's TabHost, which
     * Robolectric only records: on each tab change, starts the tab's activity once and shows its
     * window in the tab content.
     */
    public static void hostTabs(final ActivityGroup group) {
        final TabHost tabs = findTabHost(group.getWindow().getDecorView());
        final Map<String, Activity> started = new HashMap<String, Activity>();
        TabHost.OnTabChangeListener mount = new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                Activity child = started.get(tag);
                if (child == null) {
                    ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabs)).getSpecByTag(tag));
                    child = startChild(spec.getContentAsIntent());
                    started.put(tag, child);
                }
                View window = child.getWindow().getDecorView();
                if (window.getParent() != null) {
                    ((ViewGroup) window.getParent()).removeView(window);
                }
                tabs.getTabContentView().removeAllViews();
                tabs.getTabContentView().addView(window);
                ((ShadowActivityGroup) Shadow.extract(group)).setCurrentActivity(child);
                ShadowLooper.idleMainLooper();
            }
        };
        tabs.setOnTabChangedListener(mount);
        mount.onTabChanged(tabs.getCurrentTabTag());
    }

    @SuppressWarnings("unchecked")
    static Activity startChild(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static TabHost findTabHost(View view) {
        if (view instanceof TabHost) {
            return (TabHost) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabHost found = findTabHost(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void writeScreen(Activity screen, File png, File txt) throws Exception {
        View root = screen.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream stream = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        PrintWriter writer = new PrintWriter(txt, "UTF-8");
        writer.println(screen.getClass().getName());
        texts(root, writer);
        writer.close();
    }

    static void texts(View view, PrintWriter writer) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            writer.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), writer);
            }
        }
    }
}
