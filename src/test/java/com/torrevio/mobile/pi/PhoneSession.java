/*
 * Keeps a stack of live activity controllers, newest on top, and changes it as the system would.
 * open builds and pushes the screen an intent resolves to. settle drains started intents and pops
 * finishing screens until a round changes nothing. print walks the top window's views. tap, find
 * and tapLink turn a typed target into a click on a view, a list row or a page link. All helpers
 * share the screens deque; top and tap assume it is not empty, which the input loop checks before
 * each command.
 */
package com.torrevio.mobile.pi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host of ./start: runs the Pi app in Robolectric as a phone would. It starts the launcher
 * activity and prints the screen, then reads commands from standard input, one a line:
 * "tap TEXT-OR-ID", "menu ITEM-ID", "back", "quit". After each it lets the app's work finish,
 * follows started activities that the manifest resolves (other started intents are printed),
 * returns to the previous screen when one finishes, and prints the screen again. Not a test: its
 * name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSession {

    /**
     * Group 1 is the handler method, group 2 its single-quoted argument, which cannot contain a
     * quote, and group 3 the link text. For the href javascript:handler.doAction('SHOW_HOME') with
     * link text Home, the groups are doAction, SHOW_HOME and Home.
     */
    private static final Pattern LINK = Pattern.compile(
            "<a href=\"javascript:handler\\.(\\w+)\\('([^']*)'\\)\">([^<]*)</a>");

    /**
     * Used as a stack: push, peek and pop all work on the head, so the head is the visible screen.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /** Log lines of the ad and analytics stand-ins are shown, as the services would show them. */
    private int printedLogs;

    public static void main(String[] args) {
        // Running through JUnitCore lets the Robolectric runner set up the Android environment
        // before run() starts. On failure the trace is printed and the exit code is 1.
        Result result = new JUnitCore().run(PhoneSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent of this package opens the first screen.
        open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Stops at the end of input, or once the last screen has finished.
        while (!screens.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 2 keeps spaces inside the target, so "tap More apps" looks for the text
            // "More apps".
            String[] command = line.split("\\s+", 2);
            if (command[0].equals("quit")) {
                // quit returns without the closed-app message, because the stack is not empty yet.
                return;
            } else if (command[0].equals("back")) {
                top().onBackPressed();
            } else if (command[0].equals("menu") && command.length == 2) {
                // getIdentifier gives 0 for an unknown name, and clickMenuItem gives false when
                // the menu lacks the item.
                int id = top().getResources().getIdentifier(command[1], "id", top().getPackageName());
                if (id == 0 || !shadowOf(top()).clickMenuItem(id)) {
                    System.out.println("no menu item " + command[1]);
                }
            } else if (command[0].equals("tap") && command.length == 2) {
                tap(command[1]);
            } else {
                System.out.println("commands: tap TEXT-OR-ID, menu ITEM-ID, back, quit");
                // An unrecognised command skips settling and printing.
                continue;
            }
            settle();
            print();
        }
        if (screens.isEmpty()) {
            System.out.println("(the app is closed)");
        }
    }

    private Activity top() {
        return screens.peek().get();
    }

    private void open(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            // An intent that no activity in the manifest resolves is printed as its URI and leaves
            // the stack unchanged.
            System.out.println("(opens outside the app: " + intent.toUri(0) + ")");
            return;
        }
        try {
            Class<? extends Activity> activity =
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // The deque iterates from the top down, so CLEAR_TOP finds the nearest screen of the
            // target class and destroys it together with every screen above it, and a fresh
            // instance is pushed afterwards. The loop breaks right after popping, so the iterator
            // never steps over the changed deque. With no match, nothing is cleared.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (ActivityController<? extends Activity> screen : screens) {
                    if (screen.get().getClass() == activity) {
                        while (screens.peek() != screen) {
                            screens.pop().pause().stop().destroy();
                        }
                        screens.pop().pause().stop().destroy();
                        break;
                    }
                }
            }
            if (!screens.isEmpty()) {
                // The covered screen is paused and stopped but kept, so that back can return to
                // it.
                screens.peek().pause().stop();
            }
            // setup takes the new activity through create, start and resume.
            screens.push(Robolectric.buildActivity(activity, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and waits for background work, then follows the screen changes. */
    private void settle() throws InterruptedException {
        // At most 20 rounds of ten idles with 20 ms sleeps each, about 4 s of sleeping in all. The
        // sleeps give background threads time to post their results to the main looper.
        for (int round = 0; round < 20; round++) {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            boolean changed = false;
            // Copied to an array because open pushes onto the deque while this loop runs. Every
            // screen's started intents are drained, so an intent started by a covered screen is
            // followed too.
            for (ActivityController<? extends Activity> screen : screens.toArray(new ActivityController[0])) {
                Intent started;
                while ((started = shadowOf(screen.get()).getNextStartedActivity()) != null) {
                    open(started);
                    changed = true;
                }
            }
            // A finishing top is destroyed and the screen under it is restarted and resumed. This
            // repeats while the new top is also finishing.
            while (!screens.isEmpty() && top().isFinishing()) {
                screens.pop().pause().stop().destroy();
                if (!screens.isEmpty()) {
                    screens.peek().restart().resume();
                }
                changed = true;
            }
            // Ends after the first round without changes, but never after round 0, so at least two
            // rounds always run.
            if (!changed && round > 0) {
                break;
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Only the ad and tracker tags are printed, but printedLogs moves past every line, shown
        // or not.
        for (; printedLogs < logs.size(); printedLogs++) {
            ShadowLog.LogItem item = logs.get(printedLogs);
            if (item.tag.equals("InterstitialAd") || item.tag.equals("EasyTracker")) {
                System.out.println("(" + item.tag + ": " + item.msg + ")");
            }
        }
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        if (shadowOf(vibrator).isVibrating()) {
            System.out.println("(the phone vibrates for " + shadowOf(vibrator).getMilliseconds() + " ms)");
            // Cancelling clears the vibration so that the next settle does not report it again.
            vibrator.cancel();
        }
    }

    private void print() {
        if (screens.isEmpty()) {
            return;
        }
        // The header is the activity's simple class name, for example == HomeActivity ==, followed
        // by the visible views.
        System.out.println("== " + top().getClass().getSimpleName() + " ==");
        print(top().getWindow().getDecorView());
        System.out.println();
    }

    private void print(View view) {
        // isShown also checks ancestors, so a hidden group hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            // Only a page loaded with loadDataWithBaseURL is printed; a page loaded any other way
            // shows nothing.
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            if (page != null) {
                // The head is removed even across lines, each link becomes "[link] TEXT", the
                // remaining tags are stripped, and each line break with its surrounding space
                // becomes a new line indented by two spaces. For example, a paragraph Hi followed
                // by a newline and a link Go prints Hi, then [link] Go on the next indented line.
                System.out.println("  " + name(view) + page.data.replaceAll("(?s)<head>.*</head>", "")
                        .replaceAll("<a [^>]*>([^<]*)</a>", "[link] $1").replaceAll("<[^>]+>", "")
                        .replaceAll("\\s*\n\\s*", "\n  ").trim());
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + name(view) + text((TextView) view));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static String name(View view) {
        String kind = view.isClickable() || view instanceof android.widget.Button ? "button " : "";
        // Only positive ids get a name, and android.R.id.title is never named. A clickable view
        // with id check gives "[button check] ", a clickable view with no resolvable name gives
        // "[button] ", and a plain unnamed view gives "".
        if (view.getId() > 0 && view.getId() != android.R.id.title) {
            try {
                return "[" + kind + view.getResources().getResourceEntryName(view.getId()) + "] ";
            } catch (RuntimeException noName) {
                // a framework view without a name
            }
        }
        return kind.isEmpty() ? "" : "[" + kind.trim() + "] ";
    }

    private static String text(TextView view) {
        String text = view.getText().toString();
        if (view.getText() instanceof Spanned) {
            Spanned spanned = (Spanned) view.getText();
            for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
                // Each foreground-colour span is appended with its text and its colour as six hex
                // digits, with the alpha masked off. A red span 0xFFFF0000 over the character 0
                // appends ("0" in colour #FF0000).
                text += String.format(" (\"%s\" in colour #%06X)", spanned.subSequence(
                        spanned.getSpanStart(span), spanned.getSpanEnd(span)), span.getForegroundColor() & 0xFFFFFF);
            }
        }
        return text;
    }

    private void tap(String target) throws Exception {
        View view = find(top().getWindow().getDecorView(), target);
        if (view == null) {
            // No view matched, so links inside pages are tried next.
            if (!tapLink(top().getWindow().getDecorView(), target)) {
                System.out.println("nothing to tap: " + target);
            }
        } else if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private static View find(View view, String target) {
        if (!view.isShown()) {
            return null;
        }
        // Text is compared exactly and before the id name, and the first match in depth-first
        // order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(target)) {
            return view;
        }
        if (view.getId() > 0) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(target)) {
                    return view;
                }
            } catch (RuntimeException noName) {
                // a framework view without a name
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A page's link that calls the page's "handler" runs that call, as the phone's browser would. */
    private static boolean tapLink(View view, String target) throws Exception {
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            if (web.getLastLoadDataWithBaseURL() == null) {
                return false;
            }
            Matcher link = LINK.matcher(web.getLastLoadDataWithBaseURL().data);
            while (link.find()) {
                if (link.group(3).equals(target)) {
                    Object handler = web.getJavascriptInterface("handler");
                    for (Method method : handler.getClass().getMethods()) {
                        if (method.getName().equals(link.group(1))
                                && method.isAnnotationPresent(JavascriptInterface.class)) {
                            method.setAccessible(true);
                            // The link's argument is passed as the method's single argument.
                            // setAccessible allows the call even when the handler's class is not
                            // public.
                            method.invoke(handler, link.group(2));
                            return true;
                        }
                    }
                    // Still returns true, so that tap does not also report nothing to tap.
                    System.out.println("(the page's handler does not offer " + link.group(1) + ")");
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapLink(group.getChildAt(i), target)) {
                    return true;
                }
            }
        }
        return false;
    }
}
