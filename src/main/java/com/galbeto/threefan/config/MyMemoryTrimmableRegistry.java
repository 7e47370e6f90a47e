/*
 * Records the MemoryTrimmable objects that Fresco registers and drops them again when Fresco
 * unregisters them.
 */
package com.galbeto.threefan.config;

import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the memory trimmables (pools, caches) that Fresco registers.
 */
public class MyMemoryTrimmableRegistry implements MemoryTrimmableRegistry {
    /**
     * CopyOnWriteArraySet accepts adds and removes from any thread, ignores a duplicate add, and
     * lets iteration run over a snapshot.
     */
    private final Set<MemoryTrimmable> trimmables = new CopyOnWriteArraySet<>();

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.add(trimmable);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.remove(trimmable);
    }
}
