package oz.dm.meta.param;

import oz.dm.OZBindException;
import oz.dm.meta.OZDataModule;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

/**
 * Puts parameter values into the text of a query (or a key, a URL …) of the ODI. A parameter is
 * written between two parameter flags of the data module, e.g. with the flag "#":
 * "#OZParam.dept#" is replaced by the value of the parameter "dept" (the name is everything after
 * the first '.'). Text between flags that is not an OZParam reference is kept with its flags.
 */
public class _ParamterHandler {

    public static final String PARAM_PREFIX = "OZParam";
    public static final String DEFAULT_FLAG = "#";

    private final String ownerName;
    private OZDataModule module;
    private String text;

    public _ParamterHandler(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setup(OZDataModule module, String text) {
        this.module = module;
        this.text = text;
    }

    public String getParsedString() throws OZBindException {
        if (text == null)
            return null;
        String flag = module == null ? null : module.getParameterFlag();
        if (flag == null || flag.length() == 0)
            flag = DEFAULT_FLAG;
        StringBuffer sb = new StringBuffer(text.length());
        int pos = 0;
        while (true) {
            int start = text.indexOf(flag, pos);
            if (start < 0)
                break;
            int end = text.indexOf(flag, start + flag.length());
            if (end < 0)
                break;
            String token = text.substring(start + flag.length(), end);
            if (token.startsWith(PARAM_PREFIX + ".")) {
                String name = token.substring(token.indexOf('.') + 1);
                String value = module.getParameterValue(name);
                if (value == null)
                    throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_NO_PARAM_VALUE, ownerName, "no assigned value for parameter " + name);
                sb.append(text, pos, start).append(value);
                pos = end + flag.length();
            } else {
                // not a parameter: the first flag is plain text, the second may open a parameter
                sb.append(text, pos, end);
                pos = end;
            }
        }
        sb.append(text.substring(pos));
        return sb.toString();
    }
}
