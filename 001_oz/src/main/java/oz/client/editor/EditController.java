/*
 * Captures handwritten pen and highlighter strokes, eraser drags and dropped shapes on a
 * transparent overlay above one report page, and writes them into the page's penData as stroke
 * commands. A left press starts a stroke in page units (pixels divided by the current zoom), drags
 * append points and draw each segment at once or hit-test for erasing, and a release starts a
 * one-second, non-repeating timer. flush then turns the buffered lines into stroke commands
 * through buildStrokes, adds ShapeEntry records and notifies the controller. paint replays the
 * stored penData and then draws any stroke still in progress. The step field is shared state that
 * orders all of this: 1 while drawing, 0 when idle, -1 once committing or blocked.
 */
package oz.client.editor;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

import app.core.Bounds;
import app.core.IntList;
import app.core.IntPoint;
import app.core.OZ;
import oz.client.Point2;
import oz.client.canvas.PageRenderer;
import oz.client.cache.CopyEntry;
import oz.client.cache.EntryManager;
import oz.client.cache.ShapeEntry;
import app.client.shape.StyledShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;
import oz.b.writer.GraphicsCommand;
import oz.b.writer.ResourceCache;
import oz.b.writer.StrokeWriter;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;
import oz.viewer.form.ViewerUtil;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.CommentProps;

