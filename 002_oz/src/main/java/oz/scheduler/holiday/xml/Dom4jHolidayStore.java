/*
 * Loads holidays and groups from the XML file into the manager's two maps with a dom4j SAXReader,
 * and writes both maps back as a pretty-printed UTF-8 document. Load walks the root's direct
 * children twice: first for TASK-HOLIDAY elements, then for TASK-HOLIDAYGROUP elements. Because of
 * this, a group may refer to holidays listed after it in the file. Any error empties both maps and
 * is rethrown as a SchedulerException.
 */
package oz.scheduler.holiday.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import oz.scheduler.SchedulerException;
import oz.scheduler.holiday.TaskHolidayGroup;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.util.OZMap;

public class Dom4jHolidayStore extends HolidayXmlBase {
	@Override
	public void load(OZMap infos, OZMap groups, String xmlFile) throws SchedulerException {
		Document document = null;
		SAXReader reader = null;

		try {
			makeXml(xmlFile);

			reader = new SAXReader();
			// A parser that does not support one of the features below throws, and that is ignored
			// so the file is still read.
			reader.setValidation(false);
			try {
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception ex) {
			} // nothing
			// external entities are never resolved
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ex) {
			}
			document = reader.read(new File(xmlFile));
			// Only direct children of the root are read, and their names are compared ignoring
			// case.
			List root = document.getRootElement().elements();
			Iterator iter = root.iterator();
			Element idx = null;
			Element sub = null;

			TaskHolidayInfo info = null;
			TaskHolidayGroup group = null;
			String baseday;
			String name;
			int start;
			int end;

			while (iter.hasNext()) {
				idx = (Element) iter.next();
				if (idx.getName().equalsIgnoreCase("TASK-HOLIDAY")) {

					name = idx.attributeValue("name");
					info = new TaskHolidayInfo(name);

					// A name already used by a holiday or a group aborts the whole load.
					if (infos.containsKey(name)) { throw new Exception(name + " item already exists"); }

					if (groups.containsKey(name)) { throw new Exception("HolidayTask name must not be same with HoliydayGroup [ " + name + "]"); }

					baseday = idx.attributeValue("baseday");

					info.setBaseDay(baseday);
					info.setType(idx.attributeValue("type"));
					start = 0;
					// attributeValue gives null for a missing attribute. A null or empty start or
					// end counts as 0, and text that is not an integer aborts the load.
					String stemp = idx.attributeValue("start");
					if (stemp == null || stemp.length() == 0)
						stemp = "0";

					try {
						start = Integer.parseInt(stemp);
					} catch (NumberFormatException nfe) {
						throw new SchedulerException("start value must be integer. [" + name + "]");
					}
					info.setStart(start);
					end = 0;
					stemp = idx.attributeValue("end");
					if (stemp == null || stemp.length() == 0)
						stemp = "0";
					try {
						end = Integer.parseInt(stemp);
					} catch (NumberFormatException nfe) {
						throw new SchedulerException("end value must be integer. [" + name + "]");
					}

					info.setEnd(end);

					infos.put(info.getName(), info);

				} // if
			} // while loop

			iter = root.iterator();

			while (iter.hasNext()) {
				idx = (Element) iter.next();

				if (idx.getName().equalsIgnoreCase("TASK-HOLIDAYGROUP")) {

					name = idx.attributeValue("name");
					group = new TaskHolidayGroup(name);

					if (groups.containsKey(name)) { throw new Exception(name + " group already exists"); }

					if (infos.containsKey(name)) { throw new Exception("HolidayGroup name must not be same with HoliydayItem [ " + name + "]"); }

					// Every child element is read as a member through its ref attribute, whatever
					// its tag. The ref must name a loaded holiday, and duplicates collapse in
					// addItem.
					Iterator iterSub = idx.elements().iterator();
					while (iterSub.hasNext()) {
						sub = (Element) iterSub.next();
						name = sub.attributeValue("ref");

						if (!infos.containsKey(name)) { throw new Exception("HolidayGroup'ref Item is not exists [" + name + "]"); }

						group.addItem(name);
					}
					// name was overwritten by the refs, so the group key comes from
					// group.getName().
					groups.put(group.getName(), group);
				} // if

			} // while loop
		} catch (Exception e) {
			// The manager's maps are filled in place, so clearing them keeps a partly read file
			// from being used.
			infos.clear();
			groups.clear();

			throw new SchedulerException("Error Occured. holiday function is not used : " + e.getMessage(), e);
		} finally {
			document = null;
			reader = null;
		}

		// Contents are logged at debug level, only after a successful load.
		Iterator iter = infos.keys();
		TaskHolidayInfo idxInfo = null;

		while (iter.hasNext()) {
			idxInfo = (TaskHolidayInfo) infos.get((String) iter.next());
			cat.debug("TaskHoliday=" + idxInfo.toString());
		}

		iter = groups.keys();
		TaskHolidayGroup idxGroup = null;

		while (iter.hasNext()) {
			idxGroup = (TaskHolidayGroup) groups.get((String) iter.next());
			cat.debug("TaskHolidayGroup=" + idxGroup.toString());
		}
	}

	@Override
	public void save(OZMap infos, OZMap groups, String xmlFile) throws SchedulerException {
		org.dom4j.Document document = DocumentHelper.createDocument();
		XMLWriter xmlOut = null;

		try {
			try {

				// Uses the same attributes that load reads: name, baseday, type, start and end for
				// each holiday, and one ITEM with a ref for each group member.
				Document document2 = DocumentHelper.createDocument();
				Iterator iter = infos.keys();
				TaskHolidayInfo idxInfo = null;

				Element root2 = document2.addElement("TASK-HOLIDAY-ROOT");
				Element element2 = null;
				while (iter.hasNext()) {
					element2 = root2.addElement("TASK-HOLIDAY");

					idxInfo = (TaskHolidayInfo) infos.get((String) iter.next());
					element2.addAttribute("name", idxInfo.getName());
					element2.addAttribute("baseday", idxInfo.getBaseDay());
					element2.addAttribute("type", idxInfo.getType());
					element2.addAttribute("start", String.valueOf(idxInfo.getStart()));
					element2.addAttribute("end", String.valueOf(idxInfo.getEnd()));

				}

				iter = groups.keys();

				TaskHolidayGroup idxGroup = null;
				Element subElement2 = null;
				while (iter.hasNext()) {
					element2 = root2.addElement("TASK-HOLIDAYGROUP");

					idxGroup = (TaskHolidayGroup) groups.get((String) iter.next());
					element2.addAttribute("name", idxGroup.getName());

					String[] items = idxGroup.getItems();

					for (int i = 0; i < items.length; i++) {
						subElement2 = element2.addElement("ITEM");
						subElement2.addAttribute("ref", items[i]);
					}
				}

				// Indented output in UTF-8, with no blank line after the XML declaration.
				OutputFormat format = OutputFormat.createPrettyPrint();
				format.setEncoding("UTF-8");
				format.setNewLineAfterDeclaration(false);
				// The output stream is closed once the document has been written.
				xmlOut = new XMLWriter(new FileOutputStream(xmlFile), format);
				xmlOut.write(document2);
				xmlOut.close();
			} catch (Exception e) {
				cat.error("Error Occured for saving TaskHoliday.xml : " + e.getMessage(), e);
				// Logs the error and rethrows it with its message but without the cause.
				throw new SchedulerException("Error Occured for saving TaskHoliday.xml : " + e.getMessage());
			}
		} finally {
			xmlOut = null;
		}
	}
}
