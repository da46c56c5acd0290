/*
 * Modal password prompt that checks the typed password against an expected SHA-1 value built from
 * the password and three key parts. The caller supplies that material through setKeyMaterial and
 * then shows the dialog. The OK button or Enter in the field runs verifyPassword, and Cancel runs
 * cancel. verifyPassword always stores the typed text and hides the dialog with result 0; it sets
 * the confirmed flag, read back through installEscapeKey, only when the computed hash matches.
 * setBypassCheck(true) skips the comparison entirely.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.core.BarcodeException;
import app.core.OZ;
import oz.viewer.controller.ViewerActions;
import javax.swing.JPasswordField;

public class PasswordDialog extends app.core.EscapeDialog
    implements ActionListener, KeyListener
{


    public PasswordDialog(ViewerActions actions)
    {
        super(actions.viewer.frame);
        owner = actions;
        keyPart2 = null;
        keyPart1 = null;
        expectedHash = null;
        keyPart3 = null;
        confirmed = false;
        bypassCheck = false;
        setLayout(null);
        setTitle(oz.viewer.form.ViewerUtil.localize("password.confirm.label"));
        setModal(true);
        setResizable(false);
        setSize(335, 110);
        JPanel panel = new JPanel();
        panel.setLayout(null);
        panel.setBorder(oz.viewer.form.ViewerUtil.raisedBorder);
        panel.setBounds(10, 10, 315, 35);
        passwordField = new JPasswordField();
        passwordField.setBounds(110, 5, 200, 25);

        passwordField.addKeyListener(this);
        panel.add(passwordField);

        JLabel pwLabel = new JLabel();
        pwLabel.setText(oz.viewer.form.ViewerUtil.localize("password.label"));
        pwLabel.setBounds(5, 5, 100, 25);
        pwLabel.setLabelFor(passwordField);
        panel.add(pwLabel);
        add(panel);
        okButton = new JButton();
        okButton.setText(oz.viewer.resource.Messages.getMessage("60014"));
        okButton.addActionListener(this);
        okButton.setBounds(180, 52, 70, 25);
        add(okButton);
        cancelButton = new JButton();
        cancelButton.setText(oz.viewer.resource.Messages.getMessage("60015"));
        cancelButton.addActionListener(this);
        cancelButton.setBounds(255, 52, 70, 25);
        add(cancelButton);
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Each array goes through OZ.copyOf with its length, and those lengths bound how many bytes of
     * each key part verifyPassword feeds into the digest. Without this call expectedHash stays
     * null and verifyPassword never confirms.
     */
    public void setKeyMaterial
        (
            byte[] expectedHash, int expectedHashLen,
            byte[] keyPart1, int keyPart1Len,
            byte[] keyPart2, int keyPart2Len,
            byte[] keyPart3, int keyPart3Len
        )
    {
        this.keyPart2Length = keyPart2Len;
        hashLength = expectedHashLen;
        this.keyPart1Length = keyPart1Len;
        this.keyPart3Length = keyPart3Len;
        this.keyPart2 = OZ.copyOf(keyPart2, keyPart2Len);
        this.keyPart1 = OZ.copyOf(keyPart1, keyPart1Len);
        this.expectedHash = OZ.copyOf(expectedHash, expectedHashLen);
        this.keyPart3 = OZ.copyOf(keyPart3, keyPart3Len);
    }

    /**
     * False until a verifyPassword call matches, and cleared again at the start of every
     * verifyPassword call.
     */
    public boolean installEscapeKey()
    {
        return confirmed;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * When true, verifyPassword still captures the password and closes with result 0, but computes
     * no hash, so confirmed stays false.
     */
    public void setBypassCheck(boolean bypassCheck)
    {
        this.bypassCheck = bypassCheck;
    }

    @Override
    protected boolean isEscapable()
    {
        // 1 is the same value cancel uses; it holds until verifyPassword sets 0.
        result = 1;
        oz.viewer.form.ViewerUtil.centerOnContainer(owner.viewer, this);
        passwordField.setText("");
        return true;
    }

    public void verifyPassword()
    {
        // Cleared first so that a failed or bypassed check never keeps an earlier success.
        confirmed = false;
        readPassword();
        if(!bypassCheck)
        {
            MessageDigest messagedigest = null;
            try
            {
                // A missing SHA-1 provider is rethrown as BarcodeException, which must be
                // unchecked because this method declares no exceptions.
                messagedigest = MessageDigest.getInstance("SHA-1");
            }
            catch(NoSuchAlgorithmException nosuchalgorithmexception)
            {
                throw new BarcodeException(nosuchalgorithmexception);
            }
            // With no expected hash there is nothing to compare against, so confirmed stays false.
            if(expectedHash != null)
            {
                // SHA-1 of the password, then SHA-1 over that digest and the key parts, compared with the expected hash
                byte password_bytes[] = password.getBytes();
                messagedigest.update(password_bytes, 0, password_bytes.length);
                byte hashThis[] = messagedigest.digest();
                messagedigest.reset();
                // 20 is the SHA-1 digest length, so the whole first digest goes in, followed by
                // key parts 1, 2 and 3 in that order; any other order gives a different hash.
                messagedigest.update(hashThis, 0, 20);
                messagedigest.update(keyPart1, 0, keyPart1Length);
                messagedigest.update(keyPart2, 0, keyPart2Length);
                messagedigest.update(keyPart3, 0, keyPart3Length);
                byte hashFinal[] = messagedigest.digest();
                messagedigest.digest(hashFinal);
                // isEqual compares both length and content, so an expected hash of any other
                // length never matches.
                if(MessageDigest.isEqual(hashFinal, expectedHash))
                {
                    confirmed = true;
                }
            }
        }
        // Result 0 and hiding happen whether or not the hash matched, so callers must read
        // installEscapeKey to learn the outcome.
        result = 0;
        setVisible(false);
    }


    private void readPassword()
    {
        // getPassword returns a char array, which is turned into the String kept in the public
        // password field.
        password = String.valueOf(passwordField.getPassword());
    }

    /**
     * password and confirmed keep whatever an earlier verifyPassword call left in them.
     */
    public void cancel()
    {
        result = 1;
        setVisible(false);
    }

    public void actionPerformed(ActionEvent event)
    {
        if(event.getSource() == okButton)
            verifyPassword();
        else
        if(event.getSource() == cancelButton)
            cancel();
    }

    public void keyPressed(KeyEvent event)
    {
        // 10 is KeyEvent.VK_ENTER, so Enter in the password field verifies exactly as OK does.
        if(event.getKeyCode() == 10)
            verifyPassword();
    }

    public void keyReleased(KeyEvent event)
    {
    }

    public void keyTyped(KeyEvent event)
    {
    }

    private byte expectedHash[];
    private byte keyPart1[];
    private byte keyPart2[];
    private byte keyPart3[];
    private int hashLength;
    private int keyPart1Length;
    private int keyPart2Length;
    private int keyPart3Length;
    public JPasswordField passwordField;
    private JButton okButton;
    private JButton cancelButton;
    public String password;
    private boolean confirmed;
    private boolean bypassCheck;
    protected ViewerActions owner;
}
