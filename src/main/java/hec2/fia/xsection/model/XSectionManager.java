/*
 * Holds the file choices of one set of cross sections and persists them as a Java properties file
 * at the manager's file. Paths are kept exactly as given. The interpolation settings have setters
 * only and are read back solely by saveData.
 */
package hec2.fia.xsection.model;

import com.rma.model.Manager;

import hec2.windows.WindowManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.Properties;

import org.openide.util.Exceptions;

import rma.util.RMAIO;

/**
 * A set of cross sections of a project: their shapefile, the storage areas and the
 * interpolation surface that go with them.
 */
public class XSectionManager extends Manager {

  private String mShapeFileName;
  private String mStorageAreaFile;
  private String mInterpolationFile;
  /**
   * Whether the storage area path is to be used; the path can be set while this is false.
   */
  private boolean mUseStorageAreaFile;
  private boolean mUseInterpolationFile;

  public String getShapeFileName() {
    return mShapeFileName;
  }

  public void setShapeFileName(String shapeFileName) {
    mShapeFileName = shapeFileName;
  }

  public String getStorageAreaFile() {
    return mStorageAreaFile;
  }

  public void setStorageAreaFile(String storageAreaFile) {
    mStorageAreaFile = storageAreaFile;
  }

  public void setInterpolationFile(String interpolationFile) {
    mInterpolationFile = interpolationFile;
  }

  public boolean getUseStorageAreaFile() {
    return mUseStorageAreaFile;
  }

  public void setUseStorageAreaFile(boolean useStorageAreaFile) {
    mUseStorageAreaFile = useStorageAreaFile;
  }

  public void setUseInterpolationFile(boolean useInterpolationFile) {
    mUseInterpolationFile = useInterpolationFile;
  }

  /**
   * Writes the manager to its file as properties.
   */
  @Override
  public boolean saveData() {
    Properties data = new Properties();
    // Properties rejects null values, so the manager needs a name before saving; unset paths are
    // written as empty strings and the flags as true or false.
    data.setProperty("name", getName()); //NOI18N
    data.setProperty("shapeFile", Objects.toString(mShapeFileName, "")); //NOI18N
    data.setProperty("storageAreaFile", Objects.toString(mStorageAreaFile, "")); //NOI18N
    data.setProperty("interpolationFile", Objects.toString(mInterpolationFile, "")); //NOI18N
    data.setProperty("useStorageAreaFile", String.valueOf(mUseStorageAreaFile)); //NOI18N
    data.setProperty("useInterpolationFile", String.valueOf(mUseInterpolationFile)); //NOI18N
    // Overwrites the file; on an I/O failure the error is printed, shown to the user over the main
    // window, and false is returned instead of throwing.
    try (OutputStream out = new FileOutputStream(getFile())) {
      data.store(out, null);
      return true;
    } catch (IOException ex) {
      Exceptions.printStackTrace(ex);
      RMAIO.postError(WindowManager.getDefault().getMainWindow(), "Unable to save " + getFile() + "\n" + ex.getMessage());
      return false;
    }
  }
}
