/*
 * Runs the whole engine with console output captured, then checks that a card answered with an ATR
 * and that the line printed after decryption is 42.
 */
package threshold.parties.brokers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class ThresholdCryptographyEngineTest {

    @Test
    void mainGeneratesTheKeyWithTheCardAndDecryptsFortyTwo() {
        PrintStream console = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // Autoflush sends everything printed into the buffer before it is read.
            System.setOut(new PrintStream(output, true));
            // A broker thread that fails leaves the engine waiting for its flag forever.
            assertTimeoutPreemptively(Duration.ofMinutes(2), () -> ThresholdCryptographyEngine.main(new String[0]));
        } finally {
            // Restoring System.out in finally means a timeout or failure cannot leave it
            // redirected.
            System.setOut(console);
        }
        String printed = output.toString();
        assertTrue(printed.contains("ATR: 3B"), printed);
        // The whole line must match, so a result such as Decrypted:420 does not pass.
        assertTrue(printed.lines().anyMatch("Decrypted:42"::equals), printed);
    }
}
