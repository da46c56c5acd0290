/*
 * Holds mail delivery options: server, port and credentials, addressing fields, priority, content
 * type, reconnect behaviour, mailer choice, encryption text and a security mode. The name setters
 * translate a word into an integer code and leave the code unchanged for words they do not know.
 * The plain setters store their argument as given. copyTo writes every field declared in this
 * class onto the target and makes no call into SettingsBase.
 */
package oz.viewer.settings2;

import app.core.OZ;

public class MailSettings extends SettingsBase {

    public MailSettings(ViewerContext context) {
        super(context);

        // Defaults are split between this constructor and the field initializers (server, port 25,
        // username, password, replyTo, signature). Together they leave every String field empty,
        // except contentType, which starts as text.
        mailer = 2;

        sender = "";
        recipient = "";
        authEnabled = false;
        cc = "";
        bcc = "";
        priority = 1;
        contentType = "text";
        autoReconnect = true;

        encryption = "";
        securityMode = 1;
    }

    public void setPriority(String name) {
        // An empty name returns before anything changes.
        if (name.length()==0) {
            return;
        }
        String lower = name.toLowerCase();
        // pri starts at the current priority, so only silent (2) and normal (1) change it. The
        // match ignores case through toLowerCase, so SILENT gives 2, while any other word keeps
        // the old value.
        int pri = priority;
        if (lower.compareTo("silent")==0) {
            pri = 2;
        } else if (lower.compareTo("normal")==0) {
            pri = 1;
        }
        priority = pri;
    }

    public int getPriority() {
        return priority;
    }

    public void setMailer(String name) {
        if (name.length()==0) {
            return;
        }
        String lower = name.toLowerCase();
        // Same scheme as setPriority: ozmail gives 2 and email gives 1 regardless of case, and any
        // other non-empty name keeps the current mailer.
        int mailerFlag = mailer;
        if (lower.compareTo("ozmail")==0) {
            mailerFlag = 2;
        } else if (lower.compareTo("email")==0) {
            mailerFlag = 1;
        }
        mailer = mailerFlag;
    }

    public int getMailer() {
        return mailer;
    }

    public void setServer(String text) {
        server = text;
    }

    public void setPort(int p) {
        port = p;
    }

    public void setUsername(String text) {
        username = text;
    }

    public void setPassword(String text) {
        password = text;
    }

    public void setSender(String text) {
        sender = text;
    }

    public void setRecipient(String text) {
        recipient = text;
    }

    public void setAuthEnabled(boolean b) {
        authEnabled = b;
    }

    public void setCc(String text) {
        cc = text;
    }

    public void setBcc(String text) {
        bcc = text;
    }

    //--------------------------------------
    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public boolean isAuthEnabled() {
        return authEnabled;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }
    //--------------------------------------

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String s) {
        contentType = s;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean b) {
        autoReconnect = b;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String text) {
        replyTo = text;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String text) {
        signature = text;
    }

    public void setEncryption(String code) {
        encryption = code;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setSecurityMode(String name) {
        // This guard goes through OZ.isNullOrEmptyText and the comparisons below through
        // OZ.compareIgnoreCase, unlike the toLowerCase matching in setPriority and setMailer.
        // Names other than none, ssl and tls leave the mode as it was.
        if (OZ.isNullOrEmptyText(name)) {
            return;
        }
        if (OZ.compareIgnoreCase(name, "none")==0) {
            securityMode = 1; // none
        } else if (OZ.compareIgnoreCase(name, "ssl")==0) {
            securityMode = 2; // SSL
        } else if (OZ.compareIgnoreCase(name, "tls")==0) {
            securityMode = 3; // TLS
        }
    }

    public int getSecurityMode() {
        return securityMode;
    }

    public void copyTo(MailSettings ms) {
        ms.server = server;
        ms.port = port;
        ms.username = username;
        ms.password = password;

        ms.replyTo = replyTo;
        ms.signature = signature;

        ms.sender = sender;
        ms.recipient = recipient;
        ms.authEnabled = authEnabled;
        ms.cc = cc;
        ms.bcc = bcc;
        ms.priority = priority;
        ms.contentType = contentType;
        ms.autoReconnect = autoReconnect;
        ms.mailer = mailer;

        ms.encryption = encryption;
        ms.securityMode = securityMode;
    }

    //------------------------------------------
    private String server = "";
    /**
     * 25 is only an initializer; setPort stores any int without a range check.
     */
    private int port = 25;
    private String username = "";
    private String password = "";

    private String sender;
    private String recipient;
    private boolean authEnabled;
    private String cc;
    private String bcc;
    private int priority;
    private String contentType;
    private String replyTo = "";
    private String signature = "";
    private boolean autoReconnect;
    private int mailer;

    private String encryption;
    private int securityMode;
}
