/*
 * Loads an allow-list of client machines from an XML file into three tables, keyed by upper-cased
 * MAC address, IP address and disk serial, with each value pointing to a shared ClientInfo record.
 * It then answers whether a set of reported values matches a listed client. The first getInstance
 * call parses the file once. After that, check splits each reported value on "%OZ%", takes the
 * record of the first table hit, and applies that record's AND or OR rules. When the server runs
 * bare stand-alone, the file is missing, or its use attribute is not true, checking is off and
 * check returns true.
 */
package oz.framework.policy.client;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.server.OZServer;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

public class ClientInfoManager {
	private OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZClientInfoManager");
	/**
	 * Created by the first getInstance call; later calls return it regardless of the path they
	 * pass.
	 */
	private static ClientInfoManager instance = null;
	/**
	 * Stays false unless the XML's use attribute converts to true; while it is false, check
	 * accepts everything.
	 */
	private boolean enabled = false;
	/**
	 * Several keys across the three tables can map to the same ClientInfo, which lets check relate
	 * a MAC found here to the IP and disk entries of the same client.
	 */
	private Hashtable macTable=null;
	private Hashtable ipTable=null;
	private Hashtable hddTable=null;
	
	private ClientInfoManager(String xmlPath) throws ManagerException{
		macTable=new Hashtable();
		ipTable=new Hashtable();
		hddTable=new Hashtable();
		loadClientList(xmlPath);
	}
	
	public boolean isEnabled(){
		return enabled;
	}

	private void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public static ClientInfoManager getInstance(final String filePath) throws ManagerException{
		// The first path given wins. If loading throws a ManagerException, instance stays null, so
		// the next call tries again.
		if(instance==null) instance = new ClientInfoManager(filePath);
		return instance;
	}
	
