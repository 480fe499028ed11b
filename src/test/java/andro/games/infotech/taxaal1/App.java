package andro.games.infotech.taxaal1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a player would: starts it, moves between its screens and waits for the server. */
final class App {
    /**
     * The server started by host listens on this port. The gateway URL in the tests uses the same
     * host.
     */
    static final String API = "http://127.0.0.1:8731/api/";
    private static final Random RANDOM = new Random();

    private App() {
    }

    /** The stand-in server, and a host that can play the app's sounds. */
    static void host() {
        GameServer.start();
        // Every sound gets a ten-minute length and no preparation delay, so the media player
        // shadow can play any source the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** The app started as the launcher starts it, with its intro run to the end. */
    static WelcomeActivity start() {
        host();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Six seconds of app time run the intro to its end.
        idle(6);
        return welcome;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the server requests still running, and those their replies start, end within the test. */
    static void settle() {
        // Each round queues an empty task behind the pending background tasks and waits for it,
        // then runs the posted results. Those results may start further requests, so five rounds
        // cover five levels of chained requests.
        for (int round = 0; round < 5; round++) {
            try {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... none) {
                        return null;
                    }
                }.execute().get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                // A task that does not finish within 30 seconds fails the test.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the app's clock run, a second at a time, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        // Gives up after 90 seconds of app time. The 20 ms park gives the server's threads real
        // time between steps.
        for (int second = 0; !condition.getAsBoolean(); second++) {
            assertTrue("timed out", second < 90);
            idle(1);
            LockSupport.parkNanos(20_000_000);
        }
    }

    /** Runs the main looper, with the server's replies, until the condition holds. */
    static void await(BooleanSupplier condition) {
        // The 15-second limit is real time, not app time.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // not Thread.sleep, which moves the app's clock under Robolectric
            LockSupport.parkNanos(20_000_000);
        }
    }

    /** Waits for the next screen that the app starts: its intent. */
    static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        // Each intent is taken once, so successive calls return successive screens. The array lets
        // the lambda hand the intent out.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the screen that the activity starts and brings it up. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return nextScreen(from, screen).get();
    }

