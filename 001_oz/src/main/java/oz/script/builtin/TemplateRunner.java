/*
 * Runs one queued script function as a Runnable against a given shape document. The index picks a
 * slot in the owner's parallel thread lists, which supply the function, flags, thread state,
 * document string and page count. The shape and the session's current document are switched to
 * that state, and the scope's Global and ReportTemplate properties are pointed at the shape for
 * the call. Errors are reported, not rethrown.
 */
package oz.script.builtin;

import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.client.shape.ShapeDocument;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.ScriptableObject;

class TemplateRunner implements Runnable {
    final int         index;
    final ShapeDocument shape;
    final Object[]    args;
    final ScriptContext owner;

    TemplateRunner(ScriptContext owner, int index, ShapeDocument tmpl, Object[] args) {
        this.owner = owner;
        this.index = index;
        this.shape = tmpl;
        this.args  = args;
    }

    @Override
	public void run() {
        // index is one-based, so index 1 reads slot 0; 0, or anything past the list size, makes
        // run return without touching anything.
        int idx = index;
        idx--;
        if (idx < 0) {
            return;
        }
        if (idx >= owner.threadFunctions.size()) {
            return;
        }

        // スレッド引数のセット
        final Function fun = (Function)owner.threadFunctions.get(idx);
        final int flags = owner.threadFlags.get(idx);
        final IntList st = (IntList)owner.threadStates.get(idx);
        final String doc = (String)owner.threadDocuments.get(idx);
        final ObjectList args = (ObjectList)owner.threadArgs.get(idx);
        final int page = owner.threadPages.get(idx);

        // データクリア
        owner.threadFunctions.set(idx, null);

        int oldf = shape.getEventFlags();
        IntList ost = shape.getThreadState();

        int oldLevel = shape.getCachedPageCount();
        ShapeDocument oldTmpl = SessionState.current().document;

        SessionState.current().document = shape;

        // The slot's flags are added to the shape's current ones with OR, and the old value is
        // restored in the finally block.
        shape.setEventFlags(oldf | flags);
        shape.setThreadState(st);
        shape.setPageCount(page);
        String oldDoc = shape.getThreadString();
        shape.setThreadString(doc);
        shape.appendThreadBuffer(doc);  // 新 document オブジェクトのバインドと、 document property 設定。

        try {
            Object oldGlobal = ScriptableObject.getProperty(owner.scope, "Global");
            Object oldRTemp = ScriptableObject.getProperty(owner.scope, "ReportTemplate");

            ScriptableObject.putProperty(
                owner.scope, "Global", shape.getScriptObject(true)
            );
            ScriptableObject.putProperty(
                owner.scope, "ReportTemplate", shape.getTemplateObject(true)
            );
            fun.call(owner.context, owner.scope, owner.scope, this.args);

            // NOT_FOUND marks a property that was absent before the call, so restoring deletes it
            // instead of putting an old value back.
            if (oldGlobal == ScriptableObject.NOT_FOUND) {
                ScriptableObject.deleteProperty(owner.scope, "Global");
            } else {
                ScriptableObject.putProperty(owner.scope, "Global", oldGlobal);
            }
            if (oldRTemp == ScriptableObject.NOT_FOUND) {
                ScriptableObject.deleteProperty(owner.scope, "ReportTemplate");
            } else {
                ScriptableObject.putProperty(owner.scope, "ReportTemplate", oldRTemp);
            }
        } catch (Throwable e) {
            OZ.SEND_ERROR(e.getMessage());
            OzException.printStackTrace_Debug(e);
        } finally {
            // This runs on success or failure, so the shape's thread state, flags, page count and
            // thread string, and the session's document, return to their earlier values, and the
            // thread buffer is cleared.
            shape.setThreadState(ost);
            shape.setEventFlags(oldf);
            shape.setPageCount(oldLevel);
            shape.setThreadString(oldDoc);
            shape.clearThreadBuffer();
            SessionState.current().document = oldTmpl;
        }
    }
}
