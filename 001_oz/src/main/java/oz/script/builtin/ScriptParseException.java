package oz.script.builtin;

import app.core.BarcodeException;

/**
 * Thrown when a parser error occurs.  There are various
 * constructors for this class, but they should only be
 * invoked by the parser engine itself.
 */
public class ScriptParseException extends BarcodeException
{    
    private boolean hasCustomMessage = false;
    private String customMessage;

   /**
    * Constructs a ParseException with the specified message.
    */
    public ScriptParseException (String message, Token currentToken) {
        // The custom message takes priority in getMessage over any token details.
        super(message);
        hasTokenInfo = false;
        hasCustomMessage = true;
        this.currentToken = currentToken;
        this.customMessage = message;
    }
  
  
   /** Constructs with finer details. */
    public ScriptParseException (Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
        // Token-detail form: getMessage builds its text from the expected sequences.
        super( "" );
        hasTokenInfo = true;
        this.currentToken = currentToken;
        this.expectedTokens = expectedTokenSequences; 
        this.tokenImage = tokenImage;
    }
   /** Constructs with little information. */
    public ScriptParseException() {
        super();
        hasTokenInfo = false;
    }

   /**
    * Constructs a ParseException with the specified message.
    */
    public ScriptParseException (String message) {
        super(message);
        hasTokenInfo = false;                
    }

   /**
    * This variable determines which constructor was
    * used to create this object and thereby affects
    * the semantics of the "getMessage" method (see
    * below).
    */
    protected boolean hasTokenInfo;
  
   /**
    * This is the last token that has been consumed successfully.  If
    * this object has been created due to a parse error, the token
    * following this token will (therefore) be the first error token.
    */
    public Token currentToken;
  
   /**
    * Each entry in this array is an array of integers.  Each array
    * of integers represents a sequence of tokens (by their ordinal
    * values) that is expected at this point of the parse.
    */
    public int[][] expectedTokens;
  
   /**
    * This is a reference to the "tokenImage" array of the generated
    * parser within which the parse error occurred.
    */
    public String[] tokenImage;
  
   /**
    * It uses the "currentToken" and the "expectedTokens" to generate a parse
    * error message and returns it.
    */
    @Override
    public String getMessage( ) {
        /** return the custom message */
        if( hasCustomMessage )
            return customMessage;

        if (!hasTokenInfo) {
            return super.getMessage();
        } else {        
            String expected = "";
            int maxSize = 0;
            // Tracks the longest expected sequence, which limits how many found tokens are echoed.
            for (int i = 0; i < expectedTokens.length; i++) {
                if (maxSize < expectedTokens[i].length) {
                    maxSize = expectedTokens[i].length;
                }
                for (int j = 0; j < expectedTokens[i].length; j++) {
                    expected += tokenImage[expectedTokens[i][j]] + " ";
                }
                // Sequences that do not end in token 0 get "..." to show the input may continue.
                if (expectedTokens[i][expectedTokens[i].length - 1] != 0) {
                    expected += "...";
                }
                expected += lineSeparator + "    ";
            }
            String retval = "Encountered \"";
            // The offending input starts at the token after the last consumed one, so
            // currentToken.next must be set.
            Token tok = currentToken.next;
            for (int i = 0; i < maxSize; i++) {
                if (i != 0) {
                    retval += " ";
                }
                // Kind 0 ends the echo and prints tokenImage[0] in its place.
                if (tok.kind == 0) {
                    retval += tokenImage[0];
                    break;
                }
                retval += escape(tok.image);
                tok = tok.next;
            }
            retval += "\"";
            // The position shown is that of the first unconsumed token.
            retval += " at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn;
            retval += "." + lineSeparator;
            // The wording is singular only when exactly one sequence is expected.
            if (expectedTokens.length == 1) {
                retval += "Was expecting:" + lineSeparator + "    ";
            } else {
                retval += "Was expecting one of:" + lineSeparator + "    ";
            }
            retval += expected;
            return retval;
        }
    }
  
   /**
    * The end of line string for this machine.
    */
    protected String lineSeparator = System.getProperty("line.separator", "\n");
  
   /**
    * Used to convert raw characters to their escaped version
    * when these raw version cannot be used as part of an ASCII
    * string literal.
    */
    protected String escape (String str) {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) 
            {
                // NUL characters are dropped from the output.
                case 0 :
                    continue;
                case '\b':
                    buf.append("\\b");
                    continue;
                case '\t':
                    buf.append("\\t");
                    continue;
                case '\n':
                    buf.append("\\n");
                    continue;
                case '\f':
                    buf.append("\\f");
                    continue;
                case '\r':
                    buf.append("\\r");
                    continue;
                case '\"':
                    buf.append("\\\"");
                    continue;
                case '\'':
                    buf.append("\\\'");
                    continue;
                case '\\':
                    buf.append("\\\\");
                    continue;
                default:
                    char ch;
                    if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                        // Pads with zeros and keeps the last four digits.
                        String s = "0000" + Integer.toString(ch, 16);
                        buf.append("\\u" + s.substring(s.length() - 4, s.length()));
                    } else {
                        buf.append(ch);
                    }
                    continue;
            }
        }
        return buf.toString();
    }

}
