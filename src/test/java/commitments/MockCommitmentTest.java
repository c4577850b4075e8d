/*
 * Checks that a mock commitment opens with the committed value and its proof, and refuses a
 * different value under the same proof.
 */
package commitments;

import static org.junit.jupiter.api.Assertions.*;

import commitments.proofs.CommitmentProof;
import commitments.values.MockCommittableValue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class MockCommitmentTest {

    @Test
    void aCommittedValueOpensAndAnotherDoesNot() {
        MockCommitment commitment = new MockCommitment(BigInteger.TEN);
        CommitmentProof proof = commitment.generateCommitment(new MockCommittableValue(BigInteger.TEN));

        assertTrue(commitment.openCommitment(new MockCommittableValue(BigInteger.TEN), proof));
        // ONE differs from the committed TEN, so opening fails even with the genuine proof.
        assertFalse(commitment.openCommitment(new MockCommittableValue(BigInteger.ONE), proof));
    }
}
