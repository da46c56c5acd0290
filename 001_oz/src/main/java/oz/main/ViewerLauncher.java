/*
 * Builds a ReportController from a working copy of a ViewerContext and opens a report in it,
 * hosting it in the applet or a frame depending on appConfig.mode and the viewer options.
 * loadConfig must run before initViewer and openViewerInternal, because both read config directly.
 * openViewerInternal copies ids, export settings and the page range into SessionState.current(),
 * shares frame_init.data and marker files with other export runs, and opens the report. It then
 * runs a slide show, a batch export or a batch print, as the options select.
 */
package oz.main;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.UncheckedIOException;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.swing.JApplet;
import javax.swing.JFrame;

import app.core.GlobalFlag;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import oz.api.OZReportAPI;
import oz.cframework.cp.io.Environment;
import oz.notify.OZNotifyListener;
import oz.viewer.app.AppConfig;
import oz.viewer.ui.task.BackgroundTask;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.export.ExportController;
import oz.viewer.document.DocumentView;
import oz.viewer.print.PrintController;
import oz.viewer.settings2.PrintOptions;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.state.StateReader;

public class ViewerLauncher
{
    /**
     * Working copy set by loadConfig. openViewerInternal reads most of its options from here and
     * copies it again for opening the report.
     */
    public ViewerContext config = null;

    private AppConfig appConfig;
    private String sourcePath ;

    /**
     * Set to true by loadConfig when the viewer options use no frame, and never set back to false.
     * It selects the background StartupTask in prepareAndRun and gates the batch, chunk print,
     * popup and printer steps.
     */
    boolean standalone;
    public boolean hasListener;

    /**
     * Only ever set to true, by openViewerInternal, so a launcher that is reused keeps them from
     * an earlier open.
     */
    boolean stopRequested;
    boolean hasWarning;

    /**
     * Filled by addConfig. In non-standalone mode prepareAndRun hands the list to the controller
     * and sets it to null, so any later addConfig call throws NullPointerException.
     */
    ObjectList subConfigs;
    public ReportController viewer;
    private JApplet applet;

    /**
     * Leaves config null and every flag false. loadConfig and initViewer must follow before a
     * report can be opened.
     */
    public ViewerLauncher( JApplet applet , AppConfig appConfig , String configFileName)
    {
        this.appConfig = appConfig;
        this.sourcePath = configFileName;
    	this.subConfigs = new ObjectList(ViewerContext.class);

        this.standalone = false;
    	this.hasListener = false;
    	this.stopRequested = false;
    	this.hasWarning = false;

        this.applet = applet;
    }



	/**
	 * Each call replaces viewer with a new controller bound to the frame, the current config and
	 * appConfig.mode.
	 */
	public void initViewer(JFrame frame)
	{
		viewer = new ReportController();
        viewer.setFrame( frame );
        viewer.attachSettings( config , appConfig.mode);
        viewer.setAppConfig( appConfig );
	}

    /**
     * A non-null frame must be an OZReportFrame or the cast fails. It becomes visible only when
     * preTitle is true and is titled only when className is non-empty, so className must not be
     * null. A null frame is still passed to setFrame.
     */
    private JFrame showFrame(JFrame frame, boolean preTitle, String className)
    {
         viewer.setFrame(frame);
         if(frame != null)
         {
             ((OZReportFrame)frame).setController(viewer);
             frame.setVisible(preTitle);

			if( GlobalFlag.isEnabled() )
			{
				OZ.printTrace();
			}

             if( className.length() > 0 )
             {
                 frame.setTitle(className);
             }
         }

         return frame;
     }

       /**
        * The caller's context is copied into a fresh one, and its global mode is then overwritten
        * with appConfig.mode.
        */
       public void loadConfig(ViewerContext newContext)
       {
            config = new ViewerContext();
            newContext.copyTo(config);

            config.getGlobalOptions().setMode(appConfig.mode);

            if(!config.getViewerOptions().useFrame())
			{
				standalone = true;
			}
       }


       public void stop()
       {
           // stops a running slide show
           if(viewer != null)
           {
       		viewer.getSlideTimer().stop();
    	       }
       }

