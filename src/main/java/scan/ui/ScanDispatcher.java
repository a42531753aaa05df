/*
 * Serves as one shared callback type for menus, remote calls, task completion, activity results
 * and barcode scanning: the int kind picks the behaviour and target holds the object that
 * behaviour casts and works on. Methods that switch on kind branch on it directly; the rest assume
 * the constructor supplied a target of the right type. The scan path runs through startScanning,
 * which launches the scanning activity and registers a pending task, and then through b, which
 * decodes that activity's result and hands it to the scanner client. Kind 18 instances collect
 * initializers, copyInitializers snapshots them into a kind 17 instance, and createViewModel
 * searches that snapshot.
 */
package scan.ui;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.EditText;

import androidx.appcompat.widget.ActionMenuView;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.i0_2;

import app.util.AppContextHolder;
import app.util.BarcodeParcel;

import clipboard.ContentInfoCompatImpl;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity;
import com.valtavio.touch.ui.Sa;
import com.valtavio.touch.ui.SaSa;

import compat.InsetsControllerCompat;

import menumodel.MenuPresenterListener;
import menumodel.SubMenuModel;

import menuwidget.MenuHoverListener;
import menuwidget.ToolbarMenuCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import payloads.TransferPayload;

public final class ScanDispatcher implements MenuHoverListener, MenuPresenterListener, menumodel.MenuModelCallback, tasks.SuccessListener, remote.ClientCall, androidx.activity.result.c_2 {

    /** Selects which of the behaviours below this instance performs. */
    public final int kind;
    /**
     * The object each behaviour casts and acts on; if its runtime type does not match what the
     * called method expects, the cast throws ClassCastException.
     */
    public final Object target;

    public ScanDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ScanDispatcher(int kind) {
        this.kind = kind;
        // Kind 18 starts with an empty ArrayList, which add2 fills and copyInitializers reads;
        // every other kind gets a fresh TaskImpl.
        switch (kind) {
            case 18:
                target = new ArrayList<>();
                return;
            default:
                target = new tasks.TaskImpl();
                return;
        }
    }

    private void ignoreMenu(menumodel.MenuModel menu) {}

    @Override
    public void onMenuClosed(menumodel.MenuModel menu, boolean allMenusAreClosing) {
        // A closing submenu also closes its whole root menu, passing false, before the presenter's
        // own callback is told.
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
        }

