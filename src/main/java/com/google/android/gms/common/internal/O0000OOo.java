/*
 * Settings for a client: an optional account, required scopes, a map from API keys to holders of
 * extra scopes, gravity, a view, real client names and sign-in options. The constructor merges the
 * required scopes with every holder's scopes into one read-only set. Once built, only the client
 * session id can change. Instances come from the constructor directly or from the nested builder.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.view.View;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public final class O0000OOo {
    private final Account O000000o;
    /**
     * Never null after construction, because a null map is replaced by an empty one.
     */
    private final Map<com.google.android.gms.common.api.O000000o_2<?>, O00000Oo_2> O00000o;
    private Integer O0000Oo;
    private final int O00000oO;
    private final Set<Scope> O00000Oo;
    private final String O0000OOo;
    private final String O0000O0o;
    private final com.google.android.gms.O00000o0.O00000o0 O0000Oo0;
    /**
     * Union of the required scopes and every holder's scopes, computed once in the constructor.
     */
    private final Set<Scope> O00000o0_3;
    private final View O00000oo;

    public static final class O00000Oo_2 {
        /**
         * Read by the constructor for each map value, so it must be non-null there, or addAll
         * throws NullPointerException.
         */
        public Set<Scope> O000000o;
    }

    public static final class O000000o_2 {
        private Account O000000o;
        /**
         * Created on the first addAllRequiredScopes call, so it stays null if no scopes are ever
         * added.
         */
        private android.support.v4.O0000OOo.O00000Oo_2<Scope> O00000Oo;
        private Map<com.google.android.gms.common.api.O000000o_2<?>, O00000Oo_2> O00000o0_3;
        private int O00000o = 0;
        private String O0000O0o;
        private String O00000oo;
        /**
         * Sign-in options default to O00000o0.O000000o rather than null.
         */
        private com.google.android.gms.O00000o0.O00000o0 O0000OOo = com.google.android.gms.O00000o0.O00000o0.O000000o;
        private View O00000oO;

        public final O000000o_2 setAccount(Account account) {
            this.O000000o = account;
            return this;
        }

        public final O000000o_2 addAllRequiredScopes(Collection<Scope> collection) {
            if (this.O00000Oo == null) {
                this.O00000Oo = new android.support.v4.O0000OOo.O00000Oo_2<>();
            }
            // Being a set, this merges duplicate scopes across calls.
            this.O00000Oo.addAll(collection);
            return this;
        }

        public final O000000o_2 setRealClientPackageName(String str) {
            this.O00000oo = str;
            return this;
        }

        public final O000000o_2 setRealClientClassName(String str) {
            this.O0000O0o = str;
            return this;
        }

        public final O0000OOo build() {
            // No method of this builder assigns the map or the view, so build passes null for both
            // and the constructor turns the null map into an empty one.
            return new O0000OOo(this.O000000o, this.O00000Oo, this.O00000o0_3, this.O00000o, this.O00000oO, this.O00000oo, this.O0000O0o, this.O0000OOo);
        }
    }

    public O0000OOo(Account account, Set<Scope> set, Map<com.google.android.gms.common.api.O000000o_2<?>, O00000Oo_2> map, int gravity, View view, String realClientPackageName, String realClientClassName, com.google.android.gms.O00000o0.O00000o0 signInOptions) {
        this.O000000o = account;
        // A non-null set is wrapped, not copied, so later changes to the caller's set, including
        // further addAllRequiredScopes calls on the same builder, show through getRequiredScopes.
        this.O00000Oo = set == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(set);
        if (map == null) {
            map = Collections.EMPTY_MAP;
        }
        this.O00000o = map;
        this.O00000oo = view;
        this.O00000oO = gravity;
        this.O0000O0o = realClientPackageName;
        this.O0000OOo = realClientClassName;
        this.O0000Oo0 = signInOptions;
        // Worked example: required {a} with holders {b} and {a, c} gives an all-requested set of
        // {a, b, c}. This copy does not follow later changes to the required set.
        Set hashSet = new HashSet(this.O00000Oo);
        for (O00000Oo_2 scopeHolder : this.O00000o.values()) {
            hashSet.addAll(scopeHolder.O000000o);
        }
        this.O00000o0_3 = Collections.unmodifiableSet(hashSet);
    }

    @Nullable
    public final Account getAccount() {
        return this.O000000o;
    }

    public final Account getAccountOrDefault() {
        // Creates a new placeholder Account on each call while no account is set; the field itself
        // stays null.
        return this.O000000o != null ? this.O000000o : new Account("<<default account>>", "com.google");
    }

    public final Set<Scope> getAllRequestedScopes() {
        return this.O00000o0_3;
    }

    @Nullable
    public final Integer getClientSessionId() {
        // Null until setClientSessionId is called.
        return this.O0000Oo;
    }

    @Nullable
    public final String getRealClientClassName() {
        return this.O0000OOo;
    }

    @Nullable
    public final String getRealClientPackageName() {
        return this.O0000O0o;
    }

    public final Set<Scope> getRequiredScopes() {
        return this.O00000Oo;
    }

    @Nullable
    public final com.google.android.gms.O00000o0.O00000o0 getSignInOptions() {
        return this.O0000Oo0;
    }

    /**
     * The only setter on this class.
     */
    public final void setClientSessionId(Integer num) {
        this.O0000Oo = num;
    }
}
