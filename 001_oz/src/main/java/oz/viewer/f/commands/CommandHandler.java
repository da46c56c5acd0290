/*
 * Dispatches textual viewer commands to the report controller and its ViewerActions. applyCommand
 * is the outer entry point. It picks the target reports from the command's suffix (_all, _at= or
 * the current report), loads the given parameter settings into each target's pending view context,
 * and folds any change in the comment flags into a bit mask. It then hands the original command to
 * execute. execute first runs the commands that need no open report, then walks one long if-else
 * chain on the command name or prefix, mostly delegating to ViewerActions or ReportController. The
 * is_working flag marks the span of execute, and checkAll, once raised by a comment-visibility
 * command, makes the tail of execute act on that mask.
 */
package oz.viewer.f.commands;

import common.io.CJDataOutputStream;
import common.io.vfs.VirtualFileOutputStream;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.util.Map;
import java.util.Set;

import app.core.OZ;
import app.core.ObjectList;
import app.core.Point2;
import app.core.StringMap;
import app.client.shape.ReportPage;
import oz.util.StringSplitter;
import oz.viewer.controller.ReportController;
import oz.viewer.controller.SelectionState;
import oz.viewer.controller.ViewerActions;
import oz.viewer.control.PageAlignment;
import oz.viewer.control.PageView;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageModel;
import oz.viewer.layout.ReportLoader;
import oz.viewer.layout.RowLayout;
import oz.viewer.settings.SettingsApplier;
import oz.viewer.params.CompositeParams;
import oz.viewer.settings2.ItemList;
import oz.viewer.settings2.FindSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.document.DocumentView;
import oz.viewer.pages.PageCollection;
import oz.viewer.report.ReportDocument;
import oz.viewer.util.NumberUtil;

/**
 * Holds the state shared by execute and applyCommand; each method reaches the controller, its page
 * collection and its action set through getOwner from ComponentBase.
 */
public class CommandHandler extends ComponentBase {
    /**
     * Set true when execute starts its work and false on the paths that call setBusy(false);
     * getBusy exposes it to callers.
     */
    private boolean is_working = false;
    /**
     * Raised by show_comment_at_inputmode and hide_comment_at_inputmode, with or without _all. No
     * method of this class sets it back to false, so after the first such command the omask-driven
     * block at the end of execute runs on every later call on this instance.
     */
    private boolean checkAll = false;

    public CommandHandler(ReportController ctrl) {
        super(ctrl);
    }

