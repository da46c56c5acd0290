package oz.framework.cp.message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import oz.framework.cp.OZCPException;
import oz.system2.LicenseException;

/**
 * cmd 파일에 선언된 Message 클래스들을 등록하고, 요청 시 해당 객체를 생성한다.
 * 
 */
public class OZFrameworkFactory {
    /* Message 클래스 등록된 Hash */
    private static Hashtable serviceClasses = new Hashtable();

    /* constructor 기본생성자 */
    private OZFrameworkFactory() {
    }

    /**
     * cmd 파일에 선언된 Message들을 등록해준다.
     * 
     * @param kind
     *            flag 서비스 구분자
     * @return int cmd 파일에 선언된 Message 중 로딩된 Message의 갯수
     * @exception LicenseException
     *                라인선스 관련 예외
     */
    public static int init(int kind) throws LicenseException {
        BufferedReader reader = null;
        String message = null;
        InputStream is = null;
        String cmdLocation = null;

        // Only kinds 0, 1 and 2 map to a cmd resource; any other value fails with code 13001001
        // before the registry is touched.
        switch (kind) {
        case 0: // FOR ALL
            cmdLocation = "cmd/allproducts.cmd";
            break;
        case 1: // FOR REPORT
            cmdLocation = "cmd/report.cmd";
            break;
        case 2: // for Application
            cmdLocation = "cmd/application.cmd";
            break;
        default:
            String sMessage = "Unknown Product [ " + kind + " ]";
            throw new LicenseException(13001001, sMessage);
        }

        is = null;
        Class classQdServer = null;
        try {
            // The class is resolved by name only to get an anchor for resource lookup, so cmd
            // paths resolve relative to this package.
            classQdServer = Class.forName("oz.framework.cp.message.OZFrameworkFactory");
        } catch (ClassNotFoundException ce) {
            throw new LicenseException(13001002, "Fail to load cmd resource location.");
        }

        try {
            // The registry is cleared before reading, so a failed init leaves only the classes
            // loaded before the failing line, not the previous set.
            serviceClasses.clear();

            is = classQdServer.getResourceAsStream(cmdLocation);
            // If the resource is missing, getResourceAsStream yields null and the reader fails on
            // first use, which none of the catch clauses handle.
            reader = new BufferedReader(new InputStreamReader(is));

            // Each non-blank trimmed line must be a fully qualified class name; the first name
            // that cannot be loaded aborts the whole init with code 13001003.
            while ((message = reader.readLine()) != null) {
                message = message.trim();
                if (message.length() == 0)
                    continue; // 빈라인 제외

                Class service = Class.forName(message);
                // Keyed by the trimmed line itself, so a duplicate line overwrites the same entry
                // and the returned count counts distinct names only.
                serviceClasses.put(message, service);
            }

            // Returns the number of distinct registered classes, e.g. 5 lines with one repeated
            // and two blank gives 4.
            return serviceClasses.size();
        } catch (IOException e) {
            throw new LicenseException(13001003, "Fail to load cmd resource.");
        } catch (ClassNotFoundException ce) {
            StringBuffer sb = new StringBuffer(40);
            sb.append("fail to loading [ ");
            sb.append(message);
            sb.append(" ]");
            throw new LicenseException(13001003, sb.toString());
        } catch (NoClassDefFoundError ne) {
            StringBuffer sb = new StringBuffer(100);
            sb.append("java.lang.NoClassDefFoundError : fail to loading [ ");
            sb.append(message);
            sb.append(" ]");
            sb.append(ne.getMessage());
            throw new LicenseException(13001003, sb.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ie) {
                }
            }
        }
    }

    /**
     * 요청한 serviceCode에 대한 OZCPRequest객체를 생성해 호출한 쪽에 돌려준다.
     * 
     * @param classname
     *            java classname
     * @return OZCPRequest단일 요청의 수행 processor
     * @exception OZCPException
     *                OZCPException
     */
    public static synchronized OZCPRequestAbstract getClass(String classname) throws OZCPException {
        // Lookup is by the exact name written in the cmd file; names not registered by the last
        // init fail with code 13001004.
        Class c = (Class) serviceClasses.get(classname);
        if (c == null)
            throw new OZCPException(13001004, "Not supported service name.");

        try {
            // Every call builds a fresh instance through the no-argument constructor; the cast
            // fails unless the class extends OZCPRequestAbstract, and that failure is reported as
            // code 13001005 like any other creation error.
            return (OZCPRequestAbstract) c.newInstance();
        } catch (Exception e) {
            throw new OZCPException(13001005, "Fail to create service.");
        }
    }
}

/* OZFrameworkFactory 끝 */
