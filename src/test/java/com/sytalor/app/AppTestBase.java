package com.sytalor.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sytalor.app.activities.StartActivity;
import com.sytalor.app.helpers.InAppHelper;
import com.sytalor.app.helpers.PreferencesHelper;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.retrofit.Retrofit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.BillingStandIn;
import standin.ServerStandIn;
import standin.WeatherStandIn;

/**
 * Starts the server and weather stand-ins on the ports the app's settings name, binds the billing
 * stand-in (unpaid) for the Play billing intent, and clears the logged-in surveyor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ServerStandIn server;
    protected WeatherStandIn weather;

    @Before
    public void startStandIns() throws Exception {
        // Fixed ports: each test must stop both servers in @After, or the next start fails to
        // bind.
        server = ServerStandIn.start(8765);
        weather = WeatherStandIn.start(8766);
        // Every test starts unpaid. JUnit runs a subclass's @Before after this one, so a subclass
        // can switch to paid.
        BillingStandIn.setSubscribedForTest(false);
        Intent billing = new Intent(InAppHelper.IN_APP_BILLING_ACTION).setPackage(InAppHelper.VENDING_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName(InAppHelper.VENDING_PACKAGE, "BillingStandIn"), new BillingStandIn());
        // Surveyor is one instance shared by all tests. Every field is cleared so a login from an
        // earlier test cannot carry over.
        Surveyor surveyor = Surveyor.getInstance();
        surveyor.setEmail(null);
        surveyor.setPassword(null);
        surveyor.setToken(null);
        surveyor.setName(null);
        surveyor.setUserId(null);
        surveyor.setUniqueId(null);
        surveyor.setAllowCompanyView(null);
        surveyor.setCompany(null);
    }

    @After
    public void stopStandIns() {
        // The subscription flag is static, so it is reset for the next test class.
        BillingStandIn.setSubscribedForTest(false);
        weather.stop();
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and the stand-ins' threads) until the condition holds, for up to 10 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // 10 s deadline. The condition is checked once more after the deadline passes before the
        // test fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what is queued on the main looper. Replies from other threads arrive in real
            // time, hence the sleep below.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while of real time, so that answers on their way arrive. */
    protected static void idleRealTime(long millis) {
        long until = System.currentTimeMillis() + millis;
        // Waits on time alone, while the main looper keeps being idled.
        waitUntil("time to pass", () -> System.currentTimeMillis() > until);
    }

    /** Lets delayed posts (animations, notification bars) run. */
    protected static void idleFor(long millis) {
        // Advances the paused looper's clock, so delayed posts run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates the user on the server stand-in through the app's client. */
    protected static void register(String name, String email, String password) {
        final boolean[] done = new boolean[1];
        Retrofit.registerNewUser(context(), name, email, password, new Callback<com.sytalor.app.retrofit.RegistrationResponse>() {
            @Override
            public void success(com.sytalor.app.retrofit.RegistrationResponse r, Response response) {
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                // Thrown inside the looper run, so the caller fails right away instead of timing
                // out.
                throw new AssertionError(error);
            }
        });
        waitUntil("registration", () -> done[0]);
    }

    /** Saves the credentials as StartActivity does after a login, so its next start logs in. */
    protected static void saveCredentials(String email, String password) {
        // Both the flag and the pair are needed for StartActivity to log in by itself.
        PreferencesHelper.setIsUserSaved(context(), true);
        PreferencesHelper.setUserSave(context(), email, password);
    }

    /** Registers the user, then logs in as the app does on its next start: with the saved credentials. */
    protected static StartActivity logIn(String name, String email, String password) {
        register(name, email, password);
        saveCredentials(email, password);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The login is complete once the server's user id is stored.
        waitUntil("login", () -> Surveyor.getInstance().getUserId() != null);
        return start;
    }

    /** The title and message of the dialog on top, as DialogHelper shows them. */
    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so after dismissDialog this returns null.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView title = dialog.findViewById(R.id.title_tv);
        TextView message = dialog.findViewById(R.id.message_tv);
        // A missing title or message gives an empty part. For example, a dialog with no title
        // reads " | message".
        return (title != null ? title.getText() : "") + " | " + (message != null ? message.getText() : "");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
