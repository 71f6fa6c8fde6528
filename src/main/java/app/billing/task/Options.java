/*
 * Immutable value holders built from mutable builders: Options takes a list of configuration
 * values, and Credentials takes an account id and a token. Each is copied by reference once at
 * construction, so later builder changes do not reach a built object.
 */
package app.billing.task;

import com.google.common.collect.ImmutableList;

public final class Options {
    public final ImmutableList<?> config;

    public Options(OptionsBuilder builder) {
        this.config = builder.config;
    }

    public static final class OptionsBuilder {
        public ImmutableList<?> config;
    }

    public static final class Credentials {
        public final String accountId;

        public final String token;

        public Credentials(CredentialsBuilder builder) {
            this.accountId = builder.accountId;
            this.token = builder.token;
        }

        public static final class CredentialsBuilder {
            public String accountId;

            public String token;
        }
    }
}
