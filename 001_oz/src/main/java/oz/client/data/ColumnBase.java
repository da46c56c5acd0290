package oz.client.data;

import common.io.CJDataOutputStream;
import oz.cell.DataItem;

/**
 * A column descriptor of a data set: an item that holds no value, only its width (the SQL type
 * it was made with); the value getters give empty defaults.
 */
public abstract class ColumnBase extends NullValue {

  protected int width;

  public ColumnBase(int width) {
    this.width = width;
  }

  @Override public int getScale() {
    return getKind();
  }

  @Override public int getWidth() {
    return width;
  }

  @Override public int getSqlType() {
    return width;
  }

  @Override public String getText() {
    return "";
  }

  @Override public String getRaw() {
    return "";
  }

  @Override public void setRaw(String s) {
  }

  @Override public byte[] getBytes() {
    return null;
  }

  @Override public long parseDate() {
    return -1L;
  }

  @Override public long parseTime() {
    return -1L;
  }

  @Override public long parseDateTime() {
    return -1L;
  }

  @Override public int getInt() {
    return 0;
  }

  @Override public double getDouble() {
    return 0.0D;
  }

  @Override public boolean getBoolean() {
    return false;
  }

  @Override public boolean isEmpty() {
    return true;
  }

  @Override public void setEmpty(boolean empty) {
  }

  @Override public boolean isFlag() {
    return false;
  }

  @Override public void setFlag(boolean flag) {
  }

  @Override public void setLocked(boolean locked) {
  }

  @Override public void setName(String name) {
  }

  @Override public void setIndex(int index) {
  }

  @Override public void setCount(int count) {
  }

  @Override public void setRatio(double ratio) {
  }

  @Override public void setOffset(double offset) {
  }

  @Override public void writeExtra(CJDataOutputStream out) {
  }
}
