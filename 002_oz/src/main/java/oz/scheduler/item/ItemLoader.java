package oz.scheduler.item;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.util.path.PathNormalizer;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;

/**
 * 아이템정보를 로딩 및 저장하기 위한 객체.
 *
 */
public class ItemLoader {
    /** 아이템을 표현할 객체 */
    private ItemInfo itemInfo;
    /** 아이템로부터 정보를 뽑아올 때 사용할 Properties 객체 */
    private JSONObject properties;

    /** ItemLoader의 singletone */
    private static ItemLoader instance;

    private ItemLoader() {
    }

    /**
     * ItemLoader 객체를 반환한다.
     *
     * @return ItemLoader
     */
    public static ItemLoader getInstance() {
        if (instance == null) {
            instance = new ItemLoader();
        }
        return instance;
    }

    /**
     * 아이템 파일을 로딩한다.<br>
     * 정상적으로 로딩이 되면 ServerInfo 객체에는 서버아이디와 비밀번호를 setting해놓는다.
     *
     * @param serverInfo    ServerInfo
     * @param itemFullFName String
     * @return ItemInfo 로딩한 아이템의 정보를 가지고 있는 객체
     * @throws SchedulerException
     */
    public ItemInfo loadItem(ServerInfo serverInfo, String itemFullFName) throws SchedulerException {
        properties = new JSONObject();
        parseProperties(properties, itemFullFName);
        /** 아이템 객체 생성 : 아이템이름을 setting */
        itemInfo = new ItemInfo();
        itemInfo.setItemFullFileName(itemFullFName);

        /** it gets server id and password in the beginning and save it to sub serverInfo object. */
        serverInfo.setID(getTrimmedProperty("server_id"));
        /** password cannot be trimmed. */
        serverInfo.setPWD(getProperty("server_pwd", false));

        ItemInfo info = fillItemInfo(serverInfo);
        info.setProperties(properties);

        return info;
    }

    /**
     * JSONObject로부터 아이템을 로딩한다.<br>
     * ServerInfo의 서버아이디와 비밀번호를 properties에 setting해놓는다.
     *
     * @param serverInfo    ServerInfo
     * @param jsonobj JSONObject
     * @return ItemInfo 로딩한 아이템의 정보를 가지고 있는 객체
     * @throws SchedulerException
     */
    public synchronized ItemInfo loadItemFromJson(ServerInfo serverInfo, JSONObject jsonobj) throws SchedulerException {
        properties = jsonobj;
        /** it gets serverId & server Pwd in the beginning and save it to sub serverInfo object. */
        properties.put("server_id", serverInfo.getID());
        properties.put("server_pwd", serverInfo.getPWD());
        itemInfo = new ItemInfo();
        ItemInfo info = fillItemInfo(serverInfo);
        info.setProperties(properties);

        return info;
    }

    /**
     * 아이템의 정보에 properties로부터 읽어들인 아이템의 정보를 담는다.
     *
     * @param serverInfo ServerInfo
     * @return ItemInfo 아이템정보이다.
     * @throws SchedulerException
     */
    private ItemInfo fillItemInfo(ServerInfo serverInfo) throws SchedulerException {
        ItemInfo info = itemInfo;
        /**start item*/
        /** ID %Password (optional) */
        info.setServerLogin(getTrimmedProperty("server_id"));
        info.setServerPassword(getProperty("server_pwd", false));
        // task_state가 P이면 상태를 'P'로 설정한다.
        if (getTrimmedProperty("task_state").equalsIgnoreCase("P")) info.setState('P');

        info.setTaskName(getTrimmedProperty("taskName"));
        info.setComment(getTrimmedProperty("comment"));
        info.setServerId(serverInfo.getID());
        info.setPId(getTrimmedProperty("pID"));
        /** 실행시 어떤 서버에서 실행하는지 명시*/
        info.setExecutionTime("" + "connection.servlet" + " = " + serverInfo.getURL() + "\n");

        /** itemArg */
        JSONArray itemArray = properties.getJSONArray("req");
        int itemSize = itemArray.length();
        for (int i = 0; i < itemSize; i++) {
            JSONObject itemObj = itemArray.getJSONObject(i);
            String iName = itemObj.getString("iName");
            String cId = itemObj.getString("cID");
            if (cId.length() > 1) cId = PathNormalizer.normalize(cId);
            info.addItem(cId, iName, ";");
        }

        /** Time to Launch ****************************************************/
        if (parseLaunchType(getRequiredProperty("launch_type")) == 1) {
            setExecutionTime(getRequiredProperty("execution_year") + "-" + getRequiredProperty("execution_month") + "-" + getRequiredProperty("execution_day") + "/" + getRequiredProperty("execution_hour")
                    + ":" + getRequiredProperty("execution_min"));
        }
        return itemInfo;
    }

