/*
 * Wraps a number whose proof carries that same number, so a proof made from a value verifies
 * against it; 7 yields proof 7.
 */
package commitments.values;

import commitments.MockCommitmentProof;
import commitments.proofs.CommitmentProof;

import java.math.BigInteger;

public class MockCommittableValue implements CommitableValue {

    private BigInteger value;

    public MockCommittableValue(BigInteger value) {
        this.value = value;
    }

    @Override
    public CommitmentProof generateProof() {
        return new MockCommitmentProof(this.value);
    }

    public BigInteger getValue(){
        return value;
    }
}
