package oz.framework.odata;

import oz.dm.meta.OZDataModule;

/**
 * 이 클래스는 OData에 접속 가능한 DataModule을 생성하는 클래스들이 구현해야 하는 인터페이스이다.
 */
public interface IODataFactory {
    /**
     * Returns the metadata of the source registered under alias for the given data module.
     */
    public String getMeataData(OZDataModule dm, String alias, String id) throws Exception;
}
