/*
 * Robolectric tests that drive the account screens as a player would, through the App helpers,
 * against the game server that App starts. Every test first registers a player with a fresh random
 * mobile number and signs in, so no two tests share an account. Each test then works the wallet,
 * purchase, redeem, bank-details or profile screens. It checks what the screens show and, through
 * direct posts, what the server has stored. Replies arrive on background tasks, so the tests wait
 * through await and idle, and settle runs after each test.
 */
package andro.games.infotech.taxaal1;

import static andro.games.infotech.taxaal1.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Drains server requests still running after a test, so that a late reply cannot raise a
     * dialog or toast that the next test would then read.
     */
    @After
    public void settle() {
        App.settle();
    }

    /** Enters the amount on the dialog's keypad after choosing the payment mode, if any, and taps its button. */
    private static void keypad(Dialog dialog, int mode, String amount) {
        // Callers pass -1 to leave the R.id.cbpaymode spinner alone; the redeem test does this.
        if (mode >= 0) ((Spinner) dialog.findViewById(R.id.cbpaymode)).setSelection(mode);
        dialog.findViewById(R.id.br).performClick();
        // Indexed by digit value: '5' - '0' is 5, which clicks R.id.b05, and '0' clicks index 0,
        // R.id.b10.
        int[] keys = {R.id.b10, R.id.b01, R.id.b02, R.id.b03, R.id.b04, R.id.b05, R.id.b06, R.id.b07, R.id.b08, R.id.b09};
        // The amount must be digits only, because any other character gives an index outside 0..9
        // and throws. An empty amount clicks no key, as the "" purchase case needs.
        for (char c : amount.toCharArray()) dialog.findViewById(keys[c - '0']).performClick();
        dialog.findViewById(R.id.bp).performClick();
    }

    /** Bank details saved through the app; the app then signs out, and the player signs in again. */
    private static PlayerActivity withBankDetails(String mobile) {
        PlayerActivity player = signedIn(mobile);
        // With no bank details saved, drawer position 5 starts BankDetailsActivity. After a save,
        // the same position starts RedeemCoinsActivity, as the redeem test shows.
        drawerItem(player, 5);
        idle(5);
        BankDetailsActivity bank = next(player, BankDetailsActivity.class);
        type(bank, R.id.etbname, "State Bank");
        type(bank, R.id.etbranch, "Main Road");
        type(bank, R.id.etifsc, "SBIN0001234");
        type(bank, R.id.etaccno, "12345678901");
        press(bank, "Save");
        ShadowDialog.getLatestDialog().findViewById(R.id.byes).performClick();
        await(() -> dialog().startsWith("Success: Bank details updated"));
        idle(5);
        // A successful save signs the player out and closes the player screen. The player must
        // therefore log in again with the "4321" password that signedIn registered.
        assertTrue(player.isFinishing());
        // next waits for the PlayerActivity that this login starts, so the returned screen and the
        // stored profile belong to the new session.
        return next(login(mobile, "4321"), PlayerActivity.class);
    }

    @Test
    public void walletShowsTheBalanceAndAGoodPurchaseOpensTheUnpaidGatewayPage() throws Exception {
        String mobile = newMobile();
        PlayerActivity player = signedIn(mobile);
        String regno = Profile.getProfileValue("regno");
        press(player, "Wallet");
        WalletActivity wallet = next(player, WalletActivity.class);
        // A newly registered player's balance is 20. The balance arrives asynchronously, so the
        // test waits for it instead of reading it straight away.
        await(() -> text(wallet, R.id.tvcoins).equals("20"));
        assertEquals("1 INR = 1 Coin", text(wallet, R.id.tvinfo));

        press(wallet, "Buy");
        // Mode 1 with 50 coins produces mode=cc and amt=50 in the gateway URL. The name and email
        // in the URL are form-encoded.
        keypad(ShadowDialog.getLatestDialog(), 1, "50");
        BrowserActivity gateway = next(wallet, BrowserActivity.class);
        String url = shadowOf(gateway.webView).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8731//payment/gateway/form.php?&amt=50&mode=cc&cn=Asha+Rao&ce=asha%40mail.example&cp="
                + mobile + "&pi=" + regno + "&cc=INR", url);
        assertTrue(page(url).contains("not received"));
        // Opening the unpaid gateway page does not credit coins: the server still reports 20.
        assertEquals("20", post("getcoins.php", "regno=" + regno));

        press(wallet, "Help");
        assertTrue(dialog().startsWith("Dear Player !!!! \n\nYou need taxaal coins in your wallet"));
        press(wallet, "Play");
        // started only reads the intent, so TutorialActivity is checked without being brought up.
        assertEquals(TutorialActivity.class.getName(), started(wallet).getComponent().getClassName());
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void purchaseDialogRefusesNoModeInternationalForInrAndBadAmounts() {
        PlayerActivity player = signedIn(newMobile());
        press(player, "Wallet");
        WalletActivity wallet = next(player, WalletActivity.class);
        press(wallet, "Buy");
        Dialog purchase = ShadowDialog.getLatestDialog();
        // All cases reuse one purchase dialog. Mode 0 is refused before the amount is looked at,
        // and "0" fails with the multiples-of-10 message. There is no separate zero check.
        Object[][] cases = {{0, "50", "Please select payment mode"},
                {6, "50", "International Payments not allowed on your profile"},
                {1, "", "Please enter valid amount"}, {1, "0", "Please enter amount in multiples of 10 only"},
                {1, "55", "Please enter amount in multiples of 10 only"}};
        for (Object[] c : cases) {
            keypad(purchase, (Integer) c[0], (String) c[1]);
            // dialog() appends a newline after each TextView's text, and the OK button counts as a
            // TextView. A message with an OK button therefore reads as text + "\nOK\n".
            assertEquals(c[2] + "\nOK\n", dialog());
        }
        EditText amount = purchase.findViewById(R.id.tp);
        amount.setText("123");
        purchase.findViewById(R.id.backarrow).performClick();
        // The back arrow removes only the last character, 123 becoming 12, and leaves the dialog
        // open.
        assertEquals("12", amount.getText().toString());
        assertTrue(purchase.isShowing());
    }

    @Test
    public void bankDetailsThenRedeemLowersTheBalanceOnTheServer() {
        String mobile = newMobile();
        PlayerActivity player = withBankDetails(mobile);
        String regno = Profile.getProfileValue("regno");
        assertEquals("SBIN0001234", Profile.getProfileValue("ifsc"));
        drawerItem(player, 5);
        RedeemCoinsActivity redeem = next(player, RedeemCoinsActivity.class);
        await(() -> text(redeem, R.id.tvcoins).equals("20"));
        assertEquals("1 INR = 1 Coin", text(redeem, R.id.tvinfo));
        press(redeem, "Redeem");
        // The amount dialog opens only after a server round trip, so the test waits until R.id.tp
        // can be found.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tp) != null);
        Dialog amount = ShadowDialog.getLatestDialog();
        keypad(amount, -1, "15");
        assertEquals("Please enter amount in multiples of 10 only", toast());
        keypad(amount, -1, "30");
        // The test player holds 20 coins, so 30 is refused, with the two spaces the app puts in
        // the message.
        assertEquals("Max Redeemable Coins  - 20", toast());
        keypad(amount, -1, "10");
        // shown() looks through every dialog shown so far, so the check still passes if a newer
        // dialog lies on top.
        await(() -> shown("Transaction Status \n\nRedeem request of 10 coins accepted."));
        await(() -> text(redeem, R.id.tvcoins).equals("10"));
        // Both the screen and the server show 20 - 10 = 10 coins.
        assertEquals("10", post("getcoins.php", "regno=" + regno));
    }

    @Test
    public void redeemWithoutBankDetailsIsRefusedByTheServer() {
        PlayerActivity player = signedIn(newMobile());
        // The screen is built directly, not opened from the drawer, because the drawer would open
        // bank details instead. This lets the server's refusal be tested.
        RedeemCoinsActivity redeem = Robolectric.buildActivity(RedeemCoinsActivity.class).setup().get();
        press(redeem, "Redeem");
        await(() -> dialog().equals("Error : Bank Account Details not found\n\nUpdate Bank Details to redeem coins\n"));
        assertFalse(player.isFinishing());
    }

    @Test
    public void bankDetailsCheckEachFieldAndShowAFailureReply() {
        PlayerActivity player = signedIn(newMobile());
        BankDetailsActivity bank = Robolectric.buildActivity(BankDetailsActivity.class).setup().get();
        EditText holder = bank.findViewById(R.id.etahname);
        assertEquals("Asha Rao", holder.getText().toString());
        assertFalse(holder.isEnabled());
        // Each case makes one field invalid and keeps the others valid, so every message points to
        // a single check. The expected texts keep the app's trailing space.
        String[][] cases = {{"1", "Main Road", "SBIN0001234", "12345", "Invalid Bank Name "},
                {"State Bank", "", "SBIN0001234", "12345", "Invalid Branch Name "},
                {"State Bank", "Main Road", "SBIN-01", "12345", "Invalid IFSC/IBAN/Swift Code "},
                {"State Bank", "Main Road", "SBIN0001234", "12-45", "Invalid Account No. "}};
        for (String[] c : cases) {
            type(bank, R.id.etbname, c[0]);
            type(bank, R.id.etbranch, c[1]);
            type(bank, R.id.etifsc, c[2]);
            type(bank, R.id.etaccno, c[3]);
            press(bank, "Save");
            assertEquals("Error !!! \n\n" + c[4] + "\n", dialog());
        }
        // Restores a valid account number so that only the server can refuse the save.
        type(bank, R.id.etaccno, "12345");
        // A profile with regno "0" names a player the server does not know, which gives the
        // "Player not found" reply.
        Profile.setProfileJson("{\"regno\":\"0\",\"mobile\":\"0\"}");
        press(bank, "Save");
        ShadowDialog.getLatestDialog().findViewById(R.id.byes).performClick();
        await(() -> dialog().startsWith("Error : Player not found\n"));
        idle(5);
        // Unlike a successful save, a refusal leaves the player screen open.
        assertFalse(player.isFinishing());
    }

    @Test
    public void profileShowsThePlayerAndAnUpdateSignsOutAndShowsNextTime() {
        String mobile = newMobile();
        PlayerActivity player = signedIn(mobile);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Asha Rao", text(profile, R.id.tvnm));
        assertEquals(mobile, text(profile, R.id.tvmob));
        assertEquals("asha@mail.example", text(profile, R.id.tvmail));
        assertEquals("India / INR", text(profile, R.id.tvcc));
        assertEquals(Profile.getProfileValue("regno"), text(profile, R.id.tvid));
        // tvacc is empty because no bank details have been saved yet.
        assertEquals("", text(profile, R.id.tvacc));

        UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        assertEquals("Asha Rao", text(update, R.id.etname));
        type(update, R.id.etname, "Asha Devi");
        type(update, R.id.etemail, "devi@mail.example");
        type(update, R.id.etbname, "Union Bank");
        type(update, R.id.etifsc, "UBIN0005678");
        type(update, R.id.etaccno, "9876543210");
        press(update, "Save");
        await(() -> dialog().startsWith("Profile Updated Successfully"));
        ShadowDialog.getLatestDialog().findViewById(R.id.byes).performClick();
        assertTrue(update.isFinishing() && player.isFinishing());
        // Signing out removes the stored "player1" file from the app's files.
        assertFalse(update.getFileStreamPath("player1").exists());

        // The values checked below come from a fresh login, so they show what the server stored
        // rather than what the screen kept.
        next(login(mobile, "4321"), PlayerActivity.class);
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Asha Devi", text(again, R.id.tvnm));
        assertEquals("devi@mail.example", text(again, R.id.tvmail));
        assertEquals("Union Bank", text(again, R.id.tvbn));
        assertEquals("9876543210", text(again, R.id.tvacc));
    }

    @Test
    public void profileUpdateChecksEachField() {
        signedIn(newMobile());
        UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        // The first case leaves the bank name empty and hits the fill-all check. The IFSC
        // "UBIN00056" has 9 characters, under the 11 required. The account "987654321" has 9
        // digits, under the 10 required.
        String[][] cases = {{"Asha", "a@mail.example", "", "UBIN0005678", "9876543210", "Please fill all details"},
                {"4sha", "a@mail.example", "Union Bank", "UBIN0005678", "9876543210", "Invalid Name"},
                {"Asha", "a@mail. example", "Union Bank", "UBIN0005678", "9876543210", "Invalid Email"},
                {"Asha", "a@abc.in", "Union-Bank", "UBIN0005678", "9876543210", "Invalid Bank Name"},
                {"Asha", "a@mail.example", "Union Bank", "UBIN00056", "9876543210", "Invalid IFSC Code - Min 11 characters required"},
                {"Asha", "a@mail.example", "Union Bank", "UBIN0005678", "987654321", "Invalid Account No - Min 10 digits required"}};
        for (String[] c : cases) {
            type(update, R.id.etname, c[0]);
            type(update, R.id.etemail, c[1]);
            type(update, R.id.etbname, c[2]);
            type(update, R.id.etifsc, c[3]);
            type(update, R.id.etaccno, c[4]);
            press(update, "Save");
            assertEquals("Error !!! \n\n" + c[5] + "\n", dialog());
        }
    }
}
