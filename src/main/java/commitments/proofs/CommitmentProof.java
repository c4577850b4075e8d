package commitments.proofs;

import commitments.values.CommitableValue;

/**
 * CommitmentProofs are used to prove that CommitableValue corresponds to a value that has been committed
 */
public interface CommitmentProof {

    /**
     * Verifies commitment proof to a given commitable value
     * @param value commitable value that needs to be verified
     * @return true if {@param value} is proven to be a committed value
     */
    public boolean verify(CommitableValue value);

    /**
     * Converts commitment proof to byte array
     * @return representation of the commitment proof as a byte array
     */
    public byte[] toByteArray();
}
