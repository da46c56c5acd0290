package app.util.path;

import app.core.OZ;

public class PathUtil {

  /*************************================================================**************************
   *
   * Test if the first path is the second path or lies below it
   *
   * @param a      first path
   * @param b      second path
   *
   * @return true if a starts with the folder b
   *
   */
  public static boolean samePath(String a, String b) {

    // Append "/" to both paths and compare same number of characters.
    //
    // "/a/b" ==> "/a/b/"
    //
    // /a/b/ vs. /a/b/
    // /a/b/d.txt vs /a/b/ = match
    // /a/b vs /a/bcd/ = no match

    a = OZ.replaceAll2(a,"\\","/");
    b = OZ.replaceAll2(b,"\\","/");

    // An empty path counts as "/", so every path lies below an empty b.
    if(OZ.isNullOrEmpty(a))
      a="/";

    if(!OZ.substringFrom(a,a.length()-1).equals("/"))
      a+="/";

    if(OZ.isNullOrEmpty(b))
      b="/";

    if(!OZ.substringFrom(b,b.length()-1).equals("/"))
      b+="/";

    // a is cut to the length of b and compared ignoring case: "/A/B/c.txt" against "/a/b" matches.
    if(a.length()>=b.length()) a=OZ.safeSubstring(a,0,b.length());

    return OZ.compareIgnoreCase(a,b)==0;

  }


  /** Parent of a key path under root ("root/a/b" or "a/b" gives "root/a"); "" once no key level is left. */
  public static String parentPath(String root, String path) {
    // "root/a" gives "" because one level is left. A p that begins with "/" also gives "", since i
    // is then 0.
    String p = path.startsWith(root + "/") ? path.substring(root.length() + 1) : path;
    int i = p.lastIndexOf('/');
    return i <= 0 ? "" : root + "/" + p.substring(0, i);
  }

}
