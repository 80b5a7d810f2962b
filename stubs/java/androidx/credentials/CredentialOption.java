// Stand-in for androidx.credentials (a sign-in service): what kind of credential is asked for.
package androidx.credentials;

public abstract class CredentialOption {
}
