/*
 * Robolectric tests that take a signed-in player through the game's screens: the player screen and
 * its drawer, the tutorial, the slot list, the room picker, the coin dialog, the draw and the
 * payout. The screens are driven by helpers statically imported from App, and they talk to the
 * local GameServer, whose time the tests move with serverTime. The private helpers build on each
 * other: slotList goes from the player screen through the tutorial, game carries on through the
 * room picker to the game screen for slot 41, and stake enters an amount on the coin dialog's
 * keypad. After each test, settle runs App.settle and zeroes the server's clock offset.
 */
package andro.games.infotech.taxaal1;

import static andro.games.infotech.taxaal1.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @After
    public void settle() {
        App.settle();
        // Zeroing the offset keeps a time set with serverTime in one test from moving the clock of
        // the next.
        GameServer.clockOffsetMillis = 0;
    }

    private static int shownImage(ImageView view) {
        // Tells which drawable the view shows by the resource id Robolectric recorded when that
        // drawable was created, so two calls a second apart show whether an animation moved to
        // another frame.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The drawer's item, after which the drawer is closed. */
    private static void item(PlayerActivity player, int position) {
        // Each use of item also checks that choosing an entry hides left_drawer1, so no test needs
        // a separate check that the drawer closed.
        drawerItem(player, position);
        assertEquals(View.GONE, player.findViewById(R.id.left_drawer1).getVisibility());
    }

    /** The slot list, through the player screen's Play and the tutorial's Play. */
    private static ListSlotActivity slotList(PlayerActivity player) {
        // This path only holds while Skip has not been pressed, because after Skip the player's
        // Play opens ListSlotActivity directly, as the tutorial test shows.
        press(player, "Play");
        TutorialActivity tutorial = next(player, TutorialActivity.class);
        press(tutorial, "Play");
        return next(tutorial, ListSlotActivity.class);
    }

    /** The game screen for slot 41 (10:00) in the silver room, opened through the room picker. */
    private static PredictAndWinActivity game(PlayerActivity player) {
        ListSlotActivity slots = slotList(player);
        // The status comes from the server asynchronously, so the test waits until the button
        // reads Play Now before pressing it.
        await(() -> text(slots, R.id.bstatus).trim().equals("Play Now"));
        press(slots, "Play Now");
        SelectRoomActivity rooms = next(slots, SelectRoomActivity.class);
        // The room locks depend on the balance, so the test waits for the balance to appear before
        // choosing a room.
        await(() -> !text(rooms, R.id.tvbalance).isEmpty());
        press(rooms, "Silver Room - min 10 coins");
        // Choosing the room opens a confirmation, and its yes button does the recording that the
        // open-slot test checks: the 41_s.txt file and AppUtils.room set to 'S'.
        ShadowDialog.getLatestDialog().findViewById(R.id.byes).performClick();
        PredictAndWinActivity game = next(rooms, PredictAndWinActivity.class);
        // stake reads rows through this adapter, so the game screen counts as loaded only once the
        // adapter is set.
        await(() -> game.numberList.getAdapter() != null);
        return game;
    }

    /** Stakes the coins on the digit through the coin dialog's keypad; the dialog's toast if refused. */
    private static void stake(PredictAndWinActivity game, int digit, String coins) {
        ListView list = game.numberList;
        // Clicking the digit's row opens the coin dialog, which is then read back as the latest
        // dialog.
        list.performItemClick(list.getAdapter().getView(digit, null, list), digit, digit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The keys are indexed by digit, so index 0 holds b10 (the keypad's zero) and indexes 1 to
        // 9 hold b01 to b09. Typing "10" therefore presses b01 and then b10.
        int[] keys = {R.id.b10, R.id.b01, R.id.b02, R.id.b03, R.id.b04, R.id.b05, R.id.b06, R.id.b07, R.id.b08, R.id.b09};
        android.widget.EditText field = dialog.findViewById(R.id.tc);
        while (field.length() > 0) dialog.findViewById(R.id.backarrow).performClick();
        // c - '0' turns each character into its key index. For "15" that gives keys[1] and then
        // keys[5]. The empty string presses no key, which is how the empty-amount case is entered.
        for (char c : coins.toCharArray()) dialog.findViewById(keys[c - '0']).performClick();
        // bu submits the amount. When it is refused, the dialog's toast is what callers assert.
        dialog.findViewById(R.id.bu).performClick();
    }

    @Test
    public void playerScreenShowsNameBalancePawAndWelcomeAndItsDrawerOpensAndCloses() {
        String mobile = newMobile();
        register(mobile, "4321");
        ActivityController<PlayerActivity> screen = nextScreen(login(mobile, "4321"), PlayerActivity.class);
        PlayerActivity player = screen.get();
        // The first balance of 20 is the registration bonus, which the sign-in test also shows as
        // "You get 20 Taxaal Bonus Coins".
        await(() -> text(player, R.id.tvbal).equals("Wallet Balance\n20"));
        assertEquals("Welcome on board \n\nAsha Rao \nOK\n", dialog());
        assertEquals("Asha Rao  ", text(player, R.id.tvPlayerName));
        ImageView paw = player.findViewById(R.id.ipaw);
        // The paw is animated: one idle second apart, two readings of the image show different
        // frames.
        idle(1);
        int frame = shownImage(paw);
        idle(1);
        assertNotEquals(frame, shownImage(paw));

        press(player, "Menu");
        assertEquals(View.VISIBLE, player.findViewById(R.id.left_drawer1).getVisibility());
        press(player, "Back");
        assertEquals(View.GONE, player.findViewById(R.id.left_drawer1).getVisibility());

        // After the screen is destroyed, the frame shown must stay the same across two idle
        // seconds, which shows the animation ends with the activity.
        screen.pause().stop().destroy();
        frame = shownImage(paw);
        idle(2);
        assertEquals("the paw stops with the screen", frame, shownImage(paw));
    }

    @Test
    public void eachDrawerItemOpensItsScreenOrPage() {
        String mobile = newMobile();
        PlayerActivity player = signedIn(mobile);
        String regno = Profile.getProfileValue("regno");
        // Each row gives a drawer position, the activity it must start and the url extra expected
        // on the intent, or null when no url is passed. The help url carries the name and email
        // form-encoded, with the space as + and @ as %40. Positions 5, 12, 17 and 18 are tested
        // separately because they open dialogs or change state instead of a screen.
        Object[][] items = {
                {0, ProfileActivity.class, null},
                {1, UpdateProfileActivity.class, null},
                {2, ReportViewActivity.class, API + "help.php?i=" + regno + "&n=Asha+Rao&e=asha%40mail.example&m=" + mobile},
                {3, ReportViewActivity.class, API + "notifications.php?regno=" + regno},
                {4, WalletActivity.class, null},
                {6, ReportViewActivity.class, API + "wallethistory.php?regno=" + regno},
                {7, ReportViewActivity.class, API + "predictionhistory.php?regno=" + regno},
                {8, ReportViewActivity.class, API + "winninghistory.php?regno=" + regno},
                {9, DateRangeActivity.class, null},
                {10, ReportViewActivity.class, API + "winners.php"},
                {11, ReportViewActivity.class, "file:///android_asset/pages/tandc.html"},
                {13, ReportViewActivity.class, "file:///android_asset/pages/faq.html"},
                {14, TutorialActivity.class, null},
                {15, BrowserActivity.class, "http://127.0.0.1:8731//videos.php"},
                {16, ReportViewActivity.class, "file:///android_asset/pages/hints.html"},
        };
        for (Object[] item : items) {
            item(player, (Integer) item[0]);
            Intent intent = started(player);
            assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
            assertEquals(item[2], intent.getStringExtra("url"));
        }
        // Position 5, with no bank details on file, first shows a notice. BankDetailsActivity is
        // started only after five idle seconds.
        item(player, 5);
        assertTrue(dialog().startsWith("Bank Account Details required to activate"));
        idle(5);
        assertEquals(BankDetailsActivity.class.getName(), started(player).getComponent().getClassName());
    }

    @Test
    public void shareAppSendsTheReferralCodeMusicIsSwitchedAndRememberedAndSignOutClearsThePlayer() {
        PlayerActivity player = signedIn(newMobile());
        String mobile = Profile.getProfileValue("mobile");
        String code = "";
        // Traces the referral code from the mobile by indexing "ABCDEF0123" with each digit. For
        // example, 9 maps to '3', 5 to 'F' and 0 to 'A', so "9876543210" becomes "3210FEDCBA".
        for (char digit : mobile.toCharArray()) code += "ABCDEF0123".charAt(digit - '0');
        item(player, 17);
        assertTrue(dialog().contains("Referral Bonus of 10 coins"));
        // The share notice must be confirmed before the chooser intent is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.byes).performClick();
        Intent chooser = started(player);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("my referral code  " + code + " while registration"));

        // Item 12 toggles the background music and stores the choice under "play" in the "music"
        // preferences. Each getBoolean default is the opposite of the expected value, so a key
        // that was never written would fail the check.
        assertTrue(PlayerActivity.bgMusic.isPlaying());
        item(player, 12);
        assertFalse(PlayerActivity.bgMusic.isPlaying());
        assertFalse(player.getSharedPreferences("music", Context.MODE_PRIVATE).getBoolean("play", true));
        item(player, 12);
        assertTrue(PlayerActivity.bgMusic.isPlaying());
        assertTrue(player.getSharedPreferences("music", Context.MODE_PRIVATE).getBoolean("play", false));

        // Signing out needs confirmation. After that the activity finishes and the player1 file,
        // where login saves the profile, is deleted.
        item(player, 18);
        ShadowDialog.getLatestDialog().findViewById(R.id.byes).performClick();
        assertEquals("Successfully signed out", toast());
        assertTrue(player.isFinishing());
        assertFalse(player.getFileStreamPath("player1").exists());
    }

    @Test
    public void tutorialShowsItsTextsPlaysHintsAndVideosAndSkipIsRemembered() {
        PlayerActivity player = signedIn(newMobile());
        press(player, "Play");
        ActivityController<TutorialActivity> screen = nextScreen(player, TutorialActivity.class);
        TutorialActivity tutorial = screen.get();
        assertTrue(text(tutorial, R.id.text1).startsWith("Hi !!!!  You feel you are good at predictions."));
        assertTrue(text(tutorial, R.id.text2).startsWith("This game is meant for everyone."));
        assertTrue(tutorial.music.isPlaying());
        press(tutorial, "Mute");
        assertFalse(tutorial.music.isPlaying());
        // With ASSERT, Robolectric fails the test if the activity calls the media player in an
        // invalid state during the lifecycle round trip on the next line.
        shadowOf(tutorial.music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Pausing, stopping and resuming checks that a muted tutorial does not start its music
        // again when it returns.
        screen.pause().stop().restart().start().resume();
        assertFalse("muted stays muted on return", tutorial.music.isPlaying());
        press(tutorial, "Hints");
        assertEquals("file:///android_asset/pages/hints.html", started(tutorial).getStringExtra("url"));
        press(tutorial, "Videos");
        BrowserActivity videos = next(tutorial, BrowserActivity.class);
        assertEquals("http://127.0.0.1:8731//videos.php", shadowOf(videos.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.blist).getVisibility());

        // After Skip, the player's Play opens the slot list directly, so the skip is remembered
        // past the tutorial screen.
        press(tutorial, "Skip");
        press(player, "Play");
        assertEquals(ListSlotActivity.class.getName(), started(player).getComponent().getClassName());
        // The tutorial's own Play still opens the slot list and finishes the tutorial.
        press(tutorial, "Play");
        next(tutorial, ListSlotActivity.class);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void anOpenSlotLeadsThroughTheRoomPickerToTheGameAndTheNextVisitStraightToIt() {
        // Slots are fifteen minutes long, so slot 41 opens at (41 − 1) × 15 = 600 minutes, that is
        // 10:00. At 10:05 it is open.
        serverTime("10:05:00");
        PlayerActivity player = signedIn(newMobile());
        ListSlotActivity slots = slotList(player);
        await(() -> text(slots, R.id.bstatus).trim().equals("Play Now"));
        String listed = texts(slots.findViewById(R.id.llslots));
        assertTrue(listed, listed.contains("41\n") && listed.contains("10:00\n") && listed.contains("Open\n"));
        press(slots, "Play Now");
        SelectRoomActivity rooms = next(slots, SelectRoomActivity.class);
        // A balance of 20 unlocks only the silver room, which is what the three lock icons below
        // show.
        await(() -> text(rooms, R.id.tvbalance).equals("20 "));
        assertEquals(View.GONE, rooms.findViewById(R.id.lock_silver).getVisibility());
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.lock_gold).getVisibility());
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.lock_platinum).getVisibility());
        // Clicking a lock only explains why the room is locked and does not open the game.
        rooms.findViewById(R.id.lock_gold).performClick();
        assertEquals("Room Locked. \n\nYou need to add Wallet Balance\n", dialog());

        press(rooms, "Silver Room - min 10 coins");
        ShadowDialog.getLatestDialog().findViewById(R.id.byes).performClick();
        // The chosen room is recorded per slot in a file named from the slot number and the room
        // letter.
        assertTrue(rooms.getFileStreamPath("41_s.txt").exists());
        assertEquals(41, started(rooms).getIntExtra("sno", 0));
        assertEquals('S', AppUtils.room);

        // A fresh slot list goes straight to the game for slot 41 because a room is already
        // recorded for that slot.
        ListSlotActivity again = Robolectric.buildActivity(ListSlotActivity.class).setup().get();
        assertEquals(41, next(again, PredictAndWinActivity.class).getIntent().getIntExtra("sno", 0));
    }

    @Test
    public void roomsUnlockAtTheirBalancesAndABadBalanceClosesThePicker() {
        // This test builds the picker directly with only a slot number and feeds balances through
        // setBalance, skipping the server.
        start();
        Intent slot = new Intent().putExtra("sno", 41);
        SelectRoomActivity rooms = Robolectric.buildActivity(SelectRoomActivity.class, slot).setup().get();
        // The thresholds are: silver is open at 9999, gold opens at 10000 and platinum at 100000.
        rooms.setBalance("9999");
        assertEquals(View.GONE, rooms.findViewById(R.id.lock_silver).getVisibility());
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.lock_gold).getVisibility());
        rooms.setBalance("10000");
        assertEquals(View.GONE, rooms.findViewById(R.id.lock_gold).getVisibility());
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.lock_platinum).getVisibility());
        rooms.setBalance("100000");
        assertEquals(View.GONE, rooms.findViewById(R.id.lock_platinum).getVisibility());
        // A balance that is not a number shows the error toast and closes the picker.
        rooms.setBalance(" ");
        assertEquals("Error Reading Balance!!! \n Try Again", toast());
        assertTrue(rooms.isFinishing());
    }

    @Test
    public void aClosedSlotAsksForTheRoomAndSaysWhenThePlayerDidNotPlay() {
        // Slot 41 closes at 10:14, so at 10:14:30 the list offers Check Result and announces the
        // 10:15 slot.
        serverTime("10:14:30");
        PlayerActivity player = signedIn(newMobile());
        ListSlotActivity slots = slotList(player);
        await(() -> text(slots, R.id.bstatus).trim().equals("Check Result"));
        assertEquals("Next Slot opens at 10:15", text(slots, R.id.tvnotification));
        press(slots, "Check Result");
        // With no predictions in the slot, Check Result only shows a notice.
        await(() -> dialog().contains("You have not played in this slot."));

        // The clock is moved back into the open window so the server accepts a prediction posted
        // directly in room G.
        serverTime("10:05:00");
        String regno = Profile.getProfileValue("regno");
        assertEquals("submitted", post("prediction.php", "regno=" + regno + "&slotno=41&room=G&predictions=4,10"));
        serverTime("10:14:30");
        ListSlotActivity again = Robolectric.buildActivity(ListSlotActivity.class).setup().get();
        await(() -> text(again, R.id.bstatus).trim().equals("Check Result"));
        press(again, "Check Result");
        assertEquals(41, next(again, CheckResultActivity.class).getIntent().getIntExtra("sno", 0));
        // Check Result takes the room from the server's record, here 'G', not from a local choice.
        assertEquals('G', AppUtils.room);
    }

    @Test
    public void stakesMoveTheBalanceAndAreSubmittedSavedAndReset() throws Exception {
        serverTime("10:05:00");
        PlayerActivity player = signedIn(newMobile());
        String regno = Profile.getProfileValue("regno");
        PredictAndWinActivity game = game(player);
        assertEquals("20", text(game, R.id.tvbalance));
        assertEquals("41", text(game, R.id.tvslotnumber));
        assertEquals("Open: 10:00", text(game, R.id.tvslot));
        assertEquals("Close: 10:14", text(game, R.id.tvclose));
        assertEquals("Silver Room", text(game, R.id.tvroom));
        // The clock label changes within one idle second, so the game screen keeps it ticking.
        String clock = text(game, R.id.tvdt1);
        idle(1);
        assertNotEquals(clock, text(game, R.id.tvdt1));

        // Staking 10 on digit 3 lowers the shown balance from 20 to 10 before anything is sent,
        // and the row's entry records the coins.
        stake(game, 3, "10");
        assertEquals("10", text(game, R.id.tvbalance));
        assertEquals("10", ((NumberEntry) game.numberList.getItemAtPosition(3)).getCoins());
        // While stakes are unsaved, Back only asks for a save and Wallet is refused with a toast.
        game.onBackPressed();
        assertEquals("Please save your predictions\n", dialog());
        press(game, "Wallet");
        assertEquals("Kindly save changes first", toast());
        press(game, "Submit");
        await(() -> dialog().equals("Predictions Updated Successfully\n"));
        // After Submit, the server holds 10 coins and a room record for slot 41 in room 'S'.
        assertEquals("10", post("getcoins.php", "regno=" + regno));
        assertEquals("{\"sno\":\"41\",\"room\":\"S\"}", post("getroom.php", "regno=" + regno + "&slotid=41"));

        ListView list = game.numberList;
        View row = list.getAdapter().getView(0, null, list);
        // Counts the running animators, then asks the adapter to reuse row 0's view for row 1. The
        // count must not grow, so a recycled row does not start a second spin.
        int animations = ValueAnimator.getCurrentAnimationsCount();
        list.getAdapter().getView(1, row, list);
        assertEquals("a recycled row keeps its one spin", animations, ValueAnimator.getCurrentAnimationsCount());

        // The second stake of 10 on digit 5 brings the local balance to 0. Save keeps it locally,
        // and a newly built game screen with the same intent reads 10 back on digit 5.
        stake(game, 5, "10");
        press(game, "Save");
        assertEquals("Predictions Saved", toast());
        PredictAndWinActivity reopened = Robolectric.buildActivity(PredictAndWinActivity.class, game.getIntent()).setup().get();
        await(() -> reopened.numberList.getAdapter() != null);
        assertEquals("10", ((NumberEntry) reopened.numberList.getItemAtPosition(5)).getCoins());
        press(game, "Submit");
        await(() -> dialog().equals("Predictions Updated Successfully\n"));
        assertEquals("0", post("getcoins.php", "regno=" + regno));
        // Reset needs confirmation. It returns the shown balance to 20 at once, then submits, and
        // the server balance goes back to 20.
        press(game, "Reset");
        ShadowDialog.getLatestDialog().findViewById(R.id.byes).performClick();
        assertEquals("20", text(game, R.id.tvbalance));
        await(() -> dialog().equals("Predictions Updated Successfully\n"));
        assertEquals("20", post("getcoins.php", "regno=" + regno));
        // With nothing left unsaved, Back closes the game.
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void theCoinDialogRefusesBadAmountsWithTheirMessages() {
        start();
        serverTime("10:05:00");
        AppUtils.room = 'S';
        PredictAndWinActivity game = Robolectric.buildActivity(PredictAndWinActivity.class, new Intent().putExtra("sno", 41)).setup().get();
        await(() -> game.numberList.getAdapter() != null);
        // Typing into the balance field sets the amount the dialog checks against, without the
        // server.
        type(game, R.id.tvbalance, "20");
        // Each case is an entered amount and the toast it must produce: empty, not a multiple of
        // 10, and more than the balance of 20.
        String[][] cases = {{"", "Please enter valid value"}, {"15", "Please enter in multiples of 10"},
                {"30", "Insufficent Coin Balance"}};
        for (String[] c : cases) {
            stake(game, 1, c[0]);
            assertEquals(c[1], toast());
        }
        // Checks each room's range: silver refuses 10000 (10 to 9990), gold refuses 100000 (10000
        // to 99990) and platinum refuses 99990 (100000 and above).
        type(game, R.id.tvbalance, "200000");
        stake(game, 1, "10000");
        assertEquals("Silver Room\nRange\n10 - 9990", toast());
        AppUtils.room = 'G';
        stake(game, 1, "100000");
        assertEquals("Gold Room\nRange\n10000 - 99990", toast());
        AppUtils.room = 'P';
        stake(game, 1, "99990");
        assertEquals("Platinum Room\nRange\n100000 & above", toast());
        // 100000 fits the platinum range and is taken from 200000, which leaves 100000 shown.
        stake(game, 1, "100000");
        assertEquals("100000", text(game, R.id.tvbalance));
    }

    @Test
    public void atCloseTimeTheStakesGoInAndTheDrawPaysNineTimesTheStakeOnTheWinningDigit() throws Exception {
        String mobile = newMobile();
        signedIn(mobile);
        String regno = Profile.getProfileValue("regno");
        // After fund, the game below shows a balance of 100.
        fund(mobile, 8);
        AppUtils.room = 'S';
        // At 10:13:40 the screen is open less than a minute before slot 41 closes at 10:14.
        serverTime("10:13:40");
        PredictAndWinActivity game = Robolectric.buildActivity(PredictAndWinActivity.class, new Intent().putExtra("sno", 41)).setup().get();
        await(() -> game.numberList.getAdapter() != null);
        assertEquals("100", text(game, R.id.tvbalance));
        // Staking 10 on every digit uses all 100 coins, so whichever digit is drawn, one stake of
        // 10 wins.
        for (int digit = 0; digit <= 9; digit++) stake(game, digit, "10");
        assertEquals("0", text(game, R.id.tvbalance));

        // At closing time the screen says it is closed and moves to the results, and the stakes
        // have reached the server, which then holds 0 coins.
        idleUntil(() -> "Slot has been Closed.\nRedirecting to Results Screen".equals(toast()));
        // The clock moves to just before the 10:15 draw before the result screen is opened.
        serverTime("10:14:50");
        ActivityController<CheckResultActivity> screen = nextScreen(game, CheckResultActivity.class);
        CheckResultActivity result = screen.get();
        assertEquals("0", post("getcoins.php", "regno=" + regno));
        assertEquals("10:00 ", text(result, R.id.tvslottm));
        assertEquals("10:15 ", text(result, R.id.tvdtw));
        String clock = text(result, R.id.tvdt1);
        ImageView digit = result.findViewById(R.id.tvNumber);
        int shown = shownImage(digit);
        // Over five idle seconds both the clock and the rolling digit image change while the draw
        // is awaited.
        idle(5);
        assertNotEquals(clock, text(result, R.id.tvdt1));
        assertNotEquals(shown, shownImage(digit));
        // Stopping for two seconds and coming back checks that the result screen survives a
        // lifecycle round trip before the draw.
        screen.pause().stop();
        idle(2);
        screen.restart().start().resume();

        idleUntil(() -> shadowOf(result).peekNextStartedActivity() != null);
        WinnerDisplayActivity winner = next(result, WinnerDisplayActivity.class);
        JSONObject draw = new JSONObject(winner.getIntent().getStringExtra("winner"));
        assertEquals("Slot No : 41 - Room  Silver ", text(winner, R.id.tvslot));
        // The winner image is the drawable named "n" followed by the drawn digit, looked up with
        // getDrawable.
        assertEquals(getDrawable("n" + draw.optString("winner_s")), shownImage(winner.findViewById(R.id.imgWinner)));
        // The payout is nine times the stake: 10 × 9 = 90 coins, and one notification is posted
        // for it.
        await(() -> text(winner, R.id.tvyw).equals("Congrats !!! You have won 90 coins"));
        NotificationManager notifications = (NotificationManager) winner.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("90", post("getcoins.php", "regno=" + regno));
        // Reading the winnings reports 90 while the balance stays 90, so asking for them does not
        // credit the coins twice.
        assertEquals("{\"won\":\"90\"}", post("getwinnercoins.php", "regno=" + regno + "&slotid=41"));
        assertEquals("90", post("getcoins.php", "regno=" + regno));

        idleUntil(() -> shadowOf(winner).peekNextStartedActivity() != null);
        Dialog congratulations = ShadowDialog.getLatestDialog();
        // The congratulations dialog holds only a picture, and it is dismissed before
        // TransferActivity opens.
        assertEquals("the picture, no text", "", texts(congratulations.getWindow().getDecorView()));
        assertFalse(congratulations.isShowing());
        TransferActivity transfer = next(winner, TransferActivity.class);
        // The transfer counts up from 0: it shows 9 after one second and 90 by the time it
        // finishes.
        assertEquals("0  ", text(transfer, R.id.tvamount));
        idle(1);
        assertEquals("9  ", text(transfer, R.id.tvamount));
        idleUntil(transfer::isFinishing);
        assertEquals("90  ", text(transfer, R.id.tvamount));
    }

    @Test
    public void theDrawIsFifteenMinutesAfterTheSlotAcrossMidnightTooAndNoWinIsSaid() {
        start();
        // Slot 96 opens at 95 × 15 = 1425 minutes, that is 23:45, and its draw fifteen minutes
        // later wraps past midnight to 00:00.
        CheckResultActivity result = Robolectric.buildActivity(CheckResultActivity.class,
                new Intent().putExtra("sno", 96).putExtra("balance", 20)).setup().get();
        await(() -> text(result, R.id.tvdtw).equals("00:00 "));
        // The balance shown comes from the intent's "balance" extra.
        assertEquals("20", text(result, R.id.tvbalance));

        WinnerDisplayActivity winner = Robolectric.buildActivity(WinnerDisplayActivity.class).setup().get();
        // A win of "0" and an empty answer both show the no-win message.
        winner.showWinner("{\"won\":\"0\"}");
        assertEquals("You didn't predict on the Winning Number", text(winner, R.id.tvyw));
        winner.showWinner("");
        assertEquals("You didn't predict on the Winning Number", text(winner, R.id.tvyw));
    }

    private static int getDrawable(String name) {
        try {
            // Finds the resource id by reflection from the field name, for example "n7". An
            // unknown name fails the test with an AssertionError.
            return R.drawable.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
