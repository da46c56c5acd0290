/*
 * Holds one saved viewer state: user and location metadata, save times, a milestone, five revision
 * counters keyed by side-file prefix, report params and optional screen info. write puts a version
 * number, the five revisions, a pair count and then string key/value pairs on the stream, and read
 * consumes them in the same order, so the two must change together. loadFrom fills the state from
 * settings and a report and resets every revision to -1. isSameAs compares two states field by
 * field.
 */
package oz.viewer.report;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.Set;

import app.core.OZ;
import app.core.StringMap;
import app.client.shape.ShapeDocument;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.viewer.settings2.ReportSettings;

public class ViewerState
{
	public int widgetId;
	public int orderNo;
	public StringMap extras;

	/**
	 * rawData and rawSize are set only together, through setRawData.
	 */
	private byte[] rawData;
	private int rawSize = 0;

	public boolean hidden = false;
	public String userId = "";
	public String userName = "";
	public long time = 0;
	public long saveTime = 0;
	public String address = "";
	public double latitude = 0;
	public double longitude = 0;
	public int milestone = 1;
	public StringMap params = new StringMap();
	public FormNode otherScreenInfo;

	public int modiRevision = 0;
	public int changeParamRevision = 0;
	public int cudRevision = 0;
	public int odiParamRevision = 0;
	public int paramRevision = 0;

	/** set while histories are merged: the archive and the history entry this state came from */
	public int archiveIndex;
	public int historyIndex;
	/** the side files of that history entry by suffix ("input", ".modi", ".cud" ...) while merging */
	public StringMap dataMap;

	public ViewerState()
	{
	}

	public void setRawData(byte[] data, int size)
	{
		rawData = OZ.copyOf(data, size);
		rawSize = size;
	}

	public byte[] getRawData()
	{
		return rawData;
	}

	public int getRawSize()
	{
		return rawSize;
	}

	public void read(CJDataInputStream dis) throws IOException
	{
		// Params and screen info are reset so a reused state keeps none from an earlier read;
		// other fields keep their old values when their key is absent.
		params.clear();
		otherScreenInfo = null;
		// The version is read only to advance the stream; its value is not checked.
		dis.readInt(); // Version no.

		modiRevision = dis.readInt();
		changeParamRevision = dis.readInt();
		cudRevision = dis.readInt();
		odiParamRevision = dis.readInt();
		paramRevision = dis.readInt();

		int count = dis.readInt();
		for (int i = 0; i < count; i++)
		{
			String key = dis.readString();
			String value = dis.readString();

			if (key.equals("hidden"))
			{
				hidden = value.equals("true");
			}
			else if (key.equals("userid"))
			{
				userId = value;
			}
			else if (key.equals("username"))
			{
				userName = value;
			}
			else if (key.equals("time"))
			{
				time = OZ.parseLongSafe(value);
				// With no save_time key, saveTime equals time; write emits time before save_time,
				// so a save_time read later overrides it.
				saveTime = time;
			}
			else if (key.equals("save_time"))
			{
				saveTime = OZ.parseLongSafe(value);
			}
			else if (key.equals("address"))
			{
				address = value;
			}
			else if (key.equals("latitude"))
			{
				latitude = OZ.parseDoubleLenient(value);
			}
			else if (key.equals("longitude"))
			{
				longitude = OZ.parseDoubleLenient(value);
			}
			else if (key.equals("milestone"))
			{
				milestone = OZ.parseIntLenient(value);
			}
			else
			{
				// Keys with the ten-character prefix become params with the prefix removed, e.g.
				// "#OZParam#.region" gives param "region"; a key that is only the prefix is
				// skipped, and other unknown keys are dropped.
				if (key.length() > 10 && OZ.safeSubstring(key, 0, 10).equals("#OZParam#."))
				{
					params.put(key.substring(10, key.length()), value);
				}

				if (key.equals("other_screen_info"))
				{
					// Empty text leaves the info null, and a parse failure is swallowed with the
					// same result.
					try
					{
						if (!OZ.isNullOrEmptyText(value))
						{
							FormParser formParser = new FormParser(value);
							FormNode info = formParser.parse();
							// only an object node is kept
							if (info.getType() == 2)
							{
								otherScreenInfo = info;
							}
						}
					}
					catch (Throwable ex)
					{
					}
				}
			}
		}
	}

