/*
 * Keeps actions in the order they were added. Each added action is bound to this registry's
 * writer, and its position is returned; indexOf and get map between positions and actions.
 */
package oz.export.pdf;

import app.core.ObjectList;

public class ActionRegistry
{
	private PdfObjectWriter document;

	public ActionRegistry (PdfObjectWriter document)
	{
		this.document = document;
	}

	private ObjectList actions = new ObjectList(Action.class);
	public void clear()
	{
		actions.clear();
	}

	public int add (Action action)
	{
		actions.add(action);
		action.setDocument(document);
		return actions.size() - 1;
	}

	public int indexOf(Action action)
	{
		for (int i = 0; i < actions.size(); i++) {
			// Matches by identity, so a distinct but equal action is not found and gives -1.
			if (actions.get(i) == action) {
				return i;
			}
		}
		return -1;
	}


	public int size()
	{
		return actions.size();
	}

	public Action get(int index)
	{
		if (index < actions.size())
   		return (Action) actions.get(index);
		return null;
	}
}
