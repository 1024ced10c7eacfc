/*
 * Drives the app under Robolectric the way the system and the network would. The constructor
 * starts a ShopServer and points the static HttpPath.HOST at it, and offline, unanswered and
 * online later swap that host to mimic network states. Screens are built from intents through
 * ActivityController and recorded in open, so stop can detach their windows and back can cycle one
 * through its lifecycle. Server answers come back on other threads, so every interaction ends in
 * settle or waitFor, which alternate idling the paused main looper with short real sleeps. texts,
 * call, toast and screenshot read results back for assertions.
 */
package com.ixvenor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvenor.http.HttpPath;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android does it: starts the server replacement and points the app at it,
 * opens screens from their intents, follows the screens the app starts, lets the main looper run
 * until the server's answers arrive, and reads what the screen shows.
 */
public class Host {
    /**
     * The stub server for this host's whole life; tests read its url and the SMS codes it records.
     */
    public final ShopServer server;
    /**
     * Every controller built by start, in opening order; stop and back walk it, and nothing is
     * ever removed, so finished screens stay listed.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    public Host() {
        // HttpPath.HOST is static, so this redirects every request the app makes from now on, and
        // a later Host overwrites it.
        server = ShopServer.start(0);
        HttpPath.HOST = server.url();
    }

    /** Ends the test: the server stops and the screens' windows close, so a late answer redraws none. */
    public void stop() {
        // online runs first: it closes any unanswered socket and restores the host, so requests
        // still pending end with an error rather than hanging, and only then does the server go.
        online();
        server.stop();
        for (ActivityController<? extends Activity> controller : open) {
            View decor = controller.get().getWindow().getDecorView();
            // Only decors still attached are removed; once detached, a reply that lands after stop
            // has no window to draw into.
            if (decor.isAttachedToWindow())
                controller.get().getWindowManager().removeViewImmediate(decor);
        }
    }

    /**
     * Listening socket for unanswered; it is non-null only between unanswered and the next online,
     * which closes it.
     */
    private ServerSocket silent;

