/*
 * Runs one named script function for a shape when executed, passing the shape's script object and
 * an integer argument. Before the call it points the session's current document at the owner's
 * document, sets the script thread state and flags, and swaps in Global and ReportTemplate scope
 * properties. The finally block restores the document, the flags and the thread state. The return
 * value is left in scope.result, which stays Undefined when the name does not resolve to a
 * function.
 */
package app.client.shape;

import app.core.OZ;
import app.core.SessionState;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptContext;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.ScriptableObject;
import ozc.org.mozilla.javascript.Undefined;

class ScriptCallTask implements Runnable
{
	final ReportPage context;
	final String functionName;
	final ScriptContext scope;
	final int argument;
	final ShapeComponent owner;

	ScriptCallTask(ShapeComponent owner, ReportPage context, String functionName, ScriptContext scope, int argument)
	{
		this.owner = owner;
		this.context = context;
		this.functionName = functionName;
		this.scope = scope;
		this.argument = argument;
	}

	public void run()
	{
		// 페이지 대상
		owner.document.applyTree(context);
		// 함수명
		String name = owner.document.qualify(functionName);

		int savedFlags = owner.document.getEventFlags();
		ShapeDocument previousDocument = SessionState.current().document;
		SessionState.current().document = owner.document;

		int scriptFlag = 0x4000000;// 임시형태로 기본적으로 스크립트 처리용 스레드값만을 처리한다.

		// Adds the script bit to the saved flags rather than replacing them; savedFlags brings
		// back the exact earlier value afterwards.
		owner.document.setEventFlags(savedFlags | 0x4000000);
		owner.document.setThreadFlag(scriptFlag);
		String previousThread = owner.document.getThreadString();
		owner.document.setThreadString(name);
		owner.document.appendThreadBuffer(name);

		try
		{
			// 초기 결과
			scope.result = Undefined.instance;

			// 함수 객체 조회
			Object o = scope.scope.get(name, scope.scope);

			// 함수 실행
			if (o instanceof Function)
			{
				Function f = (Function) o;

				// 매개변수
				Object[] args = new Object[] {
						owner.getScriptObject(true),
						argument
				};

				// 기존값 백업
				Object oldGlobal = ScriptableObject.getProperty(scope.scope, "Global");
				Object oldReportTemplate = ScriptableObject.getProperty(scope.scope, "ReportTemplate");

				// 새로운 값으로 변경
				ScriptableObject.putProperty(scope.scope, "Global", owner.document.getScriptObject(true));
				ScriptableObject.putProperty(scope.scope, "ReportTemplate", owner.document.getTemplateObject(true));

				// 함수호출
				scope.result = f.call(scope.context, scope.scope, scope.scope, args);

				// 객체 롤백
				if (oldGlobal == ScriptableObject.NOT_FOUND) ScriptableObject.deleteProperty(scope.scope, "Global");
				else ScriptableObject.putProperty(scope.scope, "Global", oldGlobal);

				// NOT_FOUND means the property did not exist before, so it is deleted rather than
				// set to that marker; Global is handled the same way just above.
				if (oldReportTemplate == ScriptableObject.NOT_FOUND) ScriptableObject.deleteProperty(scope.scope, "ReportTemplate");
				else ScriptableObject.putProperty(scope.scope, "ReportTemplate", oldReportTemplate);
			}
		}
		catch (Throwable e)
		{
			// Errors are reported and printed but not rethrown, so run returns normally to the
			// caller's thread.
			OZ.SEND_ERROR(e.getMessage());
			OzException.printStackTrace_Debug(e);
		}
		finally
		{
			// Clears the page target set at the start, then restores flags, thread buffer, thread
			// string and finally the session's document.
			owner.document.applyTree(null);
			owner.document.popThreadState();
			owner.document.setEventFlags(savedFlags);
			owner.document.clearThreadBuffer();
			owner.document.setThreadString(previousThread);
			SessionState.current().document = previousDocument;
		}
	}
}
