// Stand-in for Minecraft's DataProvider: only what evvaza calls.
package net.minecraft.data;

import java.io.IOException;

/** Writes one kind of generated file. */
public interface DataProvider {
    /**
     * This runs synchronously with no output cache, unlike Minecraft's run(CachedOutput), which
     * returns a future.
     */
    void run() throws IOException;

    String getName();
}
