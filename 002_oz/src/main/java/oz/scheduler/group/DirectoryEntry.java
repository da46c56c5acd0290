package oz.scheduler.group;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * One task group (a directory under a server's task-info directory): its id (path), display name
 * and the id of its parent group.
 */
public class DirectoryEntry
{
	private String id = "";
	private String name = "";
	private String parentId = "";

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getParentId() { return parentId; }

	public void setParentId(String parentId) { this.parentId = parentId; }

	/**
	 * Format is id, name, parent id; write uses the same order.
	 */
	public void read(OZDataInputStream in) throws IOException
	{
		id = in.readString();
		name = in.readString();
		parentId = in.readString();
	}

	public void write(OZDataOutputStream out) throws IOException
	{
		out.writeString(id);
		out.writeString(name);
		out.writeString(parentId);
	}

	public String toString()
	{
		return "[Id=" + id + "][Name=" + name + "][ParentId=" + parentId + "]";
	}
}
