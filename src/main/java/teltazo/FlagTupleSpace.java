/*
 * Holds one shared tuple space, created on the first getInstance call, that starts with a
 * FLAG_COUNT tuple set to "0".
 */
package teltazo;

public class FlagTupleSpace extends LocalTupleSpace {

	public static final String FLAG_COUNT = "FLAG_COUNT";

	private static FlagTupleSpace instance;

	public FlagTupleSpace() {
		this.put(FlagTupleSpace.FLAG_COUNT, "0");
	}

	public static FlagTupleSpace getInstance() {
		if (FlagTupleSpace.instance == null)
			FlagTupleSpace.instance = new FlagTupleSpace();
		return FlagTupleSpace.instance;
	}

}
