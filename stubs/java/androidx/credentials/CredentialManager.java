// Stand-in for androidx.credentials (a sign-in service). Sign in with Google hands back an ID
// token for the first Google account on the device (AccountManager, type com.google), made for
// the server client id of the request; with no such account it fails as "no credential", and a
// cancelled request fails as "cancelled".
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public class CredentialManager {
    private final Context context;

    private CredentialManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context);
    }

    /**
     * The activity argument is ignored and no picker UI is shown, unlike the library, which asks
     * the user to choose an account.
     */
    public void getCredentialAsync(Context activity, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                callback.onError(new GetCredentialException("android.credentials.GetCredentialException.TYPE_USER_CANCELED", "cancelled"));
                return;
            }
            String clientId = null;
            for (CredentialOption option : request.getCredentialOptions()) {
                if (option instanceof GetSignInWithGoogleOption) {
                    clientId = ((GetSignInWithGoogleOption) option).getServerClientId();
                }
            }
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (clientId == null || accounts.length == 0) {
                callback.onError(new GetCredentialException("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", "No credentials available"));
                return;
            }
            try {
                String claims = new JSONObject().put("aud", clientId).put("email", accounts[0].name).toString();
                // The token is URL-safe Base64 of the claims JSON alone, with no header or
                // signature, so it is not the signed three-part JWT that Google issues.
                String idToken = Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
                Bundle data = new Bundle();
                data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, idToken);
                data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID, accounts[0].name);
                callback.onResult(new GetCredentialResponse(new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)));
            } catch (JSONException e) {
                callback.onError(new GetCredentialException("android.credentials.GetCredentialException.TYPE_UNKNOWN", e.getMessage()));
            }
        });
    }
}
