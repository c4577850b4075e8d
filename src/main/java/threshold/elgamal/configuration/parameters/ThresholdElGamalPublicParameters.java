package threshold.elgamal.configuration.parameters;

/**
 * t is the coefficient count ShamirGarraRio uses, and n is the number of shares. Neither
 * value is checked here.
 */
public class ThresholdElGamalPublicParameters extends ElGamalPublicParameters{


    private int t;
    private int n;

    public ThresholdElGamalPublicParameters(ElGamalPublicParameters egpp, int t, int n) {
        super(egpp.getP(), egpp.getG(), egpp.getQ());
        this.t = t;
        this.n = n;
    }

    public int getT() {
        return t;
    }

    public int getN() {
        return n;
    }
}
