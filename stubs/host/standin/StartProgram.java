/*
 * The host's part of a start, for the README's start command: starts the stand-in server, points
 * the app at it, launches the manifest's launcher activity under Robolectric as Android would,
 * follows the screens that each one starts (tapping the first-run guide as a user would), and
 * leaves a PNG of the screen it reached and that screen's visible texts in target/.
 * Run: mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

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
            if (next == null) {
                int guide = context.getResources().getIdentifier("ll_guide", "id", context.getPackageName());
                View tap = screen.findViewById(guide);
                if (tap == null || !tap.isShown()) {
                    break;
                }
                tap.performClick();
                continue;
            }
            screen = start(next);
        }
        return screen;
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
