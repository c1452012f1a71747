/*
 * Runs the app's side of a Robolectric session and is reused by the tests. startServer launches
 * the Python API server as a child process and records it in a static list, launch drives
 * MainActivity and follows the activity it starts, waitUntil pumps the main looper while HTTP
 * answers arrive, and the text helpers walk the view tree depth first. The server list is shared
 * by every caller until stopServers empties it, so each startServer needs a later stopServers in a
 * finally block, as Start and WithServer do.
 */
package com.brinezo.gift;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinezo.gift.activities.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part of a run under Robolectric: starts and stops the API server stand-in, idles the
 * main looper while the app's requests come back, and reads what the screen shows.
 */
public class Host {
    /**
     * Every server process started and not yet stopped. Several can run at once, as when one is
     * given another's address as its backup.
     */
    private static final List<Process> servers = new ArrayList<>();

    /**
     * Starts stubs/server/api_server.py on the port (0 picks a free one) with the further
     * arguments, and returns its address.
     */
    public static String startServer(int port, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of("python3", "stubs/server/api_server.py", "--port", "" + port));
        command.addAll(List.of(args));
        // Server errors go to this JVM's stderr, so they show in the run's output; stdout stays
        // piped for the address line.
        Process server = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        servers.add(server);
        // Blocks until the server prints its first line, so it is listening before the caller uses
        // the address. If the process exits first, readLine returns null and the next line throws
        // NullPointerException.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Drops the fixed prefix: a first line "listening on H:P" yields "H:P", the host:port form
        // that IPUtils.saveIp takes.
        return line.substring("listening on ".length());
    }

    public static void stopServers() throws InterruptedException {
        for (Process server : servers) {
            // waitFor after destroy makes sure each process has exited before the next run starts
            // a server. Clearing the list afterwards makes a second stopServers do nothing.
            server.destroy();
            server.waitFor();
        }
        servers.clear();
    }

    /**
     * Launches MainActivity and, once it starts another activity, opens that one. Returns the
     * activity that then shows.
     */
    public static Activity launch() throws Exception {
        // setup runs create, start and resume, so whatever MainActivity begins there is under way
        // before this waits for the next activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = nextStarted(main);
        // If MainActivity starts nothing within ten seconds, as when registration fails and it
        // shows retry, MainActivity itself is returned.
        return next == null ? main : open(next);
    }

    /**
     * Opens the activity that the intent names, as the system would.
     */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. A class that is not an Activity fails with
        // ClassCastException. The intent is passed on, so extras such as "url" reach the new
        // activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Idles the main looper, where the HTTP callbacks land, until done holds or 10 s pass.
     */
    public static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline of 10000 ms. With a 20 ms sleep on each pass, that allows about
        // 500 passes before giving up.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the HTTP client's threads time to post their answers, which the next
            // idle then runs on the main looper.
            Thread.sleep(20);
        }
        // One more idle after the loop, so callbacks posted just as done turned true, or at the
        // deadline, still run before done is read for the result.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /**
     * Waits for the next activity that activity starts and returns its intent, or null.
     */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the shadow's queue. So the
        // lambda keeps the first intent it sees and then keeps answering true instead of calling
        // it again.
        waitUntil(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The shown text views (buttons included) below root, in layout order.
     */
    public static List<TextView> shownTextViews(View root) {
        List<TextView> views = new ArrayList<>();
        // A hidden view cuts off its whole subtree, so children of an INVISIBLE or GONE container
        // are never listed, even if they are themselves visible.
        if (root.getVisibility() != View.VISIBLE) {
            return views;
        }
        // A view is listed before its children, which gives depth-first order; buttons pass
        // because they extend TextView.
        if (root instanceof TextView) {
            views.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(shownTextViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    /**
     * The non-empty texts of the shown text views below root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : shownTextViews(root)) {
            // Empty texts are skipped, so positional reads such as get(0) or get(2) in the tests
            // count only views that show something.
            if (view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * The first shown view below root whose text is text, or null.
     */
    public static TextView withText(View root, String text) {
        for (TextView view : shownTextViews(root)) {
            // Matches the whole text exactly, so leading spaces, as in "  X 30", must be part of
            // the text searched for.
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }
}