    /**
     * Runs one command string. omask carries bits computed by applyCommand: 0x1 when the
     * comment-enabled flag changed, 0x2 when comment bar visibility changed and 0x4 when comment
     * layer visibility changed. Only the comment-mode branches and the checkAll tail read it. Most
     * branches match the whole command; those whose name ends in '=' match a prefix and parse the
     * rest as a value.
     */
    public void execute(String cmd, int omask) {
        ReportController ctrl = getOwner();
        PageCollection pages = ctrl.getPages();
        ViewerActions acts = ctrl.getContext();

        // endedit returns before setBusy(true), so it leaves the busy flag as it was and does
        // nothing else.
        if (OZ.compareIgnoreCase(cmd, "endedit") == 0) {
            return;
        }

        setBusy(true);
        DocumentView page;

        // open, help and about run before the current-report check, so they work with no report
        // loaded; execution then continues and, with no report, ends at the null check below.
        if (OZ.compareIgnoreCase(cmd, "open") == 0) {
            acts.openFileAction();
        } else if (OZ.compareIgnoreCase(cmd, "help") == 0) {
            acts.showHelpMenu();
        } else if (OZ.compareIgnoreCase(cmd, "about") == 0) {
            acts.showAboutDialog();
        }

        // Every command below needs a current report. Without one, the busy flag is cleared and
        // the method returns. The two memory-stream save commands still queue command 1127 naming
        // OZExportMemoryStreamCallBack with a single "{}" argument, unless the app model's mode is
        // 2.
        page = ctrl.getCurrentPage();
        if (page == null) {
            setBusy(false);
            if (OZ.compareIgnoreCase(cmd, "save_memorystream") == 0 || OZ.compareIgnoreCase(cmd, "savedm_memorystream") == 0) {
                if (ctrl.getAppModel().mode != 2) {
                    String objname = "OZExportMemoryStreamCallBack";
                    ObjectList oargs = new ObjectList(String.class);
                    oargs.add("{}");
                    ctrl.enqueueCommand(1127, (Object) objname, (Object) oargs);
                }
            }
            return;
        }

        boolean flag;

        // Any command of four or more characters that starts with save is handled inside this
        // branch and never reaches the later branches, even when no inner case matches; for
        // example "saveall" does nothing here.
        if (cmd.length() >= 4 && OZ.compareIgnoreCase(cmd.substring(0, 4), "save") == 0) {
            if (OZ.compareIgnoreCase(cmd, "save") == 0) {
                acts.saveAction();
            } else if (OZ.compareIgnoreCase(cmd, "save_memorystream") == 0) {
                // A save job is created only if none exists, and its endIndex records the report's
                // saved index. Export streams are created lazily, then beginExport and endExport
                // bracket the save in try/finally, so endExport runs even if saveAction throws.
                if (ctrl.currentJob == null) {
                    ctrl.currentJob = new SelectionState();
                    ctrl.currentJob.endIndex = page.getSavedIndex();
                }
                if (ctrl.getExportStreams() == null) {
                    ctrl.createExportStreams();
                }
                try {
                    ctrl.beginExport();
                    acts.saveAction();
                } finally {
                    ctrl.endExport();
                }
            } else if (cmd.length() > 21 && OZ.compareIgnoreCase(cmd.substring(0, 21), "save_memorystream_at=") == 0) {
                String p_idx = cmd.substring(cmd.indexOf("=") + 1, cmd.length());
                int found_idx = 0;
                if (p_idx.length() > 0) {
                    try {
                        // A parse failure throws ReportableException, which is caught here and
                        // leaves found_idx at 0.
                        int pidx = NumberUtil.parseValidNumber(p_idx);
                        PageView pview = ctrl.findPage(pidx);
                        if (pview != null) {
                            page = pview.getModel();
                            found_idx = 1;
                        }
                    } catch (ReportableException e_1) {
                    }
                }
                if (found_idx == 0) {
                    setBusy(false);
                    if (ctrl.getAppModel().mode != 2) {
                        String objname = "OZExportMemoryStreamCallBack";
                        ObjectList oargs = new ObjectList(String.class);
                        oargs.add("{}");
                        ctrl.enqueueCommand(1127, (Object) objname, (Object) oargs);
                    }
                    return;
                }
                if (ctrl.currentJob == null) {
                    ctrl.currentJob = new SelectionState();
                    ctrl.currentJob.endIndex = page.getSavedIndex();
                }
                if (ctrl.getExportStreams() == null) {
                    ctrl.createExportStreams();
                }
                try {
                    ctrl.beginExport();
                    // Unlike save_memorystream, this form calls exportReport with 100 on the
                    // chosen report instead of saveAction on the current one.
                    acts.exportReport(page, 100);
                } finally {
                    ctrl.endExport();
                }
            } else if (OZ.compareIgnoreCase(cmd, "savedm_memorystream") == 0) {
                if (ctrl.currentJob == null) {
                    ctrl.currentJob = new SelectionState();
                    ctrl.currentJob.endIndex = page.getSavedIndex();
                }
                if (ctrl.getExportStreams() == null) {
                    ctrl.createExportStreams();
                }
                try {
                    ctrl.beginExport();
                    acts.saveReportAction();
                } finally {
                    ctrl.endExport();
                }
            } else if (cmd.length() > 8 && OZ.compareIgnoreCase(cmd.substring(0, 8), "save_at=") == 0) {
                String p_idx = cmd.substring(cmd.indexOf("=") + 1);
                int found_idx = 0;
                if (!p_idx.isEmpty()) {
                    try {
                        int pidx = NumberUtil.parseValidNumber(p_idx);
                        PageView pview = ctrl.findPage(pidx);
                        if (pview != null) {
                            page = pview.getModel();
                            found_idx = 1;
                        }
                    } catch (ReportableException e_2) {
                    }
                }
                if (found_idx != 0) {
                    // The export runs if the target report's save mode is 2, or if the target
                    // report allows saving.
                    if (page.peekPendingResult().getExportOptions().getSaveMode() == 2 ||
                            page.peekPendingResult().getExportOptions().isSaveAllowed()) {
                        // The prompt, dialog and overwrite-confirm options are saved and switched
                        // off for the call to exportReport. They are put back to their saved
                        // values after exportReport returns.
                        flag = page.peekPendingResult().getInputOptions().isPromptEnabled();
                        boolean showDialog = page.peekPendingResult().getExportOptions().isShowDialog();
                        boolean bval2 = page.peekPendingResult().getExportOptions().isOverwriteConfirm();
                        page.peekPendingResult().getInputOptions().setPromptEnabled(false);
                        page.peekPendingResult().getExportOptions().setShowDialog(false);
                        page.peekPendingResult().getExportOptions().setOverwriteConfirm(false);
                        acts.exportReport(page, 100);
                        page.peekPendingResult().getInputOptions().setPromptEnabled(flag);
                        page.peekPendingResult().getExportOptions().setShowDialog(showDialog);
                        page.peekPendingResult().getExportOptions().setOverwriteConfirm(bval2);
                    }
                }
            } else if (OZ.compareIgnoreCase(cmd, "savedm") == 0) {
                acts.saveReportAction();
            } else if (OZ.compareIgnoreCase(cmd, "saveozd") == 0) {
                acts.saveAsOzd();
            } else if (OZ.compareIgnoreCase(cmd, "savepdf") == 0) {
                acts.saveAsPdf();
            } else if (OZ.compareIgnoreCase(cmd, "savexls") == 0) {
                acts.saveAsXls();
            } else if (OZ.compareIgnoreCase(cmd, "savexlsx") == 0) {
                acts.saveAsXlsx();
            } else if (OZ.compareIgnoreCase(cmd, "savedoc") == 0) {
                acts.saveAsDoc();
            } else if (OZ.compareIgnoreCase(cmd, "savedocx") == 0) {
                acts.saveAsDocx();
            } else if (OZ.compareIgnoreCase(cmd, "saveppt") == 0) {
                acts.saveAsPpt();
            } else if (OZ.compareIgnoreCase(cmd, "savepptx") == 0) {
                acts.saveAsPptx();
            } else if (OZ.compareIgnoreCase(cmd, "savehtml") == 0) {
                acts.saveAsHtml();
            } else if (OZ.compareIgnoreCase(cmd, "savetxt") == 0) {
                acts.saveAsTxt();
            } else if (OZ.compareIgnoreCase(cmd, "savecsv") == 0) {
                acts.saveAsCsv();
            } else if (OZ.compareIgnoreCase(cmd, "savetiff") == 0) {
                acts.saveAsTiff();
            } else if (OZ.compareIgnoreCase(cmd, "savesvg") == 0) {
                acts.saveAsSvg();
            } else if (OZ.compareIgnoreCase(cmd, "savejpg") == 0) {
                acts.saveAsJpg();
            } else if (OZ.compareIgnoreCase(cmd, "savepng") == 0) {
                acts.saveAsPng();
            } else if (OZ.compareIgnoreCase(cmd, "savegif") == 0) {
                acts.saveAsGif();
            } else if (OZ.compareIgnoreCase(cmd, "savehwp") == 0) {
                acts.saveAsHwp();
            } else if (OZ.compareIgnoreCase(cmd, "savehwpx") == 0) {
                acts.saveAsHwpx();
            } else if (OZ.compareIgnoreCase(cmd, "saveodt") == 0) {
                acts.saveAsOdt();
            } else if (OZ.compareIgnoreCase(cmd, "savehan97") == 0) {
                acts.saveAsHan97();
            } else if (OZ.compareIgnoreCase(cmd, "savemht") == 0) {
                acts.saveAsMht();
            }

            // Form-data exports are checked after the save chain for every command that began with
            // save. They act only when the form feature is on and one of the three saveeformdata
            // prefixes matches; other save commands match none of them and pass through.
            if (ctrl.isFormEnabled()) {
                // saveeformdata_all=path writes every report to one file: the int 1003, then a
                // count, then each report's pages through writePagesCount.
                if (cmd.length() > 18 && OZ.compareIgnoreCase(cmd.substring(0, 18), "saveeformdata_all=") == 0) {
                    String fname = cmd.substring(cmd.indexOf("=") + 1, cmd.length());
                    if (fname.length() > 0) {
                        CJDataOutputStream pstream = null;
                        try {
                            pstream = new CJDataOutputStream(new BufferedOutputStream(new VirtualFileOutputStream(fname)));
                            pstream.writeInt(1003);
                            // The count is the number of reports plus the sum of their render
                            // modes. For example, three reports with render modes 0, 2 and 1 give
                            // 3 + 3 = 6.
                            int total = 0;
                            for (int i = 0; i < pages.getCount(); i++) {
                                total += pages.get(i).getModel().getRenderMode();
                            }
                            pstream.writeInt(pages.getCount() + total);
                            // One ReportDocument writer is reused for all reports; each call gets
                            // that report's renderer, pending view context and render mode.
                            ReportDocument gen = new ReportDocument("", "", true, true, ctrl);
                            for (int i = 0; i < pages.getCount(); i++) {
                                DocumentView pdv = pages.get(i).getModel();
                                int sz = pdv.getRenderMode();
                                gen.writePagesCount(pstream, pdv.getRenderer(), pdv.peekPendingResult(), sz);
                            }
                        } catch (Throwable e) {
                        }
                        // The close runs after the try, whether or not a write threw; exceptions
                        // from writing and from closing are both discarded.
                        if (pstream != null) {
                            try {
                                pstream.close();
                            } catch (Throwable e) {
                            }
                        }
                    }
                } else if (cmd.length() > 14 && OZ.compareIgnoreCase(cmd.substring(0, 14), "saveeformdata=") == 0) {
                    String fname = cmd.substring(cmd.indexOf("=") + 1, cmd.length());
                    if (fname.length() > 0) {
                        CJDataOutputStream pstream = null;
                        try {
                            pstream = new CJDataOutputStream(new BufferedOutputStream(new VirtualFileOutputStream(fname)));
                            pstream.writeInt(1003);
                            pstream.writeInt(1);
                            ReportDocument gen = new ReportDocument("", "", true, true, ctrl);
                            gen.writePages(pstream, page.getRenderer(), page.peekPendingResult());
                        } catch (Throwable e) {
                        }
                        if (pstream != null) {
                            try {
                                pstream.close();
                            } catch (Throwable e) {
                            }
                        }
                    }
                } else if (cmd.length() > 17 && OZ.compareIgnoreCase(cmd.substring(0, 17), "saveeformdata_at=") == 0) {
                    String fname = cmd.substring(cmd.indexOf("=") + 1, cmd.length());
                    String f_name = "";
                    int pidx = -1;
                    if (fname.length() > 0) {
                        try {
                            int idx = fname.indexOf("=");
                            if (idx > 0) {
                                pidx = NumberUtil.parseValidNumber(fname.substring(0, idx));
                                f_name = fname.substring(idx + 1, fname.length());
                            }
                        } catch (ReportableException e_3) {
                        }
                    }
                    if (f_name.length() > 0 && pidx > -1) {
                        PageView pvp = ctrl.findPage(pidx);
                        if (pvp != null) {
                            DocumentView pdv = pvp.getModel();
                            CJDataOutputStream pstream = null;
                            try {
                                pstream = new CJDataOutputStream(new BufferedOutputStream(new VirtualFileOutputStream(f_name)));
                                pstream.writeInt(1003);
                                pstream.writeInt(1);
                                ReportDocument gen = new ReportDocument("", "", true, true, ctrl);
                                gen.writePages(pstream, pdv.getRenderer(), pdv.peekPendingResult());
                            } catch (Exception e_4) {
                            }
                            if (pstream != null) {
                                try {
                                    pstream.close();
                                } catch (Exception e_5) {
                                }
                            }
                        }
                    }
                }
            }
        } else if (OZ.compareIgnoreCase(cmd, "print") == 0) {
            acts.printAction();
        } else if (OZ.compareIgnoreCase(cmd, "navigator") == 0) {
            acts.toggleNavigator();
        } else if (OZ.compareIgnoreCase(cmd, "vhome") == 0) {
            acts.scrollToTop();
        } else if (OZ.compareIgnoreCase(cmd, "vprev") == 0) {
            acts.scrollUp();
        } else if (OZ.compareIgnoreCase(cmd, "vnext") == 0) {
            acts.scrollDown();
        } else if (OZ.compareIgnoreCase(cmd, "vend") == 0) {
            acts.scrollToBottom();
        } else if (OZ.compareIgnoreCase(cmd, "hhome") == 0) {
            acts.scrollToLeftEnd();
        } else if (OZ.compareIgnoreCase(cmd, "hprev") == 0) {
            acts.scrollLeft();
        } else if (OZ.compareIgnoreCase(cmd, "hnext") == 0) {
            acts.scrollRight();
        } else if (OZ.compareIgnoreCase(cmd, "hend") == 0) {
            acts.scrollToRightEnd();
        } else if (OZ.compareIgnoreCase(cmd, "zoomout") == 0) {
            acts.zoomOutAction();
        } else if (OZ.compareIgnoreCase(cmd, "zoomin") == 0) {
            acts.zoomInAction();
        } else if (OZ.compareIgnoreCase(cmd, "resetzoom") == 0) {
            acts.resetZoomAction();
        } else if (OZ.compareIgnoreCase(cmd, "refresh") == 0) {
            acts.refreshView();
        } else if (OZ.compareIgnoreCase(cmd, "inputparam") == 0) {
            acts.showParameterInfo();
        } else if (OZ.compareIgnoreCase(cmd, "close") == 0) {
            acts.closeDocument();
        } else if (cmd.length() >= 8 && OZ.compareIgnoreCase(cmd.substring(0, 8), "closeall") == 0) {
            boolean skipEvent = false;
            if (cmd.toLowerCase().indexOf("ignorecommand") >= 0) {
                skipEvent = true;
            }
            acts.closeAllReports(skipEvent);
        } else if (OZ.compareIgnoreCase(cmd, "showtree") == 0) {
            acts.toggleTreeAction();
        } else if (OZ.compareIgnoreCase(cmd, "showthumbnail") == 0) {
            acts.toggleThumbnailsAction();
        } else if (OZ.compareIgnoreCase(cmd, "attachmemo") == 0) {
            acts.attachMemo();
        } else if (OZ.compareIgnoreCase(cmd, "attachline") == 0) {
            acts.attachLine();
        } else if (OZ.compareIgnoreCase(cmd, "attacharrow") == 0) {
            acts.attachArrow();
        } else if (OZ.compareIgnoreCase(cmd, "attachrectangle") == 0) {
            acts.attachRectangle();
        } else if (OZ.compareIgnoreCase(cmd, "attachcircle") == 0) {
            acts.attachCircle();
        } else if (OZ.compareIgnoreCase(cmd, "attachcheckmark") == 0) {
            acts.attachCheckmark();
        } else if (OZ.compareIgnoreCase(cmd, "find") == 0) {
            acts.showFindDialog();
        } else if (OZ.compareIgnoreCase(cmd, "mail") == 0) {
            acts.mailAction();
        } else if (OZ.compareIgnoreCase(cmd, "next") == 0) {
            acts.moveNextPage();
        } else if (OZ.compareIgnoreCase(cmd, "end") == 0) {
            acts.moveLastPage(false);
        } else if (OZ.compareIgnoreCase(cmd, "end_all") == 0) {
            acts.moveLastPage(true);
        } else if (OZ.compareIgnoreCase(cmd, "prev") == 0) {
            acts.movePreviousPage();
        } else if (OZ.compareIgnoreCase(cmd, "home") == 0) {
            acts.moveFirstPage(false);
        } else if (OZ.compareIgnoreCase(cmd, "home_all") == 0) {
            acts.moveFirstPage(true);
        } else if (cmd.length() > 9 && OZ.compareLeftIgnoreCase(cmd, "movepage=", 9) == 0) {
            boolean bval = false;
            String pidx = "";
            int equalPos = cmd.indexOf('=');
            String lowercmd = cmd.toLowerCase();
            if (lowercmd.indexOf("ignorecommand") >= 0) {
                int commaPos = lowercmd.indexOf(",");
                bval = true;
                pidx = lowercmd.substring(equalPos + 1, commaPos);
            } else {
                pidx = lowercmd.substring(equalPos + 1);
            }

            acts.goToPage(pidx, bval);
        } else if (OZ.compareIgnoreCase(cmd, "parameter") == 0) {
            acts.applyFormChanges();
        } else if (OZ.compareIgnoreCase(cmd, "inversepaper") == 0) {
            acts.invertPageOrientation();
        } else if (OZ.compareIgnoreCase(cmd, "close_except_first_report") == 0) {
            acts.closeAllButFirstReport();
        } else if (OZ.compareIgnoreCase(cmd, "bankbookprint") == 0) {
            acts.printBankbook();
        } else if (OZ.compareIgnoreCase(cmd, "pagesetup") == 0) {
            acts.showPageSetup();
        } else if (OZ.compareIgnoreCase(cmd, "viewnormal") == 0) {
            acts.viewNormal(false);
        } else if (OZ.compareIgnoreCase(cmd, "viewnormal_all") == 0) {
            acts.viewNormal(true);
        } else if (OZ.compareIgnoreCase(cmd, "viewfittoframe") == 0) {
            acts.viewFitToFrame(false);
        } else if (OZ.compareIgnoreCase(cmd, "viewfittoframe_all") == 0) {
            acts.viewFitToFrame(true);
        } else if (OZ.compareIgnoreCase(cmd, "viewfittowidth") == 0) {
            acts.viewFitToWidth(false);
        } else if (OZ.compareIgnoreCase(cmd, "viewfittowidth_all") == 0) {
            acts.viewFitToWidth(true);
        } else if (OZ.compareIgnoreCase(cmd, "viewfittocontents") == 0) {
            acts.viewFitToContents(false);
        } else if (OZ.compareIgnoreCase(cmd, "viewfittocontents_all") == 0) {
            acts.viewFitToContents(true);
        } else if (OZ.compareIgnoreCase(cmd, "viewprintsize") == 0) {
            acts.viewPrintSize(false);
        } else if (OZ.compareIgnoreCase(cmd, "viewprintsize_all") == 0) {
            acts.viewPrintSize(true);
        } else if (OZ.compareIgnoreCase(cmd, "handtool") == 0) {
            acts.useHandTool();
        } else if (OZ.compareIgnoreCase(cmd, "edittool") == 0) {
            acts.useEditTool();
        } else if (OZ.compareIgnoreCase(cmd, "textselecttool") == 0) {
            acts.useTextSelectTool();
        } else if (OZ.compareIgnoreCase(cmd, "singlepage") == 0) {
            acts.setSinglePageLayout(false);
        } else if (OZ.compareIgnoreCase(cmd, "singlepage_all") == 0) {
            acts.setSinglePageLayout(true);
        } else if (OZ.compareIgnoreCase(cmd, "singlepagecontinuous") == 0) {
            acts.setSinglePageContinuousLayout(false);
        } else if (OZ.compareIgnoreCase(cmd, "singlepagecontinuous_all") == 0) {
            acts.setSinglePageContinuousLayout(true);
        } else if (OZ.compareIgnoreCase(cmd, "continuous") == 0) {
            acts.setContinuousLayout(false);
        } else if (OZ.compareIgnoreCase(cmd, "continuous_all") == 0) {
            acts.setContinuousLayout(true);
        } else if (OZ.compareIgnoreCase(cmd, "viewfittowidth_singlepagecontinuous") == 0) {
            acts.viewFitToWidthSinglePageContinuous();
        } else if (OZ.compareIgnoreCase(cmd, "viewfittoframe_singlepage") == 0) {
            acts.viewFitToFrameSinglePage();
        } else if (OZ.compareIgnoreCase(cmd, "home_report") == 0) {
            ctrl.navigateReport("home_report");
        } else if (OZ.compareIgnoreCase(cmd, "prev_report") == 0) {
            ctrl.navigateReport("prev_report");
        } else if (OZ.compareIgnoreCase(cmd, "next_report") == 0) {
            ctrl.navigateReport("next_report");
        } else if (OZ.compareIgnoreCase(cmd, "end_report") == 0) {
            ctrl.navigateReport("end_report");
        } else if (cmd.length() > 11 && OZ.compareIgnoreCase(cmd.substring(0, 11), "movereport=") == 0) {
            int idx = cmd.indexOf("=");
            if (idx > 0) {
                try {
                    boolean bval = false;
                    int pidx = 0;
                    String lowercmd = cmd.toLowerCase();
                    if (lowercmd.indexOf("ignorecommand") >= 0) {
                        int commaPos = lowercmd.indexOf(",");
                        bval = true;
                        pidx = NumberUtil.parseValidNumber(lowercmd.substring(idx + 1, commaPos));
                    } else {
                        pidx = NumberUtil.parseValidNumber(lowercmd.substring(idx + 1, lowercmd.length()));
                    }
                    ctrl.selectReport(pidx, false, bval, true);
                    if (ctrl.getExporter().isVisible()) {
                        int cntPage = ctrl.getPageCount(false);
                        ctrl.getExporter().runExport(true);
                        ctrl.getExporter().export(cntPage);
                    }
                } catch (ReportableException e_6) {
                }
            }
        } else if (cmd.length() > 11 && OZ.compareIgnoreCase(cmd.substring(0, 11), "showreport=") == 0) {
            int idx = cmd.indexOf("=");
            if (idx > 0) {
                try {
                    page = ctrl.getCurrentPage();
                    // currIdx and reviewIdx are read before the layout changes. currIdx is the
                    // current page index; reviewIdx is the page offset at the current report's
                    // render-mode-2 value minus one. Their difference is the position reused after
                    // relayout.
                    int currIdx = page.getRenderer().getCurrentPageIndex();
                    int reviewIdx = page.getRenderer().getPageModel(true)
                            .getPageOffset(page.getRenderMode2() - 1);
                    int pidx = NumberUtil.parseValidNumber(cmd.substring(idx + 1, cmd.length()));
                    PageView tview = ctrl.findPage(pidx);
                    if (tview != null) {
                        if (tview.getModel().isAutoFit()) {
                            tview.getModel().setAutoFit(false);
                            ctrl.renderReport(tview.getModel(), true);
                            // In this mode, each report whose flag is clear has its item
                            // deselected in the selected RowLayout, and every renderer's layout is
                            // marked invalid. If the shown report's renderer is in layout mode 18,
                            // it then reapplies its own layout mode and option.
                            if (ctrl.isAnyMode()) {
                                DocumentView rdv = null;
                                for (int i = 0; i < pages.getCount(); i++) {
                                    rdv = pages.get(i).getModel();
                                    if (!rdv.isAutoFit()) {
                                        ((RowLayout) ctrl.getSelectedRange()).setItemSelected(false, rdv.getRenderMode2());
                                        for (int di = 0; di < pages.getCount(); di++) {
                                            rdv = pages.get(di).getModel();
                                            rdv.getRenderer().setLayoutValid(false);
                                        }
                                    }
                                }
                                if (tview.getModel().getRenderer().getLayoutMode() == 18) {
                                    tview.getModel().getRenderer().setLayout(tview
                                            .getModel().getRenderer().getLayoutMode(), tview.getModel().getRenderer().getLayoutOption());
                                }
                            }
                            // Message 29 carries getPageCount(false) plus one, a slash, and
                            // getPageCount(true). The addition is done on integers before the
                            // concatenation, so 4 and 10 give "5/10".
                            if (ctrl.isAnyMode()) {
                                ctrl.postMessage(29, ctrl.getPageCount(false) + 1 + "/" + ctrl.getPageCount(true));
                            }
                        } else {
                            setBusy(false);
                            return;
                        }
                    }

                    if (ctrl.getPageView() != null)
                        ctrl.getPageView().requestRepaint();
                    // After relayout the offset is read again and the saved position is shifted
                    // onto it. For example, currIdx 12, reviewIdx 10 and newReviewIdx 15 give
                    // getDisplayIndex(17), and that result plus one is queued as command 1146.
                    if (ctrl.isAnyMode()) {
                        int newReviewIdx = page.getRenderer().getPageModel(true)
                                .getPageOffset(page.getRenderMode2() - 1);
                        pidx = page.getRenderer().getPageModel(true)
                                .getDisplayIndex(currIdx - reviewIdx + newReviewIdx);
                        ctrl.enqueueCommand(1146, Integer.valueOf(pidx + 1), Integer.valueOf(0));
                    }
                    ctrl.displayPage(page, true);

                    // When export settings exist, the export is rerun with the new page count
                    // after the set of shown reports changed.
                    if (ctrl.exportSettings != null) {
                        int cntPage = ctrl.getPageCount(false);
                        ctrl.getExporter().runExport(true);
                        ctrl.exportPage(cntPage);
                    }
                } catch (ReportableException e_7) {
                }
            }
        } else if (cmd.length() > 11 && OZ.compareIgnoreCase(cmd.substring(0, 11), "hidereport=") == 0) {
            int idx = cmd.indexOf("=");
            if (idx > 0) {
                try {
                    int pidx = NumberUtil.parseValidNumber(cmd.substring(idx + 1, cmd.length()));
                    DocumentView rdv = null;
                    if (ctrl.getReport(pidx) != null &&
                            !ctrl.getReport(pidx).isAutoFit()) {
                        // the last visible report without a group name must stay visible
                        if (OZ.isNullOrEmptyText(ctrl
                                .getReport(pidx).peekPendingResult().getViewOptions().getGroupName())) {
                            // flag becomes true only if another report has an empty group name, is
                            // not excluded and is not flagged; otherwise the hide is refused. For
                            // example, with reports 0 and 1 both ungrouped and 1 already flagged,
                            // hiding 0 finds no such report and returns.
                            flag = false;
                            for (int i = 0; i < pages.getCount(); i++) {
                                if (i == pidx) continue;
                                if (OZ.isNullOrEmptyText(ctrl
                                        .getReport(i).peekPendingResult().getViewOptions().getGroupName()) &&
                                        !ctrl.getReport(i).peekPendingResult().getViewOptions().isExcluded() &&
                                        !ctrl.getReport(i).isAutoFit()) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                setBusy(false);
                                return;
                            }
                        }

                        // After flagging, the page cursor is set for the report's render-mode-2
                        // value. In this mode every flagged report is marked selected in the
                        // RowLayout and all layouts are invalidated before the repaint.
                        PageView tview = ctrl.findPage(pidx);
                        if (tview != null) {
                            tview.getModel().setAutoFit(true);
                            ctrl.setPageCursor(tview.getModel().getRenderMode2(), true);
                            if (ctrl.isAnyMode()) {
                                for (int i = 0; i < pages.getCount(); i++) {
                                    rdv = pages.get(i).getModel();
                                    if (rdv.isAutoFit()) {
                                        ((RowLayout) ctrl.getSelectedRange()).setItemSelected(true, rdv.getRenderMode2());
                                    }
                                }
                                for (int i = 0; i < pages.getCount(); i++) {
                                    rdv = pages.get(i).getModel();
                                    rdv.getRenderer().setLayoutValid(false);
                                }
                                if (tview.getModel().getRenderer().getLayoutMode() == 18) {
                                    tview.getModel().getRenderer().setLayout(tview.getModel()
                                            .getRenderer().getLayoutMode(), tview.getModel().getRenderer().getLayoutOption());
                                }
                                if (ctrl.getPageView() != null)
                                    ctrl.getPageView().requestRepaint();
                            }
                            if (ctrl.isAnyMode())
                                ctrl.postMessage(29, ctrl.getPageCount(false) + 1 + "/" + ctrl.getPageCount(true));
                        }
                        // If the current report is now flagged, the view moves to the nearest
                        // unflagged report that findNextVisibleReport returns; -1 means none and
                        // no move.
                        rdv = ctrl.getCurrentPage();
                        if (rdv.isAutoFit()) {
                            int np = findNextVisibleReport(pidx);
                            if (np > -1)
                                ctrl.showPageAt(np);
                            if (ctrl.isAnyMode() && np > -1) {
                                int tp = -1;
                                PageModel r_idx = ctrl.getReport(np).getRenderer()
                                        .getPageModel(true);
                                // np below pidx means the search went backward, so the view queues
                                // the viewX plus one of the first page of report np, narrowed with
                                // forReport when the page model is locked. Otherwise, for np of 1
                                // or more, the target is the display index of the page offset at
                                // report np-1's render-mode-2 value, plus one.
                                if (pidx > np) {
                                    if (r_idx.isLocked())
                                        r_idx = r_idx.forReport(np);
                                    ReportPage pp = r_idx.getFirstPage();
                                    if (pp != null)
                                        ctrl.enqueueCommand(1146, Integer.valueOf(pp
                                                .getViewX() + 1), Integer.valueOf(0));
                                } else if (np >= 1) {
                                    tp = r_idx.getPageOffset(ctrl.getReport(np - 1).getRenderMode2());
                                    tp = r_idx.getDisplayIndex(tp);
                                    ctrl.enqueueCommand(1146, Integer.valueOf(tp + 1), Integer.valueOf(0));
                                }
                            }
                        } else {
                            // The current report stays visible; unless the shared page view's
                            // layout mode is 1, its current page index plus one is queued as
                            // command 1146.
                            if (ctrl.isAnyMode() && ctrl.getPageView() != null &&
                                    ctrl.getPageView().getModel().getRenderer().getLayoutMode() != 1)
                                ctrl.enqueueCommand(1146, Integer.valueOf(rdv.getRenderer()
                                        .getCurrentPageIndex() + 1), Integer.valueOf(0));
                        }

                        ctrl.displayPage(rdv, true);

                        if (ctrl.exportSettings != null) {
                            int cntPage = ctrl.getPageCount(false);
                            ctrl.getExporter().runExport(true);
                            ctrl.exportPage(cntPage);
                        }
                    } else {
                        setBusy(false);
                        return;
                    }
                } catch (ReportableException e_8) {
                }
            }
        } else if (cmd.length() > 12 && OZ.compareIgnoreCase(cmd.substring(0, 12), "closereport=") == 0) {
            try {
                flag = false;

                int idx = cmd.indexOf("=");
                if (idx > 0) {
                    int pidx = 0;
                    boolean bval = false;
                    String lowercmd = cmd.toLowerCase();
                    if (lowercmd.indexOf("ignorecommand") >= 0) {
                        int commaPos = lowercmd.indexOf(",");
                        bval = true;
                        pidx = NumberUtil.parseValidNumber(lowercmd.substring(idx + 1, commaPos));
                    } else {
                        pidx = NumberUtil.parseValidNumber(lowercmd.substring(idx + 1, lowercmd.length()));
                    }

                    if (ctrl.getPageCount() > pidx && pidx > -1)
                        flag = true;
                    if (flag && pages != null) {
                        for (int i = 0; i < pages.getCount(); i++) {
                            if (pages.get(i).getModel().getRenderMode2() == pidx) {
                                ctrl.closePage(ctrl.getReport(pidx), bval);
                                break;
                            }
                        }
                    }
                }
            } catch (ReportableException e_9) {
            }
        } else if (cmd.length() > 5 && OZ.compareIgnoreCase(cmd.substring(0, 5), "zoom=") == 0) {
            acts.setZoomAndRefresh(
                    OZ.parseIntLenient(cmd.substring(cmd.indexOf("=") + 1, cmd.length())), false);
        } else if (cmd.length() > 9 && OZ.compareIgnoreCase(cmd.substring(0, 9), "zoom_all=") == 0) {
            acts.setZoomAndRefresh(
                    OZ.parseIntLenient(cmd.substring(cmd.indexOf("=") + 1, cmd.length())), true);
        } else if (cmd.length() > 8 && OZ.compareIgnoreCase(cmd.substring(0, 8), "minzoom=") == 0) {
            acts.setMinZoom(
                    OZ.parseIntLenient(cmd.substring(cmd.indexOf("=") + 1, cmd.length())), false);
        } else if (cmd.length() > 12 && OZ.compareIgnoreCase(cmd.substring(0, 12), "minzoom_all=") == 0) {
            acts.setMinZoom(
                    OZ.parseIntLenient(cmd.substring(cmd.indexOf("=") + 1, cmd.length())), true);
        } else if (cmd.length() > 8 && OZ.compareIgnoreCase(cmd.substring(0, 8), "maxzoom=") == 0) {
            acts.setMaxZoom(
                    OZ.parseIntLenient(cmd.substring(cmd.indexOf("=") + 1, cmd.length())), false);
        } else if (cmd.length() > 12 && OZ.compareIgnoreCase(cmd.substring(0, 12), "maxzoom_all=") == 0) {
            acts.setMaxZoom(
                    OZ.parseIntLenient(cmd.substring(cmd.indexOf("=") + 1, cmd.length())), true);
        } else if (OZ.compareIgnoreCase(cmd, "showhorizontalscroll_all") == 0 ||
                OZ.compareIgnoreCase(cmd, "show_horizontalscroll_all") == 0) {
            for (int i = 0; i < pages.getCount(); i++) {
                DocumentView tdv = pages.get(i).getModel();
                tdv.peekPendingResult().getViewOptions().setHideHorizontalScroll(false);
                tdv.getSession().requestRepaint();
            }
        } else if (OZ.compareIgnoreCase(cmd, "hidehorizontalscroll_all") == 0 ||
                OZ.compareIgnoreCase(cmd, "hide_horizontalscroll_all") == 0) {
            for (int i = 0; i < pages.getCount(); i++) {
                DocumentView tdv = pages.get(i).getModel();
                tdv.peekPendingResult().getViewOptions().setHideHorizontalScroll(true);
                tdv.getSession().requestRepaint();
            }
        } else if (OZ.compareIgnoreCase(cmd, "enable_zoombymouse_all") == 0) {
            for (int i = 0; i < pages.getCount(); i++) {
                DocumentView tdv = pages.get(i).getModel();
                tdv.peekPendingResult().getViewOptions().setZoomByMouse(true);
                tdv.getSession().requestRepaint();
            }
        } else if (OZ.compareIgnoreCase(cmd, "disable_zoombymouse_all") == 0) {
            for (int i = 0; i < pages.getCount(); i++) {
                DocumentView tdv = pages.get(i).getModel();
                tdv.peekPendingResult().getViewOptions().setZoomByMouse(false);
                tdv.getSession().requestRepaint();
            }
        } else if (OZ.compareIgnoreCase(cmd, "enable_zoombydoubletap_all") == 0) {
            for (int i = 0; i < pages.getCount(); i++) {
                DocumentView tdv = pages.get(i).getModel();
                tdv.peekPendingResult().getViewOptions().setZoomByDoubleTap(true);
                tdv.getSession().requestRepaint();
            }
        } else if (OZ.compareIgnoreCase(cmd, "disable_zoombydoubletap_all") == 0) {
            for (int i = 0; i < pages.getCount(); i++) {
                DocumentView tdv = pages.get(i).getModel();
                tdv.peekPendingResult().getViewOptions().setZoomByDoubleTap(false);
                tdv.getSession().requestRepaint();
            }
        } else if (OZ.compareIgnoreCase(cmd, "scroll_top") == 0) {
            if (ctrl.isAnyMode() &&
                    ctrl.getPageView() != null) {
                ctrl.getPageView().scrollToTop();
            } else {
                page.getSession().scrollToTop();
            }
        } else if (OZ.compareIgnoreCase(cmd, "find_silent") == 0) {
            FindSettings fp = ctrl.getCurrentPage().peekPendingResult().getFindOptions();
            String text = fp.getLabel();
            int mask = 1;
            if (OZ.compareIgnoreCase(fp.getDirection(), "up") == 0)
                mask &= 0xFFFFFFFE;
            if (fp.isUnderlined())
                mask |= 0x2;
            if (fp.isItalic())
                mask |= 0x4;
            ctrl.findText(true, text, mask);
        } else if (cmd.length() > 9 && OZ.compareIgnoreCase(cmd.substring(0, 9), "viewarea=") == 0) {
            try {
                // 44 is the ASCII code for a comma, so the text after "viewarea=" is split at
                // commas.
                String[] values = StringSplitter.split(44, cmd
                        .substring(9)
                );
                if (values.length > 3) {
                    // The target is the current report's session, or the shared page view when
                    // this mode is on and one exists.
                    PageView pview = ctrl.getCurrentPage().getSession();
                    if (ctrl.isAnyMode() &&
                            ctrl.getPageView() != null) {
                        pview = ctrl.getPageView();
                    }

                    if (pview != null) {
                        boolean immediate = false;

                        double st_x = OZ.parseDoubleLenient(values[0]);
                        double st_y = OZ.parseDoubleLenient(values[1]);
                        double en_x = OZ.parseDoubleLenient(values[2]);
                        double en_y = OZ.parseDoubleLenient(values[3]);
                        // Start values are clamped up to 0 and end values down to 1. A start above
                        // its end is left as is, and that later skips both the fitting and the
                        // centering; a start equal to its end skips only the fitting.
                        if (st_x < 0.0D)
                            st_x = 0.0D;
                        if (st_y < 0.0D)
                            st_y = 0.0D;
                        if (en_x > 1.0D)
                            en_x = 1.0D;
                        if (en_y > 1.0D)
                            en_y = 1.0D;

                        // A rate of 0 keeps the current zoom. The zoom-mode name is looked up in
                        // ViewerSettings.zoomModes and the layout name in
                        // ViewerSettings.pageLayouts, and a lookup that yields 0 keeps the current
                        // value. The word auto instead keeps the current rate and print scale and
                        // turns on fitting (pro).
                        if (values.length > 4) {
                            double rate_ = OZ.parseDoubleLenient(values[4]);
                            if (rate_ == 0.0D) {
                                rate_ = pview.getModel().peekPendingResult()
                                        .getViewOptions().getZoom();
                            }
                            int nZMode = pview.getModel().peekPendingResult()
                                    .getViewOptions().getPrintScale();
                            int nLMode = pview.getModel().getRenderer().getLayoutMode();
                            boolean pro = false;
                            if (values.length > 5) {
                                if (values[5].equals("auto")) {
                                    nZMode = 0;
                                    rate_ = pview.getModel().peekPendingResult()
                                            .getViewOptions().getZoom();
                                    pro = true;
                                } else {
                                    nZMode = OZ.parseIntLenient(
                                            String.valueOf(ViewerSettings.zoomModes.get(values[5]))
                                    );
                                }
                                if (nZMode == 0) {
                                    nZMode = pview.getModel().peekPendingResult().getViewOptions().getPrintScale();
                                }
                                if (values.length > 6) {
                                    nLMode = OZ.parseIntLenient(
                                            String.valueOf(ViewerSettings.pageLayouts
                                                    .get(values[6])
                                            )
                                    );
                                    if (nLMode == 0) {
                                        nLMode = pview.getModel().getRenderer().getLayoutMode();
                                    }
                                    if (values.length > 7) {
                                        immediate = (OZ.compareIgnoreCase("ignorecommand", values[7]) == 0);
                                    }
                                }
                            }

                            // Settings are applied only if the print scale or layout differs, or
                            // the scale is 100 and the rate differs by more than 0.001. In this
                            // mode every report gets the new scale, layout and zoom, with the
                            // layout set once on pview's renderer; otherwise only the current
                            // report changes.
                            if (nZMode != pview.getModel().peekPendingResult().getViewOptions().getPrintScale() ||
                                    nLMode != pview.getModel().getRenderer().getLayoutMode() ||
                                    (nZMode == 100 &&
                                            Math.abs(rate_ - pview.getModel().peekPendingResult().getViewOptions().getZoom()) > 0.001D)) {
                                if (ctrl.isAnyMode()) {
                                    for (int i = 0; i < pages.getCount(); i++) {
                                        DocumentView tdv = pages.get(i).getModel();
                                        tdv.peekPendingResult().getViewOptions().setPrintScale(nZMode);
                                        tdv.peekPendingResult().getViewOptions().setLayoutMode(nLMode);
                                    }
                                    pview.getModel().getRenderer().setLayout(nLMode,
                                            pview.getModel().getRenderer().getLayoutOption());

                                    for (int i = 0; i < pages.getCount(); i++) {
                                        DocumentView tdv = pages.get(i).getModel();
                                        tdv.applyZoomAtPercent(rate_, true, nZMode);
                                    }
                                } else {
                                    page.peekPendingResult().getViewOptions().setPrintScale(nZMode);
                                    page.peekPendingResult().getViewOptions().setLayoutMode(nLMode);
                                    page.getRenderer().setLayout(nLMode,
                                            page.getRenderer().getLayoutOption());

                                    page.applyZoomAtPercent(rate_, true, nZMode);
                                }
                            }

                            if (pro) {
                                // "auto": pick the zoom rate that fits the requested area into the visible rectangle
                                Rectangle rect1 = pview.canvas.getVisibleRect();
                                Dimension m_view = new Dimension(rect1.width, rect1.height);
                                Point2 m_bkgsize = pview.getPageSize();
                                if (m_bkgsize.x > 0 && m_bkgsize.y > 0 &&
                                        !(st_x >= en_x) && !(st_y >= en_y)) {
                                    double _cur_rate = pview.getModel().peekPendingResult()
                                            .getViewOptions().getZoom();
                                    // Each scale is the visible size over the page size, capped at
                                    // 1, then divided by the area's share and multiplied by the
                                    // current rate; the smaller result wins. For example, a
                                    // 600x400 view, a 1000x800 page, rate 100 and an area 0.2 wide
                                    // and 0.25 high give 300 and 200, so 200.
                                    double _new_sx = m_view.getWidth() / m_bkgsize.x;
                                    if (_new_sx > 1.0D)
                                        _new_sx = 1.0D;
                                    double _new_sy = m_view.getHeight() / m_bkgsize.y;
                                    if (_new_sy > 1.0D) _new_sy = 1.0D;

                                    double _new_rate = Math.min(_new_sx / (en_x - st_x) * _cur_rate,
                                            _new_sy / (en_y - st_y) * _cur_rate);
                                    // The fitted rate takes effect only when it differs from the
                                    // current one by more than 0.001. It then forces print scale
                                    // 100 on all reports in this mode, or on the current report
                                    // otherwise.
                                    if (Math.abs(_cur_rate - _new_rate) > 0.001D) {
                                        nZMode = 100;
                                        if (ctrl.isAnyMode()) {
                                            for (int i2 = 0; i2 < pages.getCount(); i2++) {
                                                DocumentView tdv = pages.get(i2).getModel();
                                                tdv.peekPendingResult().getViewOptions().setPrintScale(nZMode);
                                            }

                                            for (int i2 = 0; i2 < pages.getCount(); i2++) {
                                                DocumentView tdv = pages.get(i2).getModel();
                                                tdv.applyZoomAtPercent(_new_rate, true, nZMode);
                                            }
                                        } else {
                                            page.peekPendingResult().getViewOptions().setPrintScale(nZMode);
                                            page.applyZoomAtPercent(_new_rate, true, nZMode);
                                        }
                                    }
                                }
                            }
                        }

                        // The view is centered on the midpoint of the area: the midpoint fraction
                        // times the page size, minus half the visible size. For example, an area
                        // from 0.25 to 0.75 on a 1000x800 page in a 600x400 view gives 500 - 300 =
                        // 200 and 400 - 200 = 200.
                        if (st_x <= en_x && st_y <= en_y) {
                            Rectangle rect1 = pview.canvas.getVisibleRect();
                            Dimension m_view = new Dimension(rect1.width, rect1.height);
                            Point2 m_bkgsize = pview.getPageSize();
                            st_x = m_bkgsize.x * (st_x + en_x) / 2.0D;
                            st_y = m_bkgsize.y * (st_y + en_y) / 2.0D;
                            st_x -= m_view.width / 2.0D;
                            st_y -= m_view.height / 2.0D;

                            pview.setViewPosition(new oz.client.Point2(st_x, st_y));
                            pview.updatePosition();
                        }

                        // When ignorecommand is the eighth value, pview.popup is recomputed with
                        // PageAlignment.compute right away and queued commands with id 2133 are
                        // removed.
                        if (immediate) {
                            PageAlignment tobj = pview.popup;
                            pview.popup = PageAlignment.compute(pview);
                            if (tobj != null)
                                tobj = null;
                            ctrl.removeQueuedCommands(2133);
                        }
                    }

                }
            } catch (ReportableException e_10) {
            }
        } else if (cmd.length() > 16 && OZ.compareIgnoreCase(cmd.substring(0, 16), "closemessagebox=") == 0) {
            String bname = "";
            String fname = "";
            boolean bval = false;

            ObjectList cmds = ObjectList.fromArray(cmd
                    .substring(cmd.indexOf("=") + 1).split(","));

            for (int i = 0; i < cmds.count(); i++) {
                String pi = (String) cmds.get(i);
                int j = pi.indexOf("=");
                String pv = pi.substring(0, j);
                String pp = pi.substring(j + 1);
                if (OZ
                        .compareIgnoreCase(pv, "buttonaction") == 0) {
                    bname = pp;
                } else if (OZ
                        .compareIgnoreCase(pv, "functionname") == 0) {
                    fname = pp;
                } else if (OZ
                        .compareIgnoreCase(pv, "ignorecommand") == 0) {
                    if (OZ.compareIgnoreCase(pp, "true") == 0)
                        bval = true;
                }

            }
            // handleEvent is called once, with the values collected from all pairs.
            ctrl.handleEvent(bname, fname, bval);
        } else if (cmd.length() > 22 && OZ.compareIgnoreCase(cmd.substring(0, 22), "trigger_ozcustomevent=") == 0) {
            String fname = cmd.substring(22, cmd.length());
            ctrl.fireCustomEvent("ScriptFunction", fname);
        } else if (ctrl.isFormEnabled()) {
            if (OZ.compareIgnoreCase(cmd, "hide_comment_at_inputmode") != 0 &&
                    OZ.compareIgnoreCase(cmd, "hide_comment_at_inputmode_all") != 0) {

                // Showing comments in input mode updates the controller's comment options,
                // refreshes the comment bar and raises checkAll, so the tail of this method also
                // runs.
                if (OZ.compareIgnoreCase(cmd, "show_comment_at_inputmode") == 0 || OZ
                        .compareIgnoreCase(cmd, "show_comment_at_inputmode_all") == 0) {
                    ctrl.getSettings().getCommentOptions()
                            .setHideAtInputMode(false);

                    acts.refreshCommentBar(false);
                    this.checkAll = true;
                } else if (OZ.compareIgnoreCase(cmd, "mode_input_all") == 0) {
                    ctrl.enableDesignMode();

                    acts.refreshEditState(false, true);
                    if ((omask & 0x2) != 0)
                        if (ctrl.getSettings().getCommentOptions()
                                .isCommentBarShown()) {
                            ctrl.startFormMode();
                        } else {
                            ctrl.stopFormMode();
                        }
                } else if (OZ.compareIgnoreCase(cmd, "mode_comment_all") == 0) {
                    ctrl.disableDesignMode();

                    acts.refreshEditState(false, true);
                    if ((omask & 0x2) != 0)
                        if (ctrl.getSettings().getCommentOptions()
                                .isCommentBarShown()) {
                            ctrl.startFormMode();
                        } else {
                            ctrl.stopFormMode();
                        }
                } else if (OZ.compareIgnoreCase(cmd, "show_commentbar_all") == 0) {
                    ctrl.startFormMode();
                    if ((omask & 0x1) != 0)
                        acts.refreshCommentBar(false);
                } else if (OZ.compareIgnoreCase(cmd, "hide_commentbar_all") == 0) {
                    ctrl.stopFormMode();
                    if ((omask & 0x1) != 0)
                        acts.refreshCommentBar(false);
                } else if (OZ.compareIgnoreCase(cmd, "commentbar_pen_all") == 0) {
                    acts.onPenAction();

                    acts.refreshCommentBar(false);
                } else if (OZ.compareIgnoreCase(cmd, "commentbar_highlightpen_all") == 0) {
                    acts.onHighlightAction();

                    acts.refreshCommentBar(false);
                } else if (OZ.compareIgnoreCase(cmd, "commentbar_eraser_all") == 0) {
                    acts.onEraserAction();

                    acts.refreshCommentBar(false);
                } else if (OZ.compareIgnoreCase(cmd, "commentbar_clear_all") == 0) {
                    acts.onConfirmAction();

                    acts.refreshCommentBar(false);
                } else if (OZ.compareIgnoreCase(cmd, "commentbar_update_all") == 0) {
                    acts.refreshCommentBar(false);
                } else if (OZ.compareIgnoreCase(cmd, "enable_input_all") == 0) {
                    ctrl.expandAll();
                } else if (OZ.compareIgnoreCase(cmd, "disable_input_all") == 0) {
                    ctrl.collapseAll();
                } else if (cmd.length() > 16 && OZ.compareIgnoreCase(OZ
                        .left(cmd, 16), "enable_input_at=") == 0) {
                    ctrl.expandGroup(cmd.substring(cmd.indexOf("=") + 1, cmd.length()));
                } else if (cmd.length() > 17 && OZ.compareIgnoreCase(OZ
                        .left(cmd, 17), "disable_input_at=") == 0) {
                    ctrl.collapseGroup(cmd.substring(cmd.indexOf("=") + 1, cmd.length()));
                } else if ((cmd.length() >= 10 && OZ
                        .compareIgnoreCase(OZ.left(cmd, 10), "memo_data=") == 0) || (
                        cmd.length() >= 14 && OZ
                                .compareIgnoreCase(OZ.left(cmd, 14), "set_memo_data=") == 0)) {
                    PageView pview = ctrl.getPageView();
                    if (pview != null)
                        pview.commitInput(pview.getCurrentInput());
                    ctrl.loadPage(cmd
                            .substring(cmd.indexOf("=") + 1, cmd.length()), page);
                } else if ((cmd.length() > 13 && OZ
                        .compareIgnoreCase(OZ.left(cmd, 13), "memo_data_at=") == 0) || (
                        cmd.length() > 17 && OZ
                                .compareIgnoreCase(OZ.left(cmd, 17), "set_memo_data_at=") == 0)) {
                    String fname = cmd.substring(cmd.indexOf("=") + 1, cmd.length());
                    String f_name = "";
                    int pidx = -1;
                    if (fname.length() > 0) {
                        try {
                            int idx = fname.indexOf("=");
                            if (idx > 0) {
                                pidx = NumberUtil.parseValidNumber(fname.substring(0, idx));
                                f_name = fname.substring(idx + 1);
                            }
                        } catch (ReportableException e_11) {
                        }

                        if (pidx > -1) {
                            PageView pvp = ctrl.findPage(pidx);
                            if (pvp != null) {
                                PageView pview = ctrl.getPageView();
                                if (pview != null)
                                    pview
                                            .commitInput(pview.getCurrentInput());
                                ctrl
                                        .loadPage(f_name, pvp.getModel());
                            } else {
                                return;
                            }
                        }
                    }
                } else if (cmd.length() > 14 && OZ.compareIgnoreCase(OZ
                        .left(cmd, 14), "set_stylejson=") == 0) {
                    page.peekPendingResult().getFormOptions().setStyleJson(cmd
                            .substring(cmd.indexOf("=") + 1, cmd.length()));
                    page.getSession().refreshNodes();
                } else if (cmd.length() > 17 && OZ.compareIgnoreCase(OZ
                        .left(cmd, 17), "set_stylejson_at=") == 0) {
                    String fname = cmd.substring(cmd.indexOf("=") + 1, cmd.length());
                    String f_name = "";
                    int pidx = -1;
                    if (fname.length() > 0) {
                        try {
                            int idx = fname.indexOf("=");
                            if (idx > 0) {
                                pidx = NumberUtil.parseValidNumber(fname.substring(0, idx));
                                f_name = fname.substring(idx + 1);
                            }
                        } catch (ReportableException e_12) {
                        }

                        if (f_name.length() > 0 && pidx > -1) {
                            PageView pvp = ctrl.findPage(pidx);
                            if (pvp != null) {
                                pvp.getModel().peekPendingResult().getFormOptions().setStyleJson(f_name);
                                pvp.refreshNodes();
                            } else {
                                return;
                            }
                        }
                    }
                } else if (cmd.length() > 15 && OZ.compareIgnoreCase(OZ
                        .left(cmd, 15), "displayname_at=") == 0) {
                    String fname = cmd.substring(cmd.indexOf("=") + 1, cmd.length());
                    if (fname.length() > 0) {
                        String f_name = "";
                        int pidx = -1;
                        try {
                            int idx = fname.indexOf("=");
                            if (idx > 0) {
                                pidx = NumberUtil.parseValidNumber(fname.substring(0, idx));
                                f_name = fname.substring(idx + 1);
                            }
                        } catch (ReportableException e_13) {
                        }
                        if (f_name.length() > 0 && pidx > -1) {
                            PageView pvp = ctrl.findPage(pidx);
                            if (pvp != null) {
                                pvp.getModel().peekPendingResult().getReportSettings("")
                                        .setDisplayName(f_name);
                            } else {
                                return;
                            }
                        }
                    }
                }
            } else {
                // Reached only for hide_comment_at_inputmode and its _all form: the controller
                // hides comments in input mode, the bar is refreshed and checkAll is raised.
                ctrl.getSettings().getCommentOptions()
                        .setHideAtInputMode(true);

                acts.refreshCommentBar(false);
                this.checkAll = true;
            }
        }
        // Once checkAll is set, the omask bits decide the follow-up. 0x1 refreshes the comment bar
        // and calls zoomIn on the page view, 0x2 starts or stops form mode to match
        // isCommentBarShown, and 0x4 calls zoomIn. With omask 0 nothing more happens.
        if (this.checkAll) {
            if ((omask & 0x1) != 0) {
                acts.refreshCommentBar(false);
                if (ctrl.getPageView() != null)
                    ctrl.getPageView().zoomIn();
            }
            if ((omask & 0x2) != 0) {
                if (ctrl.getSettings().getCommentOptions().isCommentBarShown()) {
                    ctrl.startFormMode();
                } else {
                    ctrl.stopFormMode();
                }
            }
            if ((omask & 0x4) != 0 &&
                    ctrl.getPageView() != null) {
                ctrl.getPageView().zoomIn();
            }
        }

        // Normal end: busy is cleared after the matched branch and the tail have run.
        setBusy(false);
    }

