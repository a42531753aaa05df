/*
 * Drives the service's action 22 from start to finish, with ScannerClient supplying the scanned
 * text. It reads the outcome from three places: the next activity the application started, the
 * latest toast, and WARN entries under tag "tas" that carry a CodedException. setUp builds a fresh
 * service and clears any supplied value, and playServices installs a Google Play services package
 * so the version check can pass. The tests cover a web link, a payment link, plain text, an empty
 * scan and a device without that package.
 */
package com.valtavio.touch;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.valtavio.touch.lock.tas;

import errors.CodedException;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import scanner.ScannerClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR scan (action 22): module install, Play services check, scan, and what the scanned text opens. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private tas service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(tas.class).create().get();
        // supply is static, so without this a value set in one test could still be supplied in the
        // next.
        ScannerClient.supply(null);
    }

    private void playServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 221500000;
        shadowOf(service.getPackageManager()).installPackage(gms);
    }

    /** Runs action 22 with the given scanned text and returns the activity it started, if any. */
    private Intent scan(String value) {
        ScannerClient.supply(value);
        service.handleAction(22, "single");
        // Idling the main looper runs whatever the action posted, so the started activity and any
        // toast exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(service.getApplication()).getNextStartedActivity();
    }

    /** The code of the scan failure the service logged, or -1 when none was. */
    private int failureCode() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("tas");
        for (ShadowLog.LogItem item : items) {
            // Only a warning whose throwable is a CodedException gives a code, and the first such
            // entry is returned; other entries under the tag are skipped.
            if (item.type == Log.WARN && item.throwable instanceof CodedException) {
                return ((CodedException) item.throwable).code;
            }
        }
        return -1;
    }

    @Test
    public void scannedTextOpensUrlPaymentOrToast() {
        playServices();
        Intent view = scan("https://example.com/a?b=1");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/a?b=1"), view.getData());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The scanned link is https, yet the expected selector carries data with the http scheme.
        assertEquals("http", view.getSelector().getData().getScheme());

        Intent chooser = scan("upi://pay?pa=shop@bank&am=10");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("upi://pay?pa=shop@bank&am=10"), pay.getData());

        // Text that is neither a web nor a payment link starts no activity, is shown as a toast,
        // and logs no failure.
        assertNull(scan("Plain words"));
        assertEquals("Plain words", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, failureCode());
    }

    @Test
    public void nothingScannedReachesFailureListener() {
        playServices();
        assertNull(scan(null));
        // An empty scan must reach the failure path with code 201 and show no toast.
        assertEquals(201, failureCode());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutPlayServicesStopsAtVersionCheck() {
        // Without playServices() no such package is installed, so the flow ends with code 207 and
        // the scanned text is never shown.
        assertNull(scan("https://example.com"));
        assertEquals(207, failureCode());
        assertNull(ShadowToast.getLatestToast());
    }
}
