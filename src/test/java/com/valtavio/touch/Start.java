/*
 * A runnable entry point rather than a test: main hands the class to JUnitCore, whose Robolectric
 * runner sets up the simulated device, then prints any failure traces and exits with 0 or 1. The
 * start method takes the launcher class from the package's launch intent, builds that activity
 * through setup, and prints every visible non-empty text view in its window. It then creates the
 * tas service, calls its onServiceConnected through reflection, and lists each view the window
 * manager holds with its position and size.
 */
package com.valtavio.touch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtavio.touch.lock.tas;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: Robolectric plays the phone, creates App from the manifest, opens the
 * launcher activity and binds the accessibility service, and prints what the screen shows.
 * Run by README's start command; it is no test and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // The exit status lets a shell command tell whether startup threw.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launcher screen: " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");

        tas service = Robolectric.buildService(tas.class).create().get();
        // onServiceConnected is protected in AccessibilityService and this class is outside that
        // package, so the method is called through reflection; invoke still dispatches to tas's
        // override.
        Method connected = android.accessibilityservice.AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        WindowManager windowManager = (WindowManager) service.getSystemService(WindowManager.class);
        System.out.println("Accessibility service tas connected; overlay windows:");
        // Each overlay the service added through its window manager is listed here; the cast to
        // LayoutParams below assumes every such view was added with window layout params.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            System.out.println("  " + view.getClass().getSimpleName() + " at " + params.x + "," + params.y
                    + " size " + params.width + "x" + params.height);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children print with the same indent, so the output is a flat depth-first list rather
            // than an indented tree.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
