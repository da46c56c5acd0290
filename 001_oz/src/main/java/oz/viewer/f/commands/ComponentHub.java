package oz.viewer.f.commands;

import oz.viewer.controller.ReportController;

/**
 * Owns a {@link CounterHolder} and a {@link ComponentHelper} that shares its counter.
 */
public class ComponentHub extends ComponentBase {
  public final CounterHolder state = new CounterHolder();
  public final ComponentHelper helper;
  public final SlideShow slideShow = new SlideShow();

  /** Shows the pages in turn, one per timer tick. */
  public class SlideShow implements java.awt.event.ActionListener {
    public final SlideTimer timer = new SlideTimer(this);
    public void actionPerformed(java.awt.event.ActionEvent e) {
      ReportController c = getOwner();
      int n = c.pageArray.size();
      if (n == 0) { timer.stop(); return; }
      c.selectPage((oz.viewer.document.DocumentView) c.pageArray.get((c.pageArray.indexOf(c.getCurrentPage()) + 1) % n));
    }
  }

  public static class SlideTimer extends javax.swing.Timer {
    SlideTimer(java.awt.event.ActionListener l) { super(0, l); }
    /** the slide interval of the viewer options, in seconds */
    public void setInterval(int seconds) { setDelay(seconds * 1000); setInitialDelay(seconds * 1000); }
  }

  public ComponentHub(ReportController owner) {
    super(owner);
    // The helper receives the same counter object, so a lock or advance through either one is seen
    // by both.
    helper = new ComponentHelper(owner, state.counter);
  }
}