    /**
     * Applies parameter settings to the reports a command targets, then runs the command once
     * through execute. fname and sett feed CompositeParams, and msg decides the targets. The only
     * return value is 0.
     */
    public int applyCommand(String msg, String fname, String sett) {
        ReportController ctrl = getOwner();
        PageCollection pages = ctrl.getPages();
        ViewerActions acts = ctrl.getContext();

        // cmd keeps the text as given, including any ",ignoreendedit", and is what execute
        // receives. msg has that marker removed and drives the targeting and the name checks
        // below.
        String cmd = msg;
        msg = OZ.replaceText(msg, ",ignoreendedit", "");

        boolean for_all = false;
        DocumentView page = null;
        boolean bPage = false;
        // The part before the first '=' picks the targets: an _all ending means every report, an
        // _at ending means the list after '='. With no '=', only an _all ending is checked. For
        // example, "zoom_all=150" targets all, "save_at=2" targets "2", "mode_input_all" targets
        // all and "zoom=150" only the current report.
        int pnum = msg.indexOf('=');
        if (pnum > 0) {
            String tstr = OZ.left(msg, pnum);
            if (tstr.length() > 4 && OZ.compareIgnoreCase(OZ
                    .right(tstr, 4), "_all") == 0) {
                for_all = true;
            } else if (tstr.length() > 3 && OZ
                    .compareIgnoreCase(OZ.right(tstr, 3), "_at") == 0) {
                bPage = true;
            }
        } else {
            if (msg.length() > 4 && OZ
                    .compareIgnoreCase(OZ.right(msg, 4), "_all") == 0) {
                for_all = true;
            }
        }

        // bits passed to execute(): which comment option states changed
        int omask = 0;

        // spages holds target indexes as strings: the comma-split text after '=' for _at, "0" up
        // to the count minus one for _all, or the current report's render-mode-2 value. With no
        // current report the list stays empty and only execute runs.
        ObjectList spages = new ObjectList(String.class);

        if (bPage) {
            String str = msg.substring(pnum + 1);
            StringSplitter.splitInto(",", str, spages);
        } else if (for_all) {
            for (int i = 0; i < pages.getCount(); i++) {
                spages.add(String.format("%d", Integer.valueOf(i)));
            }
        } else {
            page = ctrl.getCurrentPage();
            if (page != null) {
                spages.add(String.format("%d", Integer.valueOf(page.getRenderMode2())));
            }
        }

        // One parameter set is built from the cache path, fname and the app settings, initialized
        // once, and then applied to every target.
        SettingsApplier applier = new SettingsApplier();
        CompositeParams pc_inputs = new CompositeParams(ctrl
                .getAppModel().getCachePath(""), fname, ctrl.getAppModel().getSettings());

        pc_inputs.initialize(null, fname, sett);

        for (int i = 0; i < spages.size(); i++) {
            String npage = (String) spages.get(i);
            // Entries that findPage cannot resolve to a page view are skipped.
            PageView pview = ctrl.findPage(OZ.parseIntLenient(npage));

            page = (pview != null) ? pview.getModel() : null;
            if (page == null) {
                continue;
            }

            // Each input entry's ItemList is copied before the settings load and written back into
            // the new context afterwards, so entered values replace any loaded entries with the
            // same key.
            StringMap svmap_ = new StringMap();
            for (Map.Entry ei : (Set<Map.Entry>) page.peekPendingResult()
                    .getInputOptions().entries.entrySet()) {
                ItemList ll = new ItemList();
                ((ItemList) ei.getValue()).copyTo(ll);
                svmap_.put(ei.getKey(), ll);
            }

            boolean bval = false;

            // For the comment-related commands, the controller's comment options first take this
            // report's own, so the three flags read below describe this report; bval then triggers
            // the comparison after the load.
            if (OZ
                    .compareIgnoreCase(msg, "commentbar_pen_all") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "commentbar_highlightpen_all") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "commentbar_eraser_all") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "commentbar_clear_all") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "commentbar_update_all") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "mode_comment_all") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "mode_input_all") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "show_commentbar_all") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "hide_commentbar_all") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "hide_comment_at_inputmode") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "show_comment_at_inputmode") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "hide_comment_at_inputmode_all") == 0 ||
                    OZ
                            .compareIgnoreCase(msg, "show_comment_at_inputmode_all") == 0) {
                ctrl.getSettings().getCommentOptions()
                        .copyFrom(page.peekPendingResult().getCommentOptions());
                bval = true;
            }

            // The memory-stream save commands need a job; one is created on the first target if
            // none exists, before the check that records into it.
            if ((OZ.compareIgnoreCase(msg, "save_memorystream") == 0 || OZ
                    .compareIgnoreCase(msg, "savedm_memorystream") == 0 || (
                    msg.length() > 21 && OZ
                            .compareIgnoreCase(msg.substring(0, 21), "save_memorystream_at=") == 0)) &&
                    ctrl.currentJob == null) {
                ctrl.currentJob = new SelectionState();
            }
            // These three flags are read before the new context is installed and compared with the
            // controller's settings afterwards to build omask.
            boolean bConfirm = ctrl.getSettings().getCommentOptions().isCommentEnabled();
            boolean bEdit = ctrl.getSettings().getCommentOptions().isCommentBarShown();
            boolean bEndEdit = ctrl.getSettings().getCommentOptions().isCommentLayerShown();

            // The new context starts as a copy of the pending one and then receives the loaded
            // settings.
            ViewerContext res = new ViewerContext();
            page.peekPendingResult().copyTo(res);

            applier.loadSettingsInto(pc_inputs, res, "");

            // For a job whose startIndex is 0, the report's saved index and its pending result are
            // stored in the job before the new context replaces that result.
            if (ctrl.currentJob != null && ctrl.currentJob.startIndex == 0) {
                ctrl.currentJob.endIndex = page.getSavedIndex();
                ctrl.currentJob.selection = page.takePendingResult();
            }

            page.setPendingResult(res);

            for (Map.Entry ei : (Set<Map.Entry>) svmap_.entrySet()) {
                res.getInputOptions().entries.put(ei.getKey(), ei.getValue());
            }
            svmap_ = null;

            // The renderer and every ReportLoader among the report's attributes are pointed at the
            // new context, so all of them read the updated options.
            page.getRenderer().context = res;
            for (Map.Entry ei : (Set<Map.Entry>) page.getAttributes().entrySet()) {
                ((ReportLoader) ei.getValue()).setOptions(res);
            }

            // Each flag that differs from its earlier value sets its bit: 0x1 for comment enabled,
            // 0x2 for comment bar shown, 0x4 for comment layer shown. Bits accumulate over all
            // targets, and the current report is refreshed once per target.
            if (bval) {
                res.getCommentOptions().copyFrom(ctrl
                        .getSettings().getCommentOptions());
                if (bConfirm != ctrl.getSettings().getCommentOptions().isCommentEnabled()) {
                    omask |= 0x1;
                }
                if (bEdit != ctrl.getSettings().getCommentOptions().isCommentBarShown()) {
                    omask |= 0x2;
                }
                if (bEndEdit != ctrl.getSettings().getCommentOptions().isCommentLayerShown()) {
                    omask |= 0x4;
                }
                acts.refreshDocument(ctrl.getCurrentPage());
            }
        }

        // execute runs once after all targets, with the unmodified command and the combined mask.
        execute(cmd, omask);

        return 0;
    }

    /**
     * Returns is_working, which execute sets for the span of its work.
     */
    public boolean getBusy() {
        return this.is_working;
    }

    /**
     * execute sets this at its start and clears it before its returns; callers may also set it
     * directly.
     */
    public void setBusy(boolean val) {
        this.is_working = val;
    }


    /**
     * Returns the index of the first report after page_idx whose flag (isAutoFit) is clear, or,
     * failing that, the closest such report before it. It returns -1 if every other report is
     * flagged or missing. For example, with four reports, page_idx 3 and report 2 clear gives 2;
     * page_idx 1 with reports 0 and 2 clear gives 2, because the forward search runs first.
     */
    public int findNextVisibleReport(int page_idx) {
        ReportController ctrl = getOwner();
        PageCollection pages = ctrl.getPages();

        for (int i = page_idx + 1; i < pages.getCount(); i++) {
            if (ctrl.getReport(i) != null &&
                    !ctrl.getReport(i).isAutoFit())
                return i;
        }
        for (int i = page_idx - 1; i > -1; i--) {
            if (ctrl.getReport(i) != null &&
                    !ctrl.getReport(i).isAutoFit())
                return i;
        }
        return -1;
    }
}