	public void write(CJDataOutputStream dos) throws IOException
	{
		dos.writeInt(1001); // Version no.

		dos.writeInt(modiRevision);
		dos.writeInt(changeParamRevision);
		dos.writeInt(cudRevision);
		dos.writeInt(odiParamRevision);
		dos.writeInt(paramRevision);

		// Nine fixed pairs, plus one per param, plus one for screen info: 3 params with screen
		// info gives 13. read relies on this count to know how many pairs follow.
		dos.writeInt(9 + params.size() + (otherScreenInfo != null ? 1 : 0)); // Count
		dos.writeString("hidden");
		dos.writeString(hidden ? "true" : "false");
		dos.writeString("userid");
		dos.writeString(userId);
		dos.writeString("username");
		dos.writeString(userName);
		dos.writeString("time");
		dos.writeString(OZ.toStringOf(time));
		dos.writeString("save_time");
		dos.writeString(OZ.toStringOf(saveTime));
		dos.writeString("address");
		dos.writeString(address);
		dos.writeString("latitude");
		dos.writeString(OZ.toStringOf(latitude));
		dos.writeString("longitude");
		dos.writeString(OZ.toStringOf(longitude));
		dos.writeString("milestone");
		dos.writeString(OZ.toStringOf(milestone));
		// Params get the prefix back, so read sorts them into params again.
		for (String key : (Set<String>)params.keySet())
		{
			String value = (String)params.get(key);
			dos.writeString("#OZParam#." + key);
			dos.writeString(value);
		}
		if (otherScreenInfo != null)
		{
			dos.writeString("other_screen_info");
			dos.writeString(otherScreenInfo.stringify());
		}
	}

	public void init(ReportSettings reportSettings, ShapeDocument report, long saveTime, int milestone)
	{
		loadFrom(reportSettings, report, saveTime, milestone);
	}

	public void loadFrom(ReportSettings reportSettings, ShapeDocument report, long saveTime, int milestone)
	{
		userId = reportSettings.getOwner().getRecord().getLabel();
		userName = reportSettings.getOwner().getRecord().getName();
		time = report.getTime();
		address = report.getAddress();
		latitude = report.getLatitude();
		longitude = report.getLongitude();
		otherScreenInfo = report.settings.otherScreenInfo;
		this.milestone = milestone;
		this.saveTime = saveTime;

		// -1 marks each revision as unset, the same value getRevision returns for an unknown name.
		modiRevision = -1;
		changeParamRevision = -1;
		cudRevision = -1;
		odiParamRevision = -1;
		paramRevision = -1;

		report.copyParamsTo(params);
	}

	public int getRevision(String fileName)
	{
		// Prefixes are tested in this order with startsWith, so a name such as ".modi2" maps to
		// modiRevision.
		if (fileName.startsWith(".modi"))
		{
			return modiRevision;
		}
		else if (fileName.startsWith(".changeparamw"))
		{
			return changeParamRevision;
		}
		else if (fileName.startsWith(".cud"))
		{
			return cudRevision;
		}
		else if (fileName.startsWith(".odiparamw"))
		{
			return odiParamRevision;
		}
		else if (fileName.startsWith(".paramww"))
		{
			return paramRevision;
		}
		return -1;
	}

	public void setRevision(String fileName, int revision)
	{
		// Names matching no prefix change nothing.
		if (fileName.startsWith(".modi"))
		{
			modiRevision = revision;
		}
		else if (fileName.startsWith(".changeparamw"))
		{
			changeParamRevision = revision;
		}
		else if (fileName.startsWith(".cud"))
		{
			cudRevision = revision;
		}
		else if (fileName.startsWith(".odiparamw"))
		{
			odiParamRevision = revision;
		}
		else if (fileName.startsWith(".paramww"))
		{
			paramRevision = revision;
		}
	}

	/**
	 * Because sizes must be equal before the key loop, finding each of this state's keys in the
	 * other is enough to prove the key sets equal.
	 */
	public boolean isSameAs(ViewerState other)
	{
		if (modiRevision != other.modiRevision)
			return false;
		if (changeParamRevision != other.changeParamRevision)
			return false;
		if (cudRevision != other.cudRevision)
			return false;
		if (odiParamRevision != other.odiParamRevision)
			return false;
		if (paramRevision != other.paramRevision)
			return false;
		if (params.size() != other.params.size())
			return false;

		if (hidden != other.hidden)
			return false;
		if (!userId.equals(other.userId))
			return false;
		if (!userName.equals(other.userName))
			return false;
		if (!address.equals(other.address))
			return false;
		// Latitude and longitude must match exactly, as doubles compared with !=.
		if (latitude != other.latitude)
			return false;
		if (longitude != other.longitude)
			return false;
		if (time != other.time)
			return false;
		if (saveTime != other.saveTime)
			return false;
		if (milestone != other.milestone)
			return false;
		if ((otherScreenInfo == null) != (other.otherScreenInfo == null))
			return false;
		// The null check above guarantees both infos are set here; they are compared by their
		// stringify text.
		if (otherScreenInfo != null && !otherScreenInfo.stringify().equals(other.otherScreenInfo.stringify()))
			return false;

		if (params.size() != other.params.size())
			return false;
		for (String key : (Set<String>)params.keySet())
		{
			if (!other.params.containsKey(key))
			{
				return false;
			}
			String value = (String)params.get(key);
			if (!value.equals((String)other.params.get(key)))
			{
				return false;
			}
		}
		return true;
	}
}
