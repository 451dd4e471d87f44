package hec2.fia.xsection.ximport.ui;

/**
 * Checks what the user entered in the import panel before the import runs.
 */
public interface Validator {

  /**
   * @throws ValidExcpetion when an entry can't be used
   */
  void isValid(CrossSectionImportPanel dialog) throws ValidExcpetion;
}
