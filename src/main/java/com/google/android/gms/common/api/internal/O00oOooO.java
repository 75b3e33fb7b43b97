/*
 * Tracks pending results and task sources, each with a Boolean flag, in weak-keyed synchronized
 * maps, so an entry drops out once nothing else references its key. zzak fails only the entries
 * flagged true, using one status, while zzal fails every entry, using another. Failing pending
 * results goes through zzb, and failing task sources sets an exception that wraps the status.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class O00oOooO {
    /**
     * WeakHashMap is not thread-safe by itself, so every map is wrapped; iteration still needs the
     * explicit locks taken below.
     */
    private final Map<BasePendingResult<?>, Boolean> O000000o = Collections.synchronizedMap(new WeakHashMap());
    final Map<com.google.android.gms.O00000o.O0000Oo<?>, Boolean> O00000Oo = Collections.synchronizedMap(new WeakHashMap());

    // Fails every tracked entry when failAll is set, otherwise only the entries tracked with true
    private final void O000000o(boolean failAll, Status status) {
        Map resultsCopy;
        // Each map is copied under its own lock and failed outside it, so completion callbacks
        // never run while a lock is held and cannot modify a map during iteration.
        synchronized (this.O000000o) {
            resultsCopy = new HashMap(this.O000000o);
        }
        Map tasksCopy;
        synchronized (this.O00000Oo) {
            tasksCopy = new HashMap(this.O00000Oo);
        }
        for (Map.Entry entry : (Set<Map.Entry>) resultsCopy.entrySet()) {
            if (failAll || ((Boolean) entry.getValue()).booleanValue()) {
                ((BasePendingResult) entry.getKey()).zzb(status);
            }
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) tasksCopy.entrySet()) {
            if (failAll || ((Boolean) entry2.getValue()).booleanValue()) {
                ((com.google.android.gms.O00000o.O0000Oo) entry2.getKey()).trySetException(new com.google.android.gms.common.api.O00000Oo_2(status));
            }
        }
    }

    final <TResult> void O000000o(com.google.android.gms.O00000o.O0000Oo<TResult> taskSource, boolean alwaysFail) {
        this.O00000Oo.put(taskSource, Boolean.valueOf(alwaysFail));
        // The flag is stored before the completion listener is attached, so the entry exists even
        // if the task has already completed.
        taskSource.getTask().addOnCompleteListener(new O000O00o(this, taskSource));
    }

    final boolean O000000o() {
        // True when either map still holds an entry; entries whose keys were collected no longer
        // count.
        return (this.O000000o.isEmpty() && this.O00000Oo.isEmpty()) ? false : true;
    }

    public final void zzak() {
        // Passing false restricts failure to entries tracked with true.
        O000000o(false, O00000Oo_2.O000000o);
    }

    public final void zzal() {
        O000000o(true, O00O000o.O000000o);
    }
}
