// Stand-in for the Adnet network's SDK, an ad service that can't be had here. It fills every placement
// that has a name with a plain dialog showing that name, and answers "no fill" to the others.
package com.adnet.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class AdnetInterstitial {

    public interface Listener {
        void onLoaded();

        void onFailed(String reason);

        void onShown();

        void onClicked();

        void onClosed(boolean completed);
    }

    private final String placement;
    private final Listener listener;
    private Dialog dialog;

    public AdnetInterstitial(String placement, Listener listener) {
        this.placement = placement;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placement == null || placement.isEmpty()) {
                    listener.onFailed("no fill");
                } else {
                    listener.onLoaded();
                }
            }
        });
    }

    public void show(Activity activity) {
        TextView text = new TextView(activity);
        text.setText(placement);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClicked();
            }
        });
        dialog = new Dialog(activity);
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onClosed(true);
            }
        });
        dialog.show();
        listener.onShown();
    }

    /** Closes the ad without calling back. */
    public void destroy() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }
}
