package app.core;

import app.core.BarcodeException;

/**
 * Properties keyed by int id, looked up through a parent chain. A shared bag is never changed in
 * place; putValue returns a new child instead.
 */
public final class PropertyBag {

	/**
	 * Sentinel meaning "absent", which is distinct from any stored value.
	 */
	public static final Object UNSET = OZ.lock;
	
	public int id;
	public PropertyBag parent;
	public boolean shared;
	public IntObjectMap ownProps = null;
	
	public PropertyBag (int id) {
		// An explicit id pushes the session counter above it, so later auto ids never collide with
		// it.
		if (id >= 0) {
			this.id = id;
			if (this.id >= SessionState.current().scrollOffset) {
				SessionState.current().scrollOffset = this.id+1;
			}
		} else {
			this.id = SessionState.current().scrollOffset++;
			// Skips -1 if the counter passes through it.
			if (this.id == -1) {
				this.id = SessionState.current().scrollOffset++;
			}
		}
		this.parent = null;
		this.shared = false;
	}
	
	public PropertyBag () {
		this.id = SessionState.current().scrollOffset++;
		this.shared = false;
		this.parent = null;
		this.ownProps = null;
	}
	
	public static PropertyBag getOrCreate (int cacheIdx, boolean forceKey, MutableBoolean isNewShared) {
		PropertyBag result;
		synchronized (SessionState.current().weakCache) {
			// Only auto-id bags (cacheIdx < 0) are stored in weakCache. A bag built for an
			// explicit missing index is not cached.
			if (forceKey == true || cacheIdx < 0 || SessionState.current().weakCache.containsKey(cacheIdx) == false) {
				isNewShared.value = false;
				result = new PropertyBag(cacheIdx);
				if (cacheIdx < 0)
					SessionState.current().weakCache.put(result.id, result);
			} else {
				result = (PropertyBag) SessionState.current().weakCache.get(cacheIdx);
				if (result == null) {
					result = new PropertyBag(cacheIdx);
					isNewShared.value = false;
				} else
					isNewShared.value = true;
			}
		}
		return result;
	}

	public static PropertyBag create () {
		return newOrShare (null);
	}
	
	/**
	 * Returns the parent itself, marked shared, instead of a copy.
	 */
	public static PropertyBag newOrShare (PropertyBag parent) {
		if (parent == null)
			return new PropertyBag();

		parent.shared = true;
		return parent;
	}

	public final int getId () {
		return id;
	}
	
	public final void setParent (PropertyBag parentBag) {
		parent = parentBag;
	}
	
	public final PropertyBag getParent () {
		return parent;
	}
	
	public final boolean hasProperty (int propId) {
		if (ownProps != null && ownProps.containsKey(propId)) return true;
		if (parent != null) return parent.hasProperty(propId);
		return false;
	}

	/**
	 * null counts as missing and falls through to the parent. Throws if no bag in the chain holds
	 * the id.
	 */
	private final Object findValue (int propId) {
		if (ownProps != null) {
			Object result = ownProps.get(propId);
			if (result != null) return result;
		}
		if (parent != null) return parent.findValue(propId);
		
		throw new BarcodeException ("property not found : " + OZ.toStringOf(propId));
	}

	private final Object findOrSentinel (int propId) {
		if (ownProps != null) {
			Object result = ownProps.get(propId);
			if (result != null) return result;
		}
		if (parent != null) return parent.findOrSentinel(propId);
		
		return UNSET;
	}
	
	public final boolean isDefined (int propId) {
		return findOrSentinel(propId) != UNSET;
	}

	public final int getInt (int propId) {
		return (Integer) findValue (propId);		
	}
	
	public final PropertyBag setInt (int propId, int intValue) {
		return putValue (propId, intValue);
	}

	public final String getString (int propId) {
		Object value = findValue (propId);
		return value.toString();
	}

	public final PropertyBag setString (int propId, String strValue) {
		return putValue (propId, strValue);
	}

	/**
	 * Float properties hold a Float (page files, setFloat) or a Double (set(int, double), setDouble),
	 * so both getters read any number.
	 */
	public final double getFloat (int propId) {
		return ((Number) findValue (propId)).doubleValue();		
	}
	
	public final PropertyBag setFloat (int propId, double floatValue) {
		return putValue (propId, (float) floatValue);
	}
	
