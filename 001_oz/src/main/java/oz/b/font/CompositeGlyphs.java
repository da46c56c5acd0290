/*
 * Combines the glyphs named by a run of component records into one CharMap, placing each component
 * after the previous one. The constructor reads components until one lacks MORE_COMPONENTS and
 * resolves each glyph id through the owning font. clear() then gives each component running x and
 * y offsets, which count(), size() and the lookups depend on, so it must run before them. A lookup
 * finds the component whose offset range holds the position and hands the local position to that
 * component's glyph.
 */
package oz.b.font;

import app.core.IntObjectMap;
import app.core.ObjectList;
import oz.export.stream.BaseStream;

/**
 * Composite glyph built from component glyphs.
 */
public class CompositeGlyphs implements CharMap {
	/**
	 * Kept in stream order; the constructor always adds at least one, so count() and size() can
	 * index the last.
	 */
	private final ObjectList components = new ObjectList(GlyphComponent.class);
	/**
	 * Maps glyph id to resolved CharMap; ids the owner cannot resolve get no entry, so both range
	 * searches skip those components.
	 */
	private final IntObjectMap componentMap = new IntObjectMap();
	private TrueTypeFont owner = null;
	private boolean closed = false;

	public CompositeGlyphs(BaseStream reader, TrueTypeFont owner) {
		this.owner = owner;

		while(true) {
			GlyphComponent comp = new GlyphComponent(reader);
			components.add(comp);

			if ((comp.getFlags() & GlyphComponent.MORE_COMPONENTS) == 0)
				break;
		}

		linkComponents();
	}

	private boolean laidOut = false;
	
	public void clear() {
		if(laidOut) return;
		// closed is true only while the loop below runs, so a call made during layout returns at
		// once.
		if(closed) return;
		closed = true;
		
		// Offsets are running sums: components whose glyphs have counts 3 and 5 get offsetX 0 and
		// 3, and an unresolved component adds nothing.
		int xAdvance = 0;
		int yAdvance = 0;
		int size = components.size();
		for (int i = 0; i < size; i++) {
			GlyphComponent comp = (GlyphComponent) this.components.get(i);
			comp.setOffsetX(xAdvance);
			comp.setOffsetY(yAdvance);

			CharMap entry = (CharMap) componentMap.get(comp.getGlyphId());
			if (entry != null) {
				// Clearing the entry first lets a nested composite lay itself out before its
				// count() and size() are read.
				entry.clear();
				xAdvance += entry.count();
				yAdvance += entry.size();
			}
		}
		laidOut = true;
		closed = false;
	}
	
	@Override
	public int glyphFor(int position) {
		// Selects by the y range but shifts the result by offsetX: with offsetY 4 and offsetX 10,
		// position 6 asks the glyph for 2 and returns its answer plus 10.
		GlyphComponent comp = componentByOffset(position);
		if(comp != null) {
			CharMap entry = (CharMap) componentMap.get(comp.getGlyphId());
			return entry.glyphFor(position - comp.getOffsetY()) + comp.getOffsetX();
		}
		return 0;
	}
	
	
	@Override
	public byte byteAt(int position) {
		GlyphComponent comp = componentByAdvance(position);
		if(comp != null) {
			CharMap entry = (CharMap) componentMap.get(comp.getGlyphId());
			return entry.byteAt(position - comp.getOffsetX());
		}
		return 0;
	}

	@Override
	public int indexOf(int position) {
		GlyphComponent comp = componentByAdvance(position);
		if(comp != null) {
			CharMap entry = (CharMap) componentMap.get(comp.getGlyphId());
			position -= comp.getOffsetX();
			// Both coordinates come from the same local position; the component's 2x2 transform
			// mixes them, and argX is added after the transform.
			int outX = entry.indexOf(position);
			int outY = entry.lookup(position);
			return comp.transformX(outX, outY) + comp.getArgX();
		}
		return 0;
	}

	@Override
	public int lookup(int position) {
		GlyphComponent comp = componentByAdvance(position);
		if(comp != null) {
			CharMap entry = (CharMap) componentMap.get(comp.getGlyphId());
			position -= comp.getOffsetX();
			int outX = entry.indexOf(position);
			int outY = entry.lookup(position);
			return comp.transformY(outX, outY) + comp.getArgY();
		}
		return 0;
	}


	private int cachedWidth = -1;
	@Override
	public int count() {
		if(!this.laidOut) {}
		
		// Cached on first call and never reset, so a call before clear() fixes the value with
		// offset 0; a last component at offsetX 3 with count 5 gives 8.
		if(this.cachedWidth < 0) {
			GlyphComponent comp = (GlyphComponent)this.components.getChecked(this.components.count() - 1);
			CharMap entry = (CharMap) componentMap.get(comp.getGlyphId());
			if(entry == null) this.cachedWidth = 0;
			else {
				this.cachedWidth = comp.getOffsetX() + entry.count();
			}
		}
		return this.cachedWidth;
	}
	
	private int cachedHeight = -1;
	@Override
	public int size() {
		if(!this.laidOut) {}
		
		if(this.cachedHeight < 0) {
			GlyphComponent comp = (GlyphComponent)this.components.getChecked(this.components.count() - 1);
			CharMap entry = (CharMap) componentMap.get(comp.getGlyphId());
			// Like count(), this gives 0 when the last component's glyph is unresolved.
			if(entry == null) this.cachedHeight = 0;
			else this.cachedHeight = comp.getOffsetY() + entry.size();
		}
		return this.cachedHeight;
	}
	
	/**
	 * Linear scan; the first component whose range [offsetX, offsetX + count) holds the position
	 * wins.
	 */
	private GlyphComponent componentByAdvance(int position) {
		int size = components.size();
		for (int i = 0; i < size; i++) {
			GlyphComponent comp = (GlyphComponent) this.components.get(i);
			CharMap entry = (CharMap) componentMap.get(comp.getGlyphId());
			if(comp.getOffsetX() <= position && entry != null && position < comp.getOffsetX() + entry.count())
				return comp;
	    }
		return null;
	}

	/**
	 * Same search over the y range [offsetY, offsetY + size).
	 */
	private GlyphComponent componentByOffset(int position) {
		int size = components.size();
		for (int i = 0; i < size; i++) {
			GlyphComponent comp = (GlyphComponent) this.components.get(i);
			CharMap entry = (CharMap) componentMap.get(comp.getGlyphId());
			if(comp.getOffsetY() <= position && entry != null && position < comp.getOffsetY() + entry.size()) 
				return comp;
	    }
		return null;
	}
	
	/**
	 * Runs once from the constructor, after owner has been set.
	 */
	private void linkComponents() {
		int size = components.size();
		for (int i = 0; i < size; i++) {
			GlyphComponent comp = (GlyphComponent) this.components.get(i);
			
			int id = comp.getGlyphId();
			CharMap entry = owner.getGlyph(id);
			if(entry != null)
				componentMap.put(id, entry);
	    }
	}
}
