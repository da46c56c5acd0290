/*
 * Keeps font-name replacements in three maps: translations, which translate normally consults;
 * defaults, the non-fallback entries, also copied into translations; and overrides, which
 * translate uses instead once addOverride has been called. Fallback entries and overrides are
 * accepted only for names that are neither in the cached font-name list nor loaded by FontLoader.
 * resolveChains flattens chains, and write and read persist translations and defaults only.
 */
package oz.b.font;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.List;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.FontLoader;
import oz.util.FontNames;

/**
 * Dieses Objekt enthält Übersetzungen für spezielle Zeichenketten.
 */
public class Translations {
	
	public StringMap translations = new StringMap();
	public StringMap defaults = new StringMap();
	public StringMap overrides = new StringMap();
	
	private boolean dirty;
	private boolean enabled;
	
	{
		// Every instance starts with this one entry in translations; read clears it.
		translations.put("3of5165", "New");
		dirty = false;
		enabled = false;
	}
	
	private static StringMap fontNames = null;
	
	// Sammelt die Schriftnamen ohne Stil-Varianten (Bold, Italic, ...)
	private StringMap getFontNames() {
		List names = FontNames.getNames();
		// The cache is checked and filled under the lock on the list from FontNames.getNames, and
		// once built it is never refreshed.
		synchronized (names) {
			if (fontNames != null) {
				return fontNames;
			}
			fontNames = new StringMap();
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				// Style variants are skipped, so "Arial Bold" is left out while "Arial" is kept; "
				// Bold Italic" is already caught by " Italic".
				if (name.endsWith(" Bold") || name.endsWith(" Italic") || name.endsWith(" Bold Italic") || name.endsWith(".plain")
						|| name.endsWith(".bold") || name.endsWith(".italic") || name.endsWith(".bolditalic")) {
				}
				else {
					if (!fontNames.containsKey(name)) {
						fontNames.put(name, true);
					}
				}
			}
		}
		return fontNames;
	}
	
	public void addTranslation(String name, String replacement, Boolean fallback) {
		if (OZ.isNullOrEmpty(name) || OZ.isNullOrEmpty(replacement)) {
			return;
		}
		// Fallback entries are kept only for names that are neither listed nor loaded, and they
		// never replace an existing entry, so the first one wins.
		if (fallback) {
			if (!getFontNames().containsKey(name) && !FontLoader.isFontLoaded(name)) {
				if (!translations.containsKey(name) && !name.equals(replacement)) {
					translations.put(name, replacement);
				}
			}
		}
		else {
			// A default is taken once per name and overwrites translations, so it replaces an
			// earlier fallback, while later fallbacks cannot replace it.
			if (!defaults.containsKey(name) && !name.equals(replacement)) {
				defaults.put(name, replacement);
				translations.put(name, replacement);
			}
		}
	}
	
	public void addOverride(String name, String replacement) {
		// dirty is set before the input is checked, so even a rejected call makes translate switch
		// to overrides.
		dirty = true;
		if (name == null || replacement == null || name.isEmpty() || replacement.isEmpty()) {
			return;
		}
		if (!getFontNames().containsKey(name) && !FontLoader.isFontLoaded(name)) {
			if (!overrides.containsKey(name) && !name.equals(replacement)) {
				overrides.put(name, replacement);
			}
		}
	}
	
	public boolean isKnown(String name) {
		if (name == null || name.isEmpty()) { return false; }
		if (!getFontNames().containsKey(name) && !FontLoader.isFontLoaded(name)) { return false; }
		return true;
	}
	
	public void resolveChains() {
		ObjectList keys = new ObjectList(String.class);
		ObjectList values = new ObjectList(String.class);
		// New values are collected first and stored after the loop, so the map is not changed
		// while its key set is iterated; with A->B and B->C, A becomes C and B stays C.
		for (Object obj : translations.keySet()) {
			String key = (String) obj;
			String value = (String) translations.get(key);
			String resolved = resolve(value, key, value);
			if (!value.equals(resolved)) {
				keys.add(key);
				values.add(resolved);
			}
		}
		if (keys.size() > 0) {
			for (int i = 0; i < keys.size(); i++) {
				translations.put(keys.get(i).toString(), values.get(i).toString());
			}
		}
	}
	
	// Folgt der Ersetzungskette, bis sie auf origin oder start zurückführt
	public String resolve(String name, String origin, String start) {
		// Stops when the chain returns to its origin or start, so A->B->A resolves A to B instead
		// of looping; a cycle not passing through either stops after as many steps as there are
		// translations.
		for (int i = 0; i < translations.size() && translations.containsKey(name); i++) {
			String next = (String) translations.get(name);
			if (next.equals(origin) || next.equals(start)) {
				return name;
			}
			name = next;
		}
		return name;
	}
	
	public String translate(String name, boolean useOverrides) {
		// ready is checked only when enabled, so with setEnabled(false) overrides apply as soon as
		// dirty is set.
		boolean ready = true;
		if (enabled) {
			ready = FontRegistry2.getInstance().isReady();
		}
		// In this mode translations is ignored entirely: a name without an override comes back
		// unchanged even if it has a translation.
		if (useOverrides && dirty && ready) {
			if (overrides.containsKey(name)) {
				return (String) overrides.get(name);
			}
			return name;
		}
		if (translations.containsKey(name)) {
			return (String) translations.get(name);
		}
		return name;
	}
	
	public void write(CJDataOutputStream stream, int v) throws IOException {
		// Layout: a count, then key and value pairs for translations, then the same for defaults;
		// overrides, dirty and enabled are not written.
		stream.writeInt(translations.size());
		for (Object obj : translations.keySet()) {
			String key = (String) obj;
			String value = (String) translations.get(key);
			stream.writeUTF2(key);
			stream.writeUTF2(value);
		}
		stream.writeInt(defaults.size());
		for (Object obj : defaults.keySet()) {
			String key = (String) obj;
			String value = (String) defaults.get(key);
			stream.writeUTF2(key);
			stream.writeUTF2(value);
		}
	}
	
	public void read(CJDataInputStream stream, int v) throws IOException {
		// Reads the layout write produces and replaces both maps; overrides are left as they were.
		translations.clear();
		defaults.clear();
		int count = stream.readInt();
		for (int i = 0; i < count; i++) {
			String key = stream.readUTF2();
			String value = stream.readUTF2();
			translations.put(key, value);
		}
		count = stream.readInt();
		for (int i = 0; i < count; i++) {
			String key = stream.readUTF2();
			String value = stream.readUTF2();
			defaults.put(key, value);
		}
	}
	
	public void setEnabled(boolean value) {
		this.enabled = value;
	}
	
}
