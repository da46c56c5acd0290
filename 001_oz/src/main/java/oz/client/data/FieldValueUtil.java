/*
 * Static helpers that find the record source a field reference points to and turn its fields into
 * script values. fetchFieldValue reads a field at a row as a string and converts it by the field's
 * SQL type number. locateDataSet chooses the source, trying the current source first, then
 * parameter sources, then searchDataSet. searchDataSet walks data handles through resolveShape and
 * owner links, and locateDataSet caches each result per layout. invalidateDataSets gathers shapes
 * from a chain of owner contexts into a list, and toJavaValue unwraps script values into plain
 * Java values.
 */
package oz.client.data;

import java.io.IOException;

import app.client.shape.BandShape;
import app.client.shape.BaseBand;
import app.client.shape.Chunk;
import app.client.shape.DataBandShape;
import app.client.shape.DataSourceHandle;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeLayout;
import app.client.shape.SubReportShape;
import app.core.OZ;
import app.core.IntRef;
import app.core.ObjectList;
import oz.script.builtin.DoubleValue;
import oz.script.builtin.IntValue;
import oz.script.builtin.Null;
import oz.script.builtin.OzException;
import oz.util.DateValue;

public class FieldValueUtil {
	public static Object fetchFieldValue(ShapeComponent shape, String targetName, String fieldName, RecordSource source, int row, int fieldType, int line, int startPos) {
		Object val=null;
		String s=null;

		// The guard gets the row as passed, before clamping, and the finally block disposes it on
		// every exit, including thrown OzExceptions.
		DataSetCursorGuard guard = new DataSetCursorGuard(source,row);
		try {
		// A negative row is read as row 0, so a row of -3 reads the first row.
		row = (row<0)?0:row;
		// Set to 1 only when the read-only branch moves the row index, so each catch block knows
		// to reset it.
		int readonly = 0;
		try {

			if (source != null) {
				// With a field offset below 1, a read-only source is read and then reset.
				// Otherwise a non-empty source yields Null.NULL, and an empty one yields "", which
				// the type switch turns into that type's zero value.
				if (source.getFieldOffset(row)<1) {
					if (source.isReadOnly(row)) {
						readonly=1;
						s = source.getString(row,source.getFieldIndex(fieldName));
						source.resetRowIndex(row);
					} else {
						if (!source.isEmpty()) {
							return Null.NULL;
						}
						s = "";
					}
				} else {
					s = source.getString(row,source.getFieldIndex(fieldName));
				}
			}
		} catch(MissingDataException e) {
			if (readonly==1) source.resetRowIndex(row);
			// Missing data reads as "" when the owner is a band of type 4, 75, 76 or 21 with its
			// header enabled, or of type 14 and collapsed. In every other case it yields
			// Null.NULL.
			if (shape!=null
			&& ((shape.getOwner()!=null
					&& (shape.getOwner().getTypeCode()==4 &&((BaseBand)shape.getOwner()).isHeaderEnabled()
					||shape.getOwner().getTypeCode()==75 &&((BaseBand)shape.getOwner()).isHeaderEnabled()
					||shape.getOwner().getTypeCode()==76 &&((BaseBand)shape.getOwner()).isHeaderEnabled()
					||shape.getOwner().getTypeCode()==21 &&((BaseBand)shape.getOwner()).isHeaderEnabled()
					||shape.getOwner().getTypeCode()==14 &&((BandShape)shape.getOwner()).isCollapsed()
					)))) s="";
			else
				return Null.NULL;
		} catch(SourceException e) {
			if (readonly==1) source.resetRowIndex(row);
			// SourceException and IOException both become error code 3 at the script position,
			// tagged [2].
			throw new OzException( line, startPos, 3, targetName + ": Illigal field name '" + fieldName + "'.\nDataSet infomation seems to be destoryed.[2]" );
		} catch(IOException e) {
			if (readonly==1) source.resetRowIndex(row);
			throw new OzException( line, startPos, 3, targetName + ": Illigal field name '" + fieldName + "'.\nDataSet infomation seems to be destoryed.[2]" );
		}

		try {
			// Each group of type numbers maps to one result kind: Boolean, IntValue, DoubleValue,
			// String or DateValue.
			switch (fieldType) {
				case -7 :
					// Only the exact text "TRUE" gives true, so "true" or "1" give false.
					if ( s.equals( "TRUE" ) ) {
						val = new Boolean(true);
					} else {
						val = new Boolean(false);
					}
					break;
				case -6 :
				case 4 :
				case 5 :
					if ( s.equals( "" ) ) {
						val = new IntValue(0);
					} else {
						try {
							// The text is parsed as a double and then truncated, so "3.9" gives 3
							// and "-3.9" gives -3.
							val = new IntValue(OZ.parseLooseDouble(s).intValue());
						} catch (Exception e) {
							throw new OzException( line, startPos, 3, targetName + "Parse to INT failed for the string: " + s );
						}
					}
					break;
				case -5 :
				case 2 :
				case 3 :
				case 6 :
				case 7 :
				case 8 :
					if ( s.equals( "" ) ) {
						val = new DoubleValue( 0.0 );
					} else {
						double f;
						try {
							f = OZ.parseLooseDouble(s);
						} catch (Exception e) {
							throw new OzException( line, startPos, 3, targetName + "Parse to DOUBLE failed for the string: " + s );
						}
						val = new DoubleValue(f);
					}
					break;
				case -4 :
				case -3 :
				case -2 :
				case -1 :
				case 1 :
				case 12 :
				case 2004 :
				case 2005 :
					if ( s.equals( "" ) ) {
						val = "";
					} else {
						val = s;
					}
					break;
				case 91 :
				case 92 :
				case 93 :
					if ( s.equals( "" ) ) {
						val = new DateValue(0L);
					} else {
						// The date is read again through getDateValue at the clamped row. The
						// string only decides the empty case, which gives DateValue(0).
						val = new DateValue(source.getDateValue(row,source.getFieldIndex(fieldName)));
					}
					break;
				default:
					// An unknown type number throws here, and the OzException catch below rethrows
					// it unchanged instead of letting the Throwable catch wrap it.
					throw new OzException( line, startPos, 3, targetName + "unsupported data type: " + fieldName );
			}
		} catch(SourceException e) {
			throw new OzException( line, startPos, 3, targetName + ": " + e.GetErrorMessageSuper() );
		} catch(MissingDataException e) {
			// Missing data found while converting, for example in getDateValue, gives Null.NULL
			// rather than an error.
			val = Null.NULL;
		} catch(OzException e) {
			throw e;
		} catch(Throwable e) {
			// Any other failure is reported as code 3, tagged [3].
			throw new OzException( line, startPos, 3, targetName + ": Illigal field name '" + fieldName + "'.\nDataSet infomation seems to be destoryed.[3]" );
		}
		return val;
		} finally {
			guard.dispose();
		}
	}

