/*
 * Proof that stores the committed number in the clear, so checking is a plain equality test and
 * its byte form is the number's own bytes.
 */
package commitments;

import commitments.proofs.CommitmentProof;
import commitments.values.CommitableValue;
import commitments.values.MockCommittableValue;

import java.math.BigInteger;
import java.util.Objects;

public class MockCommitmentProof implements CommitmentProof {

    public BigInteger proof;

    public MockCommitmentProof(BigInteger proof) {
        this.proof = proof;
    }

    /**
     * Throws ClassCastException for any value other than MockCommittableValue; Objects.equals lets
     * two null numbers match.
     */
    @Override
    public boolean verify(CommitableValue value) {
        // Cast to MockCommitableValue
        MockCommittableValue mockValue = (MockCommittableValue) value;

        // Check if equals to commitment proof
        return Objects.equals(mockValue.getValue(), proof);

    }

    @Override
    public byte[] toByteArray() {
        return proof.toByteArray();
    }
}
