/*
 * Gathers the line shapefile maps of the current project and passes them to an
 * ImportXSectionShapeFileAction; when a line layer has no APart field but has a River Stat or
 * RiverStati field, a temporary copy with APart and BPart fields is passed as well. When the
 * import finishes with a cross section shapefile path, a listener builds an XSectionManager from
 * the chosen name and the storage area and interpolation settings. It writes the manager's
 * .xsection file beside that shapefile, registers it with the open project, saves, and displays
 * it. A private validator rejects empty names and names already used by a cross section manager.
 */
package hec2.fia.xsection.action;

import com.rma.io.FileManagerImpl;
import com.rma.io.RmaFile;
import com.rma.model.Project;
import com.vividsolutions.jts.geom.Lineal;

import hec.map.MapObject;
import hec.map.crs.CoordinateReferenceSystem;
import hec.map.gtfeature.GtFeatureMapObject;

import hec2.fia.objectdisplayer.DisplayObjectFactory;
import hec2.fia.xsection.model.XSectionManager;
import hec2.fia.xsection.ximport.action.ImportXSectionShapeFileAction;
import hec2.fia.xsection.ximport.ui.CrossSectionImportPanel;
import hec2.fia.xsection.ximport.ui.ValidExcpetion;
import hec2.fia.xsection.ximport.ui.Validator;
import hec2.windows.WindowManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.openide.util.Exceptions;

import rma.util.RMAIO;

/**
 * An action that imports line shapefiles of the current project into a new
 * cross section manager.
 *
 */
public class ImportXSectionManagerFromShapefile extends AbstractAction {

