// Stand-in for Minecraft's SavedData: only what evvaza calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.world.level.storage.DimensionDataStorage;

/** World data kept by DimensionDataStorage; setDirty marks it to be written at the next save. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() { setDirty(true); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }
}
