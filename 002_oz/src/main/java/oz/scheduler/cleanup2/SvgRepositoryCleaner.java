/*
 * Deletes entries under the SVG viewer repository directory, whose path comes from
 * PropertiesManager. cleanRepository removes every top-level entry, while cleanExpired removes
 * only those whose last-modified time plus the configured number of minutes is earlier than now.
 * Both walk the top-level listing and pass each existing entry to deleteRecursively, which empties
 * directories depth first before deleting them.
 */
package oz.scheduler.cleanup2;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import oz.scheduler.main.PropertiesManager;

public class SvgRepositoryCleaner {

    /**
     * <pre>
     * SVGViewer Repository 폴더를 clean 한다.
     * </pre>
     */
    public void cleanRepository( OZLog log ) throws CleanupException {
        log.debug( "SVGViewerRepositoryClean init..." ) ; 
        // 리포지토리 패스 얻기
        String repositoryPath = PropertiesManager.getSVGViewerRepositoryPath();
        
        File file = new File( repositoryPath );
        
        // 경로가 존재하는가?
        if( file.exists() ) {
            // 하위 리스트 얻기
            String[] list = file.list();
            
            // cleaning...
            for( int i = 0 ; i < list.length ; i++ ) {
                File file2 = new File( repositoryPath + File.separator + list[i] );
                if(file2.exists()) {
                    deleteRecursively( file2, log ); 
                }
            }
        }
    }

    /**
     * Adds i minutes to the epoch-millisecond time s through Calendar, e.g. s=0 and i=30 gives
     * 1,800,000.
     */
    private long addMinutes( long s, int i ) {
        
        Calendar c = Calendar.getInstance();
        c.setTime( new Date( s ) );
        c.add( Calendar.MINUTE, i );

        return c.getTime().getTime();
    }
    
    /**
     * <pre>
    * SVGViewer Repository 폴더에서 만료된 항목을 clean 한다.
    * </pre>
    */
    public void cleanExpired( OZLog log ) throws CleanupException {
        // 리포지토리 패스 얻기
        String repositoryPath = PropertiesManager.getSVGViewerRepositoryPath();
        
        // 클린 expired값을 얻는다.
        int intervals = PropertiesManager.getSVGViewerRepositoryCleanTime();
        
        // 현재 시간을 얻는다.
        long now = System.currentTimeMillis();
        
        File file = new File( repositoryPath );
        
        // repository가 존재하는가?
        if( file.exists() ) {
            // 하위 리스트 얻기
            String[] list = file.list();
            
            // 만료된 디렉토리를 삭제한다.
            for( int i = 0 ; i < list.length ; i++ ) {
                File file2 = new File( repositoryPath + File.separator + list[i] );
                
                // 디렉토리가 존재하는가?
                if( file2.exists() ) {
                    // With intervals 60, an entry last modified at 10:00 is deleted only by a run
                    // after 11:00.
                    if( now > addMinutes( file2.lastModified(), intervals ) ) {
                        deleteRecursively( file2, log ); 
                    }
                }
            }
        }
    }    
    
    private void deleteRecursively( File dir, OZLog log ) {
        File[] fileList = dir.listFiles();
        // listFiles returns null for a plain file, so a top-level file skips the loop and is
        // removed by the delete below.
        for( int i = 0 ; fileList != null && i < fileList.length ; i++ ) {
            if( fileList[i].isDirectory() ) {
                deleteRecursively( fileList[i], log );
            } else {
                fileList[i].delete();
            }
        }
        
        // The directory is deleted last because File.delete cannot remove a directory that still
        // has entries.
        dir.delete();
    }
}
