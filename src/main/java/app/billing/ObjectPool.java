/*
 * Class whose two fields change meaning with the constructor. From the int constructor, storage is
 * an array that acquire and release use as a stack, and count is the number of items held. With a
 * BillingClientCore, count is an operation code that queryBillingOverride maps to a name and sends
 * to the override service. With a Context, storage holds DialogParams and count a theme id for
 * buildDialog. Each method casts storage to its own type, so it suits only an instance built by
 * the matching constructor.
 */
package app.billing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import com.google.android.gms.internal.play_billing.l4_2;

import app.dialog.AppAlertDialog;
import app.dialog.CheckedItemAdapter;
import app.dialog.DialogController;
import app.dialog.DialogParams;
import app.dialog.ListItemClickListener;
import app.system.SystemBarsController;
import app.ui.DialogKeyListener;
import app.util.DebugLog;
import app.widget.HostView;

import java.util.Objects;

public final class ObjectPool {
    /**
     * Item count for the pool, operation code for billing, theme id for dialogs, or the size for
     * the HostView form.
     */
    public int count;
    public final Object storage;

    public ObjectPool(BillingClientCore client, int responseCode) {
        this.storage = client;
        this.count = responseCode;
    }

    public ObjectPool(HostView view, int size) {
        SystemBarsController.validate(view);
        this.storage = view;
        this.count = size;
    }

    /**
     * A size of 0 or less is reported and then throw null raises a NullPointerException, so no
     * pool is built.
     */
    public ObjectPool(int size) {
        if (size > 0) {
            this.storage = new Object[size];
            return;
        }
        DebugLog.reportInvalidArgument("The max pool size must be > 0");
        throw null;
    }

    /**
     * Resolves the theme twice, first from 0 and then from that result; the first result is stored
     * in count and the second themes the context.
     */
    public ObjectPool(Context context) {
        int id = AppAlertDialog.resolveTheme(context, 0);
        int themeId = AppAlertDialog.resolveTheme(context, id);
        this.storage = new DialogParams(new ContextThemeWrapper(context, themeId));
        this.count = id;
    }

    /**
     * Pops the most recently released item, or returns null when empty. Example: with count 2 it
     * returns arr[1], clears that slot and leaves count at 1.
     */
    public final Object acquire() {
        Object[] arr = (Object[]) this.storage;
        int cnt = this.count;
        if (cnt > 0) {
            Object obj = arr[cnt - 1];
            Objects.requireNonNull(obj);
            // Clearing the slot removes the pool's reference to the object it hands out.
            arr[cnt - 1] = null;
            this.count--;
            return obj;
        }
        return null;
    }

