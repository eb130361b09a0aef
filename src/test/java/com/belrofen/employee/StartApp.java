package com.belrofen.employee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belrofen.employee.bragtrack.NewSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the launcher, NewSplash, in Robolectric against the REST server stand-in, prints the texts of
 * the screen it lands on and writes a picture of it to target/start.png. Not part of the plain test run
 * (see README.md for the command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness.server();
        Activity splash = Robolectric.buildActivity(NewSplash.class).setup().get();
        Activity screen = AppHarness.next(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The screen as it stands once its entrance animations have ended (each ends where the view rests).
        endAnimations(root);
        root.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(AppHarness.texts(root));
        System.out.println("== picture: target/start.png");
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
