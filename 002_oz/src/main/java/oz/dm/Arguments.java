/*
 * Wraps a command-line array: existFlag matches "-" plus the flag case-insensitively against whole
 * arguments (flag "v" matches "-V"), and argumentAt returns null past the end.
 */
package oz.dm;

public class Arguments {
	private String[] args;
	
	public Arguments(String[] args) {
		this.args = args;
	}
	
	public boolean existFlag(String flag) {
		int size = args.length;
		String targetFlag = "-" + flag;
		for(int i=0;i<size;i++) {
			if(targetFlag.equalsIgnoreCase(args[i])) {
				return true;
			}
		}
		return false;
	}
	
	public String argumentAt(int i) {
		if(i >= args.length)
			return null;
		return args[i];
	}
	
	public int size() {
		return args.length;
	}
}
