// Stand-in for Google Play Games' PlayersClient (Play Games, not rebuilt): the current player is
// the signed-in account's; with no connected network the lookup fails.
package com.google.android.gms.games;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {

    private final Context context;
    private final GoogleSignInAccount account;

    PlayersClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return new Task<>(null, new Exception("7: network error"));
        }
        return new Task<>(new Player(account.getId(), account.getDisplayName()), null);
    }
}
