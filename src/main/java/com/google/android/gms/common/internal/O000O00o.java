/*
 * Provides a base client that adds an account and a set of scopes on top of O0000O0o, both taken
 * from client settings. The short constructor fills in the shared connection manager and
 * availability instances, then delegates to the long one. The long constructor wraps the callbacks
 * in the base client's types and passes them to the superclass. Scopes are resolved once, through
 * the overridable validateScopes hook, and that hook may drop scopes but never add them.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public abstract class O000O00o<T extends IInterface> extends O0000O0o<T> implements com.google.android.gms.common.api.O000000o_2.O0000OOo {
    private final Account account;
    private final Set<Scope> scopes;
    private final com.google.android.gms.common.internal.O0000OOo clientSettings;

    protected O000O00o(Context context, Looper looper, int serviceId, com.google.android.gms.common.internal.O0000OOo clientSettings, com.google.android.gms.common.api.O0000OOo
            .O000000o_2 connectionCallbacks, com.google.android.gms.common.api.O0000OOo.O00000Oo_2 connectionFailedListener) {
        // checkNotNull makes this constructor reject null callbacks. The null branches in the wrap
        // helpers can only be reached through the longer constructor.
        this(context, looper, O000O0OO.getInstance(context), com.google.android.gms.common.O0000Oo0
                .getInstance(), serviceId, clientSettings, O000o0.checkNotNull(connectionCallbacks),
                O000o0.checkNotNull(connectionFailedListener));
    }

    protected O000O00o(Context context, Looper looper, O000O0OO connectionManager,
                               com.google.android.gms.common.O0000Oo0 availability, int serviceId, com.google.android.gms.common.internal.O0000OOo clientSettings, com.google.android.gms.common.api.O0000OOo
                                       .O000000o_2 connectionCallbacks, com.google.android.gms.common.api.O0000OOo.O00000Oo_2 connectionFailedListener) {
        // The callbacks are wrapped by static helpers, because the super call must come first and
        // no instance state exists yet.
        super(context, looper, connectionManager, availability, serviceId, wrapConnectionCallbacks
                (connectionCallbacks), wrapConnectionFailedListener(connectionFailedListener), clientSettings.getRealClientClassName());
        this.clientSettings = clientSettings;
        this.account = clientSettings.getAccount();
        // validateScopes runs during construction, so an override runs before the subclass's own
        // field initializers have been applied.
        this.scopes = resolveScopes(clientSettings.getAllRequestedScopes());
    }

    /**
     * Wraps the given connection callbacks in the callback type of the base client.
     *
     * @param callbacks the callbacks to wrap, may be null.
     * @return the wrapped callbacks, or null if none were given.
     */
    private static O0000O0o.O000000o_2 wrapConnectionCallbacks(com.google.android.gms.common.api.O0000OOo.O000000o_2 callbacks) {
        if (callbacks == null) {
            return null;
        }
        return new O00O0o0(callbacks);
    }

    /**
     * Wraps the given connection failure listener in the listener type of the base client.
     *
     * @param listener the listener to wrap, may be null.
     * @return the wrapped listener, or null if none was given.
     */
    private static O0000O0o.O00000Oo_2 wrapConnectionFailedListener
            (com.google.android.gms.common.api.O0000OOo.O00000Oo_2 listener) {
        if (listener == null) {
            return null;
        }
        return new O00O0o(listener);
    }

    /**
     * Every scope that validateScopes returns must already be in the requested set, and the
     * validated set itself is returned. For example, requested {A, B} may validate to {A} or {}.
     * If it validates to {A, C}, the method throws.
     */
    private final Set<Scope> resolveScopes(Set<Scope> scopes) {
        Set<Scope> validatedScopes = validateScopes(scopes);
        for (Scope scope : validatedScopes) {
            if (!scopes.contains(scope)) {
                throw new IllegalStateException("Expanding scopes is not permitted, use implied " +
                        "scopes instead");
            }
        }
        return validatedScopes;
    }

    @Override
    public final Account getAccount() {
        return this.account;
    }

    @Override
    public int getMinApkVersion() {
        return super.getMinApkVersion();
    }

    @Override
    public com.google.android.gms.common.O0000O0o[] getRequiredFeatures() {
        // Returns a new empty array on each call, so no required features are declared unless a
        // subclass overrides this.
        return new com.google.android.gms.common.O0000O0o[0];
    }

    @Override
    protected final Set<Scope> getScopes() {
        return this.scopes;
    }

    protected Set<Scope> validateScopes(Set<Scope> scopes) {
        // By default the requested set passes through unchanged, which always satisfies the check
        // in resolveScopes.
        return scopes;
    }
}
