package oz.cframework.cp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import app.core.ObjectList;
import app.core.SessionState;
import oz.cell.DataItem;
import oz.client.cache2.RepositoryAgent;
import oz.cell.Protocol;
import oz.cell.Section;
import oz.datamodule.ParamList;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCMetaSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.intermediate.RowDataSet;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkRequestDataModule;
import oz.framework.cp.message.FrameworkResponseDataModule;
import oz.framework.cp.io.OZDataInputStream;

/** Rows the server binds into its data module (part 002), read back by the viewer's data reader. */
class OZFrameDMAPITest {

	/** a module as the server's set binds (OZRSDataSet2.bind) fill it: one set, a row with a null */
	private static HCDataModule serverModule() throws Exception {
		HCDataModule server = new HCDataModule(1);
		HCMetaSet meta = new HCMetaSet("orders");
		meta.AddColumn("ITEM", 12);
		meta.AddColumn("QTY", 4);
		meta.AddColumn("PRICE", 8);
		IDataSetGrp grp = server.AddIDataSetGrp("orders", false, meta);
		RowDataSet ids = new RowDataSet();
		ids.SetMetaSet(grp.GetMetaSet());
		ids.SetOutputStream(server.GetOutputStream(false, "orders"));
		Object[][] rows = { { "pen", 3, 1.5 }, { "\uD55C\uAE00", 7, null } };
		for (Object[] row : rows) {
			ids.SetStartPosition();
			for (int c = 0; c < row.length; c++)
				ids.fillData(row[c], meta.GetColumnName(c), meta.GetColumnType(c), false);
			ids.next();
		}
		ids.endup();
		grp.AddDataSet(ids);
		return server;
	}

	@Test
	void readsTheRowsOfAModuleTheServerWrote(@TempDir Path temp) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		serverModule().Write(new OZDataOutputStream(bytes));
		String spool = SessionState.current().baseUrl;
		SessionState.current().baseUrl = temp + File.separator;	// where the file module spools its rows
		try {
			for (int clientType = 1; clientType <= 3; clientType++)	// normal, memory (the default), file
				assertEquals(List.of("pen|3|1.5", "\uD55C\uAE00|7|"), rows(readFx(bytes.toByteArray(), clientType), "orders", 0), "type " + clientType);
		} finally {
			SessionState.current().baseUrl = spool;
		}
	}

	@Test
	void getsTheRowsOfADataModuleRequestFromTheServersResponse() throws Exception {
		List<String> requested = new ArrayList<>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/oz", ex -> {
			try {
				OZDataInputStream in = new OZDataInputStream(ex.getRequestBody());
				in.readInt();
				in.readString();
				FrameworkRequestDataModule request = new FrameworkRequestDataModule();	// the server's reading of it
				request.read(in);
				requested.add(request.getCategoryName() + "/" + request.getItemName() + " " + request.getDMType());
				FrameworkResponseDataModule response = new FrameworkResponseDataModule();	// as the server answers it
				response.setType(request.getType());
				response.setDmType(request.getDMType());
				response.setFetchMode(17);
				Method compressed = FrameworkResponseDataModule.class.getDeclaredMethod("setCompressed", boolean.class);
				compressed.setAccessible(true);	// package-private: the server's fetchMessage sets it so
				compressed.invoke(response, request.getCompress());
				response.setDataModule(serverModule());
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				OZDataOutputStream out = new OZDataOutputStream(body);
				out.writeInt(10001);
				response.write(out);
				out.flush();
				ex.sendResponseHeaders(200, body.size());
				ex.getResponseBody().write(body.toByteArray());
			} catch (Exception e) {
				ex.sendResponseHeaders(500, -1);
			}
			ex.close();
		});
		http.start();
		try {
			OZFrameDMAPI api = new OZFrameDMAPI();	// as OZDataManager.getHCDataModule sets it up
			api.setConnectionInfo("http://127.0.0.1:" + http.getAddress().getPort() + "/oz", "", "", false);
			// normal and memory (the default) client modules, and a compressed normal one
			int[][] requests = { { 1, 0 }, { 2, 0 }, { 1, 1 } };
			for (int[] r : requests) {
				int clientType = r[0];
				Protocol protocol = api.getDataModule(0, "orders.odi", "/sales", new ParamList(), r[1] == 1, false, clientType, 17,
						new ObjectList(String.class), new ObjectList(String.class), 32, 0, "", "", "", false);
				assertEquals(List.of("pen|3|1.5", "\uD55C\uAE00|7|"), rows(protocol, "orders", 0), "type " + clientType);
			}
		} finally {
			http.stop(0);
		}
		assertEquals(List.of("/sales/orders.odi 1", "/sales/orders.odi 2", "/sales/orders.odi 1"), requested);
	}

	/** an FX data item's bytes read as ReportLoader reads them */
	private static Protocol readFx(byte[] data, int clientType) throws Exception {
		OZDataManager viewer = new OZDataManager();
		viewer.setRepositoryAgent(new RepositoryAgent());
		return viewer.getFXDataModule("orders.odi", data, data.length, clientType, 0, new ObjectList(OZDataSet.class), new ParamList());
	}

	/** the rows of section k of a table, "a|b" each; a detail set has one section per master row */
	private static List<String> rows(Protocol protocol, String table, int k) {
		Section section = protocol.findTable(table).getChild(k);
		ObjectList cols = section.copyRows();
		List<String> read = new ArrayList<>();
		for (int r = 1; section.canAcceptRow(r, cols); r++) {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < cols.size(); j++)
				sb.append(j == 0 ? "" : "|").append(text((DataItem) cols.get(j)));
			read.add(sb.toString());
		}
		return read;
	}

	/** a cell as the viewer shows it: empty (SQL NULL) as "" */
	private static String text(DataItem cell) {
		return cell.isEmpty() ? "" : cell.getRaw();
	}
}
