package oz.framework.dac;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;

import com.ralreto.file.OZCommonFileHeader;

import oz.dm.OZBindException;
import oz.dm.meta.OZAbstractDataSet;
import oz.dm.meta.OZAbstractDataStore;
import oz.dm.meta.OZComponent;
import oz.dm.meta.OZComponentFactory;
import oz.dm.meta.OZDBMS;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataModuleImpl;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.OZFileStatement;
import oz.dm.meta.OZHTTPStatement;
import oz.dm.meta.OZMongoDBDataStore;
import oz.dm.meta.OZNoSqlParameter;
import oz.dm.meta.OZNoSqlParameters;
import oz.dm.meta.OZPostQuery;
import oz.dm.meta.OZPreQuery;
import oz.dm.meta.OZProcedureDataSet;
import oz.dm.meta.OZProcedureParameter;
import oz.dm.meta.OZSQLAction;
import oz.dm.meta.OZScriptEvent;
import oz.dm.meta.OZTextable;
import oz.dm.meta.OZTransactionParameter;
import oz.dm.meta.OZTransactionSet;
import oz.dm.meta.OZWSDAC;
import oz.framework.policy.ExceptionFactory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.errorcode.OZErrorCode;

/**
 * Loads an ODI from the repository into a data module: each element becomes the component
 * OZComponentFactory gives for its tag (unknown elements are passed over, their children going to
 * the element around them), with its attributes and text. A store takes the sets, statements and
 * transaction sets inside it; a set its fields; a transaction set its parameters and SQL actions;
 * a SCRIPT goes to the module for the component it stands in.
 */
@SuppressWarnings("deprecation")
public class DataModuleLoader extends HandlerBase {

	private OZDataModuleImpl module;
	private final ArrayList stack = new ArrayList();

	/** The data module of the ODI at that repository path, read for the session's user. */
	public OZDataModule load(Object sid, String odiName) throws OZBindException, OZRepositoryException {
		InputStream in = OZRepositoryAdapterFactory.getInstance().getItem(sid, odiName, 65280);
		try {
			return load(new OZCommonFileHeader("ODI").FetchHeader(in), odiName);
		} catch (IOException e) {
			throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_CREATE_MODULE, odiName, "Fail to read ODI " + odiName + " : " + e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private OZDataModule load(InputStream odi, String odiName) throws OZBindException {
		module = null;
		stack.clear();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(odi, this);
		} catch (Exception e) {
			throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_CREATE_MODULE, odiName, "Fail to read ODI " + odiName + " : " + e.getMessage(), e);
		}
		if (module == null)
			throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_CREATE_MODULE, odiName, odiName + " is not an ODI");
		return module;
	}

	private OZComponent parent() {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i) != null)
				return (OZComponent) stack.get(i);
		return null;
	}

	@Override
	public void startElement(String tag, AttributeList atts) {
		OZComponent c = module == null && !"OZDATAMODULE".equals(tag) ? null : OZComponentFactory.getComponent(atts, tag);
		OZComponent parent = parent();
		stack.add(c);
		if (c == null)
			return;
		if (c instanceof OZDataModuleImpl && module == null) {
			module = (OZDataModuleImpl) c;
			c.setAttr(atts);
			return;
		}
		// a set takes its store before the module does, which tells the parameter set by its store
		if (parent instanceof OZAbstractDataStore) {
			if (c instanceof OZAbstractDataSet)
				((OZAbstractDataSet) c).setDataStore((OZAbstractDataStore) parent);
			else if (c instanceof OZTransactionSet)
				((OZTransactionSet) c).setDataStore((OZAbstractDataStore) parent);
		}
		module.addComponent(c);
		c.setAttr(atts);
		if (c instanceof OZProcedureParameter && parent instanceof OZProcedureDataSet)
			((OZProcedureDataSet) parent).addParameter((OZProcedureParameter) c);
		else if (c instanceof OZFileStatement)
			((OZFileStatement) c).setParent(parent);
		else if (c instanceof OZHTTPStatement)
			((OZHTTPStatement) c).setParent(parent);
		else if (c instanceof OZWSDAC)
			((OZWSDAC) c).setParent(parent);
		else if (c instanceof OZTransactionParameter && parent instanceof OZTransactionSet)
			((OZTransactionSet) parent).addParameter((OZTransactionParameter) c);
		else if (c instanceof OZField && parent instanceof OZDataSet)
			((OZDataSet) parent).addField((OZField) c);
		else if (c instanceof OZSQLAction && parent instanceof OZTransactionSet)
			((OZTransactionSet) parent).addAction((OZSQLAction) c);
		else if (c instanceof OZPreQuery && parent instanceof OZDBMS) {
			((OZPreQuery) c).setDataStore((OZDBMS) parent);
			((OZDBMS) parent).addPreQuery((OZPreQuery) c);
		} else if (c instanceof OZPostQuery && parent instanceof OZDBMS) {
			((OZPostQuery) c).setDataStore((OZDBMS) parent);
			((OZDBMS) parent).addPostQuery((OZPostQuery) c);
		} else if (c instanceof OZNoSqlParameters && parent instanceof OZMongoDBDataStore)
			((OZNoSqlParameters) c).setParent(parent);
		else if (c instanceof OZNoSqlParameter && parent instanceof OZNoSqlParameters)
			((OZNoSqlParameter) c).setParent(parent);
		else if (c instanceof OZScriptEvent)
			((OZScriptEvent) c).setComponentName(parent == null ? null : parent.getName());
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		Object c = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (c instanceof OZTextable)
			((OZTextable) c).addChars(ch, start, length);
	}

	@Override
	public void endElement(String tag) {
		OZComponent c = (OZComponent) stack.remove(stack.size() - 1);
		if (c == null)
			return;
		if (c instanceof OZTextable)
			((OZTextable) c).completeText();
		c.endLoading();
	}
}
