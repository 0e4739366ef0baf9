/*
 * Has a single method, so one anonymous class can implement it.
 */
package cn.galtadex.cupid.android.utils.callback;

/**
 * Receives two values when an operation ends, for example a result code and an id.
 */
public interface ResultCallback<A, B> {

    public void onResult(A first, B second);
}
