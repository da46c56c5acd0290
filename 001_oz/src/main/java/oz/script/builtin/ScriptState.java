package oz.script.builtin;

import ozc.org.mozilla.javascript.Script;

/**
 * Holds state of a script in its owning context.
 */
final class ScriptState
{
   /** The owning context. */
   final ScriptContext owner;
      
   public int depth;
   
   public int start;
   
   public int end;
 
   public String source;
    
   public Script script;
    
   /**
    * Creates a new one.
    */
   ScriptState(ScriptContext owner) {
      // The counters start at zero. source and script stay null until they are assigned.
      this.owner = owner;
      this.depth = 0;
      this.start = 0;
     
    
      this.end = 0;
   }
}