/**
   ペンによる手書き入力を管理するコンポーネント
*/
public class EditController extends JPanel
                            implements AWTEventListener, ComponentListener, MouseInputListener {

    /**
     * Page whose penData is read, replaced and erased from, and whose penEditor marks whether this
     * overlay has a stroke pending.
     */
    private ReportPage page;
    private PageView pv;
    /**
     * Latest recorded pen position in this component's pixel coordinates; drawSegment and the
     * eraser move it on after each drag.
     */
    private int pressedX; // 現在のペン座標
    private int pressedY;
    /**
     * Position before pressedX/pressedY, used as the start of the midpoint curve in drawSegment.
     */
    private int prevX; // 直前のペン座標
    private int prevY;
    /**
     * Passed unchanged to the controller's notifyDrawn and notifyErased calls.
     */
    private int sepPageId;
    private boolean editable;

    /**
     * 1 while a stroke is being drawn, 0 when idle, and -1 after flush has started, the component
     * was hidden or moved, or applyShape ran; only mousePressed sets it back to 1 or 0.
     */
    private int step; // 状態
    /**
     * The pending auto-commit, if any; scheduleFlush replaces it and flush stops it, so at most
     * one is held here.
     */
    private Timer timer;
    /**
     * When false, contains rejects every point and dispatched mouse events on this panel or its
     * children are consumed.
     */
    private boolean editMode;

    /**
     * Buffered strokes not yet committed; each inner list holds one stroke's points in page units.
     * flush and applyShape replace it with an empty list.
     */
    private java.util.LinkedList<java.util.LinkedList<Point2>> lines = new java.util.LinkedList<java.util.LinkedList<Point2>>();
    private java.util.LinkedList<Point2> currentLine; // 描画中の筆跡 (消しゴム時は null)
    /**
     * Together with lineType, limits interim notifyDrawn calls during a drag to one per interval.
     */
    private long lastRepaintTime; // 最後のペン点描の時刻

    /**
     * Cursor loaded lazily by mouseMoved; setting it to null makes the next move load it again for
     * the current pen mode.
     */
    private Cursor cursor; // マウスカーソル

    /**
       コンストラクタ
    */
    public EditController(ReportPage page, PageView pv, Bounds b,
            int sepPageId, boolean editable) {

        this.editable = editable;
        this.sepPageId = sepPageId;

        lastRepaintTime = 0;
        cursor = null;
        step = 0;

        this.page = page;
        this.pv = pv;

        editMode = false;

        // A toolkit-wide listener also sees mouse events aimed at child components; detach must
        // remove it, or the toolkit keeps this panel alive.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK |
                                                        AWTEvent.MOUSE_MOTION_EVENT_MASK);

        addMouseListener(this);
        addMouseMotionListener(this);

        // コンポーネントを配置
        setBounds(new Rectangle(b.left, b.top, b.width(), b.height()));
        // Not opaque, so the page under the overlay stays visible.
        setOpaque(false);
        setVisible(true);

        // In Swing the child at index 0 is painted last, so the overlay draws on top of the other
        // overlay children.
        this.pv.overlay.add(this, 0);
    }

    /**
       コンポーネントを削除
    */
    public void detach() {
        // Cleared before flush so redraw checks stop using this overlay even when flush returns
        // early because a stroke is in progress.
        page.penEditor = null; // 再描画チェックで描画を行なわない指示
        flush(false);
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        if (getParent() != null) {
            getParent().remove(this);
        }
    }

    /**
       領域を移動
    */
    public void setArea(Bounds cv1) {
        // Converts the right/bottom edges of the bounds into a width and height.
        setBounds(cv1.left, cv1.top, cv1.right - cv1.left,
                  cv1.bottom - cv1.top);
    }

    /**
       編集モード設定
    */
    public void setEditMode(boolean editMode) {
        // Pending strokes are committed under the old mode before the switch; the null cursor is
        // reloaded for the new mode on the next mouse move.
        cursor = null;
        flush(false);
        this.editMode = editMode;
    }

    @Override
    public boolean contains(int px, int py) {
        // Returning false makes Swing's hit-testing pass the mouse through to the components
        // underneath while not editing.
        if (!editMode) {
            return false;
        }
        return super.contains(px, py);
    }

    public void eventDispatched(AWTEvent e) {
        if (e instanceof MouseEvent) {
            // 監視対象外のイベントは無視
            if (!SwingUtilities.isDescendingFrom(((MouseEvent)e).getComponent(), this)) {
                return;
            }

            // 編集モードでなければイベントを消費する
            if (!editMode) {
                ((MouseEvent)e).consume();
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;

        // Commits idle buffered strokes first so they are drawn from penData below; while a stroke
        // is being drawn step is positive and this call returns at once.
        flush(false);
        
        DocumentView dv = pv.documentView();

        if (page.penData != null) {
            // Renderer scale is zoom percent times layout scale, e.g. 150% on a layout scale of 1
            // gives 1.5.
            PageRenderer pr = new PageRenderer(
                g2, page.document.settings.properties, true,
                page.document.settings.getLayoutMode(),
                page.document.settings.styleMask,
                page.document.settings.getRowHeight(),
                dv.dpi(),
                (float)dv.zoomPercent() / 100.0f * page.getLayout().scale(),
                null, 3);

            boolean gridPrintStyle = dv.viewOptions().isGridPrintStyle();
            if (!gridPrintStyle) {
                PageItem pi = page.getLayout();
                // Committed strokes were stored with the page origin added, unless grid print
                // style is on. Shifting back by the origin here draws them where they were drawn
                // on this pad; shifting forward afterwards keeps the renderer's transform balanced.
                pr.translate(-pi.origin().x, -pi.origin().y);
            }

            // Replays the stored stroke commands through the renderer.
            GraphicsCommand gc = new GraphicsCommand(page.penData);
            gc.setOutput(pr);
            gc.writeDocument();

            if (!gridPrintStyle) {
                PageItem pi = page.getLayout();
                pr.translate(pi.origin().x, pi.origin().y);
            }
        }

        if (step > 0) { // 描画中

            // サイズを調整する
            double zoom = (dv.zoomPercent() / 100.0) * page.getLayout().scale() *
                dv.dpi() / 72.0;

            Object old = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // 新規に描き込む場合の色
            int color = 0x55FF7733;
            float width = 5.0f;

            // プロパティを設定
            CommentProps field = pv.controller.getSettings().getCommentOptions();
            // Mode 0 forces full opacity by OR-ing 0xFF into the alpha byte; mode 1 maps the
            // transparency percent to alpha, e.g. 40 × 2.55 = 102 (0x66).
            switch (field.getPenMode()) {
            case 0:
                color = 0xFF000000 | field.getPenColor();
                width = field.getPenSize();
                break;

            case 1:
                color = ((int)(2.55 * field.getTransparency()) << 24) | field.getHighlightColor();
                width = field.getHighlighterSize();
                break;

            case 2:
                flush(false);
                break;
            }

            // The stroke width is given in page units and scaled like the points, so lines keep
            // their thickness relative to the page at any zoom.
            g2.setStroke(new BasicStroke(OZ.toFloat(width * zoom), 
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.setColor(new Color(OZ.red(color), OZ.green(color), OZ.blue(color), OZ.alpha(color)));

            for (java.util.LinkedList<Point2> list: lines) {
                
                if (list.isEmpty()) {
                    continue;
                }

                // 1 点のみの場合は描けない
                if (list.getFirst() == list.getLast()) {
                    continue;
                }

                // Each point is a control point and every curve ends halfway to the next point,
                // e.g. (0,0),(10,0),(10,10) gives moveTo (0,0), quadTo (0,0)→(5,0), quadTo
                // (10,0)→(10,5); the path stops short of the last point.
                GeneralPath pen = new GeneralPath();
                Iterator<Point2> i = list.iterator();
                Point2 before, p = i.next();
                before = p;
                pen.moveTo(OZ.toFloat(p.x * zoom), OZ.toFloat(p.y * zoom));
                while (i.hasNext()) {
                    p = i.next();
                    pen.quadTo(OZ.toFloat(before.x * zoom), OZ.toFloat(before.y * zoom), OZ.toFloat((before.x + p.x) / 2.0 * zoom), OZ.toFloat((before.y + p.y) / 2.0 * zoom));
                    before = p;
                }
                g2.draw(pen);
            }

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
        }
    }

    /**
       描き込んだ筆跡をデータに反映する
    */
    public void flush(boolean rp) {
        // Committing in the middle of a stroke would split it, so nothing happens while step is
        // positive.
        if (step > 0) { // 描画中は反映しない
            return;
        }

        // A pending timed commit is dropped because the commit happens now.
        if (timer != null) { // 自動反映待ち解除
            timer.stop();
            timer = null;
        }

        page.penEditor = null;

        // 筆跡がなければ何もせず終了
        if (lines.isEmpty()) {
            return;

        }

        // From here until the next press, drags and releases are ignored.
        step = -1; // 本処理に入った事を示す

        // 終了位置を算出
        Point2 point = new Point2(0.0, 0.0);
        // Same first and last element means exactly one stroke is buffered.
        if (lines.getFirst() == lines.getLast()) { // 単一筆の場合に対し特別処理

            java.util.LinkedList<Point2> list = lines.getFirst();
            if (list.isEmpty()) {
                // A lone empty stroke is dropped without a notification, and step stays -1.
                lines = new java.util.LinkedList<java.util.LinkedList<Point2>>();
                return;
            }
            
            point.x = list.getLast().x;
            point.y = list.getLast().y;
        }
        
        CommentProps field = pv.controller.getSettings().getCommentOptions();

        // Same color and width rules as paint, minus the eraser case.
        int color = 0x55FF7733;
        float width = 5.0f;

        // プロパティを設定
        switch (field.getPenMode()) {
        case 0:
            color = 0xFF000000 | field.getPenColor();
            width = field.getPenSize();
            break;

        case 1:
            color = ((int)(2.55 * field.getTransparency()) << 24) | field.getHighlightColor();
            width = field.getHighlighterSize();
            break;
        }

        // オフセットを算出
        boolean gridPrintStyle = pv.documentView().viewOptions().isGridPrintStyle();
        Point2 offset = new Point2(0.0, 0.0);
        // Without grid print style, the page origin is added to every stored point; paint shifts
        // the renderer back by the same origin.
        if (!gridPrintStyle) {
            PageItem pi = page.getLayout();
            offset.x = pi.origin().x;
            offset.y = pi.origin().y;
        }
        // Appends to the existing penData, or creates it when strokes of two or more points exist
        // and penData is null, and records a ShapeEntry per stroke.
        page.penData = buildStrokes(page.penData, true, color, width, offset);
            
        lines = new java.util.LinkedList<java.util.LinkedList<Point2>>();
        lastRepaintTime = System.currentTimeMillis();

        if (pv.controller != null) {
            pv.controller.notifyDrawn(page, point, sepPageId);
        }

        // paint calls flush(false) and so never asks for a repaint from inside painting.
        if (rp) {
            repaint();
        }

        // カーソルをペンに戻す
        pv.restoreCursor();
    }

    /**
       自動反映のためのタイマー設定
    */
    private void scheduleFlush() {
        // Restarts the countdown, so each release within a second of the last pushes the commit
        // back.
        if (timer != null) {
            timer.stop();
            timer = null;
        }

        // Nothing buffered: release the page's redraw link and start no timer.
        if (lines.isEmpty()) {
            page.penEditor = null;
            return;
        }

        // 初期状態で何もせずに終了した場合は再描画させない
        if (lines.getFirst() == lines.getLast() &&
            lines.getFirst().isEmpty()) {

            lines = new java.util.LinkedList<java.util.LinkedList<Point2>>();
            page.penEditor = null;
            return;
        }

        // One-shot 1000 ms timer that carries this overlay to its listener.
        timer = new Timer(1000, new ApplyListener(this));
        timer.setRepeats(false);
        timer.start();
    }

    /**
       筆跡を ResourceCache に書き込む
    */
    private ResourceCache buildStrokes(ResourceCache ac, boolean commit, int color, float width, Point2 offset) {
        // When this manager is null, no ShapeEntry is recorded for the new strokes.
        EntryManager em = page.document.getViewer().getPrintSettings();

        CommentProps field = pv.controller.getSettings().getCommentOptions();

        for (java.util.LinkedList<Point2> list: lines) {
                
            if (list.isEmpty()) {
                continue;
            }

            // 1 点のみの場合は描けない
            if (list.getFirst() == list.getLast()) {
                continue;
            }

            // Created lazily, so if no stroke has two or more points the argument, possibly null,
            // comes back unchanged.
            if (ac == null) {
                ac = new ResourceCache();
            }
            StrokeWriter writer = new StrokeWriter(ac);
            writer.setUser(page.document.currentUser());
            // Packs the user level into bits 24–31, the user index into bits 16–23 and 0x02 for
            // highlighter or 0x01 otherwise, e.g. level 3, index 5, highlighter gives 0x03050002.
            writer.setAttributes(((page.document.userLevel(page.document.userIndex()) & 0xFF) << 24) | (page.document.userIndex() & 0xFF) << 16
                   | (field.getPenMode() == 1 ? 0x02 : 0x01));

            // 筆跡を指定
            writer.setWriteMode(true); // 命令書き込み

            writer.setStrokeColor(color);
            writer.setStrokeWidth(width);
            writer.setPenMode(true);
                        
            Iterator<Point2> i = list.iterator();
            Point2 before, p = i.next();
            // Stored points are page units shifted by the offset computed by the caller.
            p = new Point2(p.x + offset.x, p.y + offset.y);
                        
            before = p;
            writer.moveTo((float)p.x, (float)p.y, null);
            while (i.hasNext()) {
                p = i.next();
                p = new Point2(p.x + offset.x, p.y + offset.y);
                // Same midpoint smoothing that paint uses, now in offset page units.
                writer.quadTo(
                    (float)before.x,
                    (float)before.y,
                    (float)(before.x + p.x) / 2.0f,
                    (float)(before.y + p.y) / 2.0f,
                    null);
                before = p;
            }

            writer.endPath();
            // A negative return means no command index is available, and then no entry is
            // recorded.
            int prev = writer.commitStroke();
            writer.close();
                            
            // Only real commits record entries; currentData passes false so a preview leaves no
            // trace.
            if (commit && em != null && prev >= 0) {
                
                em.add(new ShapeEntry(page, ac, prev));
            }

            // 自動挿入を試みる
            if (commit && field.getPenMode() == 1 &&
                pv.documentView().formSettings().penOptions().autoInsertLevel() > 0) {
                page.insertStroke(list, offset);
            }
        }

        return ac;
    }

    /**
       現在の状態で ResourceCache を生成する
     */
    public ResourceCache currentData() {
        // With nothing buffered the stored data, possibly null, is returned as is.
        if (lines.isEmpty()) {
            return page.penData;
        }

        // 初期状態で何もせずに終了した場合は再描画させない
        if (lines.getFirst() == lines.getLast() &&
            lines.getFirst().isEmpty()) {
            return page.penData;
        }

        CommentProps field = pv.controller.getSettings().getCommentOptions();

        int color = 0x55FF7733;
        float width = 5.0f;

        // プロパティを設定
        switch (field.getPenMode()) {
        case 0:
            color = 0xFF000000 | field.getPenColor();
            width = field.getPenSize();
            break;

        case 1:
            color = ((int)(2.55 * field.getTransparency()) << 24) | field.getHighlightColor();
            width = field.getHighlighterSize();
            break;
        }

        // オフセットを算出
        boolean gridPrintStyle = pv.documentView().viewOptions().isGridPrintStyle();
        Point2 offset = new Point2(0.0, 0.0);
        if (!gridPrintStyle) {
            PageItem pi = page.getLayout();
            offset.x = pi.origin().x;
            offset.y = pi.origin().y;
        }

        // 元のリソースキャッシュをコピーしてから処理する
        ResourceCache ac = null;
        if (page.penData != null) {
            ac = page.penData.copy();
        }

        return buildStrokes(ac, false, color, width, offset);
    }

    public void mouseClicked(MouseEvent e) {   
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        // Leaving the panel forces the cursor to be reloaded on the next move.
        cursor = null;
    }

    // mousePressed が呼ばれたか否か
    private boolean isPressed = false;
    // 消しゴム時の座標オフセット
    private Point2 prevOffset = new Point2(0.0, 0.0);
    /**
     * Interval in milliseconds between interim notifyDrawn calls during a drag; 0 turns them off.
     */
    private int lineType;

    public void mousePressed(MouseEvent e) {

        isPressed = true;

        if (SwingUtilities.isLeftMouseButton(e)) {
            IntPoint point = new IntPoint(e.getPoint());
            pressedX = point.x;
            pressedY = point.y;
            prevX = pressedX;
            prevY = pressedY;
            step = 1;

            DocumentView dv = pv.documentView();
            CommentProps field = pv.controller.getSettings().getCommentOptions();

            // サイズを調整する
            double zoom = (dv.zoomPercent() / 100.0) * page.getLayout().scale() *
                dv.dpi() / 72.0;

            currentLine = null;
            prevOffset.x = 0.0;
            prevOffset.y = 0.0;
            lineType = 0;

            // Pen and highlighter modes start a new stroke with the press point in page units,
            // e.g. pixel 200 at zoom 2 becomes 100.
            if (field.getPenMode() != 2) {
                currentLine = new java.util.LinkedList<Point2>();
                
                lines.addLast(currentLine);
                currentLine.addLast(new Point2(pressedX / zoom, pressedY / zoom));
                
                lineType = field.getTriggerCommandInterval();

                lastRepaintTime = System.currentTimeMillis();
                // Keeps the page's redraw check drawing through this overlay until the stroke is
                // committed.
                page.penEditor = this; // 再描画チェックで描画を行う指示
            } else { // 消しゴム処理

                // 新規に頁要素化しないので step は 0 に設定
                step = 0;

                // オフセットを算出
                boolean gridPrintStyle = dv.viewOptions().isGridPrintStyle();  
                if (!gridPrintStyle) {
                    PageItem pi = page.getLayout();
                    prevOffset.x = pi.origin().x;
                    prevOffset.y = pi.origin().y;
                }
            }
            
        } else {

            // 自動反映を行う
            scheduleFlush();
        }

        if (SwingUtilities.isRightMouseButton(e)) {
            // Right-button presses are also forwarded to the page view in view coordinates.
            pv.rightPressed(e.getModifiers(), toViewPoint(e));
        }
    }

    public void mouseReleased(MouseEvent e) {

        // Synthesizes the press when the release arrives without one, so step and the stroke are
        // set up first.
        if (!isPressed) {
            // mousePressed を経ていない場合はここで処理する
            mousePressed(e);
        }

        isPressed = false;

        if (SwingUtilities.isLeftMouseButton(e)) {

            // A commit has started or the overlay was hidden or moved; this release is ignored.
            if (step < 0) {
                return;
            }

            int newX = e.getPoint().x;
            int newY = e.getPoint().y;
            DocumentView dv = pv.documentView();

            // サイズを調整する
            double zoom = (dv.zoomPercent() / 100.0) * page.getLayout().scale() *
                dv.dpi() / 72.0;

            // A click without movement leaves a one-point stroke, which paint and buildStrokes
            // skip.
            if (newX == pressedX &&
                newY == pressedY) { // クリックのみ
        
                step = 0;

                // 自動反映を行う
                scheduleFlush();

                repaint();
                return;
            }

            // Setting step to 0 lets the timed flush go through.
            step = 0;

            // 自動反映を行う
            scheduleFlush();

            repaint();
        }

        if (SwingUtilities.isRightMouseButton(e)) {
            pv.rightReleased(e.getModifiers(), toViewPoint(e));
        }
    }

    /**
       イベント発生位置をビュー上の座標に変換する
     */
    private IntPoint toViewPoint(MouseEvent e) {
        // イベントの発生元から座標を算出する
        JComponent source = (JComponent)e.getSource();
        Point point = e.getPoint();

        int x = 0, y = 0;

        // For a JTextPane the grandparent's position is the origin; otherwise the source's own
        // position is used, and the event point is added to it.
        if (source instanceof JTextPane) {
            x = source.getParent().getParent().getX() + point.x;
            y = source.getParent().getParent().getY() + point.y;
        } else {
            x = source.getX() + point.x;
            y = source.getY() + point.y;
        }

        return new IntPoint(x, y);
    }

    public void mouseMoved(MouseEvent e) {
        // Loads the cursor only once per reset; with the default cursor option on, none is loaded
        // and the current cursor stays.
        if (cursor == null) {
            CommentProps field = pv.controller.getSettings().getCommentOptions();

            if (!field.useDefaultCursor()) {
                if (field.getPenMode() == 0) {
                    cursor = ViewerUtil.loadCursor(
                            "_pencursor.gif", this);
                } else if (field.getPenMode() == 1) {
                    cursor = ViewerUtil.loadCursor(
                            "_hpencurosr.gif", this);
                } else if (field.getPenMode() == 2) {
                    cursor = ViewerUtil.loadCursor(
                            "_eraserpen.gif", this);
                }
            }

            if (cursor != null) {
                setCursor(cursor);
            }
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
           
            // Drags after a commit has started are ignored until the next press.
            if (step < 0) {
                return;
            }

            int newX = e.getPoint().x;
            int newY = e.getPoint().y;
            DocumentView dv = pv.documentView();

            // サイズを調整する
            double zoom = (dv.zoomPercent() / 100.0) * page.getLayout().scale() *
                dv.dpi() / 72.0;

            // 移動がなければ何もしない
            if (newX == pressedX &&
                newY == pressedY) {
                return;
            }

            // 消しゴム処理
            if (currentLine == null) {
                IntList ids = new IntList();
                if (page.penData != null) {
                    page.penData.hitTest(page,
                    (float)(pressedX / zoom + prevOffset.x),
                    (float)(pressedY / zoom + prevOffset.y),
                    (float)(newX / zoom + prevOffset.x),
                    (float)(newY / zoom + prevOffset.y),
                    ids);
                }

                // The eraser position moves on even when nothing was hit.
                prevX = pressedX;
                prevY = pressedY;
                pressedX = newX;
                pressedY = newY;

                // 変更があった場合のみ処理
                if (ids.size() > 0) {
                    
                    EntryManager em = page.document.getViewer().getPrintSettings();
                    if (em != null) {
                        em.add(new CopyEntry(page, page.penData, ids));
                    }
                    repaint();

                    if (pv.controller != null) {
                        pv.controller.notifyErased(page, sepPageId);
                    }

                    // 選択を解除する
                    if (page.selection != null) {
                        page.clearSelection();
                    }
                }
            } else {
                 // 座標を記録しておく（倍率で除算した値）
                currentLine.addLast(new Point2(
                    newX / zoom, newY / zoom));
            
                // Draws the new segment at once and moves prevX/pressedX forward for the next one.
                drawSegment(newX, newY, zoom);

                // 一定時間でデータ化する
                long currentTime = System.currentTimeMillis();
                // Notifies at most once per interval, e.g. with lineType 500 only when more than
                // 500 ms have passed since the last notification.
                if (lineType > 0 && (currentTime - lastRepaintTime) > lineType) {
                    lastRepaintTime = currentTime;

                    if (pv.controller != null) {
                        pv.controller.notifyDrawn(page, null, sepPageId);
                    }
                }
            }
        }
    }

    private void drawSegment(int newX, int newY, double zoom) {
        // 直接描画する
        Graphics2D g = (Graphics2D)getGraphics();

        Object old = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // 新規に描き込む場合の色
        int color = 0x55FF7733;
        float width = 5.0f;

        // プロパティを設定
        CommentProps field = pv.controller.getSettings().getCommentOptions();

        // 半透明の場合は直接描かずに再描画する
        boolean clear = false;

        switch (field.getPenMode()) {
        case 0:
            color = 0xFF000000 | field.getPenColor();
            width = field.getPenSize();
            break;

        case 1:
            color = ((int)(2.55 * field.getTransparency()) << 24) | field.getHighlightColor();
            // Transparency 100 gives alpha 255 (2.55 × 100), so only values below 100 take the
            // repaint path.
            if (field.getTransparency() < 100) {
                clear = true;
            }
            width = field.getHighlighterSize();
            break;
        }

        if (clear) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
            g.dispose();
            // The repaint redraws the whole buffered stroke through paint, with no overlapping
            // segment joints.
            repaint();
        } else {
            g.setStroke(new BasicStroke(OZ.toFloat(width * zoom), 
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(new Color(OZ.red(color), OZ.green(color), OZ.blue(color), OZ.alpha(color)));

            GeneralPath pen = new GeneralPath();
            // Curve from the midpoint of prev and pressed to the midpoint of pressed and new, with
            // pressed as control point, e.g. (0,0),(10,0),(10,10) draws (5,0)→(10,5).
            pen.moveTo(OZ.round((prevX + pressedX) / 2.0f), OZ.round((prevY + pressedY) / 2.0f));
            pen.quadTo(pressedX, pressedY, 
                        OZ.round((newX + pressedX) / 2.0f), OZ.round((newY + pressedY) / 2.0f));
            g.draw(pen);

            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
            
            g.dispose();
        }
        
        prevX = pressedX;
        prevY = pressedY;
        pressedX = newX;
        pressedY = newY;
    }

    public void componentHidden(ComponentEvent e) {
        // 自動反映を行う
        step = -1;

        scheduleFlush();
    }

    public void componentMoved(ComponentEvent e) {
        // 自動反映を行う
        step = -1;

        scheduleFlush();
    }

    public void componentResized(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    /**
       図形をそのまま加筆形にする
    */
    public void applyShape(ShapeComponent component) {
        page.penEditor = null; // 再描画チェックで描画を行なわない指示
        // Blocks drag and release handling until the next press, even on the early return below.
        step = -1;

        boolean diff = false;

        // 元が空なら、いきなり反映
        if (page.penData == null) {

            page.penData = new ResourceCache();

        } else { // 消しゴム処理を行い、消えなかったら描く

            IntList ids = new IntList();
            // Erases penData content inside the shape's rectangle and collects the ids it removes.
            int value = page.penData.eraseRect(page,
                (float)component.getLeft(),
                (float)component.getTop(),
                (float)(component.getLeft() + component.getWidth()),
                (float)(component.getTop() + component.getHeight()),
                ids);

            // On failure step stays -1 and the buffered lines are kept.
            if (value < 0) { // 消去に失敗したら何もせずに抜ける
                return;

            } else if (value > 0) { // 一部でも変化があった場合
                EntryManager em = page.document.getViewer().getPrintSettings();
                if (em != null) {
                    em.add(new CopyEntry(page, page.penData, ids));
                }

                if (page.selection != null) {
                    page.clearSelection();
                }

                diff = true;
            }
        }
        if (!diff) {

            EntryManager em = page.document.getViewer().getPrintSettings();

            CommentProps field = pv.controller.getSettings().getCommentOptions();

            // Always the highlight color with alpha taken from transparency, whatever the pen
            // mode.
            int color = ((int)(2.55 * field.getTransparency()) << 24) | field.getHighlightColor();

            StrokeWriter writer = new StrokeWriter(page.penData);
            writer.setUser(page.document.currentUser());
            // Low attribute bits are 0x20 for a filled shape (mode 4) and 0x10 for an outline.
            writer.setAttributes(((page.document.userLevel(page.document.userIndex()) & 0xFF) << 24) | (page.document.userIndex() & 0xFF) << 16
                   | (field.getPenMode() == 4 ? 0x20 : 0x10));

            // 筆跡を指定
            writer.setWriteMode(true); // 命令書き込み

            int prev = -1;
            // Mode 4 fills the rectangle; any other mode strokes its outline at highlighter width.
            // Right and bottom edges are passed as the third and fourth arguments.
            if (field.getPenMode() == 4) {

                writer.setFillColor(color);
                writer.rect((float)component.getLeft(), (float)component.getTop(),
                      (float)(component.getLeft() + component.getWidth()),
                      (float)(component.getTop() + component.getHeight()));
                prev = writer.commitFill();
            } else {

                float width = field.getHighlighterSize();
                writer.setStrokeColor(color);
                writer.setStrokeWidth(width);
                writer.rect((float)component.getLeft(), (float)component.getTop(),
                      (float)(component.getLeft() + component.getWidth()),
                      (float)(component.getTop() + component.getHeight()));
                prev = writer.commitStroke();
            }

            writer.close();
                            
            if (em != null && prev >= 0) {
                
                em.add(new ShapeEntry(page, page.penData, prev));
            }

            // 自動挿入を試みる
            if (pv.documentView().formSettings().penOptions().autoInsertLevel() > 0 &&
                ShapeTypes.isCanvasShape(component.getTypeCode())) {
 
                page.insertShape((StyledShape)component);
            }
        }

        // Buffered pen strokes are discarded here, not committed.
        lines = new java.util.LinkedList<java.util.LinkedList<Point2>>();
        lastRepaintTime = System.currentTimeMillis();

        if (pv.controller != null) {
            if (!diff) {
                pv.controller.notifyDrawn(page, null, sepPageId);
            } else {
                pv.controller.notifyErased(page, sepPageId);
            }
        }

        repaint();
    }

}
