package de.valsania.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.settings.ActivitySettingsDetail;

/**
 * The README's start command, not a test (its name keeps it out of the default test run): runs the launcher activity
 * Start in Robolectric as a device would, follows the Intents it starts into ActivityMain, opens the drawer item that
 * -Dnav names, prints what the screen shows and saves a picture of the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = follow(Robolectric.buildActivity(Start.class).setup().get());
        if (screen instanceof ActivitySettingsDetail) {
            print(screen, "first start");
            screen = chooseFirstRow(screen);
        }
        String nav = System.getProperty("nav", "");
        if (!nav.isEmpty()) {
            screen = openDrawerItem(screen, screen.getResources().getIdentifier(nav, "id", screen.getPackageName()));
        }
        print(screen, screen.getLocalClassName());
        save(screen, "target/start.png");
    }

    /** Lets the main thread run for the splash time, then starts the activity the screen started, until none is. */
    public static Activity follow(Activity screen) {
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) return screen;
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Taps the first row of the screen's list (the language choice on a first start) and follows where it leads. */
    public static Activity chooseFirstRow(Activity screen) {
        RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
        list.getChildAt(0).performClick();
        return follow(screen);
    }

    /** Taps the drawer item as a user does and follows the activity it starts, if any. */
    public static Activity openDrawerItem(Activity screen, int id) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        ((ActivityMain) screen).onNavigationItemSelected(nav.getMenu().findItem(id));
        return follow(screen);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews, in layout order. */
    public static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    private static void print(Activity screen, String what) {
        System.out.println("== " + what + " ==\n" + texts(screen.getWindow().getDecorView(), new StringBuilder()));
    }

    private static void save(Activity screen, String png) throws Exception {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }
}
