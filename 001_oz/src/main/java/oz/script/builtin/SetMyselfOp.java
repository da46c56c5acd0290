/*
 * Asks the current shape, treated as a cell, to reload its value from data. A SourceException
 * becomes an OzException carrying the source's message. A MissingDataException leads to an empty
 * user input, but only when the cell sits in a container with type code 4, 75, 76 or 21 whose
 * header is enabled, or with type code 14 that is collapsed. In every other case the exception is
 * dropped without effect. Any other Throwable becomes a generic "Unknown Exception" error.
 */
package oz.script.builtin;

import oz.client.data.MissingDataException;
import oz.client.data.SourceException;
import app.client.shape.BandShape;
import app.client.shape.BaseBand;
import app.client.shape.CellShape;

/** Sets the "myself" value of the current cell. */
public class SetMyselfOp extends Operation {
    
    /** Constructs the operation with a specified context. */
    public SetMyselfOp(OzScriptContext context, int index) {
        super(context, index);
    }

   /** 
    * Constructs an operation with the specified type.  This
    * may not represent a valid operation.  
    */
    public SetMyselfOp(int index) {
        super(index);
    }
    
   /** Executes. */     
    @Override
    public void execute( ) {
        // A failed cast to CellShape also lands in the final Throwable catch.
        try {
            ((CellShape) context.shape).refreshFromData();
        }catch (SourceException ex){
            // An exception thrown inside a catch block is not handled by the later catch clauses,
            // so this propagates unchanged.
            throw new OzException(line, column, 2, context.name+":setmyself: "+ex.GetErrorMessageSuper());
        }catch (MissingDataException ex){
            // When the container is null or matches none of these cases, the missing data is
            // ignored and nothing is pushed or thrown.
            if( (  (context.shape.getContainerRef()!=null) )
                &&
                (
                   (
                      (context.shape.getContainerRef().getTypeCode () == 4)                         
                      &&
                      ((BaseBand)context.shape.getContainerRef()).isHeaderEnabled ()
                   )
                   ||
                   (
                      (context.shape.getContainerRef().getTypeCode () == 75)                         
                      &&
                      ((BaseBand)context.shape.getContainerRef()).isHeaderEnabled ()
                   )
                   ||
                   (
                      (context.shape.getContainerRef().getTypeCode () == 76)                         
                      &&
                      ((BaseBand)context.shape.getContainerRef()).isHeaderEnabled ()
                   )
                   ||
                   (
                      (context.shape.getContainerRef().getTypeCode () == 21)                         
                      &&
                      ((BaseBand)context.shape.getContainerRef()).isHeaderEnabled ()
                   )
                   ||
                   (
                      (context.shape.getContainerRef().getTypeCode () == 14)                             
                      &&
                      ((BandShape)context.shape.getContainerRef()).isCollapsed ()
                   )
                  )                      
              )            
              ((CellShape)context.shape).acceptUserInput("");            
        }catch (Throwable th){
            // The original exception's details are not kept in this message.
            throw new OzException(line, column, 2, context.name+":setmyself: Unknown Exception.");
        }
    }

}