    /** As next, but its controller, which can hide and show the screen again. */
    static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> screen) {
        Intent intent = started(from);
        // A different screen than the one expected fails the test.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Moves the server's clock to that time of today, "HH:mm:ss". */
    static void serverTime(String time) {
        // The offset is the target time today minus now. At 10:00 local, "12:30:00" gives
        // +9,000,000 ms, and an earlier time gives a negative offset.
        GameServer.clockOffsetMillis = LocalDate.now().atTime(LocalTime.parse(time))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis();
    }

    /** Friends who register with the player's referral code: 10 coins each for the player. */
    static void fund(String mobile, int friends) {
        String code = "";
        // Maps each digit to the character at that index: 0 to 5 become A to F, and 6 to 9 become
        // 0 to 3. "9812" gives "32BC".
        for (char digit : mobile.toCharArray()) code += "ABCDEF0123".charAt(digit - '0');
        for (int i = 0; i < friends; i++) {
            String friend = newMobile(), form = "name=Friend&mobile=" + friend + "&email=f%40mail.example&country=India+%2F+INR&pin=1111&ref=" + code;
            // The first post asks for an OTP; the second sends it to complete the registration.
            post("registration.php", form);
            post("registration.php", form + "&otp=" + GameServer.otp(friend));
        }
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Clicks the shown view labelled with the text, as a player taps it. */
    static void press(Activity activity, String label) {
        View view = labelled(activity.getWindow().getDecorView(), label);
        assertTrue("no " + label, view != null && view.performClick());
    }

    private static View labelled(View view, String label) {
        // Hidden views are skipped, so a hidden button with the same label is never pressed. The
        // first match in depth-first order wins.
        if (!view.isShown()) return null;
        // Buttons are TextViews, so their trimmed label is matched.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(label)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = labelled(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All the texts of the newest dialog. */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Before any dialog has been shown, this gives "".
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Whether any dialog shown so far starts with the text. */
    static boolean shown(String start) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (texts(dialog.getWindow().getDecorView()).startsWith(start)) return true;
        }
        return false;
    }

    static String texts(View view) {
        // Every TextView adds its text and a newline, buttons and edit fields included.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static String newMobile() {
        // Ten digits, starting with 9, random per call.
        return "9" + (100000000 + RANDOM.nextInt(900000000));
    }

    /** A POST to the server as the app sends it: the reply body. */
    static String post(String endpoint, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(API + endpoint).openConnection();
            connection.setDoOutput(true);
            // The writer is closed before the reply is read, which ends the request body.
            try (OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream())) {
                writer.write(form);
            }
            // The \A delimiter reads the whole body as one token. An empty body gives "".
            try (Scanner body = new Scanner(connection.getInputStream()).useDelimiter("\\A")) {
                return body.hasNext() ? body.next().trim() : "";
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Registers a new player through the registration screen and its OTP dialog. */
    static void register(String mobile, String password) {
        WelcomeActivity welcome = start();
        press(welcome, "Register");
        PersonalActivity form = next(welcome, PersonalActivity.class);
        fill(form, "Asha Rao", mobile, "asha@mail.example", password);
        press(form, "Register");
        // Waits for both the server's OTP and the OTP dialog, as either can come first.
        await(() -> GameServer.otp(mobile) != null && ShadowDialog.getLatestDialog().findViewById(R.id.tp) != null);
        enterOtp(ShadowDialog.getLatestDialog(), GameServer.otp(mobile));
        // Registration is done once the dialog shows the new Player ID.
        await(() -> dialog().contains("Player ID"));
    }

    static void fill(PersonalActivity form, String name, String mobile, String email, String password) {
        type(form, R.id.etname, name);
        type(form, R.id.etmobile, mobile);
        type(form, R.id.etemail, email);
        ((TextView) form.findViewById(R.id.btcc)).setText("India / INR");
        type(form, R.id.etpin1, password);
        type(form, R.id.etpin2, password);
        ((android.widget.CheckBox) form.findViewById(R.id.cbtnc)).setChecked(true);
    }

    /** Types the OTP on the OTP dialog's keypad and sends it. */
    static void enterOtp(Dialog dialog, String otp) {
        int[] keys = {R.id.b10, R.id.b01, R.id.b02, R.id.b03, R.id.b04, R.id.b05, R.id.b06, R.id.b07, R.id.b08, R.id.b09};
        for (char digit : otp.toCharArray()) dialog.findViewById(keys[digit - '0']).performClick();
        dialog.findViewById(R.id.bp).performClick();
    }

    /** The login form, opened from the app's start. */
    static LoginActivity loginForm() {
        WelcomeActivity welcome = start();
        press(welcome, "Login");
        return next(welcome, LoginActivity.class);
    }

    /** The login form from the app's start, filled in and sent. */
    static LoginActivity login(String mobile, String password) {
        LoginActivity login = loginForm();
        type(login, R.id.etmobile, mobile);
        type(login, R.id.etpan, password);
        // The captcha's name is the text it shows, so typing it passes the check.
        type(login, R.id.etequation, login.captcha.name);
        press(login, "Login");
        return login;
    }

    /** A new player, registered and signed in through the app: the player screen. */
    static PlayerActivity signedIn(String mobile) {
        register(mobile, "4321");
        return next(login(mobile, "4321"), PlayerActivity.class);
    }

    static void drawerItem(PlayerActivity player, int position) {
        press(player, "Menu");
        ListView list = player.findViewById(R.id.left_drawer);
        // Passes the adapter's own view for that row, as a real tap on it would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A page of the server, fetched as the web view fetches it. */
    static String page(String url) {
        try (Scanner body = new Scanner(new URL(url).openStream()).useDelimiter("\\A")) {
            return body.next();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
