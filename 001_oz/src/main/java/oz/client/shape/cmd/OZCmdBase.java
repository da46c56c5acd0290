package oz.client.shape.cmd;

import app.core.OZ;

import ozc.org.mozilla.javascript.ScriptableObject;

/**
 * 스크립트 명령 객체의 기반 클래스
 * <p>
 * 패키지를 제외한 클래스 이름을 스크립트 클래스 이름으로 사용한다.
 * </p>
 */
public class OZCmdBase extends ScriptableObject
{
    @Override
    public String getClassName()
    {
       // Example: a.b.OZCmd gives "OZCmd"; a name without a dot is returned whole.
       String name= getClass().getName();
       int index= name.lastIndexOf(".");
       if(index!=-1)
      	 return OZ.substringFrom(name, index+1);
       else
      	 return name; 
    }
}
