// Stand-in for androidx.credentials (a sign-in service).
package androidx.credentials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetCredentialRequest {
    private final List<CredentialOption> options;

    /**
     * Private in this stub, unlike androidx.credentials, whose constructor taking the list of
     * options is public.
     */
    private GetCredentialRequest(List<CredentialOption> options) {
        this.options = Collections.unmodifiableList(options);
    }

    public List<CredentialOption> getCredentialOptions() {
        return options;
    }

    public static class Builder {
        private final List<CredentialOption> options = new ArrayList<>();

        public Builder addCredentialOption(CredentialOption option) {
            options.add(option);
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(new ArrayList<>(options));
        }
    }
}
