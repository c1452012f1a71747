package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.facebook.share.Sharer;

/**
 * Stand-in for the Facebook SDK's callback manager: hands an activity result to the callback
 * registered for its request code, as onSuccess on RESULT_OK and onCancel otherwise.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Callbacks();
        }
    }

    class Callbacks implements CallbackManager {
        private final SparseArray<FacebookCallback<Sharer.Result>> callbacks = new SparseArray<>();

        public void register(int requestCode, FacebookCallback<Sharer.Result> callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<Sharer.Result> callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            // Every result other than RESULT_OK counts as a cancel, and onError never fires; the
            // SDK reads errors from the returned data.
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else {
                callback.onCancel();
            }
            return true;
        }
    }
}
