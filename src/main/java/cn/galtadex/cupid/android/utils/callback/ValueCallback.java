/*
 * The one-value form of ResultCallback, with a single method to implement.
 */
package cn.galtadex.cupid.android.utils.callback;

/**
 * Receives one value when an operation ends.
 */
public interface ValueCallback<T> {

    public void onResult(T value);
}
