package hec2.fia.xsection.action;

import com.rma.io.RmaFile;
import com.vividsolutions.jts.geom.Geometry;

import hec2.fia.xsection.model.BoundarySwingWorker;
import hec2.fia.xsection.model.ProgressPublisher;
import hec2.windows.WindowManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.ProgressMonitor;
import javax.swing.filechooser.FileFilter;

import org.openide.util.Exceptions;

import rma.util.RMAFilenameFilter;
import rma.util.RMAIO;

/**
 *
 * Action that writes a bounding polygon shapefile for a cross section file
 * and a storage area file.
 */
public class CreateBoundingPolygonAction extends AbstractAction {

  private final RmaFile mCrossSectionFile;
  private final RmaFile mStorageAreaFile;
  private boolean mRunQuiet = false;

  public CreateBoundingPolygonAction(RmaFile crossSectionFile, RmaFile storageAreaFile) {
    super("Create Bounding Polygon");
    mStorageAreaFile = storageAreaFile;
    mCrossSectionFile = crossSectionFile;
  }

  /**
   * Listeners accumulate across calls to addFinishedListeners. Adding the same listener twice
   * registers it twice on every worker.
   */
  List<BoundarySwingWorker.FinishedListener> mListeners = new ArrayList<BoundarySwingWorker.FinishedListener>();

  public void addFinishedListeners(List<BoundarySwingWorker.FinishedListener> listeners) {
    mListeners.addAll(listeners);
  }

  // Callback for the ActionListener.
  // This makes the action as easy to add to a JMenu, a JButton, or another
  // GUI element that supports ActionListener as any type of Action.
  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // Do the conversion.
      runExport();
    } catch (IOException ex) {
      // Failures are shown to the user and logged, so the action itself never throws.
      RMAIO.postError(WindowManager.getDefault().getMainWindow(), ex.getMessage());
      Exceptions.printStackTrace(ex);
    }
  }

  /**
   * Do the export.  Expecting to be called in the AWT event thread.
   *
   * @throws IOException
   */
  private void runExport() throws IOException {
    File selectedFile = getOutputFile();
    // Null means the chooser was dismissed, so nothing is started.
    if (selectedFile == null) {
      return;
    }
    // Configure progress monitor in the event thread:
    ProgressMonitor monitor = new ProgressMonitor(
            WindowManager.getDefault().getMainWindow(),
            // message, note,
            "", "",
            0, 100);
    // With both delays at zero the monitor can appear on the first progress update instead of
    // waiting.
    monitor.setMillisToDecideToPopup(0);
    monitor.setMillisToPopup(0);

    BoundarySwingWorker worker = new BoundarySwingWorker(mCrossSectionFile,
            mStorageAreaFile, new RmaFile(selectedFile.getAbsolutePath()),
            new ProgressMonitorProgressPublisher(monitor));

    // Each run builds a fresh worker, so every stored listener is attached again here.
    for (BoundarySwingWorker.FinishedListener finishedListener : mListeners) {
      worker.addFinishedListener(finishedListener);
    }

    worker.execute();
  }

  public interface GeometryProviders {
    List<Geometry> getGeometries();
  }

  private class ProgressMonitorProgressPublisher implements ProgressPublisher {

    private final ProgressMonitor mMonitor;

    public ProgressMonitorProgressPublisher(ProgressMonitor pm) {
      mMonitor = pm;
    }

    @Override
    public void setProgress(int progress, String message) {
      // Progress is expected within the 0 to 100 range set on the monitor.
      mMonitor.setProgress(progress);
      // A null message leaves the previous note on the monitor.
      if (message != null) {
        mMonitor.setNote(message);
      }
    }

    @Override
    public boolean isCanceled() {
      return mMonitor.isCanceled();
    }
  }

  /**
   * Indicate whether we should show filename dialogs or run quietly.
   *
   * @param b
   */
  public void setRunQuiet(boolean b) {
    mRunQuiet = b;
  }
  // This is not the default file.  That is still stored in the preferences.
  // This provides specific control for actions in which we already know
  // the filename we want to create or overwrite.
  File mOutputFile = null;

  public void setDefaultOutputDirectory(RmaFile file) {
    // This is the same preference node and key that getOutputFile reads, so it sets where the
    // chooser opens next time.
    Preferences p = Preferences.userNodeForPackage(this.getClass()).node("ShapefileChooserField");
    p.put("LastBoundingPolygonDir", file.getAbsolutePath());
  }

  private File getOutputFile() {
    // A preset output file skips both the dialog and the preference update.
    if (mOutputFile != null) {
      return mOutputFile;
    }
    Preferences p = Preferences.userNodeForPackage(this.getClass()).node("ShapefileChooserField");
    // Falls back to the working directory when no directory has been stored yet.
    JFileChooser chooser = new JFileChooser(p.get("LastBoundingPolygonDir", System.getProperty("user.dir")));
    FileFilter filter = new RMAFilenameFilter("shp", "Shapefile (*.shp)");
    chooser.addChoosableFileFilter(filter);
    chooser.setFileFilter(filter);
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setDialogTitle("Specify output shapefile name");
    int results = chooser.showOpenDialog(WindowManager.getDefault().getMainWindow());
    if (results != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File selectedFile = chooser.getSelectedFile();
    // The check is case-sensitive, so "out.SHP" becomes "out.SHP.shp".
    if (!selectedFile.getAbsolutePath().endsWith(".shp")) {
      selectedFile = new File(selectedFile.getAbsolutePath() + ".shp");
    }
    // Stores the parent directory, not the file, for the next chooser.
    p.put("LastBoundingPolygonDir", selectedFile.getParent());
    return selectedFile;
  }
}
