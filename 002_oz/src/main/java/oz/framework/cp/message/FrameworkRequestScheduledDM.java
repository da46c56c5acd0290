package oz.framework.cp.message;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import com.ralreto.file.OZCommonFileHeader;

import oz.dm.intermediate.IDataModule;
import oz.dm.meta.DBConnectionManager;
import oz.dm.meta.OZDataModuleImpl;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.odm.OdiDocument;
import oz.framework.odm.OdiListReader;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.sdm.ScheduledDataModuleManager;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.framework.errorcode.OZErrorCode;

/**
 * Runs and keeps a scheduled data module: of an ODI (its group and name), or of every ODI a report
 * names (category and name). Each is bound with the request's parameters and kept by the
 * scheduled data module manager under its folder and name; with an out path the module of an ODI
 * is written there too.
 */
public class FrameworkRequestScheduledDM extends FrameworkRequestScheduledDMCM {

	@Override
	public void fetchMessage(OZDataOutputStream dos, OZHttpServer server, OZHttpServletRequest req) throws OZCPException {
		try {
			if (type != SET_SCHEDULED_DM)
				throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE, "Requested service is not supported in this version");
			if (report) {
				OdiDocument[] docs;
				try (InputStream in = new OZCommonFileHeader("OZR").FetchHeader(
						OZRepositoryAdapterFactory.getInstance().getItem(sID, join(categoryName, itemName), 65280))) {
					docs = new OdiListReader(categoryName, itemName).read(in, false).getDocuments();
				}
				for (int i = 0; i < docs.length; i++)
					keep(docs[i].getGroup(), docs[i].getOdiName(), null);
			} else {
				keep(groupName, itemName, outPath);
			}
			FrameworkResponseScheduledDM response = new FrameworkResponseScheduledDM();
			response.setType(type);
			translateEnv(response.getEnvironment());
			response.setSuccess(true);
			response.write(dos);
			setServiceOK();
		} catch (OZCPException e) {
			throw e;
		} catch (Exception e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(e instanceof oz.dm.OZBindException ? ((oz.dm.OZBindException) e).getErrorCode() : 10903001, e.getMessage());
		}
	}

	private void keep(String folder, String odiName, String out) throws Exception {
		OZDataModuleImpl dm = null;
		DBConnectionManager pool = FrameworkRequestDataModule.pool();
		try {
			dm = FrameworkRequestDataModule.load(sID, join(folder, odiName), env.getUser(), parameters);
			IDataModule idm = FrameworkRequestDataModule.bind(dm, pool, 1);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			OZDataOutputStream o = new OZDataOutputStream(bytes);
			idm.Write(o);
			o.flush();
			ScheduledDataModuleManager.getInstance().writeDataModule(folder, odiName, parameters, bytes.toByteArray());
			if (out != null && out.length() > 0)
				try (FileOutputStream f = new FileOutputStream(out)) {
					bytes.writeTo(f);
				}
		} finally {
			FrameworkRequestDataModule.release(dm, pool);
		}
	}

	private static String join(String folder, String name) {
		String f = folder == null || folder.length() == 0 ? "/" : folder;
		return (f.endsWith("/") ? f : f + "/") + name;
	}
}
