package oz.export2;

//---------------------------------------------------------------------------
//  PROGRAM     : oz.export2.ExportException.java
//  DESCRIPTION : Exporting Exception Class
//---------------------------------------------------------------------------

//---------------------------------------------------------------------------
// oz.export2.ExportException class
//---------------------------------------------------------------------------
public class ExportException extends app.core.BarcodeException
{
} //end public class ExportException
