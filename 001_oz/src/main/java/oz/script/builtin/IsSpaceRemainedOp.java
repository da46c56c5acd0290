package oz.script.builtin;

import app.core.BarcodeException;
import app.client.shape.BaseBand;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;

/**
 * A IsSpaceRemainedOp takes one double or integer height argument and
 * replaces it with whether the current band has no room for it.
 */
public class IsSpaceRemainedOp extends Operation {
    /** Constructs an operation with the specified context. */
    public IsSpaceRemainedOp(OzScriptContext context, int index) {
        super(context, index);
    }

   /** 
    * Constructs an operation with the specified type.  This
    * may not represent a valid operation.  
    */
    public IsSpaceRemainedOp(int index) {
        super(index);
    }

    /** The band the current shape is laid out in (the shape itself when it is a band), or null. */
    private BaseBand currentBand() {
        ShapeComponent s = context.shape;
        ShapeContext c = s instanceof BaseBand ? (BaseBand) s : s.getContainerRef();
        return c instanceof BaseBand ? (BaseBand) c : null;
    }

   /**
    * Replaces the height on top of the stack with the result;
    * a height of 0 or less checks the available height.
    */
    @Override
    public void execute() {
        int stackSize;
        getArg(0).execute();
        // The argument result is replaced in place at the top of the stack rather than popped and
        // pushed.
        stackSize = context.stack.size();
        if (currentBand() == null){
            // With no current band the result is false, whatever argument was given.
            context.stack.set(stackSize - 1, new Boolean(false));
            return;
        }
        // Double and int heights follow the same path; a positive height is converted to local
        // units first.
        if (context.stack.get(stackSize - 1) instanceof DoubleValue) {
            try {
                double optionalHeight = ((DoubleValue) context.stack.get(stackSize - 1)).getValue ();
                if( optionalHeight>0 ){
                    optionalHeight = context.document.toPoints(optionalHeight);
                    // The result is negated, so true means the band has no room for the given
                    // height.
                    context.stack.set(stackSize - 1,  new Boolean(currentBand().getPageLayout().isOverflow(optionalHeight)));
                }
                else {
                    // A height of 0 or less tests the band's own height instead.
                    context.stack.set(stackSize - 1,  new Boolean(currentBand().getPageLayout().isOverflow(currentBand().getHeight())));
                }
            }catch (BarcodeException olEx) {
                // A BarcodeException from the band check is reported as a call made outside Bands.
                throw new OzException(line, column, 2, context.name+":isSpaceRemained: isSpaceRemained can be called only in Bands.");
            }
        } else if (context.stack.get(stackSize - 1) instanceof IntValue) {
            try {
                double optionalHeight = ((IntValue) context.stack.get(stackSize - 1)).getValue ();
                if( optionalHeight>0 ){
                    optionalHeight = context.document.toPoints(optionalHeight);
                    context.stack.set(stackSize - 1,  new Boolean(currentBand().getPageLayout().isOverflow(optionalHeight)));
                }
                else {
                    context.stack.set(stackSize - 1,  new Boolean(currentBand().getPageLayout().isOverflow(currentBand().getHeight())));
                }
            }catch (BarcodeException olEx) {
                throw new OzException(line, column, 2, context.name+":isSpaceRemained: isSpaceRemained can be called only in Bands.");
            }
            
        } else {
            // Any non-numeric argument is rejected and left on the stack in the error report.
            throw new OzException(line, column, 2, context.name+":isSpaceRemained: argument must be double or int: ", context.stack.get(stackSize - 1), null, null);
        }              
    }
}
