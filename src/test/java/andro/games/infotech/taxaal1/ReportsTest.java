/*
 * Robolectric tests for the report pages and the date-range form, for links inside report pages,
 * for notifications and for the background services. opened chooses a drawer item and returns the
 * intent it started, and the tests build the target activity from that intent. day formats today
 * plus an offset the same way the date form expects, and posted reads a notification by its id.
 * Each test ends with App.settle.
 */
package andro.games.infotech.taxaal1;

import static andro.games.infotech.taxaal1.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @After
    public void settle() {
        App.settle();
    }
    /**
     * One day in milliseconds, used as the offset for day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static Intent opened(PlayerActivity player, int position) {
        drawerItem(player, position);
        return started(player);
    }

    private static String day(long offset) {
        // The offset is in milliseconds from now, formatted in the default time zone as
        // yyyy-MM-dd. For example, day(-DAY) gives yesterday's date.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset));
    }

    private static Notification posted(Context context, int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void reportsLoadWithTheAppHeadersAndShowThePlayersOwnData() throws Exception {
        String mobile = newMobile();
        PlayerActivity player = signedIn(mobile);
        String regno = Profile.getProfileValue("regno");
        ReportViewActivity wallet = Robolectric.buildActivity(ReportViewActivity.class, opened(player, 6)).setup().get();
        String url = shadowOf(wallet.webView).getLastLoadedUrl();
        Map<String, String> headers = shadowOf(wallet.webView).getLastAdditionalHttpHeaders();
        // The web view sends fixed app headers, and "sender" is encrypted with CryptoHelper so
        // that it decrypts to regno@mobile.
        assertEquals("1.0", headers.get("version"));
        assertEquals("Taxaal", headers.get("appnam"));
        assertEquals("TaxaalApp", headers.get("browser"));
        assertEquals(regno + "@" + mobile, new String(new CryptoHelper().decrypt(headers.get("sender"))));
        // page reads the report at the loaded url, and the wallet history includes the
        // registration bonus entry.
        String history = page(url);
        assertTrue(history.contains("Wallet History - Asha Rao (" + regno + ")") && history.contains("Registration Bonus"));

        assertTrue(page(opened(player, 3).getStringExtra("url")).contains("Welcome to Taxaal Asha Rao"));
        assertTrue(page(opened(player, 7).getStringExtra("url")).contains("Prediction History - Asha Rao"));
        assertTrue(page(opened(player, 8).getStringExtra("url")).contains("Winning History - Asha Rao"));
        assertTrue(page(opened(player, 2).getStringExtra("url").replace(" ", "+")).contains("Asha Rao"));
        assertTrue(page(opened(player, 10).getStringExtra("url")).contains("Winning Numbers"));
    }

    @Test
    public void customDatesCheckTheRangeFillFromTheCalendarAndOpenTheReport() {
        PlayerActivity player = signedIn(newMobile());
        String regno = Profile.getProfileValue("regno");
        DateRangeActivity dates = Robolectric.buildActivity(DateRangeActivity.class, opened(player, 9)).setup().get();
        Spinner report = dates.findViewById(R.id.cbreport);
        String today = day(0);
        // The cases follow the order of the form's checks: both dates empty, start after today,
        // end after today, start after end, and a span of eight days. A span of exactly seven days
        // passes the date checks and is refused only because no report is chosen.
        String[][] cases = {{"", "", "Start & End Date must be provided"},
                {day(DAY), today, "Start Date > Current Date"}, {today, day(DAY), "End Date > Current Date"},
                {today, day(-DAY), "Start Date > End Date"}, {day(-8 * DAY), today, "Date Range exceeds 7 days"},
                {day(-7 * DAY), today, "Report Not Selected"}};
        for (String[] c : cases) {
            type(dates, R.id.etstart, c[0]);
            type(dates, R.id.etend, c[1]);
            press(dates, "Show");
            assertEquals(c[2], toast());
        }

        // Each calendar icon opens a date picker, and confirming it fills the matching field as
        // yyyy-MM-dd. The test sets January 5 and 9 (months count from 0).
        dates.findViewById(R.id.imageView1cal).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(dates, R.id.etstart).equals("2026-01-05"));
        dates.findViewById(R.id.imageView2cal).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 0, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(dates, R.id.etend).equals("2026-01-09"));

        // Spinner entry 2 is the predictions history. Its url carries the player and the range as
        // sd and ed.
        report.setSelection(2);
        press(dates, "Show");
        Intent opened = started(dates);
        assertEquals("Player Predictions History", opened.getStringExtra("title"));
        assertEquals(API + "predictionhistory.php?regno=" + regno + "&sd=2026-01-05&ed=2026-01-09", opened.getStringExtra("url"));
    }

    @Test
    public void reportLinksOpenTheTutorialAndVideosAndTheBrowserListsVideos() {
        PlayerActivity player = signedIn(newMobile());
        ReportViewActivity faq = Robolectric.buildActivity(ReportViewActivity.class, opened(player, 13)).setup().get();
        shadowOf(faq.webView).getWebViewClient().shouldOverrideUrlLoading(faq.webView, "act://about");
        assertEquals(TutorialActivity.class.getName(), started(faq).getComponent().getClassName());
        shadowOf(faq.webView).getWebViewClient().shouldOverrideUrlLoading(faq.webView, "act://howtoplay");
        assertEquals("http://127.0.0.1:8731//videos.php", started(faq).getStringExtra("url"));

        BrowserActivity videos = Robolectric.buildActivity(BrowserActivity.class, opened(player, 15)).setup().get();
        // After the web view has moved to another page, List loads the videos list again.
        videos.webView.loadUrl("about:blank");
        press(videos, "List");
        assertEquals("http://127.0.0.1:8731//videos.php", shadowOf(videos.webView).getLastLoadedUrl());
    }

    @Test
    public void aNotificationOpensTheBrowserWithItsTextAndTheFcmServicesPostAndSubscribe() {
        start();
        Context app = RuntimeEnvironment.getApplication();
        // Notification id 7 is posted with the text, and its content intent opens BrowserActivity,
        // which loads that same text as page data.
        NotificationHelper.showNotification(app, "Slot 42 is open", 7);
        Notification notification = posted(app, 7);
        assertEquals("Slot 42 is open", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        assertTrue(shadowOf(browser.webView).getLastLoadData().data.contains("Slot 42 is open"));

        // A push carrying a gcm.notification.body extra is shown as a notification with that body.
        Intent push = new Intent().putExtra("gcm.notification.body", "Winning number of slot 41 is out");
        Robolectric.buildService(MyFCMService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().stream().anyMatch(
                n -> "Winning number of slot 41 is out".equals(n.extras.getString(Notification.EXTRA_TEXT))));

        // The instance ID service stores the current token under "fcm" in the "token" preferences
        // and subscribes to the "agi" topic.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                app.getSharedPreferences("token", Context.MODE_PRIVATE).getString("fcm", null));
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("agi"));
    }

    @Test
    public void thePollingServicePostsThePlayersNoticeAndTheReceiverLoadsTheSavedProfile() {
        PlayerActivity player = signedIn(newMobile());
        String regno = Profile.getProfileValue("regno");
        // Signing in starts MyService.
        assertEquals(MyService.class.getName(), shadowOf(player).getNextStartedService().getComponent().getClassName());
        // The test sets keepRunning, runs one command and waits for the service to clear the flag
        // before it reads the first notification.
        MyService.keepRunning = true;
        MyService service = Robolectric.buildService(MyService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        NotificationManager manager = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !MyService.keepRunning);
        String text = shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Welcome to Taxaal Asha Rao !!! Your Player ID is " + regno));

        // After the in-memory profile is emptied, the receiver restores it from the saved file, so
        // the regno comes back.
        Profile.setProfileJson("");
        player.sendBroadcast(new Intent(player, TaxaalBroadcastReceiver.class));
        idle(1);
        assertEquals(regno, Profile.getProfileValue("regno"));
    }
}
