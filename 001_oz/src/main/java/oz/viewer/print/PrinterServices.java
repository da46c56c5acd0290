package oz.viewer.print;

import javax.print.PrintService;

import app.core.OZ;
import app.core.ObjectList;

/**
 * The print services found on the system, by printer name, with a description and a driver
 * name for each. The system default printer's name is kept for lookups with an empty name.
 */
public class PrinterServices {
	private final String defaultName;
	private final ObjectList services = new ObjectList(PrintService.class);
	private final ObjectList names = new ObjectList(String.class);
	private final ObjectList descriptions = new ObjectList(String.class);
	private final ObjectList drivers = new ObjectList(String.class);

	public PrinterServices(String defaultName) {
		this.defaultName = defaultName == null ? "" : defaultName;
	}

	public void addService(PrintService service, String name, String description, String driver) {
		services.add(service);
		names.add(name);
		descriptions.add(description);
		drivers.add(driver);
	}

	public ObjectList getServices() {
		return services;
	}

	public ObjectList getPrinterNames() {
		return names;
	}

	public int indexOf(String name) {
		return names.indexOf(name);
	}

	/** The cached name that matches name ignoring case and surrounding blanks, or "". */
	public String findPrinterName(String name) {
		if (OZ.isNullOrEmptyText(name)) {
			return "";
		}
		for (int i = 0; i < names.size(); i++) {
			if (OZ.compareIgnoreCase(((String) names.get(i)).trim(), name.trim()) == 0) {
				return (String) names.get(i);
			}
		}
		return "";
	}

	/** The service of a printer (an empty name means the default printer), or null. */
	public PrintService getService(String name) {
		int i = find(name);
		return i < 0 ? null : (PrintService) services.get(i);
	}

	public String getDescription(String name) {
		int i = find(name);
		return i < 0 ? "" : (String) descriptions.get(i);
	}

	public String getDriverName(String name) {
		int i = find(name);
		return i < 0 ? "" : (String) drivers.get(i);
	}

	private int find(String name) {
		if (OZ.isNullOrEmptyText(name)) {
			name = defaultName;
		}
		int i = names.indexOf(name);
		return i >= 0 ? i : names.indexOf(findPrinterName(name));
	}
}
