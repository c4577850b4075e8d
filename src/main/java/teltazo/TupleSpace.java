/*
 * Declares the put, get and read operations of a space of string tuples.
 */
package teltazo;

public interface TupleSpace {

	public void put(String... text);

	public String[] get(String... text);

	public String[] read(String... text);

}