	public static RecordSource locateDataSet(ShapeDocument doc, RecordSource source, int row, ShapeComponent shape, String dataName, String sourceName, String fieldName, IntRef indextemp) {
		RecordSource data = null;
		// Starting at 0 means every early return leaves index 0 unless a branch sets it.
		indextemp.value = 0;

		// Null names become "", and an empty name places no constraint on the match.
		if (dataName==null) dataName = "";
		if (sourceName==null) sourceName = "";
		if (fieldName==null) fieldName = "";

		if (source != null) {
			// The current source is kept unless a non-empty source name or data name differs from
			// its own, and then the caller's row is the index. With both names empty it always
			// matches.
			if ((sourceName.length() != 0 && !source.getSourceName().equals(sourceName))
			||(dataName.length() != 0 && !source.getDataName().equals(dataName)))
			{
				// other source.
			} else {
				// this source
				indextemp.value = row;
				return source;
			}
		} else {
			// With no current source and no source name there is nothing to look up.
			if (sourceName.length() == 0) {
				// no objects
				indextemp.value = 0;
				return null;
			}
		}

		if (doc==null) {
			indextemp.value = 0;
			data = null;
		} else if (OZ.compareIgnoreCase(sourceName,"OZFormParam")==0
		|| OZ.compareIgnoreCase(sourceName,"OZSystem")==0
		|| OZ.compareIgnoreCase(sourceName,"OZResource")==0
		) {
			// These three source names are matched case-insensitively and looked up directly,
			// always with index 0.
			data = doc.findParam(dataName, sourceName);
			indextemp.value = 0;
		} else if (OZ.compareIgnoreCase(sourceName,"OZParam")==0
		|| shape==null) {
			// An empty data name is taken from the current source before looking up OZParam, or
			// any source when there is no shape.
			if (dataName.length()==0 && source!=null) dataName = source.getDataName();
			data = doc.findParam(dataName, sourceName);
			if (data!=null)
				indextemp.value = 0;
			else {
				// can't find dataSet.
				indextemp.value = 0;
				// Fallback: the first parameter whose getFieldIndex does not throw for the field,
				// otherwise the first parameter.
				ObjectList params = doc.getParamsNamed(sourceName);
				if (params.size()<1) {
					return null;
				}
				if (fieldName.length()!=0) {
					for (int i=0; i<params.size(); ++i) {
						data = (RecordSource)params.getAt(i);
						try {
							data.getFieldIndex(fieldName);
						} catch (Throwable e) {
							continue;
						}
						return data;
					}
				}
				return (RecordSource)params.getAt(0);
			}
		} else {
			// A non-empty data name that finds nothing ends the search with null, and that result
			// is not cached.
			if (dataName.length()!=0) {
				data = doc.findParam(dataName, sourceName);
				if (data==null) return null;
			}

			if (shape.getOwner()==null) {
				if (data!=null) {
					indextemp.value = 0;
					return data;
				} else {
					// Index -1 marks a result taken from the parameter list, but an empty list
					// resets it to 0.
					indextemp.value = -1;
					ObjectList params = doc.getParamsNamed(sourceName);
					if (params.size()<1) {
						indextemp.value = 0;
						return null;
					}
					if (fieldName.length()!=0) {
						for (int i=0; i<params.size(); ++i) {
							data = (RecordSource)params.getAt(i);
							try {
								data.getFieldIndex(fieldName);
							} catch (Throwable e) {
								continue;
							}
							return data;
						}
					}
					return (RecordSource)params.getAt(0);
				}
			}

			ShapeLayout layout = shape.findLayoutOwner();
			DataSourceHandle p = shape.getOwner().getDataHandle();
			// The cache key joins the handle title, the data name or field name, and the source
			// name. Because null results are cached too, a failed search is not repeated for the
			// same layout.
			String key = "";
			// Only a layout gives a cache. For example, handle title "Main", field "AMOUNT" and
			// source "Sales" give the key "Main / AMOUNT / Sales".
			if (layout!=null) {
				if (p!=null)
					key = p.getTitle() + " / " + (dataName.length()==0? fieldName : dataName) + " / " + sourceName;
				else
					key = " / " + (dataName.length()==0? fieldName : dataName) + " / " + sourceName;

				// results are cached in the layout by key
				if (layout.attributes.containsKey(key)) {
					data = (RecordSource)layout.attributes.get(key);
					// The index is kept in a separate map under the same key, so both maps must be
					// written together, as they are below, or unboxing here finds no entry.
					indextemp.value = (Integer)layout.properties.get(key);
					return data;
				}
			}

			// Null results from searchDataSet are stored too, so a later call with the same key
			// returns null at once.
			data = searchDataSet(doc, layout, p, dataName, sourceName, fieldName, indextemp);
			if (layout!=null) {
				layout.attributes.put(key,data);
				layout.properties.put(key,Integer.valueOf(indextemp.value));
			}
		}
		return data;
	}