       /**
        * Does nothing if initViewer has not run. A standalone launcher starts a StartupTask; under
        * the report API it calls runNow instead of start.
        */
       public void prepareAndRun( )
       {
    	   if(viewer == null) return;

    	   if( standalone )
		   {
              BackgroundTask startupTask = new StartupTask(this);
              if( !OZReportAPI.isAPI() )
              {
              	startupTask.start();
              }
              else
              {
              	startupTask.runNow();
              }
		   }
		   else
		   {
              // Command 1136 receives every collected sub config; the list is then dropped for
              // good.
              viewer.enqueueCommand(1136, subConfigs, Integer.valueOf(0));
              subConfigs = null;
		   }
       }



    public void addConfig(ViewerContext config)
    {
		ViewerContext c = new ViewerContext();
		config.copyTo(c);
    	subConfigs.add(c);
    }


    public ReportController openViewer(ViewerListener la, JFrame recentFrame)
    {
        return openViewerInternal(la, false, recentFrame, false );
    }



    /**
     * Returns null at once if there is no controller. Otherwise it always ends by returning
     * viewer, unless an IOException from opening is rethrown unchecked or a null source path
     * throws.
     */
    public ReportController openViewerInternal( ViewerListener la, boolean preTitle, JFrame recentFrame, boolean sourcePathReport)
    {
       if(viewer == null) return null;
			 String className  = config.getViewerOptions().getFrameName();

	   // Host choice, first match wins. With a frame: mode 1 uses the applet's main frame, mode 3
	   // shows a new OZReportFrame, and any other mode shows recentFrame according to preTitle.
	   // Without a frame but with an XML template, recentFrame stays hidden, or in mode 1 the
	   // applet is used. Mode 1 alone uses the applet without init. For example, mode 2 with no
	   // frame and an empty template sets no host here.
	   if( config.getViewerOptions().useFrame() && appConfig.mode == 1)
		   {
			   ((OZReportApplet)applet).setMainFrame(viewer);
                    if( GlobalFlag.isEnabled() )
					{
						OZ.printTrace();
					}

		   }
	 	   else if(config.getViewerOptions().useFrame() && appConfig.mode == 3)
		   {
		       viewer.dirty = true;
			   showFrame(new OZReportFrame(), true, className);
		   }
		   else if( ( config.getViewerOptions().useFrame() && appConfig.mode != 1) )
		   {
		  	 // useFrame is always true inside this branch, so preTitle alone decides whether
		  	 // recentFrame is shown.
		  	 if(config.getViewerOptions().useFrame() && preTitle)
			    {
					showFrame(recentFrame, true, className);
			    }
			  else
				{
					showFrame(recentFrame, false, className);
				}
       	}
       	else if(config.getPrintSettings().getXmlTemplate().length() != 0)
       	{
       		if(appConfig.mode != 1)
			{
	            showFrame(recentFrame, false, className);
			}
			else
			{
				((OZReportApplet)applet).setMainFrame(viewer);
			}

       	}
		else if(appConfig.mode == 1)
		{
			((OZReportApplet)applet).setMainFrameWithNoInit(viewer);
		}



	   // The instanceof test already rejects null, so only a frame that implements
	   // OZNotifyListener becomes the notify listener.
	   if( recentFrame != null && recentFrame instanceof OZNotifyListener)
	   {
	   	   viewer.notifyListener = (OZNotifyListener)recentFrame;
	   }


	   // The controller's state is reset and any slide timer stopped before the new options are
	   // applied.
	   viewer.resetState();
	   stop();

        viewer.setApplet(applet);

        ViewerContext contextCopy = new ViewerContext();
		config.copyTo(contextCopy);

        if( la != null )
        {
            viewer.setListener(la);
            this.hasListener = true;
        }

	    viewer.setPage(config.getOpenOptions().getPage());
		viewer.navigateByCode(config.getOpenOptions().getNavigationCode());


		viewer.actionHandler.slideShow.timer.setInterval(config.getViewerOptions().getSlideInterval());


        // A null or empty id is stored as an empty string, so an id from an earlier open never
        // stays in the shared session.
        String LANISContextID = contextCopy.getOpenOptions().getContextId();
        if( !OZ.isNullOrEmpty(LANISContextID) ) SessionState.current().contextId = LANISContextID;
        else SessionState.current().contextId = "";

        String portalContextID = contextCopy.getOpenOptions().getPortalContextId();
        if( !OZ.isNullOrEmpty(portalContextID) ) SessionState.current().portalContextId = portalContextID;
        else SessionState.current().portalContextId = "";

        if( config.getViewerOptions().isTransferMode() == true )
        {
                Environment.s_nRViewerType = 4194304;
                SessionState.current().transferOption = config.getViewerOptions().getTransferOption();
        }

	   // An export mode of 0 leaves the session's export mode as it was. Modes 2101264 and 1048592
	   // choose the format case-insensitively, so "PDF" is stored as "pdf". A format other than
	   // svg, mht or pdf leaves exportFormat unchanged, and only svg and pdf honour the extended
	   // flag.
	   if(config.getGlobalOptions().getExportMode() != 0)
	   {
		  SessionState.current().exportMode = config.getGlobalOptions().getExportMode();
		  if( SessionState.current().exportMode == 2101264
		   || SessionState.current().exportMode == 1048592 )
		  {
              if(SessionState.current().exportMode == 1048592 && config.getExportOptions().isFrameset())
				{
		  			   SessionState.current().embeddedMode = 4096;
				}

			  if( OZ.compareIgnoreCase( config.getExportOptions().getFormat() , "svg") == 0)
		      {
		  	    SessionState.current().exportFormat = "svg";
		        if( config.getExportOptions().isExtended() == true )
			    {
					SessionState.current().exportOption = true;
				}
		      }
		      else if( OZ.compareIgnoreCase( config.getExportOptions().getFormat() , "mht") == 0)
		      {
	 		    SessionState.current().exportFormat = "mht";
		      }
		      else if( OZ.compareIgnoreCase( config.getExportOptions().getFormat() , "pdf") == 0)
		      {
		        SessionState.current().exportFormat = "pdf";
		        if( config.getExportOptions().isExtended() == true )
			    {
					SessionState.current().exportOption = true;
				}
		      }
		  }
		  else if(SessionState.current().exportMode == 4202528)
		  {
            // This mode only marks the session for an export check and chooses no format.
            SessionState.current().exportCheck = true;
		  }
	   }
	   // Only one trailing separator is removed: "C:\out\" becomes "C:\out", but "out//" becomes
	   // "out/". A blank mainDir keeps the session's previous value.
	   if(!OZ.isNullOrEmptyText(config.getExportOptions().getMainDir()))
	   {
		    SessionState.current().mainDir = config.getExportOptions().getMainDir();

		    // strip a trailing path separator
		    if(SessionState.current().mainDir.length() > 0)
			{
                char suffix = SessionState.current().mainDir.charAt(SessionState.current().mainDir.length()-1);
 			    if(suffix == '\\' || suffix == '/') SessionState.current().mainDir = SessionState.current().mainDir.substring(0, SessionState.current().mainDir.length()-1);
			}
	   }
	   // exportDir gets the same single-separator trim, and a blank value likewise keeps the
	   // previous one.
	   if(!OZ.isNullOrEmptyText(config.getExportOptions().getExportDir()))
	   {
		    SessionState.current().exportDir = config.getExportOptions().getExportDir();

		    if(SessionState.current().exportDir.length() > 0)
			{
                char suffix = SessionState.current().exportDir.charAt(SessionState.current().exportDir.length()-1);
 			    if(suffix == '\\' || suffix == '/') SessionState.current().exportDir = SessionState.current().exportDir.substring(0, SessionState.current().exportDir.length()-1);
			}

	   	}
	    // -100 means unset and keeps the session's current document and page index.
	    if(config.getExportOptions().getRangeStart() != -100)
        {
        	SessionState.current().selectedIndex = config.getExportOptions().getRangeStart();
        }
        if(config.getExportOptions().getRangeEnd() != -100)
        {
        	SessionState.current().pageIndex = config.getExportOptions().getRangeEnd();
        }

       // Chunk printing is decided only for a standalone slide show that is not a batch export.
       // The result is stored in viewer.forceReload, which otherwise keeps its earlier value.
       if(standalone && !config.getOpenOptions().isBatchExport() && config.getViewerOptions().getSlideInterval() > 0)
       {
         boolean chunkPrintMode = config.getOpenOptions().getGlobalContext().getPrintSettings().isChunkPrint();

         if(chunkPrintMode && config.getPrintSettings().getXmlTemplate().length() != 0)
         {
         }

         if( chunkPrintMode )
         {
            for(int i=0; i<subConfigs.size(); i++)
            {
             ((ViewerContext)subConfigs.get(i)).getPrintSettings();
            }
         }

         if(chunkPrintMode)
         {
             // Chunk printing survives only if the main config has nonzero copies and bit 2 of its
             // output flags set, and every sub config matches the printer name, has nonzero copies
             // and has that bit set. Flags 5 give (5 >> 2) & 1 = 1 and keep it on; flags 3 give 0
             // and turn it off.
             String currentPrinterName = config.getPrintSettings().getPrinterName();
             if( config.getPrintSettings().getCopies() == 0 )
             {
                 chunkPrintMode = false;
             }

             if(chunkPrintMode && ((config.getViewerOptions().getOutputFlags() >> 2) & 1) != 1)
             {
                 chunkPrintMode = false;
             }

             if(chunkPrintMode)
             {
                 // every sub report must use the same printer settings
                 for(int i=0; i<subConfigs.size(); i++)
                 {
					PrintOptions p = ((ViewerContext)subConfigs.get(i)).getPrintSettings();

                     // Printer names are compared by value; a different printer name disables
                     // chunk printing.
                     if( !Objects.equals( p.getPrinterName(), currentPrinterName ) )
                     {
                         chunkPrintMode = false;
                         break;
                     }

                     if( p.getCopies() == 0 )
                     {
                         chunkPrintMode = false;
                         break;
                     }

                     if(((((ViewerContext)subConfigs.get(i)).getViewerOptions().getOutputFlags() >> 2) & 1) != 1)
                     {
                         chunkPrintMode = false;
                         break;
                     }
                 }
             }
         }

         viewer.forceReload = chunkPrintMode;
       }

		// Mode 1048592 creates mainDir/docs and writes frame_init.data as the int 1001, then
		// embeddedMode, then the connection user. Modes above 2097152 read that file back in the
		// same order, so the two must change together. Failures are reported with codes 1020070000
		// and 1020070003, and opening continues.
		if( SessionState.current().exportMode == 1048592 )
		{
			    VirtualFile dir = new VirtualFile(SessionState.current().mainDir + "/docs");
              dir.mkdir();

                CJDataOutputStream rdos = null;

				try
				{
			              rdos = new CJDataOutputStream(new BufferedOutputStream(new VirtualFileOutputStream(SessionState.current().mainDir + "/frame_init.data")));

		            rdos.writeInt(1001);

				    rdos.writeInt(SessionState.current().embeddedMode);

			        rdos.writeUTF2(config.getConnection().getUser());

			              // rdos is set to null after closing so that the catch block cannot close
			              // it a second time.
			              rdos.close();
			              rdos = null;

				}
				catch( Throwable t )
				{
					try
					{
							if ( rdos != null ) rdos.close();
		        }
					catch ( Throwable tt ) {}

	        		ErrorReporter.report(1020070000, 1020070003, ErrorReporter.describe(t), config.getViewerOptions());
		        }

		 }
		 else if( SessionState.current().exportMode > 2097152 )
		 {
		 // A frame_end.mark left by a finished mode 1048592 run switches mode 2101264 to 4198416
		 // before the shared data is read.
		 if( SessionState.current().exportMode == 2101264 )
			{
				VirtualFile threadController = new VirtualFile(SessionState.current().mainDir + "/frame_end.mark");

				if (threadController.exists())
					{
                        SessionState.current().exportMode = 4198416;
          }
  }

	             CJDataInputStream rdin = null;

				try
				{
			             rdin = new CJDataInputStream( new BufferedInputStream(new VirtualFileInputStream(SessionState.current().mainDir + "/frame_init.data")));

		           // The leading int is skipped. Only embeddedMode and the user are restored, and
		           // the user replaces the one in config.
		           rdin.readInt();

		           SessionState.current().embeddedMode = rdin.readInt();
    	           config.getConnection().setUser(rdin.readUTF2());

		           rdin.close();
		           rdin = null;
		      }
			catch(Throwable th)
			{
		        try
				{
				  if(rdin != null) rdin.close();
	        }
				catch(Throwable t) {}

				ErrorReporter.report(1020070000, 1020070003, ErrorReporter.describe(th), config.getViewerOptions());
			}
         }

		 // A blank path skips the restore. Any exception while reading or applying the saved state
		 // is swallowed and opening goes on; the stream is closed afterwards either way.
		 String statePath = config.getOpenOptions().getStatePath();
		 if(!OZ.isNullOrEmptyText(statePath))
		 {
			 CJDataInputStream stateIn = null;
			 try
			 {
				 stateIn = new CJDataInputStream(new BufferedInputStream(new VirtualFileInputStream(statePath)));
				 viewer.savedState = new ObjectList(ObjectList.class);
				 StateReader.read(viewer.savedState, stateIn);
				 viewer.applyState();
			 }
			 catch (Exception e)
			 {
			 }
			 if(stateIn != null)
			 {
				 try
				 {
					 stateIn.close();
				 }
				 catch (Exception e)
				 {
				 }
			 }
		 }

		 // Report source, first match wins. Outside mode 2, a non-empty report path opens
		 // contextCopy. A sourcePath equal to the marker string opens nothing. Otherwise a
		 // non-empty sourcePath opens contextCopy, or is opened as a URL when sourcePathReport is
		 // true; for example, mode 2 with sourcePath "a.ozr" and sourcePathReport true calls
		 // openUrl("a.ozr").
		 if(appConfig.mode != 2 && contextCopy.getReportPath().length() != 0)
		 {
				try
				{
					viewer.openPage(contextCopy, false);
				}
				catch (IOException ioe)
				{
					throw new UncheckedIOException(ioe);
				}
		 }
		 else if(0 == this.sourcePath.compareTo("\nDO NOT DELETE THIS LINE, NEVER\n"))
		 {
		 }
         else if(this.sourcePath.length() != 0 && !sourcePathReport)
		 {
                try
                {
	                 viewer.openPage(contextCopy, false);
	            }
	            catch (IOException ioe)
	            {
					throw new UncheckedIOException(ioe);
				}
		 }
		 else if(this.sourcePath.length() != 0 && sourcePathReport)
		 {
			 try
			 {
			     viewer.openUrl(this.sourcePath);
			 }
	           catch (IOException ioe)
	           {
				   throw new UncheckedIOException(ioe);
			   }
		 }

       if( viewer.getActivePage() != null )
       {
           viewer.updateStatus(viewer.getActivePage().getStatus());
 			 }
          // In XML mode with stop-on-error, the error is reported, navigation code 0 is applied,
          // the open is finished and the method returns, skipping every step below.
          if(viewer.isXmlMode() && config.getOpenOptions().stopOnError())
		  {
          	 ErrorReporter.reportCodeFull(1020220000, 1020220004
			                 , "", config.getViewerOptions(), true, false);

          	 viewer.navigateByCode(0);
             if (standalone)
             {
                viewer.getPrinter().attach( applet );
             }
             viewer.finishOpen();
             return viewer;
		  }


		   if(config.getControl().isStopRequested())
    	   {
                stopRequested = true;
    	   }
		   if(config.getAlerts().hasWarning())
	       {
	    	    hasWarning = true;
	       }

	       // finishOpen is skipped only for a non-standalone slide show, right after prepareAndRun
	       // has queued the sub configs.
	       boolean releaseWarehouse = true;
    	   if( config.getViewerOptions().getSlideInterval() > 0 )                                //slide show
		  {
              prepareAndRun();


              if(!standalone) releaseWarehouse = false;
		  }
		  else if(viewer.isXmlMode() && config.getOpenOptions().isQueryCheck())
		  {
              // The query check raises an alert only when alerts are enabled; otherwise this
              // branch does nothing.
              if(config.getViewerOptions().isAlertEnabled())
              {
		    	 ErrorReporter.reportCodeFull(1020220000
			       , 1020220003
			       , "", config.getViewerOptions(), false, true);

              }
		  }

          if(releaseWarehouse)
		  {
              viewer.finishOpen();
          }


		  // A mode 1048592 batch export waits for background tasks, then calls prepareExport on
		  // every page before releasing any of them.
		  if( SessionState.current().exportMode == 1048592 && config.getOpenOptions().isBatchExport() )
		  {
			  if( viewer.pageArray.size() > 0 )
			  {
 		  			BackgroundTask.waitForCompletion();

					for(int i=0; i < viewer.pageArray.size(); i++)
					{
					   ((DocumentView)viewer.pageArray.get(i)).prepareExport();
					}

					for(int i=0; i < viewer.pageArray.size(); i++)
					{
					   ((DocumentView)viewer.pageArray.get(i)).release();
					}
				}
		  }
		  else if( (SessionState.current().exportMode & 0x402000) == 4202496  && config.getOpenOptions().isBatchExport() )
		  {
			  // The mask test needs both bits of 0x402000: 4202528 & 0x402000 = 4202496 matches,
			  // while 4198416 & 0x402000 = 4194304 does not. Only the start page is exported; all
			  // pages are released afterwards.
			  if( viewer.pageArray.size() > 0 )
			  {
			        // An out-of-range start page falls back to the first page: with 5 pages, both
			        // -1 and 7 give 0.
			        int pageNo = config.getViewerOptions().getStartPage();
			        if( pageNo <= -1 || pageNo >= viewer.pageArray.count() )
			        {
			            pageNo = 0;
			        }

			        DocumentView p  = (DocumentView)viewer.pageArray.get(pageNo);
	 		  			BackgroundTask.waitForCompletion();

						ExportController c = viewer.getExportController(true);
						c.setDocument(p);
					    c.exportDefault();

  		  			    viewer.disposePopup();

					for(int i=0; i < viewer.pageArray.size(); i++)
					{
					   ((DocumentView)viewer.pageArray.get(i)).release();
					}
				}
		  }
		  else if(standalone && config.getOpenOptions().isBatchExport())
          {
               if( viewer.pageArray.size() > 0 )
               {
                    int pageNo = config.getViewerOptions().getStartPage();
                    if( pageNo <= -1 || pageNo >= viewer.pageArray.count() )
                    {
                        pageNo = 0;
                    }

                    DocumentView p  = (DocumentView)viewer.pageArray.get(pageNo);
					BackgroundTask.waitForCompletion();

                    // Pages are released afterwards unless this page is loaded and its pending
                    // result carries an XML template.
                    p.getPageManager().clearDeferredData();

                    viewer.showPage(p, false);

                    if( !viewer.isLoaded( p ) || !(p.peekPendingResult().getPrintSettings().getXmlTemplate().length() != 0) )
                    {
				        for(int i=0; i < viewer.pageArray.size(); i++)
				        {
				           ((DocumentView)viewer.pageArray.get(i)).release();
				        }
				    }
                }
          }
          else if( viewer.forceReload && viewer.pageArray.size() > 0 )
		  {
			        // Unlike the batch branches, an out-of-range start page selects nothing here
			        // instead of falling back to 0.
			        int pageNo = config.getViewerOptions().getStartPage();
			        if( pageNo >= 0 && pageNo < viewer.pageArray.count() )
			        {
			           DocumentView p  = (DocumentView)viewer.pageArray.get(pageNo);
					   viewer.selectPage( p );
   		  			}

					if( !viewer.isPrintAborted( true ) )
					{
 				  	    // A current page is required here. Its copy count sets the first argument,
 				  	    // which is true only for exactly 1 copy.
 				  	    PrintController p = new PrintController( viewer.getCurrentPage().peekPendingResult().getPrintSettings().getCopies() == 1 , viewer );

				   		p.batchMode = true;

				   		for(int i=0; i < viewer.pageArray.size(); i++)
				        {
				           DocumentView documentView = (DocumentView)viewer.pageArray.get(i);
				           // The print dialog shows only when the page is neither silent nor set
				           // to hide its dialog.
				           documentView.peekPendingResult().getPrintSettings().setShowDialog(!documentView.peekPendingResult().getViewerOptions().isSilent() && !documentView.peekPendingResult().getPrintSettings().isDialogHidden());
				           documentView.peekPendingResult().getPrintSettings().setBatch(true);

				           p.addJob( documentView.getPageManager() , documentView.peekPendingResult().getPrintSettings() );

							// An error takes precedence over a warning. Either one is reported and
							// sets the result to "1"; only a page with neither is marked printed.
							if( documentView.peekPendingResult().getPrintSettings().reportsErrors() && documentView.hasError() )
							{
								ErrorReporter.reportCodeFull(1020020000, 1020340000
			                    , documentView.getErrorMessage(false) , documentView.peekPendingResult().getViewerOptions() , true, false );

				  				p.setResult("1");
							}
							else if( documentView.peekPendingResult().getPrintSettings().reportsWarnings() && documentView.hasWarning() )
							{
								ErrorReporter.reportCodeFull(1020020000, 1020340000
			                    , documentView.getWarningMessage(false) , documentView.peekPendingResult().getViewerOptions() , true, false );

								p.setResult("1");
							}
							else
				            {
								p.setPrinted( true );
							}
					    }

				   		p.print();
					}

   		  // Pages are released even when printing was aborted.
   		  for(int i=0; i < viewer.pageArray.size(); i++)
		  {
		  		((DocumentView)viewer.pageArray.get(i)).release();
		   }
  }
			else if(standalone && (stopRequested || hasWarning))
			{
				BackgroundTask.waitForCompletion();
			}
					// This check runs after every branch above, not only after the last one.
					if(standalone && stopRequested)
		{
                    viewer.disposePopup();
				}
				// Mode 1048592 writes the frame_end.mark that a later mode 2101264 run checks. Any
				// other export mode, or a requested export, writes an empty export_end.mark in
				// exportDir instead. Failures are reported, not thrown.
				if(SessionState.current().exportMode == 1048592)
				{
					CJDataOutputStream rdos = null;
					try
					{
						// an empty marker file signals the end of the frame task
   		  		    new VirtualFileOutputStream(SessionState.current().mainDir + "/frame_end.mark").close();
    	   	    }
					catch(Throwable t)
					{
 					try
		       	{
 			   			  if ( rdos != null ) rdos.close();
		    		}
	     	      catch ( Throwable tt ) {}

	     	      	 ErrorReporter.report(1020070000, 1020070003, ErrorReporter.describe(t), config.getViewerOptions());
				}

				}
				else if(SessionState.current().exportMode > 0 || SessionState.current().exportRequested == true)
				 {
 					try
		       {
 			   		   new VirtualFileOutputStream(SessionState.current().exportDir + "/export_end.mark").close();
		    	}
	     	      catch ( Throwable t )
	     	      {
	     	      	 ErrorReporter.report(1020070000, 1020070003, ErrorReporter.describe(t), config.getViewerOptions());
				 }
	    	}

			// The printer is attached in standalone use unless its mechanism is 3.
			if (standalone && viewer.getPrinter().mechanism != 3)
			{
           viewer.getPrinter().attach( applet );
    		}

		   // With a frame, the control panel is expanded only when a page is current and the
		   // expanded option is true; otherwise its panel style is applied.
		   if(config.getViewerOptions().useFrame())
    	   {
    	   	if( viewer.getCurrentPage() != null && config.getViewerOptions().isPanelExpanded() == true )
      	{
                 viewer.getControlPanel().setExpanded(config.getViewerOptions().isPanelExpanded());
				}
					else
                    {
                       viewer.getControlPanel().applyStyle(config.getViewerOptions().getPanelStyle());
	    		}
	    	}

return viewer;
    }
}
