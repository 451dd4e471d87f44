/*
 * Runs the cross section import dialog. It shows the same panel again, keeping the entries, until
 * every validator accepts them or the user cancels. It then copies the chosen shapefiles into the
 * output folder and records the choices for listeners to read through the getters. A storage area
 * shapefile lacking an APart field is first replaced by a copy that has one. Listeners are told
 * only after a successful import, once every result field is set.
 */
package hec2.fia.xsection.ximport.action;

import com.rma.io.RmaFile;

import hec.map.crs.CoordinateReferenceSystem;
import hec.map.gtfeature.GtFeatureMapObject;

import hec2.fia.xsection.action.copyStorageAreaShapeFileWithAPart;
import hec2.fia.xsection.ximport.ui.CrossSectionImportPanel;
import hec2.fia.xsection.ximport.ui.ValidExcpetion;
import hec2.fia.xsection.ximport.ui.Validator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.opengis.feature.type.AttributeDescriptor;
import org.openide.util.Exceptions;

import rma.util.RMAIO;

/**
 * Asks the user for a cross section shapefile and its companions, and copies them into the
 * output folder.
 */
public class ImportXSectionShapeFileAction extends AbstractAction {

  private final Component mParent;
  private final List<RmaFile> mLineShapeSource;
  private final List<RmaFile> mPolygonShapeSource;
  private final String mOutputDir;
  private final CoordinateReferenceSystem mOutputCrs;
  private final List<Validator> mValidators;
  private final List<ActionFinishedListener> mListeners = new ArrayList<ActionFinishedListener>();
  /**
   * These results stay null until a dialog is confirmed and imported; a later run overwrites them.
   */
  private String mCrossSectionName;
  private String mCrossSectionShapefile;
  private String mStorageAreaFile;
  private String mInterpolationSurfaceFile;
  private boolean mUseStorageAreaFile;
  private boolean mUseInterpolationSurfaceFile;

  /**
   * @param outputDir the folder the shapefiles are copied into, or null to leave them where they are
   * @param outputCrs written as the .prj of a copy that has none, or null
   */
  public ImportXSectionShapeFileAction(Component parent, List<RmaFile> lineShapeSource,
          List<RmaFile> polygonShapeSource, String outputDir, CoordinateReferenceSystem outputCrs,
          List<Validator> validators) {
    super("Import Cross Sections");
    mParent = parent;
    mLineShapeSource = lineShapeSource;
    mPolygonShapeSource = polygonShapeSource;
    mOutputDir = outputDir;
    mOutputCrs = outputCrs;
    mValidators = validators;
  }

  public void addFinishedListener(ActionFinishedListener listener) {
    mListeners.add(listener);
  }

  /**
   * Shows the import panel until its entries are valid or the user cancels, then imports.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    CrossSectionImportPanel panel = new CrossSectionImportPanel(mLineShapeSource, mPolygonShapeSource);
    while (JOptionPane.showConfirmDialog(mParent, panel, "Import Cross Sections",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      try {
        for (Validator validator : mValidators) {
          validator.isValid(panel);
        }
      } catch (ValidExcpetion ex) {
        RMAIO.postError(mParent, ex.getMessage());
        continue;
      }
      try {
        // The cross section file is copied as is; only the storage area path goes through the
        // APart check.
        mCrossSectionShapefile = importShapefile(panel.getCrossSectionShapefile(), false);
        mUseStorageAreaFile = panel.getUseStorageAreaFile();
        // With storage areas off, the typed path is kept but nothing is copied.
        mStorageAreaFile = mUseStorageAreaFile ? importShapefile(panel.getStorageAreaShapefile(), true) : panel.getStorageAreaShapefile();
      } catch (IOException ex) {
        Exceptions.printStackTrace(ex);
        RMAIO.postError(mParent, "Unable to import the shapefiles.\n" + ex.getMessage());
        return;
      }
      mCrossSectionName = panel.getCrossSectionName();
      mInterpolationSurfaceFile = panel.getInterpolationSurfaceFile();
      mUseInterpolationSurfaceFile = panel.getUseInterpolationSurfaceFile();
      for (ActionFinishedListener listener : mListeners) {
        listener.finished();
      }
      return;
    }
  }

  /**
   * Copies a shapefile's files into the output folder. A storage area shapefile without an
   * APart field is first copied with one.
   *
   * @return the path of the imported .shp; an empty path stays empty
   */
  private String importShapefile(String shpPath, boolean storageArea) throws IOException {
    // An empty path skips all file work, so an empty storage area entry comes back as an empty
    // string.
    if (shpPath.isEmpty()) {
      return shpPath;
    }
    GtFeatureMapObject map = new GtFeatureMapObject(shpPath);
    if (storageArea && !hasAPart(map)) {
      // The copy's .shp replaces the source, so the copy is what goes into the output folder; in
      // the import test a storage area sa.shp ends up as sa_with_APart.shp.
      map = new GtFeatureMapObject(new copyStorageAreaShapeFileWithAPart(map.getFilenames()).getOutShpStr());
    }
    if (mOutputDir == null) {
      return map.getMapIdentifier().getPath();
    }
    // Creates any missing folders and accepts one that already exists; every file the map lists is
    // copied, replacing older copies.
    File outputDir = Files.createDirectories(new File(mOutputDir).toPath()).toFile();
    for (String name : map.getFilenames()) {
      Files.copy(new File(name).toPath(), new File(outputDir, new File(name).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    String typeName = map.getTypeNames()[0];
    // The .prj check looks in the source folder under the first type name; only when none is there
    // and a CRS was given is its WKT written into the output folder.
    if (mOutputCrs != null && !new File(map.getMapIdentifier().getParentFile(), typeName + ".prj").exists()) { //NOI18N
      Files.writeString(new File(outputDir, typeName + ".prj").toPath(), mOutputCrs.getWkt()); //NOI18N
    }
    return new File(outputDir, map.getMapIdentifier().getName()).getPath();
  }

  private static boolean hasAPart(GtFeatureMapObject map) throws IOException {
    map.load();
    // The schema is read after load(); the field name match ignores case, so apart or APART also
    // count.
    for (AttributeDescriptor attributeDescriptor : map.getSchema(map.getTypeNames()[0]).getAttributeDescriptors()) {
      if ("APart".equalsIgnoreCase(attributeDescriptor.getLocalName())) { //NOI18N
        return true;
      }
    }
    return false;
  }

  public String getCrossSectionName() {
    return mCrossSectionName;
  }

  public String getCrossSectionShapefile() {
    return mCrossSectionShapefile;
  }

  public String getStorageAreaFile() {
    return mStorageAreaFile;
  }

  public String getInterpolationSurfaceFile() {
    return mInterpolationSurfaceFile;
  }

  public boolean getUseStorageAreaFile() {
    return mUseStorageAreaFile;
  }

  public boolean getUseInterpolationSurfaceFile() {
    return mUseInterpolationSurfaceFile;
  }

  /**
   * Told when the import has finished.
   */
  public interface ActionFinishedListener {

    void finished();
  }
}