    /**
     * Copies the builder's params onto the dialog's controller; a custom title view takes
     * precedence, and only without one are the title and icon applied, including to views that
     * already exist.
     */
    public final AppAlertDialog buildDialog() {
        DialogParams builder = (DialogParams) this.storage;
        AppAlertDialog dialog = new AppAlertDialog(builder.context, this.count);
        View customView = builder.customTitleView;
        DialogController controller = dialog.controller;
        if (customView != null) {
            controller.customTitleView = customView;
        } else {
            CharSequence title = builder.title;
            if (title != null) {
                controller.title = title;
                TextView varTitleView = controller.titleView;
                if (varTitleView != null) {
                    varTitleView.setText(title);
                }
            }
            Drawable icon = builder.icon;
            if (icon != null) {
                controller.icon = icon;
                ImageView varIconView = controller.iconView;
                if (varIconView != null) {
                    varIconView.setVisibility(View.VISIBLE);
                    controller.iconView.setImageDrawable(icon);
                }
            }
        }
        // A list view is inflated only when the builder has an adapter; single-choice lists use
        // the single-choice item layout.
        if (builder.adapter != null) {
            int layout;
            AlertController.RecycleListView listView = (AlertController.RecycleListView) builder.inflater.inflate(controller.listLayout, null);
            if (builder.isSingleChoice) {
                layout = controller.singleChoiceItemLayout;
            } else {
                layout = controller.listItemLayout;
            }
            Object adapter = builder.adapter;
            if (adapter == null) {
                adapter = new CheckedItemAdapter(builder.context, layout, android.R.id.text1, null);
            }
            controller.adapter = (ListAdapter) adapter;
            controller.checkedItem = builder.checkedItem;
            // Item clicks are forwarded only when the builder has a click listener.
            if (builder.onClickListener != null) {
                listView.setOnItemClickListener(new ListItemClickListener(builder, controller));
            }
            if (builder.isSingleChoice) {
                // Choice mode 1 is ListView's single-choice mode.
                listView.setChoiceMode(1);
            }
            controller.listView = listView;
        }
        // Every dialog is cancelable, including by a touch outside, and has no cancel or dismiss
        // listener; only the key listener is copied from the builder.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        DialogKeyListener onKeyListener = builder.onKeyListener;
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener);
        }
        return dialog;
    }

    /**
     * Appends obj unless that same instance is already pooled, in which case it reports an invalid
     * state and returns. When the array is full the object is not stored. Example: capacity 2 with
     * count 2 leaves count at 2.
     */
    public final void release(Object obj) {
        Object[] arr = (Object[]) this.storage;
        Objects.requireNonNull(obj);
        // Uses an identity check rather than equals, and scans only the occupied slots.
        for (int i = 0; i < this.count; i++) {
            if (arr[i] == obj) {
                DebugLog.reportInvalidState("Already in the pool!");
                return;
            }
        }
        int i2 = this.count;
        if (i2 < arr.length) {
            arr[i2] = obj;
            this.count = i2 + 1;
        }
    }

    /**
     * Sends the package name and the operation name for count to the override service in a one-way
     * binder transaction (flag 1 is FLAG_ONEWAY), with a stub that passes the reply to callback.
     * Any failure is logged with codes 95 and 28, and callback then gets 0. The same fixed label
     * is returned on success and on failure.
     */
    public final String queryBillingOverride(l4_2 callback) {
        String operation;

        BillingClientCore client = (BillingClientCore) this.storage;
        int transactionCode = this.count;
        try {
            // A missing service throws here, so the catch below handles it like any other error.
            if (client.overrideService == null) throw null;
            com.google.android.gms.internal.play_billing.k_2 clientStub = client.overrideService;
            String clientPackage = client.context.getPackageName();
            // Codes map as 2 launch, 3 acknowledge, 4 consume, 5 feature check and 6 start
            // connection; any other value, such as 0 or 7, becomes QUERY_PRODUCT_DETAILS_ASYNC.
            if (transactionCode == 2) {
                operation = "LAUNCH_BILLING_FLOW";
            } else if (transactionCode == 3) {
                operation = "ACKNOWLEDGE_PURCHASE";
            } else if (transactionCode == 4) {
                operation = "CONSUME_ASYNC";
            } else if (transactionCode != 5) {
                if (transactionCode != 6) {
                    operation = "QUERY_PRODUCT_DETAILS_ASYNC";
                } else {
                    operation = "START_CONNECTION";
                }
            } else {
                operation = "IS_FEATURE_SUPPORTED";
            }
            BillingOverrideCallbackStub callbackStub = new BillingOverrideCallbackStub(callback);
            com.google.android.gms.internal.play_billing.e_2 interfaceClient =
                    (com.google.android.gms.internal.play_billing.h_2) clientStub;
            Parcel on = interfaceClient.a();
            on.writeString(clientPackage);
            on.writeString(operation);
            int marker = com.google.android.gms.internal.play_billing.g.a;
            on.writeStrongBinder(callbackStub);
            // The parcel is recycled whether or not transact throws.
            try {
                interfaceClient.a.transact(1, on, null, 1);
            } finally {
                on.recycle();
            }
        } catch (Exception exception) {
            client.logBillingError(95, 28, BillingResults.INTERNAL_ERROR);
            com.google.android.gms.internal.play_billing.u_2.i("BillingClientTesting",
                    "An error occurred while retrieving billing override.", exception);
            callback.a(0);
        }
        return "billingOverrideService.getBillingOverride";
    }

}
