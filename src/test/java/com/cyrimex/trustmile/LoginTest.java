/*
 * Robolectric tests that drive the sign-in screens against accounts held by StandInServer by
 * typing into fields and clicking buttons. They then check the banner shown, the next screen and
 * its intent extras, the account on the server, the mail outbox and the stored preferences. Each
 * test sets up its own account. Tests that need a special case, such as an unverified account or a
 * broken address, change the object the server holds before acting on the screen. Two tests also
 * check that the typed password is never among the stored preference values.
 */
package com.cyrimex.trustmile;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cyrimex.trustmile.activities.ForgotPassword;
import com.cyrimex.trustmile.activities.Login;
import com.cyrimex.trustmile.activities.MyDeliveries;
import com.cyrimex.trustmile.activities.PrivacyPolicy;
import com.cyrimex.trustmile.activities.ResetPassword;
import com.cyrimex.trustmile.activities.SignUp;
import com.cyrimex.trustmile.activities.TermsOfService;
import com.cyrimex.trustmile.activities.VerifyAccount;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.google.gson.JsonObject;
import com.pushwoosh.PushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.webkit.WebView;

import java.util.Collection;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 5 and 17: logging in, signing up, verifying, the forgotten and changed password, and
 * the legal pages.
 */
public class LoginTest extends AppTestBase {

    private final SharedPreference prefs = new SharedPreference(RuntimeEnvironment.getApplication());

