/*
 * Loads holidays and groups from the XML file into the manager's two maps with a Crimson DOM
 * parser, and writes both maps back as a new document. Load reads every TASK-HOLIDAY element
 * before any TASK-HOLIDAYGROUP, so each group's ITEM refs can be checked against holidays already
 * read. Any error empties both maps and is rethrown as a SchedulerException. Save writes holidays
 * first, then groups, with one ITEM per member.
 */
package oz.scheduler.holiday.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;

import org.apache.crimson.jaxp.DocumentBuilderFactoryImpl;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oz.scheduler.SchedulerException;
import oz.scheduler.holiday.TaskHolidayGroup;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.util.OZMap;

public class CrimsonHolidayStore extends HolidayXmlBase {
	@Override
	public void load(OZMap infos, OZMap groups, String xmlFile) throws SchedulerException {
		Document document = null;
		Element element = null;
		DocumentBuilder builder = null;

		try {
			// makeXml from the base class runs before the file is parsed.
			makeXml(xmlFile);

			// The factory is loaded by class name and set to be non-validating and not
			// namespace-aware.
			DocumentBuilderFactoryImpl ffuBuilderFactory = (DocumentBuilderFactoryImpl) Class.forName("org.apache.crimson.jaxp.DocumentBuilderFactoryImpl").newInstance();

			ffuBuilderFactory.setValidating(false);
			ffuBuilderFactory.setNamespaceAware(false);

			builder = ffuBuilderFactory.newDocumentBuilder();
			document = builder.parse(xmlFile);

			// getElementsByTagName finds these elements at any depth below the root, in document
			// order.
			NodeList nodeList = document.getDocumentElement().getElementsByTagName("TASK-HOLIDAY");
			Element subItem = null;
			TaskHolidayInfo info = null;
			String baseday;
			String name;
			int subLen;
			int start;
			int end;

			for (int i = 0; i < nodeList.getLength(); i++) {
				element = (Element) nodeList.item(i);

				// Holiday and group names share one namespace: a name already in either map aborts
				// the whole load.
				name = element.getAttribute("name");
				info = new TaskHolidayInfo(name);

				if (infos.containsKey(name)) { throw new Exception(name + " item already exists"); }

				if (groups.containsKey(name)) { throw new Exception("HolidayTask name must not be same with HoliydayGroup [ " + name + "]"); }

				baseday = element.getAttribute("baseday");
				info.setBaseDay(baseday);
				info.setType(element.getAttribute("type"));
				start = 0;
				// A missing start or end attribute comes back as an empty string and counts as 0.
				// Text that is not an integer aborts the load, with the holiday's name in the
				// message.
				String stemp = element.getAttribute("start");
				if (stemp == null || stemp.length() == 0)
					stemp = "0";

				try {
					start = Integer.parseInt(stemp);
				} catch (NumberFormatException nfe) {
					throw new SchedulerException("start value must be integer. [" + name + "]");
				}
				info.setStart(start);
				end = 0;
				stemp = element.getAttribute("end");
				if (stemp == null || stemp.length() == 0)
					stemp = "0";
				try {
					end = Integer.parseInt(stemp);
				} catch (NumberFormatException nfe) {
					throw new SchedulerException("end value must be integer. [" + name + "]");
				}

				info.setEnd(end);
				infos.put(info.getName(), info);
			} // for loop
			nodeList = document.getDocumentElement().getElementsByTagName("TASK-HOLIDAYGROUP");

			TaskHolidayGroup group = null;
			for (int i = 0; i < nodeList.getLength(); i++) {
				element = (Element) nodeList.item(i);

				name = element.getAttribute("name");
				group = new TaskHolidayGroup(name);

				if (groups.containsKey(name)) { throw new Exception(name + " group already exists"); }

				if (infos.containsKey(name)) { throw new Exception("HolidayGroup name must not be same with HoliydayItem [ " + name + "]"); }

				NodeList subNode = element.getElementsByTagName("ITEM");
				subLen = subNode.getLength();

				for (int j = 0; j < subLen; j++) {
					subItem = (Element) subNode.item(j);
					// name is reused for each ref here, but the group is stored under
					// group.getName(), so its key is unaffected. Each ref must name a holiday
					// already loaded, and repeated refs collapse through addItem.
					name = subItem.getAttribute("ref");

					if (!infos.containsKey(name)) { throw new Exception("HolidayGroup'ref Item is not exists [" + name + "]"); }

					group.addItem(name);
				}

				groups.put(group.getName(), group);
			}
		} catch (Exception e) {
			infos.clear();
			groups.clear();

			throw new SchedulerException("Error Occured. holiday function is not used : " + e.getMessage(), e);
		} finally {
			document = null;
			element = null;
			builder = null;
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
		XmlDocument document = null;

		try {
			document = new XmlDocument();

			// The root is appended to the document only after all its children are attached.
			Element root = document.createElement("TASK-HOLIDAY-ROOT");
			Element element = null;

			Iterator iter = infos.keys();
			TaskHolidayInfo idxInfo = null;

			while (iter.hasNext()) {
				element = document.createElement("TASK-HOLIDAY");

				idxInfo = (TaskHolidayInfo) infos.get((String) iter.next());
				element.setAttribute("name", idxInfo.getName());
				element.setAttribute("baseday", idxInfo.getBaseDay());
				element.setAttribute("type", idxInfo.getType());
				element.setAttribute("start", String.valueOf(idxInfo.getStart()));
				element.setAttribute("end", String.valueOf(idxInfo.getEnd()));
				root.appendChild(element);
			}

			iter = groups.keys();

			TaskHolidayGroup idxGroup = null;
			Element subElement = null;

			while (iter.hasNext()) {
				element = document.createElement("TASK-HOLIDAYGROUP");

				idxGroup = (TaskHolidayGroup) groups.get((String) iter.next());
				element.setAttribute("name", idxGroup.getName());

				String[] items = idxGroup.getItems();

				for (int i = 0; i < items.length; i++) {
					subElement = document.createElement("ITEM");
					subElement.setAttribute("ref", items[i]);
					element.appendChild(subElement);
				}
				root.appendChild(element);
			}

			document.appendChild(root);

			FileOutputStream fos = null;
			try {
				// A failed write is logged and thrown again, so save reports it; close runs even if
				// opening failed, and its error is ignored.
				fos = new FileOutputStream(new File(xmlFile));
				document.write(fos);
			} catch (Exception e) {
				cat.error("Problem turning XML document into text string", e);
				throw e;
			} finally {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// Logs the error, after the inner handler has already logged any write failure, and
			// rethrows it with its message but without the cause.
			cat.error("Error Occured for saving TaskHoliday.xml : " + e.getMessage(), e);
			throw new SchedulerException("Error Occured for saving TaskHoliday.xml : " + e.getMessage());
		} finally {
			document = null;
		}
	}
}