	public final PropertyBag setFloat (int propId, float floatValue) {
		return putValue (propId, floatValue);
	}
	
	public final double getDouble (int propId) {
		return ((Number) findValue (propId)).doubleValue();		
	}
	
	public final PropertyBag setDouble (int propId, double doubleValue) {
		return putValue (propId, doubleValue);
	}
	
	public final int readInt (int propId) {
		return (Integer) findValue (propId);
	}
	
	public final PropertyBag setIntValue (int propId, int intValue) {
		return putValue (propId, intValue);
	}

	public final boolean getBool (int propId) {
		return (Boolean) findValue (propId);
	}
	
	public final PropertyBag setBool (int propId, boolean flag) {
		return putValue (propId, flag);
	}

	public final Object getObject (int propId) {
		return findValue (propId);
	}
	
	public final PropertyBag setObject (int propId, Object value) {
		return putValue (propId, value);
	}
	
	/**
	 * Returns the bag now holding the value. Callers must use the result, which differs from this
	 * when this bag is shared. newValue must not be null.
	 */
	public final PropertyBag putValue (int propId, Object newValue) {
		PropertyBag result = this;
		// If ownProps exists but lacks the key, get returns null, not UNSET, so this branch is
		// taken.
		Object oldValue = ownProps != null ? ownProps.get(propId) : UNSET;
		if (oldValue != UNSET) {
			if (newValue.equals (oldValue)) return result;
			// -- check whether value is same in parent
			if (parent != null) {
				oldValue = parent.findOrSentinel (propId);
				if (oldValue != UNSET) {
					// The value equals the inherited one, so a non-shared bag drops its own
					// override and inherits it again.
					if (newValue.equals (oldValue)) {
						if (shared) {
							result = PropertyBag.create();
							result.setParent (this);
							result.ownProps = new IntObjectMap();
							result.ownProps.put (propId, newValue);
						} else {
							ownProps.remove(propId);
						}
						return result;
					}
				}
			}
		} else {	// check parent
			if (parent != null) {
				oldValue = parent.findOrSentinel (propId);
				if (oldValue != UNSET) {
					if (newValue.equals (oldValue)) {
						return result;
					}
				}
			}
		}
		if (shared) {
			result = PropertyBag.create();
			result.setParent (this);
			result.ownProps = new IntObjectMap();
			result.ownProps.put (propId, newValue);
		} else {
			if (ownProps == null) ownProps = new IntObjectMap();
			ownProps.put (propId, newValue);
		}
		return result;
	}
	
	/**
	 * Parent values are copied first, so this bag's own values overwrite them in destMap.
	 */
	public void copyPropertiesTo (IntObjectMap destMap) {
		if (parent != null) {
			parent.copyPropertiesTo(destMap);
		}
		if (ownProps != null) {
			for (EntryIterator it=ownProps.entries().iterator(); it.hasNext(); ) {
				MapEntry nextEntry = it.next();
				destMap.put (nextEntry.getKey(), nextEntry.getValue());
			}
		}
	}

	// ---- names the callers use for the accessors above

	public final boolean has (int propId) {
		return hasProperty(propId);
	}

	public final boolean contains (int propId) {
		return hasProperty(propId);
	}

	public final boolean containsKey (int propId) {
		return hasProperty(propId);
	}

	public final boolean accepts (int propId) {
		return hasProperty(propId);
	}

	public final boolean hasFlag (int propId) {
		return hasProperty(propId);
	}

	public final boolean isSet (int propId) {
		return isDefined(propId);
	}

	public final Object get (int propId) {
		return getObject(propId);
	}

	public final Object getValue (int propId) {
		return getObject(propId);
	}

	public final boolean getBoolean (int propId) {
		return getBool(propId);
	}

	public final boolean getFlag (int propId) {
		return getBool(propId);
	}

	public final int getColor (int propId) {
		return getInt(propId);
	}

	public final int getStyleInt (int propId) {
		return getInt(propId);
	}

	public final int getIntValue (int propId) {
		return getInt(propId);
	}

	public final int getDirectInt (int propId) {
		return getInt(propId);
	}

	public final int getEnumValue (int propId) {
		return getInt(propId);
	}

	public final double getDirectDouble (int propId) {
		return getDouble(propId);
	}

	/** Alpha (top byte) of the color stored under propId. */
	public final int getAlpha (int propId) {
		return (getInt(propId) >>> 24) & 0xff;
	}

