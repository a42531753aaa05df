/*
 * Handles window-inset callbacks and task results for the host tas. Inset changes report the
 * display's real size and rotation to the host. Kind 1 checks the installed Google Play services
 * version, requests the code-scanner module and chains a ScanDispatcher so the scan outcome lands
 * in a new task, then registers a kind 2 handler as that task's success listener. Kind 2 receives
 * a ScanResult and opens its raw value as a web link, sends a UPI link to a payment chooser, or
 * shows it as text.
 */
package device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import api.ApiOptions;
import api.ApiSettings;
import api.DefaultApiOptions;
import api.ModuleApi;

import calls.CallBuilder;
import calls.Calls;

import checks.Checks;

import com.valtavio.touch.lock.tas;

import errors.CodedException;

import features.ScannerFeatures;

import install.InstallCall;
import install.InstallClient;
import install.InstallRequest;

import java.util.Arrays;

import modules.ModuleAvailability;

import options.ScannerOptions;

import results.ScanResult;

import scanner.ScanDispatcher;
import scanner.ScannerApis;
import scanner.ScannerClient;

import services.ApiFeature;

import tasks.CompletionListener;
import tasks.ExecutorHolder;
import tasks.FailureListener;
import tasks.ListenerEntry;
import tasks.ListenerQueue;
import tasks.MainExecutor;
import tasks.PendingTask;
import tasks.ResultListener;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import vision.BarcodeValue;
import vision.InstallApi;

public final class ActionHandler implements OnApplyWindowInsetsListener, ResultListener {
    /**
     * Selects the onResult branch: 1 starts the scanner flow, and any other value handles a scan
     * result.
     */
    public final int kind;
    public final tas host;

    public ActionHandler(int kind, tas host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsState) {
        // getRealMetrics does not subtract system bars, so the host gets the full display size for
        // the current rotation.
        Display defaultDisplay = ((WindowManager) this.host.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(displayMetrics);
            this.host.onDisplayMetricsChanged(displayMetrics.widthPixels, displayMetrics.heightPixels, defaultDisplay.getRotation());
        }
        // Insets are returned unchanged, so this listener consumes nothing.
        return insetsState;
    }