        // Forwarding is skipped when no callback is set, so a null callback is allowed.
        MenuPresenterListener callback = ((menuwidget.OverflowPresenter) this.target).callback;
        if (callback != null) {
            callback.onMenuClosed(menu, allMenusAreClosing);
        }

    }

    @Override
    public void accept(Object client, Object source) {
        binder.ServiceProxy service;
        Parcel data;
        tasks.TaskSource taskSource = (tasks.TaskSource) source;
        // Kinds 23 and 24 and the default differ only in the client, service and payload types;
        // each one obtains a request parcel, writes the target payload into it and sends it
        // one-way.
        switch (this.kind) {
            default:
                service = (services.MessageService) ((services.MessageClient) client).getService();
                data = service.obtainRequest();
                marshal.ParcelHelper.writeParcelable(data, (payloads.MessagePayload) this.target);
                service.sendOneway(data);
                // The task completes with null right after the one-way send, because no reply is
                // awaited; callers learn only that the send was issued.
                taskSource.task.setResult(null);
                return;
            case 23:
                service = (services.RequestService) ((services.RequestClient) client).getService();
                data = service.obtainRequest();
                marshal.ParcelHelper.writeParcelable(data, (payloads.RequestPayload) this.target);
                service.sendOneway(data);
                taskSource.task.setResult(null);
                return;
            case 24:
                service = (services.TransferService) ((services.TransferClient) client).getService();
                data = service.obtainRequest();
                marshal.ParcelHelper.writeParcelable(data, (TransferPayload) this.target);
                service.sendOneway(data);
                taskSource.task.setResult(null);
        }
    }

    @Override
    public void b(Object result) {
        Intent data;
        GmsBarcodeScanningDelegateActivity activity = (GmsBarcodeScanningDelegateActivity)(Object)this.target;
        androidx.activity.result.b_2 activityResult = (androidx.activity.result.b_2)(Object)result;
        data = activityResult.c;
        // Success needs b equal to -1, a non-null intent and the extra_barcode_result extra;
        // anything else takes the error branch below.
        if (activityResult.b == -1 && data != null && data.hasExtra("extra_barcode_result")) {
            byte[] bytes = data.getByteArrayExtra("extra_barcode_result");
            InsetsControllerCompat.checkNotNull(bytes);
            Parcelable.Creator creator = BarcodeParcel.CREATOR;
            InsetsControllerCompat.checkNotNull(creator);
            // The bytes are unmarshalled into a fresh Parcel and rewound with setDataPosition(0),
            // because unmarshall leaves the read position at the end, where createFromParcel would
            // start past the data.
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            parcels.ParcelModel model = (parcels.ParcelModel)creator.createFromParcel(parcel);
            parcel.recycle();
            BarcodeParcel barcodeParcel = (BarcodeParcel)model;
            // The decoded barcode is wrapped in a kind 27 dispatcher inside ScannedBarcode and
            // delivered with code 0.
            scanner.BarcodeScannerClient.deliverResult(new barcode.ScannedBarcode(new ScanDispatcher(27, barcodeParcel)), 0);
        } else {
            int errorCode;
            // The error code comes from extra_error_code when an intent exists; it falls back to
            // 13 both when that extra is absent and when there is no intent.
            if (data != null) {
                errorCode = data.getIntExtra("extra_error_code", 13);
            } else {
                errorCode = 13;
            }

            scanner.BarcodeScannerClient.deliverResult(null, errorCode);
        }

        // Runs after both branches, so the delegate activity finishes whether or not a barcode was
        // read.
        activity.finish();
    }

    @Override
    public boolean onItemSelected(menumodel.MenuModel menu, MenuItem item) {
        // Kind 12 consults the action menu view's listener; every other kind treats the target as
        // an ItemSelectionHost.
        switch (this.kind) {
            default:
                navigation.ItemSelectionHost host = (navigation.ItemSelectionHost)this.target;
                ContentInfoCompatImpl listener = (ContentInfoCompatImpl)host.listener;
                boolean handled;
                if (listener != null) {
                    // Any exception from the casts or from startActivity is swallowed by the catch
                    // below, so the item counts as handled whenever a listener exists.
                    try {
                        int listenerKind = listener.kind;
                        // Listener kind 2 means the content is cast to Sa, and any other kind
                        // means it is cast to SaSa; both branches open the same address with a
                        // VIEW intent.
                        if (listenerKind != 2) {
                            SaSa settingsActivity = (SaSa)listener.content;
                            Intent viewIntent = new Intent("android.intent.action.VIEW");
                            Uri termsUri = Uri.parse("http://www.vendor.example/terms.html");
                            viewIntent.setData(termsUri);
                            settingsActivity.startActivity(viewIntent);
                        } else {
                            Sa mainActivity = (Sa)listener.content;
                            Intent viewIntent = new Intent("android.intent.action.VIEW");
                            Uri termsUri = Uri.parse("http://www.vendor.example/terms.html");
                            viewIntent.setData(termsUri);
                            mainActivity.startActivity(viewIntent);
                        }
                    } catch (Exception ignored) {
                        ;
                    }

                    handled = true;
                } else {
                    handled = false;
                }

                return handled;
            case 12:
                ActionMenuView menuView = (ActionMenuView)this.target;
                menuwidget.MenuItemClickListener clickListener = menuView.A;
                if (clickListener != null) {
                    // Walks the menu host's providers in order and returns true at the first one
                    // whose check in the loop condition succeeds; an empty list or no match gives
                    // false.
                    CopyOnWriteArrayList providers = (CopyOnWriteArrayList)((ToolbarMenuCallback)clickListener).owner.menuHost.providers;
                    Iterator iterator = providers.iterator();

                    boolean consumed;
                    do {
                        if (!iterator.hasNext()) {
                            consumed = false;
                            return consumed;
                        }
                    } while(! ((androidx.fragment.app.y_2)iterator.next()).a.o());

                    consumed = true;
                    return consumed;
                }

                return false;
        }
    }

    @Override
    public void onSuccess(Object result) {
        // The target is another dispatcher whose own target is a TaskSource; that task is finished
        // on success, and the result value is not used.
        tasks.TaskSource taskSource = (tasks.TaskSource)((ScanDispatcher)this.target).target;
        taskSource.task.finish();
    }

    @Override
    public void onItemHoverEnter(menumodel.MenuModel menu, menumodel.MenuItemModel item) {
        menumodel.CascadingPopup popup = (menumodel.CascadingPopup)this.target;
        Handler handler = popup.handler;
        // Passing null as the token clears every pending hover callback, so only the latest hover
        // can fire.
        handler.removeCallbacksAndMessages(null);
        ArrayList entries = popup.entries;
        int index = 0;
        int size = entries.size();
        int notFound = -1;

        // Linear search for the entry whose menu is this menu, leaving index at -1 when none
        // matches; for example, with entries for menus A, B and C, hovering in B gives index 1.
        while(true) {
            if (index >= size) {
                index = notFound;
                break;
            }

            if (menu == ((menumodel.CascadingEntry)entries.get(index)).menu) {
                break;
            }

            ++index;
        }

        if (index == -1) {
            return;
        }

        // Picks the entry after the hovered one, or null when the hovered menu is last; with A, B
        // and C, hovering in B picks C, and hovering in C picks null.
        int nextIndex = index + 1;
        menumodel.CascadingEntry nextEntry;
        if (nextIndex < entries.size()) {
            nextEntry = (menumodel.CascadingEntry)entries.get(nextIndex);
        } else {
            nextEntry = null;
        }

        long now = SystemClock.uptimeMillis();
        menumodel.HoverTask hoverTask = new menumodel.HoverTask(this, nextEntry, item, menu);
        // The task runs 200 ms after now and is posted with the menu as its token, which is what
        // lets onItemHoverExit cancel it for that menu.
        handler.postAtTime(hoverTask, menu, now + 200L);
    }

    /**
     * Cancels only callbacks posted with this menu as token, so callbacks for other menus stay
     * pending.
     */
    @Override
    public void onItemHoverExit(menumodel.MenuModel menu, MenuItem item) {
        ((menumodel.CascadingPopup)this.target).handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public void onMenuModeChange(menumodel.MenuModel menu) {
        // Only kind 12 reacts, forwarding to the action menu view's callback when one is set;
        // other kinds ignore the change.
        switch (this.kind) {
            default:
                break;
            case 12:
                ActionMenuView menuView = (ActionMenuView)this.target;
                ToolbarMenuCallback callback = menuView.v;
                if (callback != null) {
                    callback.onMenuModeChange(menu);
                }
        }

    }

    @Override
    public boolean onSubMenuOpened(menumodel.MenuModel menu) {
        menuwidget.OverflowPresenter presenter = (menuwidget.OverflowPresenter)(Object)this.target;
        // The presenter's own menu is never forwarded; for any other menu, getClass on the
        // submenu's item throws NullPointerException if that item is null.
        if (menu != presenter.menu) {
            ((SubMenuModel)menu).menuItem.getClass();
            MenuPresenterListener callback = presenter.callback;
            if (callback != null) {
                return callback.onSubMenuOpened(menu);
            }
        }

        return false;
    }

    /**
     * Needs a kind 18 dispatcher; requireNonNull throws if the type reference yields no Java
     * class.
     */
    public void add2(types.TypeRef typeRef) {
        ((ArrayList)(Object)this.target).add(new viewmodel.InitializerEntry(Objects.requireNonNull(typeRef.toJavaClass())));
    }

    /**
     * Snapshots the current list into an array for a kind 17 dispatcher, so entries added later
     * with add2 do not reach it.
     */
    public ScanDispatcher copyInitializers() {
        viewmodel.InitializerEntry[] initializers = (viewmodel.InitializerEntry[])((ArrayList)(Object)this.target).toArray(new viewmodel.InitializerEntry[0]);
        return new ScanDispatcher(17, (viewmodel.InitializerEntry[])Arrays.copyOf(initializers, initializers.length));
    }

    public i0_2 createViewModel(Class modelClass, viewmodel.CreationArgs extras) {
        h0_2 viewModel;
        viewmodel.InitializerEntry[] initializers = (viewmodel.InitializerEntry[])this.target;
        int count = initializers.length;
        int i = 0;

        // Scans every entry without stopping early; viewModel stays null only when no
        // initializer's class equals modelClass.
        for(viewModel = null; i < count; ++i) {
            viewmodel.InitializerEntry initializer = initializers[i];
            if (initializer.modelClass.equals(modelClass)) {
                viewModel = new h0_2();
            }
        }

        if (viewModel != null) {
            return viewModel;
        } else {
            // With no match, the message is the fixed prefix followed by the requested class name,
            // and it is passed to d_2.i; the method then returns null.
            StringBuilder message = new StringBuilder("No initializer set for given class ");
            String className = modelClass.getName();
            message.append(className);
            String text = message.toString();
            androidx.activity.d_2.i(text);
            return null;
        }
    }

    public Object getProvider() {
        return (AccessibilityNodeProvider)(Object)this.target;
    }

    public void assertNoFragmentView(Object owner) {
        androidx.lifecycle.r_2 lifecycleOwner = (androidx.lifecycle.r_2)owner;
        androidx.fragment.app.k_2 fragment = (androidx.fragment.app.k_2)this.target;
        // Throws only when owner is non-null and the fragment's X is true, so a null owner always
        // passes.
        if (lifecycleOwner != null && fragment.X) {
            fragment.getClass();
            StringBuilder message = new StringBuilder("Fragment ");
            message.append(fragment);
            message.append(" did not return a View from onCreateView() or this was called before onCreateView().");
            String text = message.toString();
            throw new IllegalStateException(text);
        }
    }

    public tasks.TaskImpl startScanning(Object status) {
        scanner.BarcodeScannerClient client = (scanner.BarcodeScannerClient)this.target;
        int canUseScanner;
        // The scanner counts as usable only if the module reports available and an activity
        // resolves for the scan action in the named package; otherwise canUseScanner is 0.
        if (((availability.ModuleStatus)status).available) {
            Context appContext = client.context.getApplicationContext();
            PackageManager packageManager = appContext.getPackageManager();
            Intent queryIntent = new Intent();
            Intent packageIntent = queryIntent.setPackage("com.google.android.gms");
            Intent scanIntent = packageIntent.setAction("com.google.android.gms.mlkit.ACTION_SCAN_BARCODE");
            ComponentName component = scanIntent.resolveActivity(packageManager);
            if (component != null) {
                canUseScanner = 1;
            } else {
                canUseScanner = 0;
            }
        } else {
            canUseScanner = 0;
        }

        // Both timestamps are taken under the shared lock before branching, so either path logs
        // the same start times.
        synchronized (scanner.BarcodeScannerClient.LOCK) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long currentTimeMillis = System.currentTimeMillis();
            if (canUseScanner != 0) {
                AtomicReference pendingRef = scanner.BarcodeScannerClient.pendingResult;
                // Any earlier pending request is removed and its task completed with null, so a
                // caller still waiting on it is released and not left hanging.
                Pair previous = (Pair)pendingRef.getAndSet((Object)null);
                if (previous != null) {
                    ((tasks.TaskImpl)((tasks.CancelSource)previous.second).token.task).setResult((Object)null);
                }

                tasks.CancelSource cancelSource = new tasks.CancelSource();
                tasks.TaskSource taskSource = new tasks.TaskSource(cancelSource.token);
                // The new TaskSource and CancelSource pair becomes the pending request, where the
                // next startScanning finds and replaces it.
                Pair pending = new Pair(taskSource, cancelSource);
                pendingRef.set(pending);
                Intent intent = new Intent(client.context, GmsBarcodeScanningDelegateActivity.class);
                // The getClass calls on options only throw if options is null; the extras
                // themselves are fixed values.
                client.options.getClass();
                intent.putExtra("extra_supported_formats", 0);
                client.options.getClass();
                intent.putExtra("extra_allow_manual_input", false);
                client.options.getClass();
                intent.putExtra("extra_enable_auto_zoom", false);
                intent.setFlags(268435456);
                client.context.startActivity(intent);
                tasks.TaskImpl task = taskSource.task;
                // Attaches a log listener carrying the start times to the task, using the default
                // executor, before the task is returned.
                scanner.ScanLogListener logListener = new scanner.ScanLogListener(client, elapsedRealtime, currentTimeMillis);
                task.getClass();
                tasks.TaskExecutor executor = tasks.ExecutorHolder.DEFAULT;
                tasks.ListenerEntry entry = new tasks.ListenerEntry(executor, logListener);
                task.listeners.add(entry);
                task.flushListeners();
                return task;
            } else {
                // The static flag limits the download request to once while the class stays
                // loaded, even across repeated calls.
                if (!scanner.BarcodeScannerClient.moduleDownloadRequested) {
                    modules.ModuleInstaller.requestDownload(client.context);
                    scanner.BarcodeScannerClient.moduleDownloadRequested = true;
                }

                // Logs event 200 and returns an already failed task holding ScannerException code
                // 200, so callers see the failure through the task and not as a thrown exception.
                client.logEvent(200, elapsedRealtime, currentTimeMillis);
                String message = "Waiting for the Barcode UI module to be downloaded.";
                errors.ScannerException exception = new errors.ScannerException(200, message);
                tasks.TaskImpl failedTask = new tasks.TaskImpl();
                failedTask.setException(exception);
                return failedTask;
            }
        }
    }

    public Bundle getActivityOptionsBundle() {
        return ((ActivityOptions)(Object)this.target).toBundle();
    }

    /**
     * Kind 14 stores delegate as its target; outer is only checked for null and is not kept.
     */
    public ScanDispatcher(ScanDispatcher outer, ScanDispatcher delegate) {
        this.kind = 14;
        this.target = delegate;
        Objects.requireNonNull(outer);
    }

    /**
     * Kind 10 stores an AppContextHolder built from the editor, not the editor itself.
     */
    public ScanDispatcher(final EditText editor) {
        this.kind = 10;
        this.target = new AppContextHolder(editor);
    }

    public ScanDispatcher(final BottomSheetBehavior bottomSheetBehavior) {
        this.kind = 19;
        this.target = bottomSheetBehavior;
        new androidx.fragment.app.g_2(7, this);
    }
}
