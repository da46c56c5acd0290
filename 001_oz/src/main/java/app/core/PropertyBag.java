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
	 * Floats are stored as Float, so this cast fails on a value stored with setDouble.
	 */
	public final double getFloat (int propId) {
		return (Float) findValue (propId);		
	}
	
	public final PropertyBag setFloat (int propId, double floatValue) {
		return putValue (propId, (float) floatValue);
	}
	
	public final PropertyBag setFloat (int propId, float floatValue) {
		return putValue (propId, floatValue);
	}
	
	public final double getDouble (int propId) {
		return (Double) findValue (propId);		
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
}
