package oz.dm.intermediate;

import oz.dm.hc.HCDataModule;

/**
 * Gives the data module of a type (1 whole in memory; 2, 3 and 19 stored by the client as it
 * comes). The server builds each in memory; the type goes with it to the client.
 */
public class IDataModuleFactory {

    public static IDataModule GetInstance(int type) {
        return new HCDataModule(type);
    }
}
