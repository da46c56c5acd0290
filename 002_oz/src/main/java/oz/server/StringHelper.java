/*
 * Lazily created singleton that offers two string helpers. One checks, case-insensitively, whether
 * a string is "true" or "false". The other replaces every literal (non-regex) occurrence of a
 * substring, using a brute-force char-array search.
 */
package oz.server;

public class StringHelper {
    private static StringHelper instance = null;
    private StringHelper() {}
    public static StringHelper getInstance() {
        if(instance == null) {
            instance = new StringHelper();
        }
        return instance;
    }
    /**
     * Returns false for null and for anything other than "true" or "false" in any letter case.
     */
    public boolean isBooleanString(String str) {    
        if(str == null) {
            return false;
        } else if(
                !str.equalsIgnoreCase("true") && 
                !str.equalsIgnoreCase("false")) {
            return false;
        } else {
            return true;
        }
    }
    
    public String replaceAll(String srcStr, String tmplt, String tmplt2) {
        char[] src = srcStr.toCharArray();
        StringBuffer result = new StringBuffer();
        int i,j=0;
        char[] tmp = tmplt.toCharArray();
        // After each match the search resumes just past the matched text, so matches never
        // overlap. For example, replaceAll("aaa", "aa", "b") gives "ba".
        while( (i = indexOfChars(src,tmp,j)) >= 0 ) {
            result.append(new String(src,j,i-j));
            result.append(tmplt2);
            j = i+tmp.length;
        }
        if(i<0)i=0;
        result.append(new String(src,j,src.length-j));
        return new String(result.toString());
    }
    private int indexOfChars(char[] src, char[] tmp, int from) {
        // Tries each start position where the template still fits in the source, and returns -1
        // once none is left.
        for(int i=from;i<=src.length - tmp.length;i++) {
            int j=0;
            for(j=0;j<tmp.length;j++) {
                if(src[j+i]!=tmp[j])break;
            }
            if(j==tmp.length) return i;
        }
        return -1;
    }
}
