// Stand-in for ML Kit's Google code scanner (GmsBarcodeScanner) on a device stand-in: there is no
// camera here, so a scan reads the value a run or a test supplied with supply(), once, as if a code
// with that text were scanned; with none supplied the scan ends as cancelled (code 201).
package scanner;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import api.ModuleApi;

import errors.CodedException;

import features.ScannerFeatures;

import options.ScannerOptions;

import results.ScanResult;

import services.ApiFeature;

import tasks.PendingTask;

public final class ScannerClient implements ModuleApi {
    private static String supplied;
    public final Context context;

    public ScannerClient(Context context, ScannerOptions options) {
        this.context = context;
    }

    public static void supply(String rawValue) {
        supplied = rawValue;
    }

    @Override
    public ApiFeature[] features() {
        return new ApiFeature[] {ScannerFeatures.feature};
    }

    public void logEvent(int code, long elapsedRealtime, long currentTimeMillis) {
        Log.i("ScannerClient", "scan event " + code + " at " + currentTimeMillis);
    }

    public PendingTask scan() {
        PendingTask task = new PendingTask();
        String value = supplied;
        supplied = null;
        if (value == null) {
            logEvent(201, SystemClock.elapsedRealtime(), System.currentTimeMillis());
            task.setError(new CodedException(201, "Code scanning was cancelled: no code was supplied."));
        } else {
            task.setValue(new ScanResult(value));
        }
        return task;
    }
}
