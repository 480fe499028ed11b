/*
 * Robolectric tests for getting in: the welcome buttons, registration with an OTP, the form's
 * checks and helpers, login with its captcha, locking after wrong passwords, password recovery and
 * a server that is down. The tests read the OTP sent for a mobile from GameServer.otp and drive
 * the screens with helpers statically imported from App. Each test ends with App.settle.
 */
package andro.games.infotech.taxaal1;

import static andro.games.infotech.taxaal1.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void welcomeButtonsOpenLoginRegistrationFaqAndHelp() {
        WelcomeActivity welcome = start();
        press(welcome, "Login");
        next(welcome, LoginActivity.class);
        press(welcome, "Register");
        next(welcome, PersonalActivity.class);
        press(welcome, "New User - Learn about Taxaal");
        ReportViewActivity faq = next(welcome, ReportViewActivity.class);
        // Both FAQ and Help open ReportViewActivity: the FAQ with a bundled asset page, Help with
        // the server's help page.
        assertEquals("file:///android_asset/pages/faq.html", shadowOf(faq.webView).getLastLoadedUrl());
        press(welcome, "Help");
        ReportViewActivity help = next(welcome, ReportViewActivity.class);
        assertEquals(API + "help.php", shadowOf(help.webView).getLastLoadedUrl());
    }

    @Test
    public void registrationSendsTheOtpFromTheKeypadThenShowsTheBonusAndOpensLogin() {
        String mobile = newMobile();
        WelcomeActivity welcome = start();
        press(welcome, "Register");
        PersonalActivity form = next(welcome, PersonalActivity.class);
        fill(form, "Asha Rao", mobile, "asha@mail.example", "4321");
        press(form, "Register");
        // The test waits until the server has issued the OTP and the OTP dialog, with its tp
        // field, is the latest dialog.
        await(() -> GameServer.otp(mobile) != null && ShadowDialog.getLatestDialog().findViewById(R.id.tp) != null);
        // Only the last four digits of the ten-digit mobile are shown after the mask.
        assertTrue(dialog().contains("Enter OTP Received on XXXXXX" + mobile.substring(6)));

        String otp = GameServer.otp(mobile);
        // The wrong code is chosen so that it always differs from the real one, whatever the
        // server issued.
        String wrong = otp.equals("111111") ? "222222" : "111111";
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        enterOtp(otpDialog, wrong);
        await(() -> dialog().contains("Registration Failed !!!"));
        // After the failure, R.id.br is pressed on the same OTP dialog and the correct code is
        // entered. That code then succeeds.
        otpDialog.findViewById(R.id.br).performClick();
        enterOtp(otpDialog, otp);
        await(() -> dialog().contains("Player ID"));

        Dialog result = ShadowDialog.getLatestDialog();
        // The first yes moves the result dialog to the bonus text, and the second opens login and
        // finishes the form.
        result.findViewById(R.id.byes).performClick();
        assertTrue(texts(result.getWindow().getDecorView()).contains("You get 20 Taxaal Bonus Coins"));
        result.findViewById(R.id.byes).performClick();
        next(form, LoginActivity.class);
        assertTrue(form.isFinishing());
    }

    @Test
    public void eachRegistrationRuleHasItsMessage() {
        PersonalActivity form = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // Each row holds name, mobile, email, password, repeated password and the expected
        // message. One rule is broken per row: an empty name, a digit in the name, a mobile
        // starting with 0, a space in the email, a three-character password and passwords that do
        // not match.
        String[][] cases = {
                {"", "9876543210", "a@mail.example", "4321", "4321", "Please fill all details"},
                {"1sha", "9876543210", "a@mail.example", "4321", "4321", "Invalid Name"},
                {"Asha", "0876543210", "a@mail.example", "4321", "4321", "Invalid Mobile No - 10 Digits Required"},
                {"Asha", "9876543210", "a@mail. example", "4321", "4321", "Invalid Email"},
                {"Asha", "9876543210", "a@abc.in", "432", "432", "Password must be 4 - 8 characters long"},
                {"Asha", "9876543210", "a@mail.example", "4321", "4322", "Password's do not match"},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            type(form, R.id.etpin2, c[4]);
            press(form, "Register");
            assertEquals("Error !!! \n\n" + c[5] + "\n", dialog());
        }
        fill(form, "Asha", "9876543210", "a@mail.example", "4321");
        ((android.widget.CheckBox) form.findViewById(R.id.cbtnc)).setChecked(false);
        press(form, "Register");
        assertEquals("Error !!! \n\nPlease Accept Terms & Conditions\n", dialog());
        ((android.widget.TextView) form.findViewById(R.id.btcc)).setText("Select Country / Currency");
        ((android.widget.CheckBox) form.findViewById(R.id.cbtnc)).setChecked(true);
        press(form, "Register");
        // Putting the country button back to its prompt text gives "Please fill all details", so
        // the country counts as a required field.
        assertEquals("Error !!! \n\nPlease fill all details\n", dialog());
    }

    @Test
    public void registrationHelpersPickCountryTogglePasswordAndShowPolicyAndTerms() {
        WelcomeActivity welcome = start();
        press(welcome, "Register");
        PersonalActivity form = next(welcome, PersonalActivity.class);
        press(form, "Select Country / Currency");
        // List item 1 is United States / USD, and choosing it sets the button's text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("United States / USD", text(form, R.id.btcc));

        EditText password = form.findViewById(R.id.etpin1);
        // The password starts visible, and each Show/Hide press switches masking.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        press(form, "Show/Hide");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        press(form, "Show/Hide");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        press(form, "Rules");
        assertTrue(dialog().contains("Password creation policy"));
        press(form, "Terms And Conditions");
        ReportViewActivity terms = next(form, ReportViewActivity.class);
        assertEquals("file:///android_asset/pages/tandc.html", shadowOf(terms.webView).getLastLoadedUrl());

        RegistrationActivity tabs = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The registration tabs open on the tab tagged "1". The other two screens only need to
        // build.
        assertEquals("1", tabs.tabHost.getCurrentTabTag());
        assertNotNull(Robolectric.buildActivity(PinSetupActivity.class).setup().get().termsView);
        assertNotNull(Robolectric.buildActivity(IdProofActivity.class).setup().get());
    }

    @Test
    public void loginSavesThePlayerAndOpensThePlayerScreenAndNextStartSkipsTheForm() throws Exception {
        String mobile = newMobile();
        PlayerActivity player = signedIn(mobile);
        await(() -> text(player, R.id.tvbal).equals("Wallet Balance\n20"));
        assertEquals("Asha Rao  ", text(player, R.id.tvPlayerName));

        // The profile is saved in player1 as one encrypted line, and the decrypted JSON holds the
        // mobile.
        BufferedReader saved = new BufferedReader(new InputStreamReader(player.openFileInput("player1")));
        String profile = new String(new CryptoHelper().decrypt(saved.readLine().trim())).trim();
        assertEquals(mobile, new JSONObject(profile).getString("mobile"));

        WelcomeActivity welcome = start();
        // With a profile saved, the welcome screen opens the player screen by itself within five
        // idle seconds, and a new login screen finishes at once and opens the player screen.
        idle(5);
        next(welcome, PlayerActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        next(login, PlayerActivity.class);
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongCaptchaWhichIsReplaced() {
        LoginActivity login = loginForm();
        press(login, "Login");
        assertEquals("Mobile No Required", toast());
        type(login, R.id.etmobile, "9876543210");
        press(login, "Login");
        assertEquals("Password Required", toast());
        type(login, R.id.etpan, "4321");
        CaptchaGenerator first = login.captcha;
        // Adding a character to the captcha's name makes the answer wrong. The screen then
        // replaces the captcha with a new four-character one.
        type(login, R.id.etequation, first.name + "1");
        press(login, "Login");
        assertEquals("Sorry !!! Captha does not match", ((EditText) login.findViewById(R.id.etequation)).getError().toString());
        assertNotEquals(first, login.captcha);
        assertEquals(4, login.captcha.name.length());
    }

    @Test
    public void threeWrongPasswordsLockTheAccount() {
        String mobile = newMobile();
        register(mobile, "4321");
        LoginActivity login = loginForm();
        type(login, R.id.etmobile, mobile);
        type(login, R.id.etpan, "9999");
        for (int attempt = 1; attempt <= 2; attempt++) {
            // Typing the captcha's name correctly makes the password the only failing part.
            type(login, R.id.etequation, login.captcha.name);
            press(login, "Login");
            await(() -> dialog().contains("Authentication Failed : \n\nInvalid Credentials"));
            // Resetting the dialogs makes the next wait see the dialog from the next attempt, not
            // this one.
            ShadowDialog.reset();
        }
        // The third wrong password locks the account and closes the screen. After that, even the
        // correct password is refused.
        type(login, R.id.etequation, login.captcha.name);
        press(login, "Login");
        await(login::isFinishing);
        assertTrue(toast().startsWith("Account Locked due to multiple failed login attempts."));

        login(mobile, "4321");
        await(() -> dialog().contains("Authentication Failed : Account locked"));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswerOrAsksForTenDigits() {
        String mobile = newMobile();
        register(mobile, "4321");
        LoginActivity login = loginForm();
        // Five digits are refused locally, and only a ten-digit mobile is sent to the server.
        type(login, R.id.etmobile, "98765");
        press(login, "Forgot");
        assertEquals("Please enter valid Mobile No.\nto recover password", toast());
        type(login, R.id.etmobile, mobile);
        press(login, "Forgot");
        await(() -> toast().startsWith("Password has been sent to your registered email"));
    }

    @Test
    public void aRequestToAServerThatIsDownShowsTheToastAndClosesTheScreen() throws Exception {
        LoginActivity login = loginForm();
        type(login, R.id.etmobile, "9876543210");
        // With the server stopped, the request fails, the screen shows the connectivity toast and
        // closes. The finally block restarts the server for the tests that follow.
        GameServer.stop();
        try {
            press(login, "Forgot");
            await(login::isFinishing);
            assertEquals("Internet connectivity lost.", toast());
        } finally {
            GameServer.start();
        }
    }
}
