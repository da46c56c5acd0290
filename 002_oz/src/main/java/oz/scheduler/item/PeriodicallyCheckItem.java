/*
 * Polls the shared list of per-server item vectors and starts an ItemUploadThread for each item
 * that is due, waking at least every 40 seconds. The whole loop runs under the list's monitor. The
 * timed wait releases it, so upload threads can remove finished items and shutdown can notify the
 * loop to exit. Each inner vector holds its ServerInfo at index 0 and ItemInfo entries after it. A
 * static list of child processes lets shutdown destroy them.
 */
package oz.scheduler.item;

import com.ralreto.log4oz.OZLog;

import java.util.Vector;

import oz.OZThreadLocal;
import oz.framework.log.OZLogManager;
import oz.scheduler.MemoryThrottle;
import oz.version.OZSCHEDULERVER;

/**
 * <p>Title: PeriodicallyCheckItem.java </p>
 * <p>Description: <br>
 * PeriodicallyCheckItem类，用于定期轮询需要执行的项目<br>
 * </p>
 */
public class PeriodicallyCheckItem extends Thread {

  /**
   * logger
   */
  private static OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".PeriodicallyCheckItem");

  static final OZLog forceDebugLogger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG + "PeriodicallyCheckItem");

  /** 需要管理维护的进程句柄列表 */
  private static Vector processes = new Vector();

  /**
   * Registered child processes are kept here so shutdown can destroy any that are still listed.
   */
  public static void addProcess(Process process) {
    processes.add(process);
  }

  public static boolean removeProcess(Process process) {
    return processes.remove(process);
  }

  public static void cleanUpProcess() {
    Process nexted = null;
    // Removes from the head until the list is empty, destroying each process.
    while (processes.size() > 0) {
      nexted = (Process) processes.remove(0);
      System.out.println("Destory process :" + nexted);
      nexted.destroy();
    }
  }

  /**shutdown flag*/
  private boolean running = true;

  /**
   * OZServer shutdown application
   */
  public void shutdown() {
    // Clearing the flag and then notifying under the lock wakes run from its wait, so it exits
    // without waiting out the 40 seconds.
    running = false;
    synchronized (items) {
      items.notify();
    }
    cleanUpProcess();
  }

  /**
   * OZServer shutdown application
   * @return --------boolean
   */
  public boolean isShutdown() {
    // Returns the running flag, which stays true until shutdown is called.
    return running;
  }

  /**
   * 待执行任务列表
   * 所有用户配置的需要定期执行的任务信息
   */
  private Vector items;

  public static MemoryThrottle sema = null;

  /**
   * 构造方法
   * @param items1 vector : 所有用户配置的需要定期执行的任务信息
   */
  public PeriodicallyCheckItem(Vector items1) {
    items = items1;
    forceDebugLogger.setPriority("FORCEDEBUG");
  }

  /**
   * 定期检查项目线程主函数
   */
  public void run() {

    // Upload threads get this same vector, so their removals synchronize on the lock this loop
    // holds.
    ItemUploadThread.setItemVectors(items);
    int inc = 1;
    Vector v;
    ItemInfo item;

    synchronized (items) {
      while (running) {
        //对所有的item进行重新设置
        if (ItemInfo.isTimeNotReached()) {
          // When ItemInfo reports the time is not reached, every item's schedule time is reset
          // before the scan.
          for (int i = 0; i < items.size(); i++) {
            v = (Vector) items.elementAt(i);
            //lastTime の设定は item id が 1 ～ から始める
            for (int j = 1; j < v.size(); j++) {
              item = (ItemInfo) v.elementAt(j);
              item.resetScheduleTime();
            }
          }
        }
        //对所有的需要定期执行的任务信息进行遍历处理
        for (int i = 0; i < items.size(); i++) {
          v = (Vector) items.elementAt(i);
          // index 0 is the ServerInfo
          for (int j = 1; j < v.size(); j++) {
            int cond;
            item = (ItemInfo) v.elementAt(j);
            // Status 1 marks the item 'R' and starts its upload on a new thread. A negative status
            // deletes the item's file and removes it, and j-- keeps the element shifted into slot
            // j from being skipped. Other values leave the item alone.
            if ( (cond = item.getRunStatus()) == 1) {

              logger.debug("Item Upload Excute[" + item.getItemFileName() +
                           "] is started.");
              //设置任务状态
              item.setState('R');
              //启动上传项目执行线程
              new ItemUploadThread(item).start();
            }
            else if (cond < 0) {
              //删除任务信息文件
              if (!item.deleteItemFile()) {
                logger.error("[fileName : " + item.getItemFullFileName() +
                                   "] Can't delete a item-info file.");
              }

              //移除此条任务信息
              v.removeElementAt(j);
              j--;
              logger.info("%% Because Task [" +
                                 item.getItemFileName() +
                                 "] has no more scheduled running time, item is deleted. %%");
            }
          }
        }
        // The wait releases the lock for up to 40000 ms; an interrupt is only logged, and polling
        // continues.
        try {
          //wait sleep time 40s
          items.wait(40000);
        }
        catch (InterruptedException ie) {
          logger.error(ie);
        }
      }
    }
  }
}
