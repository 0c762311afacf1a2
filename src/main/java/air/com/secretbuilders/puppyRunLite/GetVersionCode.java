/*
 * Prints the fixed version string 1.4.2 to standard output and exits.
 */
package air.com.secretbuilders.puppyRunLite;

public class GetVersionCode {

	public static void main(String[] args) {
		System.out.println("1.4.2");
	}

	
}
