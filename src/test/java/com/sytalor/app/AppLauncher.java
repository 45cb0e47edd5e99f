package com.sytalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalor.app.activities.StartActivity;
import com.sytalor.app.helpers.InAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.BillingStandIn;
import standin.ServerStandIn;
import standin.WeatherStandIn;

/**
 * Starts the app here, where Robolectric is its host: the server and weather stand-ins, the Play
 * billing stand-in (unpaid) bound for the billing intent, then StartActivity. Prints the texts the
 * screen shows and writes target/start-screen.png. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Ports 8765 and 8766 are the ones AppTestBase uses for the server and the weather
        // service.
        ServerStandIn server = ServerStandIn.start(8765);
        WeatherStandIn weather = WeatherStandIn.start(8766);
        Application app = RuntimeEnvironment.getApplication();
        // The bind intent must match the app's by action and package for Robolectric to hand back
        // BillingStandIn.
        Intent billing = new Intent(InAppHelper.IN_APP_BILLING_ACTION).setPackage(InAppHelper.VENDING_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName(InAppHelper.VENDING_PACKAGE, "BillingService"), new BillingStandIn());
        try (ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup()) {
            // Runs pending main-looper work so the screen and its first answers are in place
            // before printing.
            shadowOf(Looper.getMainLooper()).idle();
            View root = controller.get().getWindow().getDecorView();
            System.out.println("Screen of " + controller.get().getClass().getSimpleName() + ":");
            print(root);
            // The bitmap takes the decor view's laid-out size, which is non-zero only because
            // setup has measured the window.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            weather.stop();
            server.stop();
        }
    }

    /**
     * Depth-first walk. A view that is not shown ends its whole subtree. Non-empty texts are
     * printed in tree order, with clickable ones marked [button].
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isClickable() ? "  [button] " : "  ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
