/*
 * Host for the input method: Robolectric stands in for Android. It does what Android does for an
 * input method: creates the CallaIME service, starts input on an editor (an EditText in a plain
 * Activity, standing for another app's editor) and shows the input view, then delivers touches
 * and keys. It reads one command a line from standard input:
 *   tap X,Y [X,Y ...]    tap these points of the input view, one after another
 *   hold X,Y MS          press at X,Y for MS milliseconds (a long press opens a key's list)
 *   stroke X,Y X,Y ... [/ X,Y X,Y ...]
 *                        draw strokes through these points, one after another without a pause
 *                        (input-view coordinates; a negative y is above the input view, where
 *                        full-screen handwriting takes strokes)
 *   key NAME             press and release a hardware key (A, SPACE, DEL, ENTER, SHIFT_LEFT,
 *                        DPAD_CENTER, BACK, MENU, ...; shift+NAME holds shift)
 *   choose TEXT          press the open dialog's button or list item with this text
 *   rotate landscape|portrait
 *                        turn the device
 *   keyboard out|in      slide the hardware keyboard out or in
 *   editor TYPE          start input on an editor of this type: text, multiline, phone, number,
 *                        email or password
 *   wait MS              let MS milliseconds pass
 *   png FILE             write a PNG of the input method's window (needs
 *                        -Drobolectric.graphicsMode=NATIVE)
 * After each line it prints the editor's text, the candidates shown, the keys of the shown
 * keyboard with their bounds in the input view, any open dialog, and each vibration. Activities
 * that the input method starts run as SettingsHost runs them, printed the same way, and while one
 * shows, its commands (click, type, back, menu, hold, png) go to it. Like Android, the host keeps
 * the app's databases under /data/data/com.syririx.nine.shouxie/databases across runs, and it
 * draws a frame between a touch's press and its release.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syririx.nine.shouxie.CallaIME;
import com.syririx.nine.shouxie.view.CallaKeyboardView;
import com.syririx.nine.shouxie.view.CandidateView;
import com.syririx.nine.shouxie.view.FullScreenPredictionView;
import com.syririx.nine.shouxie.view.HorizontalText;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ImeHost {
    public Activity activity;
    public EditText editor;
    public ServiceController<CallaIME> service;
    public CallaIME ime;
    /** The activities that the input method starts. */
    private final SettingsHost screens = new SettingsHost();

    public static void main(String[] args) {
        System.exit(SettingsHost.report(JUnitCore.runClasses(ImeHost.class)));
    }

    @Test
    public void run() throws Exception {
        SettingsHost.keepDatabases(false);
        try {
            ImeHost host = start(InputType.TYPE_CLASS_TEXT, "com.example.editor");
            host.print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty())
                    continue;
                System.out.println("> " + line);
                if (host.screens.hasScreen() && line.matches("(click|type|back|menu|hold|png)\\b.*")) {
                    host.screens.run(line);
                    continue;
                }
                try {
                    host.command(line);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                host.print();
            }
            host.service.destroy();
        } finally {
            SettingsHost.keepDatabases(true);
        }
    }

    /**
     * A touch phone without keys, an Activity whose EditText of this input type has the focus and
     * belongs to the given package, and the input method bound, started on it and shown.
     */
    public static ImeHost start(int inputType, String editorPackage) {
        ImeHost h = new ImeHost();
        Application app = RuntimeEnvironment.getApplication();
        Configuration conf = new Configuration(app.getResources().getConfiguration());
        conf.keyboard = Configuration.KEYBOARD_NOKEYS;
        conf.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        app.getResources().updateConfiguration(conf, app.getResources().getDisplayMetrics());
        h.activity = Robolectric.buildActivity(Activity.class).setup().get();
        h.editor = new EditText(h.activity);
        h.editor.setInputType(inputType);
        h.activity.setContentView(h.editor);
        h.editor.requestFocus();
        // what the window manager does for the app in front: its window shows and has the focus
        Object root = h.editor.getViewRootImpl();
        ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(root, "windowFocusChanged", ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        h.service = Robolectric.buildService(CallaIME.class).create();
        h.ime = h.service.get();
        // what the system does on binding: hand the service its window token
        IBinder token = new Binder();
        ReflectionHelpers.setField(InputMethodService.class, h.ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(h.ime, "mWindow"), "setToken",
                ClassParameter.from(IBinder.class, token));
        h.startInput(editorPackage);
        return h;
    }

    /** Starts input on the editor again (as when it gains focus) and shows the input method. */
    public void startInput(String editorPackage) {
        EditorInfo info = new EditorInfo();
        InputConnection connection = editor.onCreateInputConnection(info);
        info.packageName = editorPackage;
        InputMethodService.InputMethodImpl impl = (InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface();
        impl.startInput(connection, info);
        ReflectionHelpers.setField(impl, "mSystemCallingShowSoftInput", true);
        impl.showSoftInput(0, null);
        ReflectionHelpers.setField(impl, "mSystemCallingShowSoftInput", false);
        settle(100);
        // what the window manager does once the input method's window shows (it has none when
        // the data failed to load)
        if (inputView() != null)
            ReflectionHelpers.callInstanceMethod(inputView().getViewRootImpl(), "dispatchAppVisibility",
                    ClassParameter.from(boolean.class, true));
        settle(500);
    }

    private static final Map<String, Integer> EDITORS = Map.of("text", InputType.TYPE_CLASS_TEXT,
            "multiline", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            "phone", InputType.TYPE_CLASS_PHONE, "number", InputType.TYPE_CLASS_NUMBER,
            "email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            "password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    /** What Android does on a configuration change: the new configuration, then input again. */
    private void configure(Configuration conf) {
        ime.getResources().updateConfiguration(conf, ime.getResources().getDisplayMetrics());
        ime.onConfigurationChanged(ime.getResources().getConfiguration());
        startInput("com.example.editor");
    }

    public void command(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        switch (w[0]) {
        case "tap":
            for (String p : arg.split("\\s+")) {
                int[] xy = point(p);
                tap(xy[0], xy[1]);
            }
            break;
        case "hold":
            String[] h = arg.split("\\s+");
            int[] p0 = point(h[0]);
            hold(p0[0], p0[1], Integer.parseInt(h[1]));
            break;
        case "stroke":
            // strokes of one character are separated by " / "
            for (String one : arg.split("/")) {
                String[] ps = one.trim().split("\\s+");
                int[] xy = new int[ps.length * 2];
                for (int i = 0; i < ps.length; i++) {
                    int[] q = point(ps[i]);
                    xy[2 * i] = q[0];
                    xy[2 * i + 1] = q[1];
                }
                stroke(xy);
            }
            break;
        case "key":
            boolean shift = arg.startsWith("shift+");
            key(KeyEvent.keyCodeFromString("KEYCODE_" + (shift ? arg.substring(6) : arg).toUpperCase()), shift);
            break;
        case "choose":
            choose(arg);
            break;
        case "rotate":
            // the fullscreen extract text view of landscape input hangs Robolectric's drawing, so
            // the editor asks for none
            editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            RuntimeEnvironment.setQualifiers(arg.equals("landscape") ? "+land" : "+port");
            configure(ime.getResources().getConfiguration());
            break;
        case "keyboard":
            Configuration conf = new Configuration(ime.getResources().getConfiguration());
            boolean out = arg.equals("out");
            conf.keyboard = out ? Configuration.KEYBOARD_QWERTY : Configuration.KEYBOARD_NOKEYS;
            conf.hardKeyboardHidden = out ? Configuration.HARDKEYBOARDHIDDEN_NO : Configuration.HARDKEYBOARDHIDDEN_YES;
            configure(conf);
            break;
        case "editor":
            if (!EDITORS.containsKey(arg))
                throw new IllegalArgumentException("editor types: " + EDITORS.keySet());
            editor.setText("");
            editor.setInputType(EDITORS.get(arg));
            startInput("com.example.editor");
            break;
        case "wait":
            settle(Integer.parseInt(arg));
            return;
        case "png":
            png(arg);
            return;
        default:
            throw new IllegalArgumentException("unknown command: " + w[0]);
        }
        settle(1000);
    }

    private static int[] point(String p) {
        String[] xy = p.split(",");
        return new int[] { Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()) };
    }

    /** The view the input method shows (set with setInputView). */
    public View inputView() {
        ViewGroup frame = ReflectionHelpers.getField(ime, "mInputFrame");
        return frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
    }

    public View candidatesView() {
        ViewGroup frame = ReflectionHelpers.getField(ime, "mCandidatesFrame");
        return frame.getVisibility() == View.VISIBLE && frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
    }

    /**
     * The window over the whole screen that full-screen handwriting shows above the input view,
     * when it shows.
     */
    private PopupWindow strokePopup() {
        View v = inputView();
        try {
            PopupWindow p = ReflectionHelpers.getField(v, "popupWindow");
            return p != null && p.isShowing() ? p : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Delivers a touch at x,y of the input view to the window that is on top there. */
    public void touch(int action, int x, int y, long downTime) {
        View target = inputView();
        PopupWindow popup = strokePopup();
        if (popup != null) {
            // the popup's bottom is the input view's bottom
            target = popup.getContentView().getRootView();
            y += target.getHeight() - inputView().getHeight();
        } else {
            View candidates = candidatesView();
            if (y < 0 && candidates != null) {
                target = candidates;
                y += candidates.getHeight();
            }
        }
        MotionEvent e = MotionEvent.obtain(downTime, now(), action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    private long now() {
        return SystemClock.uptimeMillis();
    }

    public void tap(int x, int y) {
        hold(x, y, 30);
    }

    /** Presses at x,y for this long before letting go; the windows are drawn in between. */
    public void hold(int x, int y, int millis) {
        long down = now();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        settle(millis);
        frame();
        touch(MotionEvent.ACTION_UP, x, y, down);
        settle(30);
    }

    /** Draws the input method's windows, as Android does for the views that a touch invalidated. */
    public void frame() {
        View input = inputView();
        if (input == null)
            return;
        List<View> roots = new ArrayList<>(List.of(input.getRootView()));
        if (strokePopup() != null)
            roots.add(strokePopup().getContentView().getRootView());
        for (View root : roots)
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888)));
    }

    /** One stroke through the points (x,y pairs). */
    public void stroke(int... xy) {
        long down = now();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i + 2 >= xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(action, xy[i], xy[i + 1], down);
            settle(10);
        }
    }

    /** A hardware key: to the input method first, and to the editor's window when it leaves it. */
    public void key(int keyCode, boolean shift) {
        if (shift)
            deliver(new KeyEvent(now(), now(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON));
        int meta = shift ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
        deliver(new KeyEvent(now(), now(), KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        deliver(new KeyEvent(now(), now(), KeyEvent.ACTION_UP, keyCode, 0, meta));
        if (shift)
            deliver(new KeyEvent(now(), now(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0));
    }

    private void deliver(KeyEvent e) {
        if (!e.dispatch(ime, ime.getKeyDispatcherState(), ime))
            activity.dispatchKeyEvent(e);
        settle(10);
    }

    /** The open dialog (not the input method's own window). */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog)
                return shown.get(i);
        return null;
    }

    public void choose(String text) {
        Dialog d = dialog();
        if (d == null)
            throw new IllegalStateException("no dialog");
        SettingsHost.clickInDialog(d, text);
    }

    /** Lets time pass on the main looper's clock, running what falls due. */
    public void settle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Prints the vibration that the vibrator was last asked for, once. */
    private void printVibration() throws InterruptedException {
        Thread.sleep(50); // the key-feedback thread's turn
        Vibrator vibrator = (Vibrator) ime.getSystemService(Context.VIBRATOR_SERVICE);
        if (shadowOf(vibrator).getPattern() != null) {
            System.out.println("vibrated: " + Arrays.toString(shadowOf(vibrator).getPattern()) + " ms");
            ShadowVibrator.reset();
        }
    }

    public String text() {
        return editor.getText().toString();
    }

    /**
     * The candidates shown, one list for each strip: the rows above the input view, the strip of
     * the handwriting panels and the page of the full list.
     */
    public List<List<String>> strips() {
        List<List<String>> found = new ArrayList<>();
        collect(candidatesView(), found);
        collect(inputView(), found);
        return found;
    }

    public List<String> candidates() {
        List<String> all = new ArrayList<>();
        for (List<String> strip : strips())
            all.addAll(strip);
        return all;
    }

    private static void collect(View v, List<List<String>> found) {
        if (v == null || !v.isShown())
            return;
        List<String> strip = new ArrayList<>();
        if (v instanceof HorizontalText) {
            SpinnerAdapter a = ((HorizontalText) v).getSpinnerAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++)
                strip.add(String.valueOf(a.getItem(i)));
        } else if (v instanceof CandidateView) {
            for (Object o : (List<?>) ReflectionHelpers.getField(v, "candidates"))
                strip.add(String.valueOf(o));
        } else if (v instanceof FullScreenPredictionView) {
            List<?> list = ReflectionHelpers.getField(v, "candidates");
            int start = ReflectionHelpers.getField(v, "startIndex");
            int drawn = ((List<?>) ReflectionHelpers.getField(v, "cellRects")).size();
            for (int i = start; list != null && i < start + drawn && i < list.size(); i++)
                strip.add(String.valueOf(list.get(i)));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), found);
            return;
        } else {
            return;
        }
        if (!strip.isEmpty())
            found.add(strip);
    }

    /** Taps the candidate with this text in the rows above the input view. */
    public void tapCandidate(String text) {
        View item = findText(candidatesView(), text);
        if (item == null)
            throw new IllegalArgumentException("no candidate " + text);
        tapView(item);
    }

    /** Taps the middle of a view of the input method's window. */
    public void tapView(View v) {
        int[] at = offset(v);
        tap(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    /** The shown text view with this text in v, or null. */
    public static View findText(View v, String text) {
        if (v == null || !v.isShown())
            return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** The keyboard views shown in the input view. */
    public List<CallaKeyboardView> keyboards() {
        List<CallaKeyboardView> found = new ArrayList<>();
        keyboards(inputView(), found);
        return found;
    }

    private static void keyboards(View v, List<CallaKeyboardView> found) {
        if (v == null || v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof CallaKeyboardView && ((CallaKeyboardView) v).getKeyboard() != null)
            found.add((CallaKeyboardView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                keyboards(((ViewGroup) v).getChildAt(i), found);
    }

    /** The key with this code on the shown keyboard, in input-view coordinates {x, y, w, h}. */
    public int[] keyBounds(int code) {
        for (CallaKeyboardView kv : keyboards()) {
            int[] at = offset(kv);
            for (Keyboard.Key k : kv.getKeyboard().getKeys())
                if (k.codes[0] == code)
                    return new int[] { at[0] + k.x, at[1] + k.y, k.width, k.height };
        }
        return null;
    }

    /** Taps the middle of the key with this code. */
    public void tapKey(int code) {
        holdKey(code, 0);
    }

    /** Presses the middle of the key with this code for this long. */
    public void holdKey(int code, int millis) {
        int[] b = keyBounds(code);
        if (b == null)
            throw new IllegalArgumentException("no key " + code);
        hold(b[0] + b[2] / 2, b[1] + b[3] / 2, millis > 0 ? millis : 30);
    }

    private int[] offset(View v) {
        int[] a = new int[2], b = new int[2];
        v.getLocationInWindow(a);
        inputView().getLocationInWindow(b);
        return new int[] { a[0] - b[0], a[1] - b[1] };
    }

    public void print() throws Exception {
        System.out.println("text: " + text());
        System.out.println("candidates: " + strips());
        StringBuilder keys = new StringBuilder();
        for (CallaKeyboardView kv : keyboards()) {
            int[] at = offset(kv);
            for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
                keys.append(keys.length() > 0 ? " " : "").append(k.codes[0]);
                if (k.label != null)
                    keys.append('"').append(k.label).append('"');
                keys.append('@').append(at[0] + k.x).append(',').append(at[1] + k.y).append(',')
                        .append(k.width).append('x').append(k.height);
                if (k.on)
                    keys.append("(on)");
            }
        }
        System.out.println("keys: " + keys);
        Dialog d = dialog();
        if (d instanceof AlertDialog) {
            AlertDialog a = (AlertDialog) d;
            StringBuilder s = new StringBuilder("dialog:");
            CharSequence title = shadowOf(a).getTitle(), message = shadowOf(a).getMessage();
            if (title != null)
                s.append(" [").append(title).append(']');
            if (message != null)
                s.append(' ').append(message);
            ListView list = a.getListView();
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
                s.append(" | ").append(list.getAdapter().getItem(i));
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
                if (a.getButton(which) != null && a.getButton(which).getText().length() > 0)
                    s.append(" <").append(a.getButton(which).getText()).append('>');
            System.out.println(s);
        }
        printVibration();
        // the activities that the input method started, run the way Android runs them
        IntentForResult started;
        if (!screens.hasScreen() && (started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            screens.open(started.intent, -1);
            screens.settle();
            if (screens.hasScreen())
                screens.print();
            else
                System.out.println("(no screen left)");
        }
    }

    /** Draws the input method's window, and the full-screen stroke window over it, into a PNG. */
    public void png(String file) throws Exception {
        View root = inputView().getRootView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        PopupWindow popup = strokePopup();
        if (popup != null) {
            View p = popup.getContentView().getRootView();
            c.save();
            int[] at = new int[2];
            inputView().getLocationInWindow(at);
            c.translate(0, at[1] + inputView().getHeight() - p.getHeight());
            p.draw(c);
            c.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file + " (" + b.getWidth() + "x" + b.getHeight() + ")");
    }
}