	public static DataSourceHandle resolveShape(DataSourceHandle p) {
		String formula = p.getFormula();
		// An empty formula means no linked band. Otherwise the formula is used as the name of
		// another band.
		if (formula.length()==0) return null;
		if (p instanceof DataBandShape) {
			if (((DataBandShape)p).findLayoutOwner()==null) return null;
			// A data band looks the name up among its layout's shapes, while a Chunk looks it up
			// among its section's children.
			BaseBand shape = ((DataBandShape)p).findLayoutOwner().findInShapes(formula);
			if (shape==null) return null;
			return shape.getDataHandle();
		} else if (p instanceof Chunk) {
			if (((Chunk)p).section==null) return null;
			BandShape shape
				= ((Chunk)p).section.findChildByName(formula);
			if (shape==null) return null;
			return shape.getDataHandle();
		}
		return null;
	}

	public static RecordSource searchDataSet(ShapeDocument doc, ShapeLayout layout, DataSourceHandle p, String dataName, String sourceName, String fieldName, IntRef indextemp) {
		RecordSource data=null;
		// With no parameters under this source name, the handle walk is skipped.
		ObjectList params = doc.getParamsNamed(sourceName);
		if (params.size()<1) {
			indextemp.value = 0;
			return null;
		}

		DataSourceHandle start = p;
		DataSourceHandle searched = null;
		DataSourceHandle next;
		// Each handle is matched on source name, and on data name when one is given, with its own
		// index. If only a field name constrains the search, the data must also have that field.
		while (p!=null) {
			RecordSource myData = p.getDataModel();
			if (myData!=null
			&&myData.getSourceName().equals(sourceName)
			&&(dataName.length() == 0
				|| myData.getDataName().equals(dataName)))
			{
				indextemp.value = p.getIndex();
				if (dataName.length()!=0 || fieldName.length()==0)
					return myData;
				// use myData only if the data has field named fieldName.
				try {
					myData.getFieldIndex(fieldName);
					return myData;
				} catch (Throwable e) {
					// go on with the next handle
				}
			}

			// The search follows a formula-linked band first, remembering it in searched, and
			// otherwise moves to the owner's data handle. This cast needs every handle to be a
			// ShapeComponent.
			next = resolveShape(p);
			if (next!=null) {
				p = next;
				searched = next;
			} else {
				ShapeContext parent = ((ShapeComponent)p).getOwner();
				if (parent!=null) {
					p = parent.getDataHandle();
				} else
					p = null;
			}
		}
		p = start;

		// Second pass: resolveChild on the starting handle, then on the last formula-linked handle
		// when it differs from the start.
		p = (p!=null)? p.resolveChild(dataName,sourceName,fieldName):null;
		if (p!=null) {
			RecordSource myData = p.getDataModel();
			if (myData!=null) {
				indextemp.value = p.getIndex();
				return myData;
			}
		}
		if (searched!=null && searched!=start) {
			p = searched.resolveChild(dataName,sourceName,fieldName);
			if (p!=null) {
				RecordSource myData = p.getDataModel();
				if (myData!=null) {
					indextemp.value = p.getIndex();
					return myData;
				}
			}
		}

		// Results below are not tied to a handle, so their index is -1. The order is a direct
		// lookup by data name, then the first parameter with the field, then the first parameter.
		indextemp.value = -1;
		if (dataName.length()!=0) {
			RecordSource myData = doc.findParam(dataName, sourceName);
			if (myData!=null) return myData;
		}
		if (fieldName.length()!=0) {
			for (int i=0; i<params.size(); ++i) {
				data = (RecordSource)params.getAt(i);
				try {
					data.getFieldIndex(fieldName);
				} catch (Throwable e) {
					continue;
				}
				return data;
			}
		}
		return (RecordSource)params.getAt(0);
	}

