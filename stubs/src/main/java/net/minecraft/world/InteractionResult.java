// Stand-in for Minecraft's InteractionResult: only what evvaza calls.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = new Outcome("SUCCESS");
    InteractionResult FAIL = new Outcome("FAIL");
    InteractionResult PASS = new Outcome("PASS");

    /** True when the action was carried out (or refused) and the click ends here. */
    default boolean consumesAction() { return this == SUCCESS; }

    record Outcome(String name) implements InteractionResult {
        @Override
        public String toString() { return name; }
    }
}
