// Stand-in for Minecraft's RandomSource: only what evvaza calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    int nextInt();

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    double nextGaussian();

    default int nextIntBetweenInclusive(int min, int max) { return min + nextInt(max - min + 1); }

    /**
     * Seeds from System.nanoTime, where Minecraft draws a seed from
     * RandomSupport.generateUniqueSeed.
     */
    static RandomSource create() { return create(System.nanoTime()); }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public int nextInt() { return random.nextInt(); }
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public boolean nextBoolean() { return random.nextBoolean(); }
            @Override public double nextGaussian() { return random.nextGaussian(); }
        };
    }
}