  public ImportXSectionManagerFromShapefile() {
    this.putValue(NAME, ResourceBundle.getBundle("hec2/fia/xsection/action/Bundle").getString("ImportCrossSectionsFromShapefile.Action.label")); //NOI18N
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Project p = Project.getCurrentProject();
    // With no current project the output directory and CRS stay null and both source lists stay
    // empty, yet the import action below is still built and run.
    String outputDir = p != null ? Project.getCurrentProject().getWorkspacePath() + "/watershed/xsections" : null; //NOI18N
    CoordinateReferenceSystem outputCrs = p != null ? p.getCoordinateReferenceSystem() : null;
    List<RmaFile> lineShapeSource = new ArrayList<RmaFile>();
    List<RmaFile> polygonShapeSource = new ArrayList<RmaFile>();

    if (p != null) {
      GtFeatureMapObject shapeMap = null;
      List<MapObject> shapeMaps = p.getMaps();

      // Maps are visited from last to first; a map that fails to load is logged and skipped, so
      // the remaining maps are still examined.
      for (int ii = shapeMaps.size() - 1; ii >= 0; ii--) {
        Object o = shapeMaps.get(ii);
        if (o instanceof GtFeatureMapObject) {
          try {
            ((GtFeatureMapObject) o).load();
          } catch (IOException ex) {
            Logger.getLogger(ImportXSectionManagerFromShapefile.class.getName()).log(Level.SEVERE, null, ex);
            continue;
          }

          shapeMap = (GtFeatureMapObject) o;
          SimpleFeatureType schema = null;
          String typeName = ""; //NOI18N
          try {
            // Only the first type name of the map is read; a schema failure posts an error and
            // ends the whole action, not just this map.
            typeName = shapeMap.getTypeNames()[0];
            schema = shapeMap.getSchema(typeName);
          } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            String msg = "Unable to load Schema from: " + typeName + "\n" + ex.getMessage(); //NOI18N
            RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg);

            return;

          }
          
          List<AttributeDescriptor> attributeDescriptors = schema.getAttributeDescriptors();
          // needsAPart turns false as soon as any attribute matches one of four APart spellings,
          // compared without regard to case.
          boolean needsAPart = true;
          String localName;
          for (AttributeDescriptor attributeDescriptor : attributeDescriptors) {
              localName = attributeDescriptor.getLocalName();
              if ( "APart".equalsIgnoreCase(localName) ||
                   "A Part".equalsIgnoreCase(localName) ||
                   "A-Part".equalsIgnoreCase(localName) ||
                   "A_PART".equalsIgnoreCase(localName) ) {
                 needsAPart = false;
                 break;
              }
          }
          Class<?> binding = schema.getGeometryDescriptor().getType().getBinding();
          // Only layers whose geometry binding is lineal are used, and nothing is ever added to
          // polygonShapeSource, so it reaches the import action empty.
          if (Lineal.class.isAssignableFrom(binding)) {
            // The original file is always added, so a converted layer is offered twice: once as
            // itself and once as the copy with APart.
            lineShapeSource.add(FileManagerImpl.getFileManager().getFile(shapeMap.getMapIdentifier().getPath()));
            // If there is no APart field but a "River Stat" or RiverStati field,
            // also add a converted copy of the shapefile.
            if (needsAPart ) {
                for (AttributeDescriptor attributeDescriptor : attributeDescriptors) {
                    localName = attributeDescriptor.getLocalName();
                    if ( "River Stat".equalsIgnoreCase(localName) ||
                         "RiverStati".equalsIgnoreCase(localName) )  {
                        // Open the shapfile here to convert the data
                        copyXSecShapeFileWithAPart xssfwap;
                        try
                        {
                            // copyXSecShapeFileWithAPart constructor writes a temporary copy with APart (River + Reach)
                            // and BPart (station) fields added.
                            xssfwap = new copyXSecShapeFileWithAPart(shapeMap.getFilenames());
                            // The constructor reads the map's file list by position and throws
                            // IOException when River, Reach or a station field is missing; the
                            // message is printed and only the original file stays in the list.
                            lineShapeSource.add(FileManagerImpl.getFileManager().getFile(xssfwap.getOutShpStr()));
                        }
                        catch(IOException ex) {
                            System.out.println(" No special handling - " + ex.getMessage());
                        }
                        // At most one copy is made per layer, even if both station field names are
                        // present.
                        break;
                    }
                }
            }
          }

        }
      }

    }


    List<Validator> validators = new ArrayList<Validator>();
    validators.add(new XSectionValidator());

    final ImportXSectionShapeFileAction importxSection =
            new ImportXSectionShapeFileAction(WindowManager.getDefault().getMainWindow(),
            lineShapeSource, polygonShapeSource, outputDir, outputCrs, validators);

    // The listener runs after the import completes and reads the choices the user made in its
    // dialog.
    importxSection.addFinishedListener(new ImportXSectionShapeFileAction.ActionFinishedListener() {
      @Override
      public void finished() {
        String path = importxSection.getCrossSectionShapefile();
        String storageAreaPath = importxSection.getStorageAreaFile();
        String interpolationFilePath = importxSection.getInterpolationSurfaceFile();
        boolean useStorageArea = importxSection.getUseStorageAreaFile();
        boolean useInterpolationSurface = importxSection.getUseInterpolationSurfaceFile();
        // A null or empty path means no cross section shapefile was produced, so no manager is
        // created.
        if (path != null && !path.isEmpty()) {
          String name = RMAIO.userNameToFileName(importxSection.getCrossSectionName());
          String parentPath = new File(path).getParent();
          // For example, a path of /w/xs/rivers.shp and a name that converts to main gives
          // /w/xs/main.xsection.
          String mgrFile = parentPath + File.separator + name + ".xsection"; //NOI18N
          XSectionManager mgr = new XSectionManager();
          mgr.setName(name);
          mgr.setUseStorageAreaFile(useStorageArea);
          mgr.setUseInterpolationFile(useInterpolationSurface);
          mgr.setStorageAreaFile(storageAreaPath);
          mgr.setInterpolationFile(interpolationFilePath);
          mgr.setShapeFileName(path);
          mgr.setFile(FileManagerImpl.getFileManager().getFile(mgrFile));
          // if we are not in a project, than nothing to add to...
          if (Project.getCurrentProject() != null) {
            // The manager is added before its data is saved, and the project is saved afterwards
            // so that the project file records the new manager.
            Project.getCurrentProject().addManager(mgr);
          }
          mgr.saveData();
          if (Project.getCurrentProject() != null) {
            Project.getCurrentProject().saveProject();
          }
          DisplayObjectFactory.getDefault().displayObject(mgr);
        }
      }
    });
    // Passing a null event is enough to start the import dialog and its processing.
    importxSection.actionPerformed(null);
  }

  private class XSectionValidator implements Validator {

    public XSectionValidator() {
    }

    @Override
    public void isValid(CrossSectionImportPanel dialog) throws ValidExcpetion {
      String name = dialog.getCrossSectionName();

      if (name == null || name.isEmpty()) {
        throw new ValidExcpetion(ResourceBundle.getBundle("hec2/fia/xsection/action/Bundle").getString("ImportCrossSectionsFromShapefile.Error.EmptyName.label")); //NOI18N
      }

      Project p = Project.getCurrentProject();
      // The duplicate check needs an open project; without one, any non-empty name passes.
      if (p != null && p.getManager(name, XSectionManager.class) != null) {
        throw new ValidExcpetion(ResourceBundle.getBundle("hec2/fia/xsection/action/Bundle").getString("ImportCrossSectionsFromShapefile.Error.NameAlreadyExists.label")); //NOI18N

      }
    }
  }
}
