package oz.viewer.settings;

import app.core.IntRef;
import app.core.OZ;
import oz.viewer.params.ParamSource;
import oz.viewer.settings2.ReportSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.util.NumberUtil;

/**
 * Copies configuration values from a ParamSource onto a ReportSettings, one setter per recognised
 * key.
 */
public class SettingsApplier{

	protected ViewerContext target;
	protected ParamSource config;


	/**
	 * A setter runs only when its key was found, so keys absent from config leave the value
	 * already in rs_ untouched. With use_override_, the fixed-flag bits that guard each value are:
	 * 1 header name, 2 footer name, 4 pageque, 8 pagequebundle, 0x10 alternative name, 0x20
	 * alternative option, 0x40 alternative json, 0x80 append-subreport json.
	 */
	public void applySettings(ReportSettings rs_, boolean use_override_) {
		// One IntRef is shared by every lookup, so each test of res.value must come straight after
		// the call whose result it checks.
		IntRef res = new IntRef(0);
		String s;
		
		// The later name arguments are other keys tried for the same value, for example
		// "connection.presavedata" for "presavedata".
		s = config.getParam("viewer.namespace", "", "", res);
		if (res.value != 0)	rs_.setViewerNamespace(s);

		s = config.getParam("connection.verifyclientformcache", "", "", res);
		if (res.value != 0)	rs_.setVerifyClientFormCache(NumberUtil.toBoolean(s, false));

		s = config.getParam("connection.clientformcacheversion", "", "", res);
		if (res.value != 0)	rs_.setClientFormCacheVersion(OZ.toInt(s));

		s = config.getParam("connection.enableclientformcache", "", "", res);
		if (res.value != 0)	rs_.setEnableClientFormCache(NumberUtil.toBoolean(s, false));

		s = config.getParam("presavedata", "connection.presavedata", "", res);
		if (res.value != 0)	rs_.setPreSaveData(NumberUtil.toBoolean(s, false));

		// Text values go through getTextParam rather than getParam.
		s = config.getTextParam("displayname", "connection.displayname", "", res, true);
		if (res.value != 0)	rs_.setDisplayName(s);

		s = config.getParam("protocol", "connection.protocol", "", res);
		if (res.value != 0)	rs_.setProtocol(OZ.toInt(s));

		s = config.getParam("dataFromServer", "connection.dataFromServer", "", res);
		// dataFromServer and formFromServer pass true to toBoolean where the other flags pass
		// false.
		if (res.value != 0)	rs_.setDataFromServer(NumberUtil.toBoolean(s, true));

		s = config.getParam("formFromServer", "connection.formFromServer", "", res);
		if (res.value != 0)	rs_.setFormFromServer(NumberUtil.toBoolean(s, true));

		s = config.getParam("compressedform", "connection.compressedform", "", res);
		if (res.value != 0)	rs_.setCompressedForm(NumberUtil.toBoolean(s, false));

		s = config.getParam("refreshcache", "connection.refreshcache", "", res);
		if (res.value != 0)	rs_.setRefreshCache(NumberUtil.toBoolean(s, false));

		s = config.getParam("refreshperiod", "connection.refreshperiod", "", res);
		if (res.value != 0)	rs_.setRefreshPeriod(s);

		s = config.getParam("openfile", "connection.openfile", "", res);
		if (res.value != 0)	rs_.setOpenFile(s);

		s = config.getParam("connection.usescheduleddata", "usescheduleddata", "", res);
		if (res.value != 0)	rs_.setUseScheduledData(s);

		// Port is looked up under three names before being converted with OZ.toInt.
		s = config.getParam("repository_agent.ozserver.port", "port", "connection.port", res);
		if (res.value != 0)	rs_.setPort(OZ.toInt(s));

		s = config.getParam("repository_agent.ozserver.servlet", "servlet", "connection.servlet", res);
		// When no servlet key is found, the url keys are tried instead and their value is stored
		// as the servlet. This only works because res still holds the result of the servlet
		// lookup.
		if (res.value == 0)
			s = config.getParam("repository_agent.ozserver.servlet", "url", "connection.url", res);
		if (res.value != 0)	rs_.setServlet(s);

		s = config.getParam("repository_agent.ozserver.server", "server", "connection.server", res);
		if (res.value != 0)	rs_.setServer(s);

		s = config.getParam("connection.compresseddatamodule", "odi.compresseddatamodule", "", res);
		if (res.value != 0)	rs_.setCompressedDataModule(NumberUtil.toBoolean(s, false));

		s = config.getParam("connection.usebareserver", "odi.usebareserver", "", res);
		if (res.value != 0)	rs_.setUseBareServer(NumberUtil.toBoolean(s, false));

		s = config.getParam("connection.usesecurity", "", "", res);
		if (res.value != 0)
			rs_.setUseSecurity(NumberUtil.toBoolean(s, false));

		s = config.getParam("repository_agent.pass", "connection.password", "", res);
		if (res.value != 0)
			rs_.setPassword(s);

		s = config.getParam("repository_agent.user", "connection.id", "", res);
		if (res.value != 0)
			rs_.setUserId(s);

		s = config.getParam("reportname", "connection.reportname", "", res);
		// The report count is copied whenever it is positive, whether or not a report name was
		// found. getReportCount does not touch res, so the test below still reads the reportname
		// lookup.
		if (config.getReportCount()>0)
			rs_.setReportCount(config.getReportCount());
		// "Index" is a fallback name used only when neither reportname key exists.
		if (res.value == 0)
			s = config.getParam("Index", "connection.Index", "", res);
		if (res.value != 0)
			rs_.setReportName(s);

		// Arguments are read only for a positive pcount. A pcount of zero, a negative pcount or a
		// missing pcount leaves both argument lists as they are.
		s = config.getParam("connection.pcount", "pcount", "", res);
		if (res.value != 0) {
			int pc = OZ.toInt(s);
			if (pc > 0) {
				// This lookup reuses res, so the pcount result is no longer available after this
				// point.
				s = config.getParam("connection.args_noname", "", "", res);
				boolean argsnoname = false;
				// A missing args_noname key counts as false, so the named list is read.
				if (res.value != 0)
					argsnoname = NumberUtil.toBoolean(s, false);
				if (argsnoname) {
					// Exactly one of the nameless list or the named list is set, never both.
					NodeList2 arglist = readNamelessArgList("args", "connection.args", pc, false); 
					rs_.setNamelessArgs(arglist);
				} else {
					ScreenParams args = readArgList("args", "connection.args", pc, false);
					rs_.setArgs(args);
				}
			}
		}

		s = config.getParam("connection.fetchtype", "odi.fetchtype", "", res);
		if (res.value != 0)	rs_.setFetchType(s);

		// with use_override_, a value whose bit is already set in getFixedFlags() is left as it is
		s = config.getParam("connection.pageque", "", "", res);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 4) == 0)
					rs_.setPageQue(s);
			} else {
				rs_.setPageQue(s);
			}
		}
	
		s = config.getParam("connection.pagequebundle", "", "", res);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 8) == 0)
					rs_.setPageQueBundle(s);
			} else {
				rs_.setPageQueBundle(s);
			}
		}
		
		s = config.getParam("connection.clientdmtype", "odi.clientdmtype", "", res);
		if (res.value != 0)	rs_.setClientDmType(s);

		s = config.getParam("connection.serverdmtype", "odi.serverdmtype", "", res);
		if (res.value != 0)	rs_.setServerDmType(s);

		s = config.getParam("connection.timezone", "", "", res);
		if (res.value != 0) rs_.setTimeZone(s);

		s = config.getParam("repository_agent.try_usl_check", "connection.usingusl", "", res);
		if (res.value != 0) rs_.setTryUslCheck(NumberUtil.toBoolean(s, false));

		s = config.getParam("repository_agent.type", "", "", res);
		if (res.value != 0) rs_.setRepositoryAgentType(s);

		s = config.getParam("repository_agent.local.root_path", "", "", res);
		if (res.value != 0) rs_.setLocalRootPath(s);

		s = config.getParam("repository_agent.webserver.root_path", "", "", res);
		if (res.value != 0) rs_.setWebServerRootPath(s);

		s = config.getParam("repository_agent.ozp.file_path", "", "", res);
		if (res.value != 0) rs_.setOzpFilePath(s);

		// Same pattern as pcount: the item_fetch_src args are read only when the count key exists
		// and is above zero.
		s = config.getParam("repository_agent.item_fetch_src.pcount", "", "", res);
		if (res.value != 0) {
			int pc = OZ.toInt(s);
			if (pc > 0) {
				ScreenParams nl = readArgList("repository_agent.item_fetch_src.args", "", pc, false);
				rs_.setItemFetchSrcArgs(nl);
			}
		}

		s = config.getParam("repository_agent.user_encrypted", "", "", res);
		if (res.value != 0) rs_.setEncryptedUser(s);

		s = config.getParam("repository_agent.pass_encrypted", "", "", res);
		if (res.value != 0) rs_.setEncryptedPassword(s);

		s = config.getParam("connection.openpagefile", "", "", res);
		if (res.value != 0) rs_.setOpenPageFile(s);

		s = config.getParam("repository_agent.clientcachetype", "connection.clientcachetype", "", res);
		if (res.value != 0) rs_.setClientCacheType(s);

		s = config.getParam("connection.useWinHttp", "", "", res);
		if (res.value != 0) rs_.setUseWinHttp(NumberUtil.toBoolean(s, false));

		s = config.getParam("connection.extraparam", "", "", res);
		if (res.value != 0) rs_.setExtraParam(s);

		// Both the underscore form and the dotted form of the count key are accepted, and the
		// argument keys follow the same two forms.
		s = config.getParam("repository_agent.usl_param_pcount", "repository_agent.usl_param.pcount", "", res);
		if (res.value != 0) {
			int pc = OZ.toInt(s);
			if (pc > 0) {
				ScreenParams ps = readArgList("repository_agent.usl_param_args", "repository_agent.usl_param.args", pc, false);
				rs_.setUslParams(ps);
			}
		}

		s = config.getParam("odi.frameworkurl", "connection.frameworkurl", "", res);
		if (res.value != 0) rs_.setFrameworkUrl(s);
	
		s = config.getParam("connection.openpagefiles", "", "", res);
		if (res.value != 0) rs_.setOpenPageFiles(s);

		s = config.getParam("connection.2dbarcodeurl", "", "", res);
		if (res.value != 0) rs_.setBarcode2DUrl(s);

		s = config.getParam("odi.ozserver.servlet", "", "", res);
		if (res.value != 0) rs_.setOdiServlet(s);

		s = config.getParam("odi.ozserver.server", "", "", res);
		if (res.value != 0) rs_.setOdiServer(s);

		s = config.getParam("odi.ozserver.port", "", "", res);
		if (res.value != 0) rs_.setOdiPort(OZ.toInt(s));

		s = config.getParam("repository_agent.try_license_check", "", "", res);
		if (res.value != 0) rs_.setTryLicenseCheck(NumberUtil.toBoolean(s, false));

		s = config.getParam("repository_agent.try_license_count_check", "", "", res);
		if (res.value != 0) rs_.setTryLicenseCountCheck(NumberUtil.toBoolean(s, false));

		// The true passed to setHeaderReportName is also passed for the footer name and the
		// alternative report name.
		s = config.getTextParam("connection.headerreportname", "", "", res, true);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 1) == 0)
					rs_.setHeaderReportName(s, true);
			} else {
				rs_.setHeaderReportName(s, true);
			}
		}

		s = config.getTextParam("connection.footerreportname", "", "", res, true);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 2) == 0)
					rs_.setFooterReportName(s, true);
			} else {
				rs_.setFooterReportName(s, true);
			}
		}

		s = config.getTextParam("connection.alternativereportname", "", "", res, true);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 0x10) == 0)
					rs_.setAlternativeReportName(s, true);
			} else {
				rs_.setAlternativeReportName(s, true);
			}
		}

		s = config.getParam("connection.autopageque", "", "", res);
		if (res.value != 0) rs_.setAutoPageQue(NumberUtil.toBoolean(s, false));
		
		s = config.getParam("connection.memorypercent", "", "", res);
		if (res.value != 0) rs_.setMemoryPercent(OZ.toInt(s));

		s = config.getParam("odi.disconnectcache", "", "", res);
		if (res.value != 0) rs_.setDisconnectCache(NumberUtil.toBoolean(s, false));

		s = config.getParam("connection.argskey_ignorecase", "", "", res);
		if (res.value != 0) rs_.setArgsKeyIgnoreCase(NumberUtil.toBoolean(s, false));

		s = config.getParam("repository_agent.server_baseline_datetime", "", "", res);
		if (res.value != 0) rs_.setServerBaselineDatetime(s);
		

		s = config.getTextParam("connection.memodata", "", "", res, true);
		if (res.value != 0) rs_.setMemoData(s);

		s = config.getTextParam("connection.eformdata", "", "", res, true);
		if (res.value != 0) rs_.setEFormData(s);

		s = config.getTextParam("connection.eformdatafile", "", "", res, true);
		if (res.value != 0) rs_.setEFormDataFile(s);
		
		s = config.getParam("connection.verify_ssl_certificate", "", "", res);
		if (res.value != 0) rs_.setVerifySslCertificate(NumberUtil.toBoolean(s, false));

		s = config.getTextParam("connection.inputjson", "", "", res, true);
		if (res.value != 0) rs_.setInputJson(s);
		
		s = config.getParam("connection.openmultipagefiles", "", "", res);
		if (res.value != 0) rs_.setOpenMultiPageFiles(s);

		s = config.getParam("connection.alternativereportoption", "", "", res);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 0x20) == 0)
					rs_.setAlternativeReportOption(s);
			} else {
				rs_.setAlternativeReportOption(s);
			}
		}
		
		s = config.getParam("connection.encrypt_ozparamvalue", "", "", res);
		if (res.value != 0) rs_.setEncryptOzParamValue(NumberUtil.toBoolean(s, false));
		
		s = config.getTextParam("connection.alternativereport_json", "", "", res, true);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 0x40) == 0)
					rs_.setAlternativeReportJson(s);
			} else {
				rs_.setAlternativeReportJson(s);
			}
		}
		
		s = config.getTextParam("connection.appendsubreport_json", "", "", res, true);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 0x80) == 0)
					rs_.setAppendSubReportJson(s);
			} else {
				rs_.setAppendSubReportJson(s);
			}
		}
		
		s = config.getParam("repository_agent.try_server_license_check", "", "", res);
		if (res.value != 0) rs_.setTryServerLicenseCheck(NumberUtil.toBoolean(s, false));
		
		s = config.getParam("connection.useencryptedreturnvalue", "", "", res);
		if (res.value != 0) rs_.setUseEncryptedReturnValue(NumberUtil.toBoolean(s, false));
		
	}

	/**
	 * ViewerSettings is applied with use_override_ false, so the fixed flags are never consulted
	 * and every key that is found overwrites its value.
	 */
	public void applyViewerSettings(ViewerSettings vs_) {
		applySettings(vs_, false);
	}
	
}
