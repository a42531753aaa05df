/*
 * A Runnable whose run is chosen by the type set at construction. Types 0 and 1 pass a billing
 * request or purchase-token filter to BillingClientCore. Type 2 fills in and sends a stats log
 * event. Any other value, including the 3 set by the no-argument constructor, calls a
 * ResultCallable and posts the result to a Handler. The three Object fields hold each mode's
 * inputs and are cast in run, so they must match the type. For type 2, the device language tags
 * are built once under a lock on StatsLogger and cached in a static field.
 */
package app.billing;

import android.content.res.Resources;
import android.os.Handler;
import android.os.LocaleList;

import com.google.android.gms.internal.play_billing.x0_2;

import billing.PurchaseResultHandler;
import app.compat.ArrayImmutableList;
import app.compat.ClientInfo;
import app.compat.EventType;
import app.compat.ImmutableLists;
import app.compat.IndexedListIterator;
import app.compat.LogEventDetails;
import app.compat.StatsLogger;
import app.compat.StringUtil;
import app.concurrent.ResultCallable;
import app.locale.LocaleListWrapper;
import app.locale.PlatformLocaleList;
import app.support.LogEvents;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run: 0, 1 or 2, with any other value taking the callable branch.
     */
    public final int type;
    /**
     * By type this holds a BillingClientCore, a StatsLogger or a ResultCallable.
     */
    public Object source;
    public Object argument;
    public Object extra;

    /**
     * Callable mode; source, argument and extra are left null and must be set before run.
     */
    public DispatchRunnable() {
        this.type = 3;
    }

    /**
     * The caller chooses the type through i; run treats 0 as a BillingRequest and 1 as a
     * PurchaseTokenFilter in billingResult, each with a PurchaseResultHandler.
     */
    public DispatchRunnable(BillingClientCore client, Object billingResult, Object listener, int i) {
        this.source = client;
        this.argument = billingResult;
        this.extra = listener;
        this.type = i;
    }

    /**
     * Stats logging mode; key later becomes the event details' apiName.
     */
    public DispatchRunnable(StatsLogger provider, LogEvent event, String key) {
        this.type = 2;
        EventType initialType = EventType.UNKNOWN_EVENT;
        this.source = provider;
        this.argument = event;
        this.extra = key;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                BillingClientCore.executeRequest((BillingClientCore) this.source, (BillingRequest) this.argument, (PurchaseResultHandler) this.extra);
                break;
            case 1:
                BillingClientCore.executeTokenRequest((BillingClientCore) this.source, (PurchaseTokenFilter) this.argument, (PurchaseResultHandler) this.extra);
                break;
            default:
                if (this.type != 2) {
                    Object object = null;
                    try {
                        // Any exception from the call is swallowed and leaves object null, so the
                        // consumer still receives a result, null in that case.
                        object = ((ResultCallable) this.source).call();
                    } catch (Exception unused) {
                    }
                    ResultConsumer consumer = (ResultConsumer) this.argument;
                    // The consumer and result are posted to the Handler, so delivery happens on
                    // that handler's thread.
                    x0_2 item = new x0_2(consumer, 16, object);
                    ((Handler) this.extra).post(item);
                } else {
                    StatsLogger source = (StatsLogger) this.source;
                    LogEvent event = (LogEvent) this.argument;
                    EventType eventType = EventType.CODE_SCANNER_SCAN_API;
                    String clientLocale = (String) this.extra;
                    source.getClass();
                    androidx.lifecycle.j_2 responseState = (androidx.lifecycle.j_2) event.state;
                    // Tags the event with the CODE_SCANNER_SCAN_API type before it is sent.
                    responseState.c = eventType;
                    ClientInfo info = (ClientInfo) responseState.b;
                    String clientAppVersion;
                    if (info != null) {
                        clientAppVersion = info.version;
                        int mode = StringUtil.mode;
                        // A null or empty client version becomes NA, the same as when there is no
                        // ClientInfo.
                        if (clientAppVersion == null || clientAppVersion.isEmpty()) {
                            clientAppVersion = "NA";
                        }
                    } else {
                        clientAppVersion = "NA";
                    }
                    LogEventDetails countryCodeDetails = new LogEventDetails();
                    countryCodeDetails.appId = source.appId;
                    countryCodeDetails.appVersion = source.appVersion;
                    ArrayImmutableList languageTags;
                    // The system language tags are collected once and cached.
                    synchronized (StatsLogger.class) {
                        languageTags = StatsLogger.cachedLanguageTags;
                        // Only the first caller builds the list; later callers, including any
                        // waiting on the lock, reuse the cached value.
                        if (languageTags == null) {
                            LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
                            LocaleListWrapper localeList = new LocaleListWrapper(new PlatformLocaleList(locales));
                            // Starts with room for 4 tags and grows when a fifth is added.
                            Object[] tags = new Object[4];
                            int index = 0;
                            int count = 0;
                            while (index < localeList.impl.localeList.size()) {
                                Locale locale = localeList.impl.localeList.get(index);
                                LogEvent sharedEvent = LogEvents.SHARED;
                                String tag = locale.toLanguageTag();
                                Objects.requireNonNull(tag);
                                int newCount = count + 1;
                                int length = tags.length;
                                if (length < newCount) {
                                    // Grow the array by about half its size.
                                    int newCapacity = length + (length >> 1) + 1;
                                    // Example: length 4 and newCount 5 give 4 + 2 + 1 = 7, which
                                    // is enough; the highestOneBit fallback applies only when that
                                    // growth falls short.
                                    if (newCapacity < newCount) {
                                        int highestOneBit = Integer.highestOneBit(count);
                                        newCapacity = highestOneBit + highestOneBit;
                                    }
                                    // A negative capacity means the sum overflowed int, so it is
                                    // clamped to Integer.MAX_VALUE.
                                    if (newCapacity < 0) {
                                        newCapacity = Integer.MAX_VALUE;
                                    }
                                    tags = Arrays.copyOf(tags, newCapacity);
                                }
                                tags[count] = tag;
                                index++;
                                count = newCount;
                            }
                            IndexedListIterator emptyIterator = ImmutableLists.EMPTY_ITERATOR;
                            // With no locales, the shared empty list is cached instead of a
                            // wrapper around the array.
                            if (count == 0) {
                                languageTags = ArrayImmutableList.EMPTY;
                            } else {
                                languageTags = new ArrayImmutableList(count, tags);
                            }
                            StatsLogger.cachedLanguageTags = languageTags;
                        }
                    }
                    countryCodeDetails.languageTags = languageTags;
                    countryCodeDetails.isEnabled = Boolean.TRUE;
                    countryCodeDetails.clientVersion = clientAppVersion;
                    countryCodeDetails.apiName = clientLocale;
                    String str;
                    // An explicit version override takes precedence over the version provider.
                    if (source.versionOverride.isPresent()) {
                        str = (String) source.versionOverride.get();
                    } else {
                        str = source.versionProvider.get();
                    }
                    countryCodeDetails.sdkVersion = str;
                    countryCodeDetails.apiLevel = 10;
                    countryCodeDetails.options = source.options;
                    // The details are attached only after every field is set, and then the
                    // transport sends the event.
                    event.details = countryCodeDetails;
                    source.transport.send(event);
                }
                break;
        }
    }
}
