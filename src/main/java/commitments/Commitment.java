package commitments;

import commitments.proofs.CommitmentProof;
import commitments.values.CommitableValue;

/**
 * A commitment scheme: generateCommitment hides a value behind a proof, and openCommitment checks
 * a value against such a proof.
 */
public interface Commitment {

    /**
     * Generates commitment of a commitable value along with commitment proof
     * @param value commitable value that needs to be committed
     * @return CommitmentProof that proves the commitment
     */
    public CommitmentProof generateCommitment(CommitableValue value);

    /**
     * Opens commitment
     * @param value The original commitable value that have been committed
     * @param proof The commitment proof of a commited value
     * @return True iff function proves it is an honest commitment of the value and proof
     */
    public boolean openCommitment(CommitableValue value, CommitmentProof proof);
}
