/*
 * Manages service bindings for the whole process through one shared instance. getInstance creates
 * an O00OO0O lazily under a lock, using the application context. The public bindService and
 * unbindService wrap the action, package and flags in an O000000o_2 key, then delegate to abstract
 * methods. Because each call builds a new key, implementations have to match a bind and its unbind
 * by key equality, not by object identity.
 */
package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Manages API service connections.
 */
public abstract class O000O0OO {
    private static final Object instanceLock = new Object();
    private static O000O0OO instance;

    /**
     * The lock stops two threads from creating separate instances. Once an instance exists, the
     * context passed in later calls is ignored. The application context is stored rather than the
     * caller's context.
     */
    public static O000O0OO getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new O00OO0O(context.getApplicationContext());
            }
        }
        return instance;
    }

    protected abstract boolean bindService(O000000o_2 connectionKey, ServiceConnection serviceConnection,
                                           String bindReason);

    public boolean bindService(String action, String packageName, int baseConnectionFlags, ServiceConnection
            serviceConnection, String bindReason) {
        // A new key is built on every call. The same action, package and flags produce an equal
        // key, which is what lets unbindService find the binding.
        return bindService(new O000000o_2(action, packageName, baseConnectionFlags), serviceConnection, bindReason);
    }

    protected abstract void unbindService(O000000o_2 connectionKey, ServiceConnection serviceConnection,
                                          String unbindReason);

    public void unbindService(String action, String packageName, int baseConnectionFlags, ServiceConnection
            serviceConnection, String unbindReason) {
        unbindService(new O000000o_2(action, packageName, baseConnectionFlags), serviceConnection, unbindReason);
    }

    /**
     * Key identifying a service connection by action, package, component and bind flags.
     */
    protected static final class O000000o_2 {
        private final String action;
        private final String packageName;
        private final ComponentName componentName;
        private final int bindFlags;

        public O000000o_2(String action, String packageName, int bindFlags) {
            // Action and package go through checkNotEmpty. componentName is always null for keys
            // built by this constructor.
            this.action = O000o0.checkNotEmpty(action);
            this.packageName = O000o0.checkNotEmpty(packageName);
            this.componentName = null;
            this.bindFlags = bindFlags;
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof O000000o_2)) {
                return false;
            }
            O000000o_2 other = (O000000o_2) object;
            // Keys are equal only when action, package, component and flags all match. Binding the
            // same action with different flags therefore gives a different key.
            return O000o00.equal(this.action, other.action) &&
                    O000o00.equal(this.packageName, other.packageName) &&
                    O000o00.equal(this.componentName, other.componentName) &&
                    this.bindFlags == other.bindFlags;
        }

        public final int getBindFlags() {
            return this.bindFlags;
        }

        public final ComponentName getComponentName() {
            return this.componentName;
        }

        public final String getPackage() {
            return this.packageName;
        }

        /**
         * Returns an intent needed to start a service with the specified parameters.
         *
         * @return the intent to use to start a service with these parameters.
         */
        public final Intent getStartServiceIntent(Context context) {
            // A non-null action gives an intent with that action, limited to the key's package. A
            // null action falls back to an explicit component intent.
            return this.action != null ? new Intent(this.action).setPackage(this.packageName) :
                    new Intent().setComponent(this.componentName);
        }

        @Override
        public final int hashCode() {
            // The hash covers the same four values as equals, so keys that are equal always hash
            // alike.
            return O000o00.hashCode(this.action, this.packageName, this.componentName, Integer.valueOf(this.bindFlags));
        }

        /**
         * Returns a string representation of this key.
         *
         * @return a readable key string.
         */
        @Override
        public final String toString() {
            // Shows the action when it is set, otherwise the flattened component name.
            return this.action == null ? this.componentName.flattenToString() : this.action;
        }
    }
}
