/*
 * Forwards a token found in a response to the account store.
 */
package cn.galtadex.cupid.android.common.net;

import cn.galtadex.cupid.android.module.account.AccountManager;

public class TokenStore {

    static void saveToken(String token) {
        AccountManager.saveToken(token);
    }
}