	private void loadClientList(String filePath) throws ManagerException{
		// In bare stand-alone mode no file is read and checking stays off.
		if(OZServer.isBareStandAlone) {
			setEnabled(false);
			return;
		}
		
		FileInputStream fis=null;
		NodeList clients=null;
		
		try{
			logger.info("Loading "+"clientlist.xml...");
			File xmlFile = new File(filePath);
			if(!xmlFile.exists()){
				logger.warn("clientlist.xml is not found. client info check is not used");
				this.setEnabled(false);
				return;
			}
			//Setting DOM
			DocumentBuilderFactory dbf = new DocumentBuilderFactoryImpl();
			// These three features stop the parser from fetching external entities or an external
			// DTD, so only the local file's content is parsed.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			fis=new FileInputStream(xmlFile);
			Document doc = db.parse(fis);
			//Setting XPath
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xp = xpf.newXPath();
			String use = (String)xp.evaluate("/ClientList/@use", doc, XPathConstants.STRING);
			this.setEnabled(StringUtil.toBoolean(use));
			if(!this.isEnabled()){
				logger.debug("clientlist.xml has use=false, so this function don't used.");
				return;
			}
			clients = (NodeList)xp.evaluate("/ClientList/Client", doc, XPathConstants.NODESET);
			int clientCount = clients.getLength();
			Element eClient=null;
			// Clients are handled in file order. An entry with any value already in a table is
			// skipped entirely, so the first client to list a value owns it. Example: if clients 0
			// and 1 both list MAC AA-BB, client 1 and all of its IPs and serials are left out and
			// only logged.
			for(int i=0; i<clientCount; i++){
				eClient = (Element)clients.item(i);
				// These paths are evaluated relative to the current Client element; an empty Item
				// has no text node and contributes nothing.
				NodeList macAddressList = (NodeList)xp.evaluate("MACAddress/Item/text()", eClient, XPathConstants.NODESET);
				NodeList ipAddressList = (NodeList)xp.evaluate("IPAddress/Item/text()", eClient, XPathConstants.NODESET);
				NodeList hddSerialList = (NodeList)xp.evaluate("HDDSerial/Item/text()", eClient, XPathConstants.NODESET);
				int macLen = macAddressList.getLength();
				int ipLen = ipAddressList.getLength();
				int hddLen = hddSerialList.getLength();
				/*
				 * 중복체크
				 */
				boolean duplicated = false;
				Node macNode;
				String macValue;
				for(int j=0; j<macLen; j++){
					macNode = macAddressList.item(j);
					// Values are upper-cased here and in splitTokens, so matching ignores case.
					macValue = macNode.getNodeValue().toUpperCase();
					if(macTable.containsKey(macValue)){
						duplicated = true;
						break;
					}
				}
				// Later scans run only while no duplicate has been found, and values are checked
				// only against earlier clients' entries.
				if(!duplicated){
					Node ipNode;
					String ipValue;
					for(int j=0; j<ipLen; j++){
						ipNode = ipAddressList.item(j);
						ipValue = ipNode.getNodeValue().toUpperCase();
						if(ipTable.containsKey(ipValue)){
							duplicated = true;
							break;
						}
					}
				}
				if(!duplicated){
					Node hddNode;
					String hddValue;
					for(int j=0; j<hddLen; j++){
						hddNode = hddSerialList.item(j);
						hddValue = hddNode.getNodeValue().toUpperCase();
						if(hddTable.containsKey(hddValue)){
							duplicated = true;
							break;
						}
					}
				}
				if(!duplicated){
					// The three counts are how many values this client lists per kind; matchesRule
					// uses them as the number of matches it needs.
					ClientInfo newClient = new ClientInfo(macLen, ipLen, hddLen, i);
					// Each checkAll attribute is read separately, and a missing one reaches
					// StringUtil.toBoolean as an empty string.
					String newClientCheckAll = (String)xp.evaluate("@checkAll", eClient, XPathConstants.STRING);
					newClient.setCheckAll(StringUtil.toBoolean(newClientCheckAll));
					String newMacCheckAll = (String)xp.evaluate("MACAddress/@checkAll", eClient, XPathConstants.STRING);
					newClient.setMacCheckAll(StringUtil.toBoolean(newMacCheckAll));
					String newIpCheckAll = (String)xp.evaluate("IPAddress/@checkAll", eClient, XPathConstants.STRING);
					newClient.setIpCheckAll(StringUtil.toBoolean(newIpCheckAll));
					String newHddCheckAll = (String)xp.evaluate("HDDSerial/@checkAll", eClient, XPathConstants.STRING);
					newClient.setHddCheckAll(StringUtil.toBoolean(newHddCheckAll));
					// Tables are filled only after all three duplicate scans pass, so a rejected
					// client leaves no partial entries.
					for(int j=0; j<macLen; j++){
						macValue = macAddressList.item(j).getNodeValue().toUpperCase();
						macTable.put(macValue, newClient);
					}
					for(int j=0; j<ipLen; j++){
						String ipValue = ipAddressList.item(j).getNodeValue().toUpperCase();
						ipTable.put(ipValue, newClient);
					}
					for(int j=0; j<hddLen; j++){
						String hddValue = hddSerialList.item(j).getNodeValue().toUpperCase();
						hddTable.put(hddValue, newClient);
					}
				}else{					
					StringBuffer buffer = new StringBuffer();
					buffer.append("\nDuplicated Client Information\n");
					buffer.append("MACAddress : ");
					// The last item ends with a newline instead of a comma; an empty list leaves
					// its label with no line break.
					for(int j=0; j<macAddressList.getLength(); j++){
						buffer.append(macAddressList.item(j).getNodeValue().toUpperCase());
						if( j!=macAddressList.getLength()-1 ) buffer.append(", ");
						else buffer.append("\n");
					}
					buffer.append("IPAddress : ");
					for(int j=0; j<ipAddressList.getLength(); j++){
						buffer.append(ipAddressList.item(j).getNodeValue().toUpperCase());
						if( j!=ipAddressList.getLength()-1 ) buffer.append(", ");
						else buffer.append("\n");
					}
					buffer.append("HDDSerial : ");
					for(int j=0; j<hddSerialList.getLength(); j++){
						buffer.append(hddSerialList.item(j).getNodeValue().toUpperCase());
						if( j!=hddSerialList.getLength()-1 ) buffer.append(", ");
						else buffer.append("\n");
					}
					logger.warn(buffer.toString());
				}
			}
		}catch(Exception e){
			// Any parse, XPath or cast failure turns checking off and is reported as a generic
			// format error; the original exception is not attached.
			this.setEnabled(false);
			throw new ManagerException(OZErrorCode.MNGR_CIM_GENERAL, null, "clientlist.xml format is wrong");
		} finally{	
			// A failure while closing the file is ignored.
			try{
				if(fis!=null) fis.close();
			}catch(IOException e){}	
			fis=null;
			clients=null;
		}
	}		
	
