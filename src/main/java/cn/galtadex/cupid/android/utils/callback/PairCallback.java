package cn.galtadex.cupid.android.utils.callback;

/**
 * A two-value ResultCallback, so it can be passed wherever a ResultCallback is taken.
 */
public interface PairCallback<A, B> extends ResultCallback<A, B> {
}
