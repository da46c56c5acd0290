/*
 * Holds the object number and generation of a PDF indirect reference; both start at -1 until set.
 */
package oz.export.pdf;

public class ObjectReference {
  public int objectNumber = -1;
  public int generation = -1;

  public ObjectReference() {
  }

  public void setObjectNumber(int value) {
    this.objectNumber = value;
  }

  public int getObjectNumber() {
    return this.objectNumber;
  }

  public void setGeneration(int value) {
    this.generation = value;
  }

  public int getGeneration() {
    return this.generation;
  }
}