	/**
	 * When checking is on, the record comes from the first value found in the tables. With the
	 * record's checkAll set, all three rules must pass; otherwise any one passing rule is enough.
	 * Example: for a client whose MAC and IP rules are both non-checkAll, a request with a listed
	 * MAC passes through the MAC rule even if its IP is unknown.
	 */
	public boolean check(String mac, String ip, String hdd){
		if(!this.isEnabled()) return true;
		String[] macArr = splitTokens(mac);
		String[] ipArr = splitTokens(ip);
		String[] hddArr = splitTokens(hdd);
		ClientInfo info = findClient(macArr, ipArr, hddArr);
		// None of the reported values is in any table, so the client is refused.
		if(info==null) return false;
		if(info.isCheckAll()){/**AND 조건*/
			if(!matchesRule(MAC_ADDRESS_RULE, macArr, info)) return false;
			if(!matchesRule(IP_ADDRESS_RULE, ipArr, info)) return false;
			if(!matchesRule(HDD_SERIAL_RULE, hddArr, info)) return false;
		}else{ /**OR 조건*/
			if (matchesRule(MAC_ADDRESS_RULE, macArr, info)) return true;
			if (matchesRule(IP_ADDRESS_RULE, ipArr, info)) return true;
			if (matchesRule(HDD_SERIAL_RULE, hddArr, info)) return true;
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the record of the first hit, scanning MACs first, then IPs, then serials. If a
	 * request's values belong to different clients, only the first one found is judged.
	 */
	private ClientInfo findClient(String[] macArr, String[] ipArr, String[] hddArr){
		ClientInfo info=null;
		for(int i=0; i<macArr.length; i++){
			if(macTable.containsKey(macArr[i])) {
				info = (ClientInfo)macTable.get(macArr[i]);
				return info;
			}
		}
		for(int i=0; i<ipArr.length; i++){
			if(ipTable.containsKey(ipArr[i])){
				info = (ClientInfo)ipTable.get(ipArr[i]);
				return info;
			}
		}
		for(int i=0; i<hddArr.length; i++){
			if(hddTable.containsKey(hddArr[i])){
				info = (ClientInfo)hddTable.get(hddArr[i]);
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Null, empty or "ERROR" in any case yields an empty array, which matchesRule treats as no
	 * values; for example, "aa%OZ%bb" gives ["AA", "BB"].
	 */
	private String[] splitTokens(String target){
		String[] result=new String[]{};
		if( target!=null && !"".equals(target) && !"ERROR".equalsIgnoreCase(target) ){			
			String[] parts = target.split("%OZ%");
			result = new String[parts.length];
			for(int idx=0; idx<parts.length; idx++){
				result[idx] = parts[idx].toUpperCase();
			}
		}
		return result;
	}
	
	/**
	 * Takes the listed count, table and checkAll flag for the chosen kind. With checkAll, the
	 * request must supply at least as many values as listed, and exactly that many must map to
	 * this record. Example: two listed MACs and a request "A%OZ%B%OZ%X" where A and B are listed
	 * gives cnt 2, so the rule passes. Without checkAll, a kind with nothing listed passes
	 * outright; otherwise one value mapping to this record is enough.
	 */
	private boolean matchesRule(int rule, String[] targetArr, ClientInfo info) {
		int threshold=0;
		Hashtable table=null;
		String checkAll_n="";
		boolean checkAll=false;
		switch (rule) {
		case MAC_ADDRESS_RULE:
			threshold = info.getMacCount();
			table = macTable;
			checkAll = info.isMacCheckAll();
			break;
		case IP_ADDRESS_RULE:
			threshold = info.getIpCount();
			table = ipTable;
			checkAll = info.isIpCheckAll();
			break;
		case HDD_SERIAL_RULE:
			threshold = info.getHddCount();
			table = hddTable;
			checkAll = info.isHddCheckAll();
			break;
		// check passes only the three rule constants, so this branch is not reached from it.
		default:
			return false;
		}
		if (checkAll) {
			if (threshold > targetArr.length)
				return false;
			int cnt = 0;
			for (int j = 0; j < targetArr.length; j++) {
				if (info.equals(table.get(targetArr[j])))
					cnt++;
			}
			if (cnt == threshold)
				return true;
			else
				return false;
		} else {
			if (threshold == 0)
				return true;
			for (int j = 0; j < targetArr.length; j++) {
				if (info.equals(table.get(targetArr[j])))
					return true;
			}
			return false;
		}
	}
	/**
	 * Selectors for matchesRule, matched by its switch cases.
	 */
	private static final int MAC_ADDRESS_RULE=1;
	private static final int IP_ADDRESS_RULE=2;
	private static final int HDD_SERIAL_RULE=3;
}
