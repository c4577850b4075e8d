package commitments.values;

import commitments.proofs.CommitmentProof;

/**
 * CommitableValue describes a value that can be hidden behind commitment proof
 */
public interface CommitableValue {

    /**
     * Generates commitment proof for a commitable value
     * @return commitment proof of this value
     */
    public CommitmentProof generateProof();
}
