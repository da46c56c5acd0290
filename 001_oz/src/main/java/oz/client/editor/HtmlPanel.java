/*
 * Edits a table cell's text in a multi-line text area for the chart edit dialog, inside a scroll
 * pane whose scroll bars are turned off. setCell must be called before open, because open takes
 * the cell's font, scales it by the dialog scale and adds the panel to the given container. Escape
 * cancels, Ctrl+Enter confirms and writes the text back into the cell, F2 and loss of focus only
 * confirm through the dialog, and Ctrl+A selects all. Characters the cell font cannot show switch
 * the text area to the Dialog font.
 */
package oz.client.editor;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.core.Bounds;
import app.core.OZ;
import app.core.StringRef;
import oz.client.FontLoader;
import oz.client.FontSpec;
import oz.client.canvas.BaseCanvas;
import app.client.shape.CellShape;
import app.client.shape.TextUtil;
import oz.viewer.form.ViewerUtil;

/**
   セル文字列編集用パネル
*/
public class HtmlPanel extends JScrollPane
                        implements FocusListener, KeyListener {

    private HtmlChartEditDialog dialog;

    // 正しい終了が行なわれたか否か
    public boolean finished;

    // キャンセル等によって入力内容を無効にする
    public boolean cancelled = false;

    // 編集領域
    protected StringRef area = new StringRef(new Bounds());
    protected CellShape cell;
    protected Font editFont;

    // 背景として設定されたコンポーネント
    private Container backgroundComponent = null;

    // 本体
    private JTextArea textArea = null;

    /**
       コンストラクタ
    */
    public HtmlPanel(HtmlChartEditDialog dialog) {

        this.dialog = dialog;

        // 編集対象はなし
        cell = null;

        // まだ終了していない
        finished = false;

        // With both scroll bars off and line wrap on, text wraps at the panel width and never
        // scrolls sideways.
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
        setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);

        textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.addKeyListener(this);
        textArea.addFocusListener(this);
        textArea.setVisible(true);
        // Adding to the viewport makes the text area the scroll pane's view.
        getViewport().add(textArea);
    }

    /**
       エディタを配置する
    */
    public boolean open(Container container, Bounds b) {

        // フォントを構築
        FontSpec fs = cell.getFont();

        String fontName = fs.getFamily();
        // When document properties exist, the family name is translated through them before the
        // font is resolved.
        if (cell.document.settings.properties != null) {
            fontName = cell.document.settings.properties.translate(fs.getFamily(), false);
        }

        // Point size is the dialog scale times the cell font size, truncated, e.g. 1.5 × 10 gives
        // 15.
        editFont = FontLoader.getDerivedFont(
                FontSpec.resolveFontName(fontName, fs.isAntialiased()),
                fs.getFlags(),
                (int)OZ.toFloat(dialog.getScale() * fs.getSize()));
        // Bit 0x80 of the style mask turns on kerning for the edit font.
        if ((cell.document.settings.styleMask & 0x80) != 0) {
            editFont = BaseCanvas.applyKerning(editFont);
        }
        textArea.setFont(editFont);

        setBounds(b.left, b.top, b.width(),
                            b.height());
        setVisible(true);
        textArea.setBorder(ViewerUtil.blackBorder);
        
        container.add(this);

        // 大きさを確定
        validate();

        return true;
    }

    /**
       ダイアログを取得
    */
    public HtmlChartEditDialog getDialog() {
        return dialog;
    }

    /**
       編集対象としてコンポーネントを設定
    */
    public void setCell(CellShape cell) {
        this.cell = cell;
    }

    private void commit() {
        // Line endings are normalized from CRLF to LF before the text goes into the cell.
        if (!cancelled) {
            String str = textArea.getText();
            
            cell.setText(OZ.replace(str, "\r\n", "\n"));
        }
        finished = true;
        // The dialog is asked to apply only while the panel is still shown.
        if (isVisible()) {

            getDialog().apply();
        }
    }

    /**
       表示できない文字が入力されたらデフォルトフォントにする
    */
    private void checkChar(char keyChar) {
        // Control characters are skipped; once the font is switched, the Dialog font stays until
        // open sets the edit font again.
        if (!Character.isISOControl(keyChar) &&
            !textArea.getFont().canDisplay(keyChar)) {

            Font fnt = new Font("Dialog",
                    editFont.getStyle(),
                    editFont.getSize());
            textArea.setFont(fnt);
        }
    }

    /**
       フォントの調整
       @param str 調整文字列
    */
    private void checkText(String str) {
        // canDisplayUpTo returns -1 only when every character can be shown.
        if (textArea.getFont().canDisplayUpTo(str) != -1) {
            
            // 表示できない文字があればデフォルトフォントにする
            Font fnt = new Font("Dialog",
                    editFont.getStyle(),
                    editFont.getSize());
            textArea.setFont(fnt);
        }
    }

    public void keyTyped(KeyEvent e) {
        checkChar(e.getKeyChar());
    }

    private void handleKey(int keyCode, int type, int modifiers) {
        if (keyCode == KeyEvent.VK_ESCAPE) {

            // キャンセル
            getDialog().cancelChange();
            cancelled = true;
            finished = true;

        } else if ((modifiers & KeyEvent.CTRL_MASK) != 0 &&
                   keyCode == KeyEvent.VK_ENTER) {

            // 終了
            getDialog().confirmChange();
            commit();

        } else if (keyCode == KeyEvent.VK_F2) {

            // F2 confirms through the dialog but does not write the text or set finished.
            getDialog().confirmChange();
            
        } else if (keyCode == KeyEvent.VK_A &&
            ((modifiers & KeyEvent.CTRL_MASK) != 0)) {

            // Ctrl + A が押されたら全選択
            textArea.selectAll();
        }
    }

    public void keyPressed(KeyEvent e) {
        handleKey(e.getKeyCode(), 1, e.getModifiers());
    }

    public void keyReleased(KeyEvent e) {
    }

    public void focusGained(FocusEvent e) {
    }

    private void onFocusLost() {
        // フォーカス喪失は終了動作
        getDialog().confirmChange();
    }

    public void focusLost(FocusEvent e) {
        onFocusLost();
    }

    /**
       文字列を設定
    */
    public void setText(String word) {
        // The font is checked first so the whole new string can be displayed.
        checkText(word);
        textArea.setText(word);
    }

    /**
       文字を取得
    */
    public void getText(StringRef ref) {
        ref.value = textArea.getText();
    }

    /**
       コンポーネント領域を設定
    */
    public void setArea(Bounds b) {
        ((Bounds)area.value).left = b.left;
        ((Bounds)area.value).right = b.right;
        ((Bounds)area.value).top = b.top;
        ((Bounds)area.value).bottom = b.bottom;
        setBounds(b.left, b.top, b.right - b.left,
                            b.bottom - b.top);
        validate();
    }

    /**
       コンポーネント領域を取得
    */
    public void getArea(StringRef ref) {
        ((Bounds)ref.value).left = ((Bounds)area.value).left;
        ((Bounds)ref.value).right = ((Bounds)area.value).right;
        ((Bounds)ref.value).top = ((Bounds)area.value).top;
        ((Bounds)ref.value).bottom = ((Bounds)area.value).bottom;
    }

    /**
       編集位置にフォーカスを移す
    */
    public void focusEditor() {
        textArea.requestFocusInWindow();
    }

    /**
       背景コンポーネントを取得
    */
    public Container getBackgroundComponent() {
        return backgroundComponent;
    }

    /**
       背景コンポーネントを設定
    */
    public Container setBackgroundComponent(Container container) {
        backgroundComponent = container;
        return container;
    }

}
