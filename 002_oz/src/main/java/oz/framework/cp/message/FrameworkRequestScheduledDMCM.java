package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.dm.Parameter;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Request of the scheduler to have the server run and keep the scheduled data module of a report
 * or of an ODI (SET_SCHEDULED_DM). read and write are mirror images.
 */
public class FrameworkRequestScheduledDMCM extends OZCPRequestAbstract implements OZFrameworkConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestScheduledDM");

	public static final int SET_SCHEDULED_DM = 388;

	protected boolean report;
	protected String groupName = "";
	protected String categoryName = "";
	protected String itemName = "";
	protected Parameter[] parameters = new Parameter[0];
	protected String outPath = "";

	public FrameworkRequestScheduledDMCM() {
		super();
		// The class name on the wire names the subclass, which carries fetchMessage.
		setClassName("oz.framework.cp.message.FrameworkRequestScheduledDM");
	}

	/** Whether the item is a report (its DM mode and source) or an ODI (its group and category). */
	public void setReport(boolean report) { this.report = report; }
	public boolean isReport() { return report; }
	public void setGroupName(String groupName) { this.groupName = groupName == null ? "" : groupName; }
	public String getGroupName() { return groupName; }
	public void setCategoryName(String categoryName) { this.categoryName = categoryName == null ? "" : categoryName; }
	public String getCategoryName() { return categoryName; }
	public void setItemName(String itemName) { this.itemName = itemName == null ? "" : itemName; }
	public String getItemName() { return itemName; }
	public void setParameters(Parameter[] parameters) { this.parameters = parameters == null ? new Parameter[0] : parameters; }
	public Parameter[] getParameters() { return parameters; }
	public void setOutPath(String outPath) { this.outPath = outPath == null ? "" : outPath; }
	public String getOutPath() { return outPath; }

	@Override
	public void read(OZDataInputStream in) throws IOException {
		try {
			env.read(in);
			setType(in.readInt());
			if (type == SET_SCHEDULED_DM) {
				report = in.readBoolean();
				groupName = in.readString();
				categoryName = in.readString();
				itemName = in.readString();
				parameters = FrameworkRequestOZDCM.readParams(in);
				outPath = in.readString();
				serviceParameter.append(categoryName).append('/').append(itemName).append(';').append(Parameter.toString(parameters));
			}
		} catch (IOException e) {
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
		try {
			out.writeString(getClassName());
			env.write(out);
			out.writeInt(getType());
			if (type == SET_SCHEDULED_DM) {
				out.writeBoolean(report);
				out.writeString(groupName);
				out.writeString(categoryName);
				out.writeString(itemName);
				FrameworkRequestOZDCM.writeParams(out, parameters);
				out.writeString(outPath);
			}
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
