/*
 * Commits a big-integer value by handing the work to the value and proof objects: generating asks
 * the value for its proof, and opening asks the proof to check the value.
 */
package commitments;

import commitments.proofs.CommitmentProof;
import commitments.values.CommitableValue;
import commitments.values.MockCommittableValue;

import java.math.BigInteger;

public class MockCommitment implements Commitment {

    private MockCommittableValue value;
    private MockCommitmentProof proof;


    public MockCommitment(BigInteger value) {
        this.value = new MockCommittableValue(value);
    }

    /**
     * Both methods use their argument, not the field set by the constructor.
     */
    @Override
    public CommitmentProof generateCommitment(CommitableValue value) {
        return value.generateProof();
    }

    @Override
    public boolean openCommitment(CommitableValue value, CommitmentProof proof) {
        return proof.verify(value);
    }
}
