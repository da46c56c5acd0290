package oz.api;

//---------------------------------------------------------------------------
//  PROGRAM     : oz.api.IBindFileManager.java
//  DESCRIPTION : Bind File Manager Interface
//---------------------------------------------------------------------------


//---------------------------------------------------------------------------
// oz.api.IBindFileManager interface
//---------------------------------------------------------------------------
public interface IBindFileManager
{
  //--- Public Methods ---
  boolean checkPath(String path_name);
  /**
   * All members take a path name as the key; whether content is copied or kept by reference is
   * left to the implementation.
   */
  void put(String path_name, byte[] content);
  byte[] get(String path_name);
  boolean remove(String path_name);
  /**
   * Reports presence only; use get to read the bytes.
   */
  boolean find(String path_name);
  /**
   * mkdirs is expected to create missing parents, while mkdir creates just the last level.
   */
  boolean mkdirs(String path_name);
  boolean mkdir(String path_name);
} //end public interface IBindFileManager
