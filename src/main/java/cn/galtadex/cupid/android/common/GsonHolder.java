/*
 * One static instance is shared across threads, which Gson allows because its instances are
 * thread-safe.
 */
package cn.galtadex.cupid.android.common;

import com.google.gson.Gson;

/**
 * The Gson of the game socket. It is a plain Gson: the sent messages keep their header and body
 * in private fields, which it writes, and it leaves null fields out.
 */
public class GsonHolder {
    public static final Gson gson = new Gson();
}
