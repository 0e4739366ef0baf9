package cn.galtadex.cupid.android.utils.callback;

/**
 * The one-value callback used across the app. It is a ValueCallback, so it can be passed wherever
 * a ValueCallback is taken.
 */
public interface ResultCallback2<T> extends ValueCallback<T> {
}
