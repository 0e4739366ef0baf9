package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.module.account.AccountManager;

import com.b.b.a.c_2;

public class AuthToken {
    /**
     * Read once at construction, so a later token change does not affect objects already built.
     */
    @c_2(a = "token")
    public String token = AccountManager.getToken();
}
