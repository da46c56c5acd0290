package oz.viewer.model.component.counter;

/**
 * Counts progress up to a limit (start value + 1); advancing can be locked.
 */
public class RetryCounter {
  private int limit, progress;
  private boolean locked;

  public RetryCounter() {
    super();
  }

  /**
   * Negative input counts as 0, so the limit is at least 1; e.g. start(3) gives a limit of 4.
   */
  public void start(int i) {
    clear();
    limit = Math.max(i, 0) + 1;
  }

  public void advance() {
    if (!locked) {
      // Progress never exceeds the limit and stays unchanged while locked.
      progress = Math.min(limit, progress + 1);
    }
  }

  public void finish() {
    progress = limit;
  }

  public void clear() {
    limit = 0;
    progress = 0;
    locked = false;
  }

  /** progress has reached the limit (also when nothing was started) */
  public boolean isFinished() {
    return progress >= limit;
  }

  public boolean isFresh() {
    return progress == 0;
  }

  public boolean isNearEnd() {
    // A locked counter is never near its end; e.g. limit 4 and progress 3 gives true.
    return !locked && limit - progress <= 1;
  }

  /** a count was started and not cleared */
  public boolean isEnabled() {
    return limit > 0;
  }

  public boolean isVisibleMode() {
    return !locked;
  }

  public void setLocked(boolean flag) {
    locked = flag;
  }
}
