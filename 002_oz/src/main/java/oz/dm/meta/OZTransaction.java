package oz.dm.meta;

import oz.framework.dac.DataModuleLoader;

/**
 * The OZTRANSACTION element of a transaction ODI: what a request sends to write back (the input
 * data) and the loader of the ODI, which its scripts use to load further modules. The script
 * events of the transaction (6001 … 6005) run with it as their component.
 */
public class OZTransaction extends OZAbstractComponent {

    private String inputData = "";
    private DataModuleLoader dataActionModuler;

    public void setInputData(String inputData) {
        this.inputData = inputData == null ? "" : inputData;
    }

    public String getInputData() {
        return inputData;
    }

    public void setDataActionModuler(DataModuleLoader loader) {
        this.dataActionModuler = loader;
    }

    public DataModuleLoader getDataActionModuler() {
        return dataActionModuler;
    }
}