	// walks the chain of contexts starting at context
	public static void invalidateDataSets(ObjectList l, ShapeContext context) {
		ShapeContext ss = context;
		do {
			if (ss==null) break;
			int kind = ss.getTypeCode();
			// Contexts of type 42, 100 or 300 collect types 4 and 75, and type 11 collects type
			// 14. Type 77 collects types 4 and 75 from its subreport layout. Any other context
			// applies the same rules to its owner.
			if (kind==42
			||kind==100
			||kind==300)
			{
				ss.collect(4,l);
				ss.collect(75,l);
			} else if (kind==11) {
				ss.collect(14,l);
			} else if (kind==77) {
				ShapeLayout layout = ((SubReportShape)ss).getSubreport();
				if (layout!=null) {
					layout.collect(4,l);
					layout.collect(75,l);
				}
			} else if (ss.getOwner()!=null) {
				kind = ss.getOwner().getTypeCode();
				if (kind==42
				||kind==100
				||kind==300)
				{
					ss.getOwner().collect(4,l);
					ss.getOwner().collect(75,l);
				} else if (kind==11) {
					ss.getOwner().collect(14,l);
				} else if (kind==77) {
					ShapeLayout layout = ((SubReportShape)ss.getOwner()).getSubreport();
					if (layout!=null) {
						layout.collect(4,l);
						layout.collect(75,l);
					}
				}
			}
			// The walk ends at a null owner, or when the owner chain leads back to the starting
			// context.
			ss = ss.getOwner();
		} while (ss!=context);
	}

	public static Object toJavaValue(Object value) {
		// Boxed double and int results are returned as they are, while any other value, such as a
		// Boolean or String, becomes its toString text.
		if (value==Null.NULL) return null;
		if (value instanceof DateValue)		return ((DateValue)value).getTime();
		if (value instanceof DoubleValue)	return ((DoubleValue)value).doubleValue();
		if (value instanceof IntValue)		return ((IntValue)value).intValue();
		return value.toString();
	}

}
