// Stand-in for NeoForge's DeferredHolder: only what evvaza calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/** An entry of a DeferredRegister: empty until the register's RegisterEvent fills it. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Identifier id;
    /**
     * Unlike NeoForge, never looked up from the registry.
     */
    T value;

    DeferredHolder(Identifier id) {
        this.id = id;
    }

    public Identifier getId() { return id; }

    public boolean isBound() { return value != null; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry object not present: " + id);
        return value;
    }
}
