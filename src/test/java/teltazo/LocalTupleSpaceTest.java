/*
 * Tests the in-memory tuple space. Null fields act as wildcards, read leaves a tuple while get
 * removes the oldest match, put stores a copy, and get blocks until a tuple of the same length
 * with matching fields arrives. FlagTupleSpace is a single shared instance that starts with a zero
 * flag counter.
 */
package teltazo;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class LocalTupleSpaceTest {

    @Test
    void readLeavesTheTupleAndGetRemovesTheOldestMatch() {
        TupleSpace space = new LocalTupleSpace();
        space.put("SS", "1", "first");
        space.put("SS", "1", "second");

        // read returns the first match without removing it, so the get that follows still finds
        // "first".
        assertArrayEquals(new String[] {"SS", "1", "first"}, space.read("SS", "1", null));
        assertArrayEquals(new String[] {"SS", "1", "first"}, space.get("SS", "1", null));
        // Once "first" is taken, the wildcard in the second field matches "second".
        assertArrayEquals(new String[] {"SS", "1", "second"}, space.get("SS", null, null));
    }

    @Test
    void storedTuplesAreCopiesOfThePutArray() {
        TupleSpace space = new LocalTupleSpace();
        String[] tuple = {"SHAREGen", "0"};
        space.put(tuple);
        // Changing the caller's array after put must leave the stored tuple as it was.
        tuple[1] = "9";

        assertArrayEquals(new String[] {"SHAREGen", "0"}, space.read("SHAREGen", null));
    }

    @Test
    void getWaitsUntilAnotherThreadPutsAMatch() throws Exception {
        TupleSpace space = new LocalTupleSpace();
        // This three-field tuple matches the first two fields but is ignored by the two-field get.
        space.put("SHAREGen", "3", "extra");
        AtomicReference<String[]> taken = new AtomicReference<>();
        Thread taker = new Thread(() -> taken.set(space.get("SHAREGen", "3")));
        taker.start();

        // The sleep gives the taker time to block. The checks only show that it has not returned
        // yet.
        Thread.sleep(200);
        // A tuple of another length does not match.
        assertTrue(taker.isAlive());
        // The length matches, but "2" differs from "3", so the taker keeps waiting.
        space.put("SHAREGen", "2");
        Thread.sleep(200);
        assertTrue(taker.isAlive());

        space.put("SHAREGen", "3");
        // The join is bounded, so a get that never wakes fails the assertion instead of hanging
        // the test.
        taker.join(Duration.ofSeconds(5).toMillis());
        assertFalse(taker.isAlive());
        assertArrayEquals(new String[] {"SHAREGen", "3"}, taken.get());
    }

    @Test
    void aGetAndAPutThatAreBothFirstForTheirLengthMeet() throws Exception {
        // Each round starts both calls at once on a new space, so both find no tuples of length 1.
        for (int round = 0; round < 1000; round++) {
            TupleSpace space = new LocalTupleSpace();
            // Both threads bump the counter and spin until it reaches 2, so get and put start as
            // close together as possible.
            AtomicInteger ready = new AtomicInteger();
            Thread taker = new Thread(() -> {
                ready.incrementAndGet();
                while (ready.get() < 2) Thread.onSpinWait();
                space.get("SS");
            });
            // The taker is a daemon, so one stuck in get cannot keep the JVM running after the
            // test fails.
            taker.setDaemon(true);
            taker.start();
            ready.incrementAndGet();
            while (ready.get() < 2) Thread.onSpinWait();
            space.put("SS");
            taker.join(Duration.ofSeconds(5).toMillis());
            assertFalse(taker.isAlive(), "round " + round);
        }
    }

    @Test
    void flagSpaceStartsWithItsCounter() {
        // The counter tuple exists without any put, and the wildcard read shows its value is "0".
        assertArrayEquals(new String[] {FlagTupleSpace.FLAG_COUNT, "0"},
                FlagTupleSpace.getInstance().read(FlagTupleSpace.FLAG_COUNT, null));
        assertSame(FlagTupleSpace.getInstance(), FlagTupleSpace.getInstance());
    }
}