    /**
     * LaunchType에 설정된 정보를 parsing한다.
     *
     * @param propertyValue String
     * @return ItemInfo의 상수
     * @throws SchedulerException
     */
    private final int parseLaunchType(String propertyValue) throws SchedulerException {
        int launchType;
        if (propertyValue.equalsIgnoreCase("immediately")) {
            launchType = 0;
        } else if (propertyValue.equalsIgnoreCase("once")) {
            launchType = 1;
        } else if (propertyValue.equalsIgnoreCase("periodically")) {
            launchType = 2;
        } else {
            throw new SchedulerException("The value (" + propertyValue + ") of 'launch_type' is invalid. Should be 'immediately' or 'once' or 'periodically'");
        }
        itemInfo.setLaunchType(launchType);
        return launchType;
    }

    /**
     * 파일로부터 properties를 가져와 result에 설정한다.
     *
     * @param result
     * @param fileName String
     * @exception SchedulerException
     */
    public void parseProperties(JSONObject result, String fileName) throws SchedulerException {
        try {

            StringTokenizer st = new StringTokenizer(new String(readEncryptedFile(fileName)), "\u0007");
            String token;
            String aId = "itemArg";
            int aIdc = aId.length();
            while (st.hasMoreTokens()) {
                token = st.nextToken();
                // Skip the comment line
                if (token.charAt(0) != '#') {
                    int idx = token.indexOf('=');
                    if (idx != -1) {
                        if (token.startsWith(aId)) {
                            String aIdJsonStr = token.substring(aIdc + 1);
                            result.put("req", new JSONArray(aIdJsonStr));
                        } else {
                            result.put(token.substring(0, idx).trim(), token.substring(idx + 1));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new SchedulerException(20101006, "[File Name : " + fileName + "] Can't load properties from file.", e);
        }
    }

    /**
     * 데몬 서버인 경우에는 서버의 IP와 포트이므로 디렉토리 이름은 prefix - [D]이고 'IP#3A포트'의 포맷이다. 그 외에는 URL이므로
     * [S]을 prefix로 하고 '#3A'를 콜론 대신에 쓰고, '#2F'를 슬래쉬의 대신해서 사용한다.
     *
     * @param serverInfo ServerInfo
     * @return String 해당 서버의 디렉토리이름
     */
    public static String toDirectoryName(ServerInfo serverInfo) {
        if (serverInfo.getIsDaemon()) {
            return "[D]" + serverInfo.getIP() + "#3A" + serverInfo.getPortNo();
        } else {
            return "[S]" + replaceAll(replaceAll(serverInfo.getURL(), ":", "#3A"), "/", "#2F");
        }
    }

    /**
     * 디렉토리 이름으로부터 ServerInfo객체를 생성한다. 디렉토리이름이 [D]로 시작할 경우에는 '#3A' 다음에 포트번호가 와야하고
     * [S]로 시작할 경우에는 '#3A'를 콜론 대신에 쓰고, '#2F'를 슬래쉬의 대신해서 사용한다.
     *
     * @param directoryName String
     * @return ServerInfo
     * @throws SchedulerException
     */
    public static ServerInfo parseDirectoryName(String directoryName) throws SchedulerException {
        ServerInfo info = new ServerInfo();
        info.setDirName(directoryName);
        String postfix;
        if (directoryName.startsWith("[D]")) {
            postfix = directoryName.substring(3);
            int sepIdx = postfix.indexOf("#3A");
            if (sepIdx == -1) {
                throw new SchedulerException("[" + postfix + "] Directory name starts with '[D]' but has no '#3A' - Port No is not specified.");
            } else {
                info.setIsDaemon(true);
                info.setIP(postfix.substring(0, sepIdx));
                try {
                    info.setPortNo(Integer.parseInt(postfix.substring(sepIdx + 3)));
                } catch (NumberFormatException e) {
                    throw new SchedulerException("[" + postfix + "] Directory name starts with '[D]' but Port No is invalid number format.");
                }
            }
        } else if (directoryName.startsWith("[S]")) {
            postfix = directoryName.substring(3);
            info.setIsDaemon(false);
            if (postfix.startsWith("http#3A#2F#2F") || postfix.startsWith("https#3A#2F#2F")) {
                info.setURL(replaceAll(replaceAll(postfix, "#3A", ":"), "#2F", "/"));
            } else {
                throw new SchedulerException("[" + postfix + "] URL doesn't start with 'http#3A#2F#2F'.");
            }
        } else {
            throw new SchedulerException("[" + directoryName + "] Directory name starts with neither '[S]' nor '[D]'.");
        }
        return info;
    }

    /**
     * String replace
     *
     * @param mother
     * @param source
     * @param target
     * @return String
     */
    private static String replaceAll(String mother, String source, String target) {
        int beginIndex = 0;
        StringBuffer result = new StringBuffer();
        int sourceIdx = 0, sourceLen = source.length();
        while ((sourceIdx = mother.indexOf(source, beginIndex)) != -1) {
            result.append(mother.substring(beginIndex, sourceIdx)).append(target);
            beginIndex = sourceIdx + sourceLen;
        }
        result.append(mother.substring(beginIndex));
        return result.toString();
    }

    /**
     * 아이템을 파일로 저장할 때 사용할 바이트 배열을 만든다.
     *
     * @param data the item data to be saved into the file
     * @return 암호화된 아이템 파일 내용
     * @throws Exception
     */
    public byte[] toBytes(JSONObject data) throws Exception {
        return buildItemText(data);
    }

    /**
     * 아이템 데이터를 파일 내용으로 만들어 암호화한다.
     *
     * @param data JSONObject
     * @return 암호화된 아이템 파일 내용
     */
    private byte[] buildItemText(JSONObject data) {
        // pre-set to 4000 bytes.
        StringBuffer buf = new StringBuffer(4000);

        buf.append("##** Note that if you want to check a '...._check' field, you should write in 'check' as a value (excluding quotation mark).\u0007\u0007");
        buf.append("############ Item Information : ############\u0007");
        buf.append("\u0007## ID & Password of target OZ server\u0007");
        buf.append("server_id=").append(data.optString("server_id")).append("\u0007");
        buf.append("server_pwd=").append(data.optString("server_pwd")).append("\u0007");

        buf.append("task_state=").append(data.optString("task_state", "")).append("\u0007");

        buf.append("\u0007## upload info \u0007");
        buf.append("pID=").append(data.optString("pID", "/")).append("\u0007");
        buf.append("taskName=").append(data.optString("taskName", "")).append("\u0007");
        buf.append("comment=").append(data.optString("comment", "")).append("\u0007");

        buf.append("\u0007## upload Item lsit \u0007");
        JSONArray itemArray = data.getJSONArray("req");
        buf.append("itemArg").append("=").append(itemArray.toString()).append("\u0007");

        buf.append("\u0007");

        buf.append("\u0007############ Schedule Time : ############\u0007");
        buf.append("##** launch_type = immediately / once / periodically\u0007");
        String launch_type = data.optString("launch_type", "");
        buf.append("launch_type=").append(launch_type).append("\u0007");

        boolean isOnce = launch_type.equalsIgnoreCase("once");

        buf.append("\u0007## Once Execetion\u0007");
        buf.append("execution_year=").append(isOnce ? data.optString("execution_year") : "").append("\u0007");
        buf.append("execution_month=").append(isOnce ? data.optString("execution_month") : "").append("\u0007");
        buf.append("execution_day=").append(isOnce ? data.optString("execution_day") : "").append("\u0007");
        buf.append("execution_hour=").append(isOnce ? data.optString("execution_hour") : "").append("\u0007");
        buf.append("execution_min=").append(isOnce ? data.optString("execution_min") : "").append("\u0007");

        buf.append("\u0007");

        buf.append("\u0007############ Viewer Tag : ############\u0007");

        return encode(buf.toString());
    }

    /**
     * 첫번째 1바이트는 파일을 암호화하는 방법을 표시하며, 그 이후는 암호화된 데이터이다.
     *
     * @param str the properties information
     * @return 암호화된 정보
     */
    private static byte[] encode(String str) {
        // Encode the properties information to different encrypted content from original
        byte b[] = str.getBytes(), twoByte, lastByte = 0;
        int byteIdx = 0, offset, negativeOffset, bitMask;
        for (; byteIdx < b.length; byteIdx++) {
            b[byteIdx] = (byte) (b[byteIdx] ^ 0x95);
            offset = getRotation(byteIdx);
            negativeOffset = 8 - offset;
            bitMask = getMask(offset);
            twoByte = (byte) ((b[byteIdx] & bitMask) >>> offset);
            b[byteIdx] = (byte) ((b[byteIdx] << (8 - offset) | twoByte) ^ lastByte);
            lastByte = b[byteIdx];
        }
        byte c[] = new byte[b.length + 1];
        c[0] = (byte) 0x90;
        for (byteIdx = 0; byteIdx < b.length; byteIdx++) {
            c[byteIdx + 1] = b[byteIdx];
        }
        return c;
    }

    /**
     * 파일로부터 데이터를 읽어들인다.
     *
     * @param itemFileName String
     * @return byte[]
     * @throws IOException
     */
    public static byte[] readEncryptedFile(String itemFileName) throws IOException {
        BufferedInputStream in = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in = new BufferedInputStream(new FileInputStream(itemFileName));
            byte buf[] = new byte[2048];
            int readByteNum = -1;

            while ((readByteNum = in.read(buf)) > 0) {
                out.write(buf, 0, readByteNum);
            }

            // Load byte as understandable

            out.flush();
            out.close();
            byte datas[] = out.toByteArray();

            // Decode the first byte.
            byte decoder = (byte) (datas[0] ^ 0x95);

            if (datas.length == 1) {
                return new byte[0];
            }

            byte[] data = new byte[datas.length - 1];
            for (int idx = 0; idx < data.length; idx++) {
                data[idx] = datas[idx + 1];
            }

            return decryptBytes(data);
        } finally {
            if (in != null) in.close();
        }
    }

    private static final int getRotation(int idx) {
        return (idx * 5) % 8;
    }

    private static final int getMask(int rotation) {
        return ((0x000000FF) >>> rotation) << rotation;
    }

    /**
     * 해당 데이터를 복호화 한다.
     *
     * @param b the byte[] data
     * @return 복호화된 데이터
     */
    private static byte[] decryptBytes(byte[] b) {
        // Reverse the encoding done by encode(), from the last byte to the first
        byte twoByte;
        int byteIdx = b.length - 1;
        int byteOffset, negativeOffset, bitMask;
        for (; byteIdx > 0; byteIdx--) {
            b[byteIdx] = (byte) (b[byteIdx] ^ b[byteIdx - 1]);
            byteOffset = getRotation(byteIdx);
            negativeOffset = 8 - byteOffset;
            bitMask = getMask(negativeOffset);
            twoByte = (byte) ((b[byteIdx] & bitMask) >>> negativeOffset);
            b[byteIdx] = (byte) (b[byteIdx] << byteOffset | twoByte);
            b[byteIdx] = (byte) (b[byteIdx] ^ 0x95);
        }
        byteOffset = getRotation(0);
        negativeOffset = 8 - byteOffset;
        bitMask = getMask(negativeOffset);
        twoByte = (byte) ((b[0] & bitMask) >>> negativeOffset);
        b[0] = (byte) (b[0] << byteOffset | twoByte);
        b[0] = (byte) (b[0] ^ 0x95);
        return b;
    }

    /**
     * execution_time을 설정한다.
     *
     * @param executionTime String ("yyyy-MM-dd/HH:mm")
     * @return the string expressing datetime
     * @throws SchedulerException
     */
    private final String setExecutionTime(String executionTime) throws SchedulerException {
        try {
            Calendar cal = new GregorianCalendar();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd/HH:mm");
            formatter.setLenient(false);
            cal.setTime(formatter.parse(executionTime));
            itemInfo.setScheduleCalendar(cal);
            return executionTime;
        } catch (ParseException e) {
            throw new SchedulerException("The value (" + executionTime + ") of 'execution_...'(execution time) is invalid.");
        }
    }

    /**
     * properties에서 propertyKey에 해당하는 값을 획득한다. 해당 값이 없거나 "" 일 경우에는 예외를 발생시킨다.
     *
     * @param propertyKey String
     * @return 해당 키값을 가지고 있는 property의 값
     * @throws SchedulerException
     */
    private final String getRequiredProperty(String propertyKey) throws SchedulerException {
        String propertyValue = properties.optString(propertyKey);
        if (propertyValue == null) {
            throw new SchedulerException("There is no '" + propertyKey + "' field at properties.");
        } else if ((propertyValue = propertyValue.trim()).equals("")) {
            throw new SchedulerException("There is no value in '" + propertyKey + "' field at properties.");
        }
        return propertyValue;
    }

    /**
     * properties에서 propertyKey에 해당하는 값을 획득한다.
     *
     * @param propertyKey String
     * @param isNeedTrim  boolean isNeedTrim
     * @return String 해당 키값을 가지고 있는 property의 값
     * @throws SchedulerException
     */
    private final String getProperty(String propertyKey, boolean isNeedTrim) throws SchedulerException {
        String propertyValue = properties.optString(propertyKey, "");
        return (isNeedTrim ? propertyValue.trim() : propertyValue);
    }

    /**
     * properties에서 propertyKey에 해당하는 값을 획득한다.
     *
     * @param propertyKey String
     * @return String 해당 키값을 가지고 있는 property의 값
     * @throws SchedulerException
     */
    private final String getTrimmedProperty(String propertyKey) throws SchedulerException {
        return getProperty(propertyKey, true);
    }

}
