/*
 * Builds, off the event thread, one polygon bounding the geometries of a cross section shapefile
 * and optionally a storage area shapefile, and writes it as a shapefile with an index, a
 * one-record attribute table and, when available, the cross sections' projection. Before each
 * stage it reports progress and checks for cancellation through the publisher. On the event
 * thread, done() then reports 100 and notifies listeners only when the write completed, or shows
 * an error when the background work threw.
 */
package hec2.fia.xsection.model;

import com.rma.io.RmaFile;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import hec2.windows.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileWriter;
import org.geotools.data.shapefile.shp.ShapefileReader;
import org.geotools.data.shapefile.shp.ShapefileWriter;
import org.openide.util.Exceptions;

import rma.util.RMAIO;

/**
 * Writes a polygon shapefile holding the convex hull of the cross sections and the storage
 * areas, in the background.
 */
public class BoundarySwingWorker extends SwingWorker<Boolean, Void> {

  private final RmaFile mCrossSectionFile;
  private final RmaFile mStorageAreaFile;
  private final RmaFile mOutputFile;
  private final ProgressPublisher mPublisher;
  /**
   * Read in done() on the event thread; add listeners before execute().
   */
  private final List<FinishedListener> mListeners = new ArrayList<FinishedListener>();

  /**
   * @param storageAreaFile the storage areas' shapefile, or null to bound the cross sections alone
   * @param outputFile the .shp to write; its .shx, .dbf and .prj are written beside it
   */
  public BoundarySwingWorker(RmaFile crossSectionFile, RmaFile storageAreaFile, RmaFile outputFile,
          ProgressPublisher publisher) {
    mCrossSectionFile = crossSectionFile;
    mStorageAreaFile = storageAreaFile;
    mOutputFile = outputFile;
    mPublisher = publisher;
  }

  public void addFinishedListener(FinishedListener listener) {
    mListeners.add(listener);
  }

  /**
   * @return true when the polygon was written, false when the user cancelled
   */
  @Override
  protected Boolean doInBackground() throws Exception {
    // Progress runs 0, 30, 60, 80, and with no storage area the 30 step is skipped; cancellation
    // is seen only at these checks, so a cancel during a read or the write takes effect at the
    // next check or not at all.
    if (!step(0, "Reading cross sections")) {
      return false;
    }
    List<Geometry> geometries = new ShapefileReader(mCrossSectionFile).readGeometries();
    if (mStorageAreaFile != null) {
      if (!step(30, "Reading storage areas")) {
        return false;
      }
      geometries.addAll(new ShapefileReader(mStorageAreaFile).readGeometries());
    }
    if (!step(60, "Computing the bounding polygon")) {
      return false;
    }
    // The convex hull of all input geometries together, so its envelope equals theirs.
    Polygon hull = (Polygon) new GeometryFactory().buildGeometry(geometries).convexHull();
    if (!step(80, "Writing " + mOutputFile.getName())) {
      return false;
    }
    ShapefileWriter.writePolygons(mOutputFile, sibling(mOutputFile, ".shx"), hull); //NOI18N
    // One numeric ID column, 10 digits with no decimals, and one record with ID 1 to match the
    // single polygon.
    DbaseFileHeader header = new DbaseFileHeader();
    header.addColumn("ID", 'N', 10, 0); //NOI18N
    try (FileOutputStream out = new FileOutputStream(sibling(mOutputFile, ".dbf"))) { //NOI18N
      DbaseFileWriter dbf = new DbaseFileWriter(header, out.getChannel());
      dbf.write(new Object[] {1});
      dbf.close();
    }
    // Without a .prj beside the cross sections, the output gets none.
    File prj = sibling(mCrossSectionFile, ".prj"); //NOI18N
    if (prj.exists()) {
      Files.copy(prj.toPath(), sibling(mOutputFile, ".prj").toPath(), StandardCopyOption.REPLACE_EXISTING); //NOI18N
    }
    return true;
  }

  private boolean step(int progress, String message) {
    // Publisher updates are posted to the event thread, while the cancel flag is read directly
    // from the worker thread.
    SwingUtilities.invokeLater(() -> mPublisher.setProgress(progress, message));
    return !mPublisher.isCanceled();
  }

  private static File sibling(File file, String extension) {
    // Strips the last extension: bound.shp with .dbf gives bound.dbf in the same folder, a.b.shp
    // gives a.b.dbf, and a name without a dot just gets the extension added.
    return new File(file.getParentFile(), file.getName().replaceFirst("\\.[^.]*$", "") + extension); //NOI18N
  }

  @Override
  protected void done() {
    mPublisher.setProgress(100, null);
    try {
      // False means cancelled, which notifies nobody and shows no error; an exception from
      // doInBackground arrives here as an ExecutionException.
      if (get()) {
        for (FinishedListener listener : mListeners) {
          listener.finished();
        }
      }
    } catch (InterruptedException | ExecutionException ex) {
      Exceptions.printStackTrace(ex);
      RMAIO.postError(WindowManager.getDefault().getMainWindow(),
              "Unable to write " + mOutputFile + "\n" + ex.getMessage());
    }
  }

  /**
   * Told when the bounding polygon has been written.
   */
  public interface FinishedListener {

    void finished();
  }
}
