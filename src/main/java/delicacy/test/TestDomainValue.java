/*
 * Declares an entry point whose main method does nothing.
 */
package delicacy.test;

public class TestDomainValue {
	public static void main(String[] args){
	}
}
