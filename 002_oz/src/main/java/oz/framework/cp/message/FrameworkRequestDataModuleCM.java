package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Data module request, in the viewer's wire format: a bound data module (380, 383), the default
 * parameters of an item (381), a user-stored data module (382), the typed parameters of a
 * report's ODIs (387) or the data set info of a report (389). read and write are mirror images.
 */
public class FrameworkRequestDataModuleCM extends OZCPRequestAbstract implements OZFrameworkConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestDataModule");

	public static final int GET_ODI_PARAMETER = 387;
	public static final int GET_DATASET_INFO = 389;

	protected String itemName = "";
	protected int itemType;
	protected String categoryName = "";
	protected boolean forceRefresh;
	protected boolean compress;
	protected String baselineDatetime = "";
	protected Parameter[] parameters = new Parameter[0];
	protected int dmType;
	protected int cachedDMType = 33;
	protected int fetchType;
	protected String[] invalidDataSets = new String[0];
	protected MaxRowsOfSet[] maxRows = new MaxRowsOfSet[0];

	public FrameworkRequestDataModuleCM() {
		super();
		// The class name on the wire names the subclass, which carries fetchMessage.
		setClassName("oz.framework.cp.message.FrameworkRequestDataModule");
	}

	public void setItemName(String itemName) { this.itemName = itemName; }
	public String getItemName() { return itemName; }
	public void setItemType(int itemType) { this.itemType = itemType; }
	public int getItemType() { return itemType; }
	public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
	public String getCategoryName() { return categoryName; }
	public void setForceRefresh(boolean forceRefresh) { this.forceRefresh = forceRefresh; }
	public boolean getForceRefresh() { return forceRefresh; }
	public void setCompress(boolean compress) { this.compress = compress; }
	public boolean getCompress() { return compress; }
	public void setBaselineDatetime(String baseline) { this.baselineDatetime = baseline; }
	public String getBaselineDatetime() { return baselineDatetime; }
	public void setParameters(Parameter[] parameters) { this.parameters = parameters == null ? new Parameter[0] : parameters; }
	public Parameter[] getParameters() { return parameters; }
	public void setDMType(int dmType) { this.dmType = dmType; }
	public int getDMType() { return dmType; }
	/** Only 32 and 33 are cached module types; any other value is sent as 33. */
	public void setCachedDMType(int cachedDMType) { this.cachedDMType = (cachedDMType == 32 || cachedDMType == 33) ? cachedDMType : 33; }
	public int getCachedDMType() { return cachedDMType; }
	public void setFetchType(int fetchType) { this.fetchType = fetchType; }
	public int getFetchType() { return fetchType; }
	public void setInvalidDataSets(String[] names) { this.invalidDataSets = names == null ? new String[0] : names; }
	public String[] getInvalidDataSets() { return invalidDataSets; }
	public void setMaxRows(MaxRowsOfSet[] maxRows) { this.maxRows = maxRows == null ? new MaxRowsOfSet[0] : maxRows; }
	public MaxRowsOfSet[] getMaxRows() { return maxRows; }

	@Override
	public void read(OZDataInputStream in) throws IOException {
		try {
			env.read(in);
			setType(in.readInt());
			switch (type) {
			case GET_DATAMODULE:
			case GET_APPLICATION_DM:
				itemName = in.readString();
				itemType = in.readInt();
				categoryName = in.readString();
				forceRefresh = in.readBoolean();
				compress = in.readBoolean();
				if (env.getCPYourVersion() >= 20140527)
					baselineDatetime = in.readString();
				if (env.getCPYourVersion() >= 20110224 && compress) {
					byte[] zipped = new byte[in.readInt()];
					in.readFully(zipped);
					parameters = FrameworkRequestOZDCM.readParams(new OZDataInputStream(new GZIPInputStream(new ByteArrayInputStream(zipped))));
				} else {
					parameters = FrameworkRequestOZDCM.readParams(in);
				}
				dmType = in.readInt();
				cachedDMType = in.readInt();
				fetchType = in.readInt();
				invalidDataSets = new String[in.readInt()];
				for (int i = 0; i < invalidDataSets.length; i++)
					invalidDataSets[i] = in.readString();
				maxRows = new MaxRowsOfSet[in.readInt()];
				for (int i = 0; i < maxRows.length; i++)
					maxRows[i] = MaxRowsOfSet.read(in);
				serviceParameter.append(categoryName).append('/').append(itemName).append(';').append(Parameter.toString(parameters));
				break;
			case GET_USDM:
				itemName = in.readString();
				itemType = in.readInt();
				categoryName = in.readString();
				if (env.getCPYourVersion() >= 20050126)
					compress = in.readBoolean();
				serviceParameter.append(categoryName).append('/').append(itemName);
				break;
			case GET_DEFAULT_PARAMETER:
			case GET_ODI_PARAMETER:
			case GET_DATASET_INFO:
				itemName = in.readString();
				itemType = in.readInt();
				categoryName = in.readString();
				serviceParameter.append(categoryName).append('/').append(itemName);
				break;
			default:
				break;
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
			switch (type) {
			case GET_DATAMODULE:
			case GET_APPLICATION_DM:
				out.writeString(itemName);
				out.writeInt(itemType);
				out.writeString(categoryName);
				out.writeBoolean(forceRefresh);
				out.writeBoolean(compress);
				if (env.getCPYourVersion() >= 20140527)
					out.writeString(baselineDatetime);
				if (env.getCPYourVersion() >= 20110224 && compress) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
					OZDataOutputStream zos = new OZDataOutputStream(new GZIPOutputStream(bos));
					FrameworkRequestOZDCM.writeParams(zos, parameters);
					zos.close();
					out.writeInt(bos.size());
					bos.writeTo(out);
				} else {
					FrameworkRequestOZDCM.writeParams(out, parameters);
				}
				out.writeInt(dmType);
				out.writeInt(cachedDMType);
				out.writeInt(fetchType);
				out.writeInt(invalidDataSets.length);
				for (int i = 0; i < invalidDataSets.length; i++)
					out.writeString(invalidDataSets[i]);
				out.writeInt(maxRows.length);
				for (int i = 0; i < maxRows.length; i++)
					maxRows[i].write(out);
				break;
			case GET_USDM:
				out.writeString(itemName);
				out.writeInt(itemType);
				out.writeString(categoryName);
				if (env.getCPYourVersion() >= 20050126)
					out.writeBoolean(compress);
				break;
			case GET_DEFAULT_PARAMETER:
			case GET_ODI_PARAMETER:
			case GET_DATASET_INFO:
				out.writeString(itemName);
				out.writeInt(itemType);
				out.writeString(categoryName);
				break;
			default:
				break;
			}
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
