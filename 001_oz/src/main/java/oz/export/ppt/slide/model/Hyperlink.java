/*
 * Stores a link address, empty by default, on a text shape that Annotation.addHyperlink creates.
 */
package oz.export.ppt.slide.model;

public class Hyperlink extends TextShape {
  private boolean enabled;
  private String address;
  
  public Hyperlink(){
    enabled = false;
    address = "";
  }
  public void setAddress(String s){
    address = s;
  }
  public String getAddress(){
    return address;
  }
}
