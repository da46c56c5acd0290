/*
 * Carries a script error's source position, a severity and up to three operand values, and formats
 * them into a message. The positional constructors store their fields and then call buildMessage.
 * buildMessage builds text of the form "Error[L<line>,C<column>]: <message>[" followed by the
 * operands, and stores it through the superclass SetErrorMessage. getMessage simply returns the
 * superclass's message.
 */
package oz.script.builtin;

import app.core.BarcodeException;

/**
 * We encountered an error in the script.
 */
public class OzException
   extends BarcodeException
{
    /** Severity level of the error. */
    public int severity = 0;
    
    /**
     * A value of -1 means no position was given; the no-argument and cause constructors keep it
     * and never call buildMessage.
     */
    public int line = -1;
    public int column = -1;
    
    private String errorMessage = "Unknown error";
    private Object secondArg;    
    private Object firstArg;
    private Object thirdArg;
   
   /** Constructs. */
    public OzException() {}

   /** Constructs. */
    public OzException(Throwable cause) {
        super (cause);
    }
    
   /** Constructs. */
    public OzException(int line) {
        this.line = line;
        buildMessage(this.errorMessage, null, null, null);
    }
    
    
    public OzException(int line,int column, int severity, String message) {
        this.line = line;
        this.column = column;
        this.severity = severity;
        this.errorMessage =  message;
        // Here firstArg, secondArg and thirdArg are still null, so the message holds only the
        // position header and the text.
        buildMessage(message, firstArg, secondArg, thirdArg);
    }


    /** Constructs. */
    public OzException(int line,int column, int severity, String message, Object lhs, Object operator, Object rhs) {
        this.line = line;
        this.column = column;
        this.severity = severity;
        this.errorMessage =  message;        
        this.firstArg = lhs;        
        this.secondArg = operator;
        this.thirdArg = rhs;
        
        buildMessage(message, lhs, operator, rhs);
    }
    
    @Override
    public String getMessage(){
        return super.getMessage();
    }
    
    public void buildMessage(String excMessage, Object lhs, Object operator, Object rhs) {
        /** build exceptional message */
        String newErrorFrm = "Error[L" + this.line + ",C" + this.column + "]: " + excMessage + "[";

        // String operands are wrapped in double quotes, and any other non-null operand is appended
        // through its toString.
        if (lhs instanceof String) {
            newErrorFrm += "\"" + lhs + "\" ";
        } else if (lhs != null) {
            newErrorFrm += lhs;
        }
        if (operator != null) {
            newErrorFrm += operator;
        }
        if (rhs instanceof String) {
            newErrorFrm += " \"" + rhs + "\"'";
        } else if (rhs != null) {
            // A non-string right operand is the only case that appends a closing bracket.
            newErrorFrm += rhs + "]";
        }
        
        super.SetErrorMessage(newErrorFrm);
    }
}
