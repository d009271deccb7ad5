package com.jaldevik.symlan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import standin.DeviceStandIn;

/**
 * Starts the app under Robolectric as its host would and writes what is on screen: target/app-*.png and the
 * visible texts. Not a test (surefire does not pick this name up); README gives the command.
 * Starts the device stand-in itself unless one is already running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        boolean ownStandIn = true;
        try {
            DeviceStandIn.start("stubs/device.json");
        } catch (IOException inUse) {
            ownStandIn = false; // ports taken: a stand-in runs already
            DeviceStandIn.stop();
        }
        AppTestBase.wifiActive();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show(activity, dialog, "target/app-1-privacy.png");
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        for (int i = 0; i < 20; i++) { // the main looper runs while the stand-in answers
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        show(activity, null, "target/app-2-login.png");
        if (ownStandIn) DeviceStandIn.stop();
    }

    /** The activity's window, with the dialog's window over it if there is one, as PNG; the texts to stdout. */
    private static void show(MainActivity activity, Dialog dialog, String png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        System.out.println("== " + png);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            printTexts(d);
        } else {
            printTexts(decor);
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