    @Test
    public void logsInAndOpensMyDeliveries() throws Exception {
        StandInServer.Account account = loggedIn("ada@example.com");
        // Clearing the stored key means the key checked after login must have been stored by this
        // login.
        prefs.setKeyValues(CommonDef.SharedPrefKeys.API_KEY, "");
        Login login = start(Login.class);
        type(login, R.id.et_email_login, "ada@example.com");
        // The account's password is password1, as the later successful attempt shows, so password2
        // is refused.
        type(login, R.id.et_pwd_login, "password2");
        click(login, R.id.btn_log_in);
        waitForBanner(login, "Invalid username or password");
        closeBanner();

        // User details that lack a part the app stores: a red banner, not a silent stop.
        account.accountAddress = new JsonObject();
        account.accountAddress.addProperty("countryCode", "AU");
        type(login, R.id.et_pwd_login, "password1");
        click(login, R.id.btn_log_in);
        waitForBanner(login, "Error occurred.Please try again");
        closeBanner();

        account.accountAddress = null;
        click(login, R.id.btn_log_in);
        waitFor(login::isFinishing);
        MyDeliveries deliveries = next(login, MyDeliveries.class);
        assertEquals("logIn", deliveries.getIntent().getStringExtra("flag"));
        assertEquals(account.apiKey, prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        assertEquals("Ada Lovelace", prefs.getStringValues(CommonDef.SharedPrefKeys.FULL_NAME));
        // The login also sends the email to Pushwoosh under the tag "Email Address".
        assertEquals("ada@example.com", PushManager.getTags().get("Email Address"));
        assertFalse(storedValues().contains("password1"));

        // Back on My Deliveries asks before leaving, and the positive button finishes the
        // activity.
        deliveries.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(deliveries::isFinishing);
    }

    /** Every value the app keeps in its preferences. */
    private static Collection<?> storedValues() {
        // Reads the preferences file named TrustMilePrefs directly in private mode (0), so the
        // check covers every stored value, not only those under known keys.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TrustMilePrefs", 0).getAll().values();
    }

    @Test
    public void signsUpAndOpensVerifyAccount() throws Exception {
        // An existing account makes this email taken for the first sign-up attempt.
        loggedIn("taken@example.com");
        Login login = start(Login.class);
        click(login, R.id.btn_go_sign_up);
        SignUp signUp = next(login, SignUp.class);
        type(signUp, R.id.et_full_name, "Grace Hopper");
        type(signUp, R.id.et_email, "taken@example.com");
        type(signUp, R.id.et_pwd, "password1");
        type(signUp, R.id.et_retype_pwd, "password1");
        click(signUp, R.id.btn_sign_up);
        waitForBanner(signUp, "Email already registered. Tap the back arrow to login");
        closeBanner();

        type(signUp, R.id.et_email, "grace@example.com");
        click(signUp, R.id.btn_sign_up);
        waitForNext(signUp);
        next(signUp, VerifyAccount.class);
        // Looking the account up by email on the server shows that sign-up created it with the
        // typed name.
        StandInServer.Account account = server.account("grace@example.com");
        assertEquals("Grace Hopper", account.fullName);
        assertEquals(account.apiKey, prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        assertFalse(storedValues().contains("password1"));

        // The links still work on the sign-up screen after it has started Verify Account.
        click(signUp, R.id.tv_privacy_policy);
        nextIntent(signUp, PrivacyPolicy.class);
        click(signUp, R.id.tv_terms_condition);
        nextIntent(signUp, TermsOfService.class);
        click(signUp, R.id.tv_already_have_account);
        // Already-have-account opens Login with flagLogIn set to "signUp".
        assertEquals("signUp", nextIntent(signUp, Login.class).getStringExtra("flagLogIn"));
    }

    @Test
    public void verifiesTheAccount() throws Exception {
        StandInServer.Account account = loggedIn("new@example.com");
        // An unverified account makes the clicked-the-link button refuse until the link is
        // followed.
        account.verified = false;
        VerifyAccount verify = start(VerifyAccount.class);
        assertEquals("new@example.com", text(verify, R.id.tv_email_link));
        click(verify, R.id.btn_clicked_link);
        waitForBanner(verify, "Please verify your email address");
        closeBanner();

        click(verify, R.id.btn_resend_email);
        waitForBanner(verify, "We have re-sent the verification email");
        closeBanner();
        // Counting only the mail sent to this address, the total is two after one resend.
        assertEquals(2, server.outbox().stream().filter(mail -> mail.to.equals("new@example.com")).count());

        // The newest mail's link becomes a server path once the base URL is cut off. A GET on that
        // path with no key verifies the account.
        String link = server.outbox().get(server.outbox().size() - 1).link;
        assertEquals("200", http("GET", link.substring(server.baseUrl().length()), null, null)[0]);
        click(verify, R.id.btn_clicked_link);
        waitFor(verify::isFinishing);
        // Once the account is verified, the same button leads to My Deliveries with flag
        // "verifyAccount".
        assertEquals("verifyAccount", nextIntent(verify, MyDeliveries.class).getStringExtra("flag"));
    }

    @Test
    public void startOverDeletesTheUnverifiedAccount() throws Exception {
        StandInServer.Account account = loggedIn("again@example.com");
        account.verified = false;
        VerifyAccount verify = start(VerifyAccount.class);
        // Start over finishes the screen and removes the unverified account from the server.
        click(verify, R.id.btn_start_over);
        waitFor(verify::isFinishing);
        assertNull(server.account("again@example.com"));
    }

    @Test
    public void forgottenPasswordSendsAnEmailAndReturnsToLogin() throws Exception {
        loggedIn("forgot@example.com");
        Login login = start(Login.class);
        // The email typed on Login is carried into the reset form.
        type(login, R.id.et_email_login, "nobody@example.com");
        click(login, R.id.tv_forgot_password);
        ForgotPassword forgot = next(login, ForgotPassword.class);
        assertEquals("nobody@example.com", text(forgot, R.id.et_email_reset_pwd));
        click(forgot, R.id.btn_reset_pwd);
        waitForBanner(forgot, "The email address was not found");
        closeBanner();

        type(forgot, R.id.et_email_reset_pwd, "forgot@example.com");
        click(forgot, R.id.btn_reset_pwd);
        // A known email returns to Login, which shows the check-your-email banner, and the reset
        // mail is the newest in the outbox.
        waitForNext(forgot);
        Login back = next(forgot, Login.class);
        assertEquals("Please check your email for a link to reset your password", banner(back));
        assertEquals("Reset your TrustMile password", server.outbox().get(server.outbox().size() - 1).subject);
    }

    @Test
    public void changesThePassword() throws Exception {
        StandInServer.Account account = loggedIn("change@example.com");
        ResetPassword reset = start(ResetPassword.class);
        assertEquals("change@example.com", text(reset, R.id.tv_email_address_link));
        // A wrong current password is refused with a banner, since the account's password is
        // password1.
        type(reset, R.id.et_current_pwd, "password9");
        type(reset, R.id.et_new_pwd, "password2");
        type(reset, R.id.et_conform_new_pwd, "password2");
        click(reset, R.id.btn_change_pwd);
        waitForBanner(reset, "Current password is incorrect");
        closeBanner();

        type(reset, R.id.et_current_pwd, "password1");
        click(reset, R.id.btn_change_pwd);
        myDeliveriesOpened(reset, "Password changed successfully");
        // The server now holds the new password.
        assertEquals("password2", account.password);
    }

    @Test
    public void showsThePrivacyPolicyAndTerms() throws Exception {
        // The legal pages open from sign-up with no account set up.
        SignUp signUp = start(SignUp.class);
        click(signUp, R.id.tv_privacy_policy);
        PrivacyPolicy privacy = next(signUp, PrivacyPolicy.class);
        WebView page = privacy.findViewById(R.id.wv_privacy_policy);
        // Each page loads its HTML through loadDataWithBaseURL, so the test waits for the shadow
        // to record that call before reading its data.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>Privacy Policy</h2>"));

        click(signUp, R.id.tv_terms_condition);
        TermsOfService terms = next(signUp, TermsOfService.class);
        WebView termsPage = terms.findViewById(R.id.wv_terms_of_service);
        waitFor(() -> shadowOf(termsPage).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(termsPage).getLastLoadDataWithBaseURL().data.contains("<h2>Terms of Service</h2>"));
        // The back button finishes the terms page.
        click(terms, R.id.ibtn_back);
        assertTrue(terms.isFinishing());
    }
}
