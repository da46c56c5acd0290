package oz.client;

/** Runs the owner's download, then notifies its listener. */
final class WorkerThread extends Thread
 {
   final ImageTask owner;
   WorkerThread(final ImageTask owner)
    {
      super();
      this.owner = owner;
    }
   @Override public void run()
    {
      // The listener is notified even when download fails, as long as it returns normally.
      owner.download();
      if (owner.getListener() != null)
        owner.getListener().refresh();
    }
 }
