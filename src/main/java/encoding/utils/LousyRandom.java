/*
 * A Random whose output comes from one static counter instead of a seed; getInstance lazily
 * creates the single instance and returns it on every later call.
 */
package encoding.utils;

import java.util.Random;

public class LousyRandom extends Random {

    private static LousyRandom randomSource;
    private static int counter;

    private LousyRandom() {
        counter = 7;
    }

    public static LousyRandom getInstance() {
        if (randomSource == null) {
            randomSource = new LousyRandom();
        }
        return randomSource;
    }

    public void nextBytes(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) counter++;
        }
    }

    /**
     * The bits argument is ignored: after construction the counter is 7, so the first call returns
     * 24 and the next returns 27.
     */
    @Override
    protected final int next(int i) {
        counter++;
        return 3 * counter;
    }
}
