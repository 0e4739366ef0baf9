/*
 * JSON body that carries the account token, read from AccountManager.getToken() each time an
 * instance is created.
 */
package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.module.account.AccountManager;

import com.google.gson.annotations.SerializedName;

public class AuthToken {
    @SerializedName("token")
    public String token = AccountManager.getToken();
}
