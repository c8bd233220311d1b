/*
 * Host for the settings app: Robolectric stands in for Android. It starts the launcher Activity
 * (CallaSetting) the way a launcher does, starts the activities the app asks for, hands results
 * back to the caller, and takes its input from standard input, one command a line:
 *   click TEXT    click the open dialog's button or list item, or the preference (key or title)
 *                 or button with this text on the screen
 *   type ID TEXT  type TEXT into the field with the view id ID
 *   back          press the back key
 *   menu [TEXT]   list the screen's options menu, or select its item with this text
 *   hold TEXT     long-press the list row with this text (opens its context menu)
 *   png FILE      write a PNG of the screen (needs -Drobolectric.graphicsMode=NATIVE)
 * After each line it prints the screen's title, its preferences (or views) and any open dialog;
 * dialogs and toasts that come and go by themselves are printed when they appear. Like Android, it
 * keeps the app's databases under /data/data/com.syririx.nine.shouxie/databases across runs.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syririx.nine.shouxie.CallaSetting;

import com.android.internal.view.menu.MenuBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The dialogs already printed (the last one since the screen was), and how many toasts. */
    private final Set<Dialog> printed = Collections.newSetFromMap(new IdentityHashMap<>());
    private Dialog printedNow;
    private int toastsPrinted;

    public static void main(String[] args) {
        System.exit(report(JUnitCore.runClasses(SettingsHost.class)));
    }

    /** Prints each failure's trace; the exit status. */
    static int report(Result result) {
        for (Failure f : result.getFailures())
            System.out.println(f.getTrace());
        return result.wasSuccessful() ? 0 : 1;
    }

    @Test
    public void run() throws Exception {
        keepDatabases(false);
        try {
            open(new Intent(RuntimeEnvironment.getApplication(), CallaSetting.class), -1);
            settle();
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while (!stack.isEmpty() && (line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty())
                    continue;
                System.out.println("> " + line);
                run(line);
            }
        } finally {
            // the user leaves the app: the screen on top pauses and stops, as on a device
            if (!stack.isEmpty())
                stack.get(stack.size() - 1).pause().stop();
            keepDatabases(true);
        }
    }

    /** Runs one command on the screen on top, then prints what shows. */
    void run(String line) throws Exception {
        try {
            command(line);
        } catch (Exception e) {
            System.out.println("! " + e);
        }
        settle();
        if (stack.isEmpty())
            System.out.println("(no screen left)");
        else
            print();
    }

    /** Where Android keeps the app's databases; Robolectric's own folder is new in each run. */
    private static final File DATABASES = new File("/data/data/com.syririx.nine.shouxie/databases");

    /**
     * Copies the databases that Android kept into Robolectric's folder (before anything opens
     * them), or back (save) when the host stops.
     */
    static void keepDatabases(boolean save) throws IOException {
        File robolectric = RuntimeEnvironment.getApplication().getDatabasePath("calla.db").getParentFile();
        File from = save ? robolectric : DATABASES, to = save ? DATABASES : robolectric;
        to.mkdirs();
        for (File old : to.listFiles())
            old.delete();
        File[] files = from.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath());
    }

    /** Starts an activity, as Android does for the app or for a launcher (request code -1). */
    void open(Intent intent, int requestCode) throws Exception {
        System.out.println("  -- started: " + intent.getComponent().getClassName());
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(c, intent).setup());
        requestCodes.add(requestCode);
    }

    boolean hasScreen() {
        return !stack.isEmpty();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The open dialog (not an input method's window). */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()
                    && shown.get(i).getWindow().getAttributes().type != WindowManager.LayoutParams.TYPE_INPUT_METHOD)
                return shown.get(i);
        return null;
    }

    void command(String line) throws Exception {
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        Dialog d = dialog();
        if (w[0].equals("click")) {
            if (d != null) {
                clickInDialog(d, arg);
            } else if (top() instanceof PreferenceActivity) {
                clickPreference((PreferenceActivity) top(), arg);
            } else {
                View v = find(top().getWindow().getDecorView(), arg);
                if (v == null)
                    throw new IllegalArgumentException("nothing to click: " + arg);
                v.performClick();
            }
        } else if (w[0].equals("type")) {
            String[] a = arg.split(" ", 2);
            int id = top().getResources().getIdentifier(a[0], "id", top().getPackageName());
            View v = d != null ? d.findViewById(id) : null;
            if (v == null)
                v = top().findViewById(id);
            ((EditText) v).setText(a.length > 1 ? a[1] : "");
        } else if (w[0].equals("back")) {
            if (d != null) {
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                // The key-up is sent only when the dialog did not consume the key-down, whereas a
                // device delivers both events of a press to the dialog.
                if (!d.dispatchKeyEvent(down)) {
                    d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            } else {
                // The back press skips the key events and calls onBackPressed directly, so an
                // activity's own onKeyDown or onKeyUp handling of the back key never runs here,
                // unlike on a device.
                top().onBackPressed();
            }
        } else if (w[0].equals("menu")) {
            // A fresh menu is built and onCreateOptionsMenu called on every menu command, and
            // neither callback's return value is checked; Android creates the menu once and shows
            // none when onCreateOptionsMenu returns false.
            Menu menu = new MenuBuilder(top());
            top().onCreateOptionsMenu(menu);
            top().onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (arg.isEmpty())
                    System.out.println("  -- menu: " + item.getTitle() + (item.isEnabled() ? "" : " (off)"));
                else if (arg.contentEquals(item.getTitle()) && item.isEnabled()) {
                    top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    return;
                }
            }
            if (!arg.isEmpty())
                throw new IllegalArgumentException("no menu item: " + arg);
        } else if (w[0].equals("hold")) {
            // a long press on a row opens its context menu, as a dialog of the menu's items
            ListView list = (ListView) find(top().getWindow().getDecorView(), ListView.class);
            for (int i = 0; list != null && i < list.getChildCount(); i++)
                if (arg.equals(rowText(list.getChildAt(i)))) {
                    list.getChildAt(i).performLongClick();
                    return;
                }
            throw new IllegalArgumentException("no row: " + arg);
        } else if (w[0].equals("png")) {
            View v = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                    Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(arg)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + arg + " (" + b.getWidth() + "x" + b.getHeight() + ")");
        } else {
            throw new IllegalArgumentException("unknown command: " + w[0]);
        }
    }

    static void clickInDialog(Dialog d, String text) {
        if (d instanceof AlertDialog) {
            AlertDialog a = (AlertDialog) d;
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
                    AlertDialog.BUTTON_NEGATIVE }) {
                Button b = a.getButton(which);
                if (b != null && b.getVisibility() == View.VISIBLE && text.contentEquals(b.getText())) {
                    b.performClick();
                    return;
                }
            }
            ListView list = a.getListView();
            if (list != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (text.equals(rowText(list, i))) {
                        list.performItemClick(null, i, list.getAdapter().getItemId(i));
                        return;
                    }
                }
            }
        }
        View v = find(d.getWindow().getDecorView(), text);
        if (v == null)
            throw new IllegalArgumentException("nothing to click in the dialog: " + text);
        v.performClick();
    }

    private static void clickPreference(PreferenceActivity a, String text) {
        PreferenceScreen screen = a.getPreferenceScreen();
        ListView list = a.getListView();
        Adapter root = screen.getRootAdapter();
        for (int i = 0; i < root.getCount(); i++) {
            Object item = root.getItem(i);
            if (item instanceof Preference) {
                Preference p = (Preference) item;
                if (text.equals(p.getKey()) || (p.getTitle() != null && text.contentEquals(p.getTitle()))) {
                    list.performItemClick(null, i + list.getHeaderViewsCount(), root.getItemId(i));
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no preference: " + text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && !(v instanceof EditText) && v.isClickable()
                && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null)
                return f;
        }
        return null;
    }

    private static String rowText(ListView list, int i) {
        return rowText(list.getAdapter().getView(i, null, list));
    }

    private static String rowText(View row) {
        StringBuilder s = new StringBuilder();
        texts(row, s);
        return s.toString().trim();
    }

    private static void texts(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            s.append(s.length() > 0 ? " " : "").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), s);
    }

    /**
     * Runs the main looper (and the simulated clock) in steps of 100 ms until the screens stop
     * changing, printing each dialog and toast as it appears.
     */
    void settle() throws Exception {
        for (int round = 0; round < 20 && !stack.isEmpty(); round++) {
            // Each pass moves the clock only 100 ms and at most 20 passes run, so one command
            // advances simulated time by at most two seconds; a device's clock keeps running, so
            // longer delays fire only during later commands here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Activity top = top();
            printNew(top);
            IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.pause();
                open(next.intent, next.requestCode);
                below.stop();
            } else if (top.isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                int requestCode = requestCodes.remove(requestCodes.size() - 1);
                // The finished screen is stopped and destroyed before the one below gets its
                // result and resumes, while Android resumes the screen below first and only then
                // stops and destroys the finished one.
                done.pause().stop().destroy();
                System.out.println("  -- finished: " + top.getClass().getName());
                if (!stack.isEmpty()) {
                    if (requestCode >= 0) {
                        int code = shadowOf(done.get()).getResultCode();
                        System.out.println("  -- result to " + top().getClass().getName() + " (request "
                                + requestCode + "): " + (code == Activity.RESULT_OK ? "OK"
                                        : code == Activity.RESULT_CANCELED ? "canceled" : code));
                        // The result is handed over before restart and resume, so it arrives ahead
                        // of onRestart and onStart; Android delivers it after onStart, just before
                        // onResume.
                        shadowOf(top()).receiveResult(done.getIntent(), code, shadowOf(done.get()).getResultIntent());
                    }
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    /** Prints the toasts shown since the last look, and an open dialog not printed before. */
    private void printNew(Activity a) {
        if (toastsPrinted < ShadowToast.shownToastCount()) {
            toastsPrinted = ShadowToast.shownToastCount();
            System.out.println("  -- toast: " + ShadowToast.getTextOfLatestToast());
        }
        printed.removeIf(shown -> !shown.isShowing());
        Dialog d = dialog();
        if (d != null && printed.add(d)) {
            System.out.println("  -- dialog --");
            printViews(d.getWindow().getDecorView(), a);
            printedNow = d;
        }
    }

    void print() {
        Activity a = top();
        System.out.println("== " + a.getTitle() + "  [" + a.getClass().getSimpleName() + "]");
        if (a instanceof PreferenceActivity && ((PreferenceActivity) a).getPreferenceScreen() != null)
            printGroup(((PreferenceActivity) a).getPreferenceScreen(), "  ");
        else
            printViews(a.getWindow().getDecorView(), a);
        printNew(a);
        Dialog d = dialog();
        if (d != null && d != printedNow) {
            System.out.println("  -- dialog (still open) --");
            printViews(d.getWindow().getDecorView(), a);
        }
        printedNow = null;
    }

    private static void printGroup(PreferenceGroup g, String indent) {
        for (int i = 0; i < g.getPreferenceCount(); i++) {
            Preference p = g.getPreference(i);
            StringBuilder s = new StringBuilder(indent);
            if (p instanceof CheckBoxPreference)
                s.append(((CheckBoxPreference) p).isChecked() ? "[x] " : "[ ] ");
            else if (!(p instanceof PreferenceGroup) && isChecked(p))
                s.append("(*) ");
            s.append(p.getTitle());
            if (p.getSummary() != null)
                s.append(" - ").append(p.getSummary());
            if (p.getKey() != null)
                s.append("   {").append(p.getKey()).append("}");
            System.out.println(s);
            if (p instanceof PreferenceGroup)
                printGroup((PreferenceGroup) p, indent + "  ");
        }
    }

    /** The checked state of the app's single-choice rows (CheckablePreference keeps it private). */
    private static boolean isChecked(Preference p) {
        for (Class<?> c = p.getClass(); c != Preference.class; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("checked");
                f.setAccessible(true);
                return f.getBoolean(p);
            } catch (Exception e) {
            }
        }
        return false;
    }

    private static void printViews(View v, Activity a) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                System.out.println("    * " + rowText(list, i));
            return;
        }
        if (v instanceof TextView) {
            String id = "";
            if ((v.getId() >>> 24) == 0x7f)
                id = a.getResources().getResourceEntryName(v.getId());
            CharSequence t = ((TextView) v).getText();
            if (v instanceof EditText)
                System.out.println("    " + id + ": [" + t + "]");
            else if (v instanceof Button)
                System.out.println("    <" + t + ">");
            else if (t.length() > 0)
                System.out.println("    " + t);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printViews(((ViewGroup) v).getChildAt(i), a);
    }
}