    @Override
    public final void onResult(Object result) {
        switch (this.kind) {
            case 1:
                // The client supplies the context for the version lookup and is handed to the
                // dispatcher that runs the scan.
                ScannerClient scannerClient = new ScannerClient(this.host, new ScannerOptions());
                Context context = scannerClient.context;
                int installedVersion;
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                    installedVersion = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("GooglePlayServicesUtil", "Google Play services is missing.");
                    installedVersion = 0;
                }
                PendingTask resultTask;
                // Older Play services cannot provide the code scanner module.
                if (installedVersion < 221500000) {
                    // Logs error 207 with both the monotonic and the wall-clock time before
                    // failing the task.
                    scannerClient.logEvent(207, SystemClock.elapsedRealtime(), System.currentTimeMillis());
                    CodedException exception = new CodedException(207, "Code scanner module is not supported on current Google Play Services version, please upgrade.");
                    // A task already failed with code 207 lets the same listeners registered below
                    // report the error.
                    resultTask = new PendingTask();
                    resultTask.setError(exception);
                } else {
                    ApiOptions apiOptions = DefaultApiOptions.instance;
                    ApiSettings apiSettings = ApiSettings.defaults;
                    InstallApi installApi = InstallClient.api;
                    InstallClient installClient = new InstallClient(context, installApi, apiOptions, apiSettings);
                    ModuleApi[] moduleApis = {ScannerApis.api};
                    // The single requested API is checked for null before the install request is
                    // built.
                    Checks.checkNotNull(moduleApis[0], "Requested API must not be null.");
                    InstallRequest request = InstallRequest.of(Arrays.asList(moduleApis), false);
                    PendingTask availabilityTask;
                    // With no APIs to request, a task already holding an availability value
                    // replaces the remote call.
                    if (request.apis.isEmpty()) {
                        ModuleAvailability availability = new ModuleAvailability(0, true);
                        availabilityTask = new PendingTask();
                        availabilityTask.setValue(availability);
                    } else {
                        // The call is tied to the scanner feature, uses method key 27301, turns
                        // automatic resolution off and runs an InstallCall of kind 1 with this
                        // client and request.
                        CallBuilder callBuilder = Calls.builder();
                        callBuilder.features = new ApiFeature[]{ScannerFeatures.feature};
                        callBuilder.methodKey = 27301;
                        callBuilder.setAutoResolve(false);
                        callBuilder.call = new InstallCall(installClient, request, 1);
                        availabilityTask = installClient.execute(0, callBuilder.build());
                    }
                    // The kind 28 dispatcher continues from module availability to the scan; the
                    // entry below runs it on the main executor and feeds resultTask.
                    ScanDispatcher scanDispatcher = new ScanDispatcher(28, scannerClient);
                    MainExecutor mainExecutor = ExecutorHolder.main;
                    resultTask = new PendingTask();
                    ListenerEntry continuationEntry = new ListenerEntry(mainExecutor, scanDispatcher, resultTask);
                    availabilityTask.listeners.add(continuationEntry);
                    availabilityTask.flushListeners();
                }
                // A kind 2 handler takes the successful scan result and acts on its raw value.
                ActionHandler scanHandler = new ActionHandler(2, this.host);
                MainExecutor executor = ExecutorHolder.main;
                resultTask.addSuccessListener(executor, scanHandler);
                // Failure and completion listeners of kinds 8 and 7 use the same main executor;
                // each add is followed by a flush of the queue.
                ScanTaskListener failureListener = new ScanTaskListener(8);
                ListenerEntry failureEntry = new ListenerEntry(executor, (FailureListener) failureListener);
                ListenerQueue listeners = resultTask.listeners;
                listeners.add(failureEntry);
                resultTask.flushListeners();
                ScanTaskListener completionListener = new ScanTaskListener(7);
                listeners.add(new ListenerEntry(executor, (CompletionListener) completionListener));
                resultTask.flushListeners();
                return;
            default:
                // Assumes the result's barcode payload is a BarcodeValue; a null raw value ends
                // the call with no action.
                String rawValue = ((BarcodeValue) ((ScanResult) result).barcode.payload).rawValue;
                if (rawValue != null) {
                    if (URLUtil.isValidUrl(rawValue)) {
                        Intent selector = new Intent();
                        selector.setAction("android.intent.action.VIEW");
                        selector.addCategory("android.intent.category.BROWSABLE");
                        // The selector makes resolution choose an activity that can browse http
                        // data, and that activity then receives the real link.
                        selector.setData(Uri.fromParts("http", "", null));
                        Intent viewIntent = new Intent();
                        viewIntent.setAction("android.intent.action.VIEW");
                        viewIntent.addCategory("android.intent.category.BROWSABLE");
                        viewIntent.setData(Uri.parse(rawValue));
                        viewIntent.setSelector(selector);
                        // Starting an activity outside an activity task needs the new-task flag.
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.host.startActivity(viewIntent);
                        return;
                    }
                    // Payment links go to a chooser titled Pay with..., so the user picks the app
                    // each time; both intents carry the new-task flag.
                    if (rawValue.startsWith("upi://")) {
                        Intent payIntent = new Intent();
                        payIntent.setAction("android.intent.action.VIEW");
                        payIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        payIntent.setData(Uri.parse(rawValue));
                        Intent chooser = Intent.createChooser(payIntent, "Pay with...");
                        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.host.startActivity(chooser);
                        return;
                    }
                    // Other text is shown as a long toast.
                    Toast.makeText(this.host.getApplicationContext(), rawValue, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
        }
    }
}
