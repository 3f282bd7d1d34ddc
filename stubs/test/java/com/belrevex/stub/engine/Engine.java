package com.belrevex.stub.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevia.luaext.EventPlugin;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the game engine (the host), only its part that connects to the SDK: it opens
 * GameActivity under Robolectric, runs the SDK's handlers through EventPlugin as the engine does
 * (arguments on token 0, the reply on token 1), runs the "Call!" handler on each turn, receives the
 * events that the SDK triggers and brings up the activities that the SDK starts as Android would.
 * It prints every reply, event, toast and dialog text, and on request what the dialog or screen on top shows.
 */
public class Engine implements EventPlugin.Engine {
    /** every event so far: its name and parameters */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** the Intents started that no screen of the package answers (the store, home) */
    public final List<Intent> outside = new ArrayList<>();
    /** the reply of the last "Call!" handler */
    public Object[] called;
    /** the open screens, the game's first and the top one last */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** the Intent that started each screen for a result, else null */
    private final List<Intent> intents = new ArrayList<>();
    private final PrintStream out;
    private int toasts;
    private int dialogs;

    public Engine(PrintStream out) {
        this.out = out;
    }

    /** opens the game's Activity, which starts the SDK */
    public GameActivity start() {
        EventPlugin.SetEngine(this);
        toasts = ShadowToast.shownToastCount();
        dialogs = ShadowDialog.getShownDialogs().size();
        screens.add(Robolectric.buildActivity(GameActivity.class).setup());
        intents.add(null);
        turn();
        return (GameActivity) screens.get(0).get();
    }

    @Override
    public void onEvent(String name, Object[] params) {
        String event = name + " " + Arrays.toString(params);
        events.add(event);
        out.println("event " + event);
    }

    /** runs the handler with these arguments, then a turn; its reply, null when there is no such handler */
    public Object[] call(String name, String... args) {
        Object[] reply = EventPlugin.Call(name, (Object[]) args);
        out.println(reply == null ? "no handler " + name : name + " " + Arrays.toString(reply));
        turn();
        return reply;
    }

    /**
     * taps the view of this id name in the dialog or the screen on top; a view with no click
     * listener of its own (a row whose inner text takes the click), the first clickable view inside it
     */
    public void tap(String id) {
        View view = find(id);
        View inside = view.hasOnClickListeners() ? null : clickable(view);
        (inside != null ? inside : view).performClick();
        turn();
    }

    /** the first clickable view inside this one, depth first, null when there is none */
    private static View clickable(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            View found = child.isClickable() ? child : clickable(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** types the text into the view of this id name in the dialog or the screen on top */
    public void type(String id, String text) {
        ((TextView) find(id)).setText(text);
        turn();
    }

    /** the back key, in the dialog or the screen on top */
    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        turn();
    }

    /** the screen on top */
    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** the dialog on top, null when none shows */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * The engine's next turn: the main looper runs until it is quiet, then "Call!", the screens
     * started or finished, the toasts and dialogs shown; as the engine runs "Call!" every frame,
     * again after the screens have settled, until none is pending and no screen changes.
     */
    public void turn() {
        while (frame()) {
            // again: a "Call!" may have been registered while the screens opened or closed
        }
    }

    /** one frame of the turn: whether it ran a "Call!" or opened or closed a screen, and the game is open */
    private boolean frame() {
        settle();
        Object[] reply = EventPlugin.Call("Call!");
        boolean ran = reply != null;
        if (ran) {
            called = reply;
            out.println("Call! " + Arrays.toString(reply));
            settle();
        }
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowActivity.IntentForResult start; (start = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            Class<? extends Activity> type = screen(intent);
            if (type == null) {
                outside.add(intent);
                out.println("started " + intent);
                continue;
            }
            // The screen below is only paused, and on a close only resumed, so a covered screen
            // never gets onStop or onRestart here, unlike Android, which also stops an activity
            // once an opaque one covers it.
            screens.get(screens.size() - 1).pause();
            screens.add(Robolectric.buildActivity(type, intent).setup());
            intents.add(start.requestCode >= 0 ? intent : null);
            out.println("screen " + type.getSimpleName());
            ran = true;
            settle();
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                screens.remove(i);
                Intent started = intents.remove(i);
                out.println("closed " + screen.get().getClass().getSimpleName());
                ran = true;
                if (started != null) {
                    // the result goes to the screen below, the one that was on top when it started
                    shadowOf(screens.get(i - 1).get()).receiveResult(started, shadowOf(screen.get()).getResultCode(),
                            shadowOf(screen.get()).getResultIntent());
                }
                if (i == screens.size() && i > 0) {
                    screens.get(i - 1).resume();
                }
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            List<String> texts = new ArrayList<>();
            texts(shown.get(dialogs).getWindow().getDecorView(), texts, false);
            out.println("dialog " + texts);
        }
        return ran && !screens.isEmpty();
    }

    /** the package's Activity that the Intent names, null for any other */
    private static Class<? extends Activity> screen(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** the main looper, its clock going with the real one, until nothing has run for half a second */
    private static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        long quiet = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < Math.min(quiet, end)) {
            if (!looper.isIdle()) {
                quiet = System.currentTimeMillis() + 500;
            }
            looper.idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** prints the dialog or the screen on top: each shown view that has an id name or a text, a line each */
    public void show() {
        List<String> lines = new ArrayList<>();
        texts(root(), lines, true);
        for (String line : lines) {
            out.println(line);
        }
    }

    /** the dialog on top, else the screen on top */
    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String id) {
        View root = root();
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int found = resources.getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName());
        View view = root.findViewById(found != 0 ? found : resources.getIdentifier(id, "id", "android"));
        if (view == null) {
            throw new IllegalArgumentException("no view " + id);
        }
        return view;
    }

    /** the texts in the view and the views inside it; with ids, of the shown views only, each after its id name */
    private static void texts(View view, List<String> texts, boolean ids) {
        if (ids && !view.isShown()) {
            return;
        }
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? ((TextView) view).getText().toString() : null;
        String name = null;
        if (ids && view.getId() != View.NO_ID) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // an id made at run time has no name
            }
        }
        if (name != null || text != null) {
            texts.add(name == null ? text : text == null ? name : name + " " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts, ids);
            }
        }
    }
}