    /** The network fails: the app's requests go to a loopback port nothing listens on. */
    public void offline() {
        // Port 0 binds a free loopback port, and try-with-resources closes the socket at once, so
        // the port number is known but nothing listens on it and connections are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            HttpPath.HOST = "http://127.0.0.1:" + closed.getLocalPort();
        } catch (IOException e) {
            // Failing to bind a loopback port means the test environment is broken, so the error
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** A slow network: the app's requests go to a loopback port that takes them and never answers. */
    public void unanswered() {
        try {
            // The backlog of 50 lets connections queue without accept ever being called, so
            // requests connect and then wait for a reply that never comes.
            silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The socket stays open in silent until online closes it.
        HttpPath.HOST = "http://127.0.0.1:" + silent.getLocalPort();
    }

    /**
     * Scrolls the list to its end while the network fails, until the app says so; then the
     * network is back and the finger moves up a little, so the next scroll to the end asks again.
     */
    public void scrollToEndOffline(RecyclerView list) {
        // The host goes offline before the scroll so that the page load the scroll triggers fails.
        offline();
        // Counting toasts rather than reading the latest text tells a new failure message apart
        // from an earlier one with the same words.
        int toasts = ShadowToast.shownToastCount();
        // A large offset so one call reaches the end; the scroll stops where the content ends.
        list.scrollBy(0, 100000);
        // Lets the scroll callbacks run and the failing request start.
        settle();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        online();
        // Moving back 200 px leaves the end, so the next scroll to the end counts as reaching it
        // again.
        list.scrollBy(0, -200);
    }

    /** The network is back: requests go to the server again; unanswered ones end with an error. */
    public void online() {
        // Checked for null because stop also calls online when unanswered never ran.
        if (silent != null) {
            try {
                // A failed close changes nothing the test relies on, so the exception is ignored.
                silent.close();
            } catch (IOException ignored) {
            }
            silent = null;
        }
        HttpPath.HOST = server.url();
    }

    /** Starts the app from its LAUNCHER activity and follows the screens it starts until the main screen shows. */
    public Activity launch() {
        // The intent comes from the package manager's view of the manifest, so the test follows
        // whichever activity the manifest marks as launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launcher);
        // The launcher activity may start other screens first; waitForScreen opens each started
        // intent in turn until a MainActivity shows.
        return waitForScreen(com.ixvenor.ckc.MainActivity.class);
    }

    /** Opens a screen from an intent, as the system would (create, start, resume, visible). */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible in that order.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
            // Recorded so stop can detach the window and back can find the controller.
            open.add(controller);
            // Requests started in onCreate or onResume get a chance to come back before the caller
            // inspects the screen.
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends Activity> T open(Class<T> screen) {
        // Builds an explicit intent for the class, so start can resolve its component.
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) {
        // The cast is unchecked: a caller expecting the wrong class gets a ClassCastException
        // where it uses the result.
        return (T) start(intent);
    }

    /** The intent of the next screen the app started, or null. */
    public Intent nextIntent() {
        // Robolectric removes the intent from its queue as it returns it, so each started intent
        // is seen exactly once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screens the app starts until one of the given class shows. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitForScreen(Class<T> screen) {
        // Wall-clock deadline of 60 s; each pass either opens the next started screen or runs the
        // looper one step.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            Intent next = nextIntent();
            // An intent without a component, such as an implicit share or install, can't be built
            // into a controller; it has already been taken from the queue, so it is dropped and
            // the looper steps instead.
            if (next != null && next.getComponent() != null) {
                Activity a = start(next);
                // Screens of other classes stay open and are passed over.
                if (screen.isInstance(a))
                    return (T) a;
            } else {
                step();
            }
        }
        throw new AssertionError("no " + screen.getSimpleName() + " was started");
    }

    /** Hands a finished screen's result back to the screen that started it for one. */
    public void returnResult(Activity finished, Activity caller) {
        // The shadow looks up the request code by the finished screen's own intent, so the caller
        // must have started that screen for a result; the code and data are whatever the finished
        // screen set.
        shadowOf(caller).receiveResult(finished.getIntent(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Goes back to a screen from the finished one over it: the system resumes it. */
    public void back(Activity under) {
        // Only the controller holding that activity is cycled, in the order the system uses when a
        // screen above it closes; an activity not opened through start is left as it is.
        for (ActivityController<? extends Activity> c : open)
            if (c.get() == under)
                c.pause().stop().restart().start().resume();
        settle();
    }

    /** Lets the main looper run until the condition holds (server answers arrive on OkHttp's threads). */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked before any step, so one that already holds returns without
        // running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            step();
        }
    }

    /** Runs the main looper a little, long enough for requests in flight to come back. */
    public void settle() {
        for (int i = 0; i < 10; i++)
            step();
    }

    /**
     * idleFor moves the paused main looper's clock ahead 20 ms and runs whatever is due, so
     * delayed posts advance; the real 15 ms sleep gives network threads time to post their
     * replies, which idling alone does not wait for.
     */
    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }

    /** Signs in through the app's own sign-in screen, as a user would. */
    public void signIn(String account, String password) {
        Activity login = open(com.ixvenor.user.LoginActivity.class);
        ((android.widget.EditText) login.findViewById(com.ixvenor.ckc.R.id.login_name)).setText(account);
        ((android.widget.EditText) login.findViewById(com.ixvenor.ckc.R.id.login_password)).setText(password);
        // loginStatus is the static flag the app raises once the server accepts the sign-in;
        // afterwards every screen the sign-in started is drained, so later nextIntent calls see
        // only what the test causes.
        click(login.findViewById(com.ixvenor.ckc.R.id.login_confirm));
        waitFor(() -> com.ixvenor.ckc.MyApplication.loginStatus);
        while (nextIntent() != null) ;
    }

    /**
     * A user's pause, the screen running meanwhile: buttons built on MyOnClickListener drop a
     * second tap within a second.
     */
    public void pause() {
        // 1100 ms is just over the one-second window, with the looper running the whole time so
        // the screen keeps working.
        long end = System.currentTimeMillis() + 1100;
        while (System.currentTimeMillis() < end)
            settle();
    }

    /** The row at the position, the list scrolled to it. */
    public RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // scrollToPosition only requests a layout; settle runs it, and the holder is then bound,
        // or null if that position still isn't laid out.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position);
    }

    public void click(View v) {
        // performClick runs the listener at once; settle then lets whatever it posted or requested
        // run.
        v.performClick();
        settle();
    }

    /** The server's answer to a GET or, with a body, a POST as the member of the token. */
    public static JsonObject call(String path, String body, String token) {
        try {
            // Reads HttpPath.HOST at call time, so after offline or unanswered the call goes where
            // the app's requests go.
            HttpURLConnection c = (HttpURLConnection) new URL(HttpPath.HOST + path).openConnection();
            c.setRequestProperty("token", token);
            // A null body leaves the HttpURLConnection default, GET.
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws on an error status and getAsJsonObject throws on a non-object
            // body, so either one fails the test.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown requires this view and every ancestor to be visible, so a hidden branch is
        // skipped as a whole.
        if (!v.isShown())
            return;
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            // Texts are trimmed and blank ones dropped, so assertions compare words and not
            // padding.
            if (s != null && s.toString().trim().length() > 0)
                out.add(s.toString().trim());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        // The decor must already be laid out: createBitmap rejects a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Creates missing parent directories; if that fails, opening the stream throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
