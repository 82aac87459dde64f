package vpn.gift.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: `mvn -q test -Dtest=StartApp` (add -Dstart.activity=myjson.Main7 for the second
 * main screen). It starts the stand-in servers, launches the activity as Android's launcher would,
 * follows the intent it starts to the main screen, lets the server list load and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        bindableService();
        Class<? extends Activity> launcher = Class.forName("vpn.gift.free."
                + System.getProperty("start.activity", "myjson.SplashActivity")).asSubclass(Activity.class);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(launcher, intent).setup().get();
        if (screen.isFinishing()) screen = follow(screen);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Spinner spinner = screen.findViewById(R.id.simpleSpinner);
        // the built-in backup list (two servers) shows until the list server's answer replaces it
        waitFor("the server list", () -> list != null ? list.getAdapter() != null && list.getAdapter().getItemCount() > 2
                : spinner.getAdapter() != null && spinner.getAdapter().getCount() > 2);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
        System.out.println("== server list ==");
        if (list != null) {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) System.out.println("  " + texts(list.getChildAt(i)));
        } else {
            Adapter rows = spinner.getAdapter();
            for (int i = 0; i < rows.getCount(); i++) System.out.println("  " + texts(rows.getView(i, null, spinner)));
        }
    }
}
