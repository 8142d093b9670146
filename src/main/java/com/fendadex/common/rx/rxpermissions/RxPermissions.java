/*
 * Requests Android runtime permissions and reports each outcome as an Observable of Permission. A
 * request finds or adds a headless PermissionsFragment on the given fragment manager and emits an
 * immediate grant for each permission already held. For the rest it shares one PublishSubject per
 * name in the fragment's pending map, asking the framework only for names not already pending. The
 * fragment's onRequestPermissionsResult removes and completes those subjects, and concatEager
 * passes the outcomes on in the order the names were given.
 */
package com.fendadex.common.rx.rxpermissions;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permissions as Observables. The request goes through the framework: a headless
 * fragment added to the activity (or the fragment's children) asks with requestPermissions and
 * answers from onRequestPermissionsResult. Subscribe on the main thread.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";
    /**
     * The fragment ignores any result that comes back with another request code.
     */
    private static final int REQUEST_CODE = 42;

    private final FragmentManager fragmentManager;
    /**
     * When false, log() writes nothing.
     */
    private boolean logging;

    public RxPermissions(@NonNull FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(@NonNull Fragment fragment) {
        fragmentManager = fragment.getChildFragmentManager();
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isGranted(String permission) {
        PermissionsFragment fragment = fragment();
        // fragment() adds the headless fragment if it is absent; here it only supplies the
        // Context.
        return ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One Permission per name, in the order given. */
    public Observable<Permission> requestEach(String... permissions) {
        // defer postpones the fragment lookup and the request until subscription, so each
        // subscriber triggers its own check and request.
        return Observable.defer(() -> request(permissions));
    }

    /** One Permission for all the names together. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        // toList waits for every outcome; with no names given, concatEager of nothing completes at
        // once and the result is a single granted Permission with an empty name.
        return Observable.defer(() -> request(permissions).toList().toObservable()
                .map(list -> list.isEmpty() ? new Permission("", true, false) : new Permission(list)));
    }

    private Observable<Permission> request(String[] permissions) {
        PermissionsFragment fragment = fragment();
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            // Held permissions never reach the framework and get no rationale.
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                log("already granted: " + permission);
                results.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            // A name already pending reuses the earlier request's subject, so overlapping requests
            // for one permission ask the framework once and all of them receive its answer.
            PublishSubject<Permission> subject = fragment.pending.get(permission);
            if (subject == null) {
                subject = PublishSubject.create();
                fragment.pending.put(permission, subject);
                toAsk.add(permission);
            }
            results.add(subject);
        }
        if (!toAsk.isEmpty()) {
            log("requesting " + toAsk);
            // Asks through the fragment so that the answer comes back to
            // PermissionsFragment.onRequestPermissionsResult.
            fragment.requestPermissions(toAsk.toArray(new String[0]), REQUEST_CODE);
        }
        // concatEager subscribes to every source at once but emits their items in list order,
        // matching the order of the names passed in.
        return Observable.concatEager(results);
    }

    private PermissionsFragment fragment() {
        PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // commitNow attaches the fragment synchronously, so the requestPermissions call that
            // follows finds it added.
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    private void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }

    /** The headless fragment that asks the framework and hands the answers on. */
    public static class PermissionsFragment extends Fragment {
        /**
         * Keyed by permission name; an entry lives from its request until its answer, or until an
         * empty answer clears them all.
         */
        final Map<String, PublishSubject<Permission>> pending = new HashMap<>();

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty array means the request was interrupted, as the comment below says; every
            // pending name then counts as denied.
            if (permissions.length == 0) {
                // An interrupted request comes back empty: it counts as denied.
                Map<String, PublishSubject<Permission>> cancelled = new HashMap<>(pending);
                // Emptied before any subscriber runs, so a request started from a subscriber
                // registers its own fresh subjects.
                pending.clear();
                for (Map.Entry<String, PublishSubject<Permission>> entry : cancelled.entrySet()) {
                    entry.getValue().onNext(new Permission(entry.getKey(), false, false));
                    entry.getValue().onComplete();
                }
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                // remove ends the pending state; a returned name with no subject is skipped.
                PublishSubject<Permission> subject = pending.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                // A name without a matching grant result counts as denied.
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                // The rationale is asked for only on denial; a granted permission always reports
                // false.
                subject.onNext(new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
