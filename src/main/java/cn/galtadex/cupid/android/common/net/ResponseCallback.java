/*
 * Receives a request's outcome on the main thread, together with the issuing HttpClient.
 */
package cn.galtadex.cupid.android.common.net;

public interface ResponseCallback<T> {

    public void onSuccess(HttpClient client, T data);

    public void onError(HttpClient client, RequestResult error);
}
