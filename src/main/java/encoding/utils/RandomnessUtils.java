/*
 * Lazily creates one shared strong SecureRandom; if none is available it prints the trace and
 * returns null, and the next call tries again.
 */
package encoding.utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class RandomnessUtils {

    private static Random randomGenerator;

    public static Random getRandomGenerator() {
        if (randomGenerator == null)
            try {
                randomGenerator=SecureRandom.getInstanceStrong();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        return randomGenerator;
    }
}
