package oz.viewer.form.input;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * Key listener for the editor of a numeric combo box (font sizes): only digits can be typed, and
 * Enter takes the typed number as the selected item, adding it when the list lacks it.
 */
public class TokenCursor extends KeyAdapter {
	private final JComboBox combo;

	public TokenCursor(JComboBox combo) {
		this.combo = combo;
	}

	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		if (!Character.isDigit(c) && !Character.isISOControl(c))
			e.consume();
	}

	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() != KeyEvent.VK_ENTER || !(e.getSource() instanceof JTextComponent))
			return;
		String text = ((JTextComponent) e.getSource()).getText().trim();
		if (text.length() == 0)
			return;
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (text.equals(combo.getItemAt(i))) {
				combo.setSelectedIndex(i);
				return;
			}
		}
		combo.addItem(text);
		combo.setSelectedItem(text);
	}
}