	public final PropertyBag with (int propId, int intValue) {
		return setInt(propId, intValue);
	}

	public final PropertyBag with (int propId, double doubleValue) {
		return setDouble(propId, doubleValue);
	}

	public final PropertyBag with (int propId, boolean flag) {
		return setBool(propId, flag);
	}

	public final PropertyBag with (int propId, String strValue) {
		return setString(propId, strValue);
	}

	public final PropertyBag with (int propId, Object value) {
		return setObject(propId, value);
	}

	public final PropertyBag withInt (int propId, int intValue) {
		return setInt(propId, intValue);
	}

	public final PropertyBag withValue (int propId, int intValue) {
		return setInt(propId, intValue);
	}

	public final PropertyBag withColor (int propId, int color) {
		return setInt(propId, color);
	}

	public final PropertyBag withDirect (int propId, int intValue) {
		return setInt(propId, intValue);
	}

	public final PropertyBag withDirect (int propId, double doubleValue) {
		return setDouble(propId, doubleValue);
	}

	public final PropertyBag withDouble (int propId, double doubleValue) {
		return setDouble(propId, doubleValue);
	}

	public final PropertyBag withString (int propId, String strValue) {
		return setString(propId, strValue);
	}

	public final PropertyBag withBoolean (int propId, boolean flag) {
		return setBool(propId, flag);
	}

	public final PropertyBag withFlag (int propId, boolean flag) {
		return setBool(propId, flag);
	}

	public final PropertyBag withObject (int propId, Object value) {
		return setObject(propId, value);
	}

	public final PropertyBag set (int propId, int intValue) {
		return setInt(propId, intValue);
	}

	public final PropertyBag set (int propId, double doubleValue) {
		return setDouble(propId, doubleValue);
	}

	public final PropertyBag set (int propId, float floatValue) {
		return setFloat(propId, floatValue);
	}

	public final PropertyBag set (int propId, boolean flag) {
		return setBool(propId, flag);
	}

	public final PropertyBag set (int propId, String strValue) {
		return setString(propId, strValue);
	}

	public final PropertyBag set (int propId, Object value) {
		return setObject(propId, value);
	}

	public final PropertyBag setColor (int propId, int color) {
		return setInt(propId, color);
	}

	public final PropertyBag put (int propId, Object value) {
		return setObject(propId, value);
	}

	public final PropertyBag putInt (int propId, int intValue) {
		return setInt(propId, intValue);
	}

	public final PropertyBag putColor (int propId, int color) {
		return setInt(propId, color);
	}

	public final PropertyBag putDouble (int propId, double doubleValue) {
		return setDouble(propId, doubleValue);
	}

	public final PropertyBag putBoolean (int propId, boolean flag) {
		return setBool(propId, flag);
	}

	public final PropertyBag putString (int propId, String strValue) {
		return setString(propId, strValue);
	}

	public void copyTo (IntObjectMap destMap) {
		copyPropertiesTo(destMap);
	}

	public final boolean hasKey (int propId) {
		return hasProperty(propId);
	}

	public final boolean hasKeyBoolean (int propId) {
		return hasProperty(propId);
	}

	public final boolean hasPrefixString (int propId) {
		return hasProperty(propId);
	}

	public final String getPrefixString (int propId) {
		return getString(propId);
	}

	public final int getPrefixInt (int propId) {
		return getInt(propId);
	}

	public final int getPrefixIntValue (int propId) {
		return getInt(propId);
	}

	public final int getIntField (int propId) {
		return getInt(propId);
	}

	public final double getPrefixDouble (int propId) {
		return getDouble(propId);
	}

	public final boolean getPrefixBoolean (int propId) {
		return getBool(propId);
	}

	public final PropertyBag setPrefix (int propId, String strValue) {
		return setString(propId, strValue);
	}

	public final PropertyBag setPrefix (int propId, int intValue) {
		return setInt(propId, intValue);
	}

	public final PropertyBag setPrefix (int propId, double doubleValue) {
		return setDouble(propId, doubleValue);
	}

	public final PropertyBag setPrefix (int propId, boolean flag) {
		return setBool(propId, flag);
	}

	public final PropertyBag setPrefixValue (int propId, int intValue) {
		return setInt(propId, intValue);
	}
}
