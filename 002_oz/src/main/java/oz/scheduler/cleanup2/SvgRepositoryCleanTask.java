package oz.scheduler.cleanup2;

import com.ralreto.log4oz.OZLog;

import oz.scheduler.main.PropertiesManager;

/**
 * <pre>
 * SVGViewer Repository 의 만료된 항목을 정리하는 쓰레드 클래스<br>
 * </pre>
 */
public class SvgRepositoryCleanTask implements Runnable {
    /**
     * Stays null with the no-argument constructor, so the error log in run would itself throw.
     */
    private OZLog log = null;

    /**
     * 생성자
     */
    public SvgRepositoryCleanTask() {
    }

    /**
     * 생성자
     * 
     * @param log
     *            OZLog
     */
    public SvgRepositoryCleanTask(OZLog log) {
        super();
        this.log = log;
    }

    /**
     * RUN 메소드<br>
     */
    public void run() {
        try {
            // Each run removes only expired entries; a failure is logged and the thread does not
            // die.
            PropertiesManager.getSVGViewerRepositoryClean().cleanExpired( log );
        } catch( Exception e ) {
            // getMessage may be null for some exceptions.
            log.error( e.getMessage() ) ;
        }
    }
}
